/*
 * Singleton holding two ad settings, a maximum content rating and a child-directed flag, which
 * Gson can map to the JSON keys given in SerializedName. The getters check and normalize the raw
 * values, while isDesignForFamily reads the raw fields directly. When both settings mark a family
 * audience, setTargetForChildrenFor3rdPartySdks passes child-directed metadata to the IronSource
 * class by reflection, so that SDK need not be present at build or run time.
 */
package com.common.android.base;

import android.text.TextUtils;

import com.common.android.utils.TLog;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdDFF {

  /**
   * Content Rating: ALL AUDIENCES
   */
  public static String MAX_AD_CONTENT_RATING_G = "G";

  /**
   * Content Rating: PARENTAL GUIDANCE
   */
  public static String MAX_AD_CONTENT_RATING_PG = "PG";

  /**
   * Content Rating: TEEN
   */
  public static String MAX_AD_CONTENT_RATING_T = "T";

  /**
   * Content Rating: MATURE AUDIENCES
   */
  public static String MAX_AD_CONTENT_RATING_MA = "MA";

  public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
  public static int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

  private static AdDFF instance;

  /**
   * Starts as T and FALSE until a setter or Gson assigns values.
   */
  @SerializedName(value = "Max_Ad_Content_Rating")
  private String maxAdContentRating = MAX_AD_CONTENT_RATING_T;

  @SerializedName(value = "Tag_For_Child_Directed_Treatment")
  private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE;

  public static AdDFF getInstance() {
    if (instance == null) {
      synchronized (AdDFF.class) {
        if (instance == null) {
          instance = new AdDFF();
        }
      }
    }
    return instance;
  }

  /**
   * The check ignores case, so "pg" returns "PG". A null or empty value and any unknown value such
   * as "X" are logged as errors and replaced with G, the strictest rating. toUpperCase uses the
   * default locale.
   */
  public String getMaxAdContentRating() {
    if (TextUtils.isEmpty(maxAdContentRating)) {
      TLog.e("AdDFF", "maxAdContentRating is null, force to set: MAX_AD_CONTENT_RATING_G");
      return MAX_AD_CONTENT_RATING_G;
    } else if (maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_G)
            || maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_PG)
            || maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_T)
            || maxAdContentRating.toUpperCase().equals(MAX_AD_CONTENT_RATING_MA)) {
      return maxAdContentRating.toUpperCase();
    } else {
      TLog.e("AdDFF", "maxAdContentRating is an illegal value, force to set: MAX_AD_CONTENT_RATING_G");
      return MAX_AD_CONTENT_RATING_G;
    }
  }

  public void setMaxAdContentRating(String maxAdContentRating) {
    this.maxAdContentRating = maxAdContentRating;
  }

  /**
   * Passes 0 and 1 through, and -1 as a third accepted value. Any other value, such as 5, is
   * logged and returned as 1, the child-directed setting.
   */
  public int getTagForChildDirectedTreatment() {
    if (tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            || tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE) {
      return tagForChildDirectedTreatment;
    } else if (tagForChildDirectedTreatment == -1) {
      return tagForChildDirectedTreatment;
    } else {
      TLog.e("AdDFF", "tagForChildDirectedTreatment is an illegal value, force to set: TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE");
      return TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE;
    }
  }

  public void setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
    this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
  }

  /**
   * Reads the raw fields with an exact, case-sensitive match. Tag 1 with "G" is true, but "g" is
   * false even though getMaxAdContentRating returns "G", and tag 5 is false even though
   * getTagForChildDirectedTreatment returns 1.
   */
  public boolean isDesignForFamily() {
    if (tagForChildDirectedTreatment == TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            && MAX_AD_CONTENT_RATING_G.equals(maxAdContentRating)) {
      return true;
    }
    return false;
  }

  /**
   * Set 3rd-party SDK target for children
   */
  public void setTargetForChildrenFor3rdPartySdks() {
    // Acts only for a family audience. setMetaData is called as a static method, so the receiver
    // is null, and it gets two key/value pairs. Any reflection failure is only printed, so a
    // missing SDK leaves the app running unchanged.
    if (isDesignForFamily()) {
      try {
        // ironSource
        Class<?> clazz = Class.forName("com.ironsource.mediationsdk.IronSource");
        Method method = clazz.getMethod("setMetaData", String.class, String.class);
        method.invoke(null, "is_deviceid_optout", "true");
        method.invoke(null, "is_child_directed", "true");
        TLog.w("AdDFF", "ironSource target for children");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
  }

}
