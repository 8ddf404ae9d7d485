/*
 * Hosts the Unity player as the whole activity content and forwards lifecycle, focus,
 * configuration, memory, key and touch events to it. While paused, a black ImageView is laid over
 * the player. On resume it is removed either at once or after 1500 ms through a handler, and a
 * pending removal is cancelled on the next pause. Messages from MkSDK are relayed to Unity one at
 * a time. The platform code and debug mode come from the app's manifest meta-data.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.android.InternalInterfaceManager;
import com.common.android.LaunchActivity;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class UnityPlayerActivity extends LaunchActivity {

  protected UnityPlayer mUnityPlayer;

  private boolean canShowAd = false;

  /**
   * Non-null while the overlay exists; onPause checks it so that only one overlay is added.
   */
  private ImageView blackView;

  private TmpHandler handler;
  /**
   * The pending delayed removal, kept so that onPause can cancel it.
   */
  private Runnable runnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stops before creating the player when the base class reports an unexpected launch.
    if(super.isActivityUnExpecetdLaunched()){
      finish();
      return;
    }
    getWindow().setFormat(PixelFormat.RGBX_8888);

    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    mUnityPlayer.requestFocus();
    initMessageListener();
    // Runs after setContentView so that the player's children already exist.
    changeSurfaceViewZOrder();

    MkSDK.getInstance().preProcess(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
  }

  @Override protected void onDestroy ()
  {
    if (mUnityPlayer != null){
      mUnityPlayer.quit();
    }
    super.onDestroy();
  }

  public void setCanShowAd(boolean v)
  {
    canShowAd = v;
  }

  @Override protected void onPause()
  {
    super.onPause();
    mUnityPlayer.pause();
    // Skipped during a billing flow, when an overlay already exists, or when the player view has
    // no parent to add it to.
    if (!InternalInterfaceManager.getInstance().isLaunchBillingFlow() && blackView == null && mUnityPlayer.getView().getParent() != null ) { //防止覆盖于同一位置的 ImageView
      blackView = new ImageView(this);
      blackView.setBackgroundColor(Color.BLACK);
      blackView.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ));
      ((ViewGroup)mUnityPlayer.getView().getParent()).addView(blackView);
    }

    //取消尚未执行的延时移除BlackView任务
    if (handler != null && runnable != null) {
      handler.removeCallbacks(runnable);
      // Dropping the handler makes the next removal create a new one.
      handler = null;
      runnable = null;
    }
  }

  @Override
  public int getPlatformCode() {
    // 32 is kept only if the package lookup fails; a missing key gives Bundle's default of 0.
    int platform = 32;
    try {
      //获取渠道号
      platform = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("PlatformCode");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return platform;
  }

  @Override
  public boolean getDebugMode(){
    // Stays true only if the lookup fails; a missing key reads as false.
    boolean debugMode=true;
    try {
      debugMode = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("DebugMode");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return debugMode;
  }

  //获取是否需要统计开关
  @Override
  public boolean enableEvent() {
    // No events are sent in debug mode.
    return !getDebugMode();
  }

  @Override protected void onResume()
  {
    super.onResume();

    mUnityPlayer.resume();
    // There are three cases. Returning from an in-app activity removes the overlay at once if it
    // is attached. A resume flagged to be ignored removes it at once without telling Unity.
    // Otherwise Unity is told it entered the foreground, and the overlay stays for 1500 ms while
    // waiting for Unity.
    if(!CustomActivityManager.getInstance().resumeFromInAppActivity(this)) {
      if (InternalInterfaceManager.getInstance().checkIsIgnoreResume()) {
        sendRemoveBlackViewMsg(0);
        return;
      }
      UnityPlayer.UnitySendMessage("[GlobalManager]", "OnApplicationWillEnterForeground","");//通知unity进入前台
      sendRemoveBlackViewMsg(1500);
    }else{ //不用等unity
      if(blackView != null && blackView.getParent() != null) {
        sendRemoveBlackViewMsg(0);
      }
    }
  }

  private void changeSurfaceViewZOrder(){
    // Puts the first SurfaceView child below the window, so views added over the player, such as
    // the black overlay, can cover it.
    for (int i = 0; i < mUnityPlayer.getChildCount(); i++) {
      if (mUnityPlayer.getChildAt(i) instanceof SurfaceView) {
        SurfaceView view = (SurfaceView) mUnityPlayer.getChildAt(i);
        view.setZOrderOnTop(false);
        break;
      }
    }
  }

  private void initMessageListener(){
    UnityMessageListener listener = new UnityMessageListener(){

      @Override
      public void sendMessage(String className, String methodName, String parameter) {
        // Locking on the player sends one message at a time when the SDK calls from several
        // threads. Calls without a class or method name are logged and dropped.
        synchronized (mUnityPlayer){
          if(className == null || methodName== null) {
            Log.e("LaunchActivity", "Unity message was sended with errors");
            return;
          }
          UnityPlayer.UnitySendMessage(className, methodName, parameter);
          Log.e("LaunchActivity", "method name = " + methodName+",message = "+parameter);
        }
      }
    };
    MkSDK.getInstance().setUnityMessageListener(listener);
  }

  // Low Memory Callback Management
  @Override public void onLowMemory()
  {
    super.onLowMemory();
    mUnityPlayer.lowMemory();
  }

  @Override public void onTrimMemory(int level) {
    super.onTrimMemory(level);

    // Only the critical running level is passed on to Unity as low memory.
    if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
      mUnityPlayer.lowMemory();
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    mUnityPlayer.configurationChanged(newConfig);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    mUnityPlayer.windowFocusChanged(hasFocus);
  }

  // Get Key Event Callback Function Management
  @Override public boolean dispatchKeyEvent(KeyEvent event)
  {
    // ACTION_MULTIPLE events go straight to Unity; other keys reach it through the onKeyDown and
    // onKeyUp overrides.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return mUnityPlayer.injectEvent(event);

    return super.dispatchKeyEvent(event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }

  // Touch Event Callback Function Management
  @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

  @Override public boolean onGenericMotionEvent(MotionEvent event)  { return mUnityPlayer.injectEvent(event); }

  public void quitGame() {
    endSession();
    finish();
    System.exit(0);
  }

  private void removeBlackView() {
    // blackView is set to null even when detached, so the next pause can add a new overlay.
    if (blackView != null && blackView.getParent() != null) {
      ((ViewGroup)blackView.getParent()).removeView(blackView);
    }
    blackView = null;
  }

  /**
   * A delay above 0 posts a runnable that sends the message later and keeps it in runnable so it
   * can be cancelled. A delay of 0 or less sends the message now.
   */
  private void sendRemoveBlackViewMsg(int delay) {
    if (handler == null) {
      handler = new TmpHandler(this);
    }
    if (delay > 0) {
      runnable = new Runnable() {
        @Override
        public void run() {
          handler.sendEmptyMessage(TmpHandler.MSG_REMOVE_BLACK_VIEW);
        }
      };
      handler.postDelayed(runnable, delay);
    }
    else {
      handler.sendEmptyMessage(TmpHandler.MSG_REMOVE_BLACK_VIEW);
    }
  }

  /**
   * Holds the activity weakly, so queued messages do not keep a destroyed activity alive. Once the
   * activity has been collected, the message does nothing.
   */
  private static class TmpHandler extends Handler {
    public static final int MSG_REMOVE_BLACK_VIEW = 10000000;
    private final WeakReference<UnityPlayerActivity> mActivty;

    public TmpHandler(UnityPlayerActivity activity) {
      mActivty = new WeakReference<UnityPlayerActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      UnityPlayerActivity activity = mActivty.get();

      if (activity != null) {
        switch (msg.what) {
          case MSG_REMOVE_BLACK_VIEW:
            activity.removeBlackView();
            break;
        }
      }
    }
  }
}
