/*
 * Deprecated singleton that follows the same guard sequence as the AdColony initializer. After the
 * 2-second pause it posts an empty UI-thread task, so init never reports success. Only an
 * interrupted sleep reports failure.
 */
package com.common.android.mkamazonplugin;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.base.BaseInternalManager;
import com.common.android.base.MkAdSdkInitializer;
import com.common.android.base.application.BaseApplication;
import com.common.android.base.callback.SDKInitializeListener;

@Deprecated
public class MkAmazonSdkInitializer extends MkAdSdkInitializer
{
    private static final String TAG = "MkAmazonSdkInitializer";

    private static MkAmazonSdkInitializer instance = null;

    public static MkAmazonSdkInitializer getInstance()
    {
        if (instance == null)
        {
            synchronized (MkAmazonSdkInitializer.class)
            {
                if (instance == null)
                {
                    instance = new MkAmazonSdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * Static. Once true, init never starts another wait; it stays true after an interrupted wait
     * and when startWaitingAdMediationSDKInit sets it.
     */
    protected static boolean sdkInited = false;

    public static void destory()
    {
        // Clears only the singleton. The next getInstance builds a fresh instance with bPreCreated
        // false, while sdkInited keeps its static value.
        instance = null;
    }

    public void init(final Context context, final String appId, final SDKInitializeListener listener)
    {
        if (TextUtils.isEmpty(appId))
        {
            throw new RuntimeException(new Throwable("Amazon-Aps sdk initialized failed, app id is necessary!!"));
        }
        if (isSdkInitialized(getSDKName()))
        {
            if (listener != null)
            {
                listener.onSDKInitSuccess();
            }
        }
        else
        {
            cacheSDKInitializeListeners(listener);
            if (isSdkInitializing(getSDKName()))
            {
                if (listener != null)
                {
                    listener.onSDKInitializing();
                }
            }
            else if (!sdkInited)
            {
                sdkInited = true;
                // 1 marks the SDK as initializing
                initializationStatus.put(getSDKName(), 1);
                BaseInternalManager.getInstance().runOnNewSubThread(() ->
                {
                    try
                    {
                        Thread.sleep(2000);
                        BaseApplication.runOnUiThread(() ->
                        {

                        });
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                        doSDKInitializeFail(getSDKName(), ex.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public String getSDKName()
    {
        return "AMAZON-";
    }

    /**
     * Per instance, it makes onPreCreated set the flag only once and return early on later calls.
     */
    boolean bPreCreated = false;

    @Override
    public void onPreCreated()
    {
        if (bPreCreated)
        {
            return;
        }
        bPreCreated = true;
    }

    @Override
    public void startWaitingAdMediationSDKInit()
    {
        // Sets the static flag first, so init calls from then on cache listeners but start no
        // wait.
        sdkInited = true;
        onPreCreated();
    }

    @Override
    public void endWaitingAdMediationSDKInit()
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void onPause()
    {

    }
}
