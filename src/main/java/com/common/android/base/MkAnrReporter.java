/*
 * A process-wide singleton: initReporter registers it with BaseApplication, whose hooks then
 * start, keep or release the watchdog. The watchDog field both names the one live thread and tells
 * that thread to stop. The state field moves from IDLE to RUNNING on start and to RELEASED on
 * release, and a later keep-running call starts a new thread and sets RUNNING again.
 */
package com.common.android.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.common.android.base.application.BaseApplication;
import com.common.android.utils.TLog;

/**
 * ANR watchdog behind BaseApplication's reporter hooks. It starts with the application; a
 * background thread posts a tick to the main thread every few seconds and reports the main
 * thread's stack when a tick has not run in time. The remote key "enable_anr_watchdog" keeps it
 * running or releases it.
 */
public class MkAnrReporter implements BaseApplication.ReporterListener {
    private static final String TAG = "MkAnrReporter";
    /**
     * Both the sleep between ticks and the time a tick has to run. A main-thread block that starts
     * just after a tick ran is first caught at the check after the next post, so it is reported
     * between 5 and 10 s after it began, if it lasts that long.
     */
    private static final long TIMEOUT_MS = 5000;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_RELEASED = 2;

    private static MkAnrReporter instance;

    private volatile Thread watchDog;
    private volatile boolean tickPending = false;
    private volatile int state = STATE_IDLE;

    public static synchronized MkAnrReporter getInstance() {
        if (instance == null) {
            instance = new MkAnrReporter();
        }
        return instance;
    }

    public void initReporter() {
        BaseApplication.setReporterListener(this);
    }

    @Override
    public void OnInitReporterSDKs(Application application) {
        startWatchDog();
    }

    @Override
    public void OnReleaseAnrWatchDog() {
        // Cleared before the interrupt, so the loop's identity check fails even when the interrupt
        // lands outside the sleep.
        Thread thread = watchDog;
        watchDog = null;
        if (thread != null) {
            thread.interrupt();
        }
        state = STATE_RELEASED;
    }

    @Override
    public void OnKeepRunningAnrWatchDog(boolean bKeepRunningAnrWatchDog) {
        // False leaves a running watchdog running.
        if (bKeepRunningAnrWatchDog) {
            startWatchDog();
        }
    }

    @Override
    public int OnInitState() {
        return state;
    }

    /**
     * Synchronized together with the null check, so concurrent starts make only one thread.
     */
    private synchronized void startWatchDog() {
        if (watchDog != null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable tick = () -> tickPending = false;
        Thread thread = new Thread(() -> {
            while (watchDog == Thread.currentThread()) {
                tickPending = true;
                mainHandler.post(tick);
                try {
                    Thread.sleep(TIMEOUT_MS);
                } catch (InterruptedException e) {
                    return;
                }
                // Checked again so that a thread released during its sleep reports nothing.
                if (tickPending && watchDog == Thread.currentThread()) {
                    reportAnr();
                }
            }
        }, "MkAnrWatchDog");
        thread.setDaemon(true);
        // Set before start, so the loop's first identity check passes.
        watchDog = thread;
        state = STATE_RUNNING;
        thread.start();
    }

    private void reportAnr() {
        StringBuilder stack = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            stack.append("\n\tat ").append(element);
        }
        TLog.e(TAG, "ANR: the main thread did not respond within ", TIMEOUT_MS, " ms", stack);
    }
}
