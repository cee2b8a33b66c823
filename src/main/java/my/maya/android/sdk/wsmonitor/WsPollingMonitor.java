/*
 * Samples the channel state on a repeating main-looper timer whose period and report type follow
 * whether any activity is started. init registers a lifecycle callback that counts started
 * activities and switches modes when the count moves between 0 and 1. startMonitor builds the
 * handlers and runnables and schedules the mode for the current state; stopMonitor cancels and
 * drops them. Each runnable reports and then reposts itself while its handler is non-null. The
 * first sample after a start or switch comes one full interval later, not at once.
 */
package my.maya.android.sdk.wsmonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WsPollingMonitor {
    private static final String TAG = "WsPollingMonitor";
    private Application application;
    private Handler foregroundHandler;
    private Handler backgroundHandler;

    private WsMonitorConfig config;
    private IWsMonitorProvider provider;

    private Runnable foregroundRunnable;
    private Runnable backgroundRunnable;

    private volatile boolean hasStart = false;

    /**
     * These flags mark which loop is scheduled, so a repeated switch into the same mode does not
     * post a second copy of a runnable.
     */
    private boolean isStartForegroundSample = false;
    private boolean isStartBackgroundSample = false;

    /**
     * Stays true until any activity is created, so background samples taken before an activity
     * ever appears are reported under the self-launch event.
     */
    private boolean isSelfLaunch = true;

    /**
     * The lifecycle callback updates this even before startMonitor, so a start can pick the right
     * mode; it is false until the first activity starts.
     */
    private volatile boolean isForeground = false;

    public static WsPollingMonitor getInstance() {
        return WsPollingMonitor.SingletonHolder.instance;
    }

    private WsPollingMonitor() {
    }

    public void init(Application application, IWsMonitorProvider provider, WsMonitorConfig config) {
        this.application = application;
        this.provider = provider;
        this.config = config;
        registerActivityListener();
    }

    /**
     * 监控前后台并上报
     */
    public synchronized void startMonitor() {
        if (hasStart) {
            return;
        }
        ZLog.i(TAG, "start");
        hasStart = true;
        // Rebuilt on every start because stopMonitor nulls the handlers and runnables.
        initMonitor();
        if (isForeground) {
            foregroundSample();
        } else {
            backgroundSample();
        }
    }

    public synchronized void stopMonitor() {
        if (hasStart) {
            ZLog.i(TAG, "stop");
            hasStart = false;
            if (foregroundHandler != null && foregroundRunnable != null) {
                foregroundHandler.removeCallbacks(foregroundRunnable);
            }
            if (backgroundHandler != null && backgroundRunnable != null) {
                backgroundHandler.removeCallbacks(backgroundRunnable);
            }

            // Nulling the handlers makes a running runnable skip its repost. Clearing both flags
            // lets the next start schedule a loop again.
            foregroundRunnable = null;
            foregroundHandler = null;
            backgroundRunnable = null;
            backgroundHandler = null;

            isStartForegroundSample = false;
            isStartBackgroundSample = false;
        }
    }

    private void initMonitor() {
        foregroundHandler = new Handler(Looper.getMainLooper());
        backgroundHandler = new Handler(Looper.getMainLooper());
        foregroundRunnable = new Runnable() {
            @Override
            public void run() {
                //监控ws链接状态
                WsMonitorReporter.reportForegroundPolling(provider);
                // The handler check runs under the monitor lock, so after stopMonitor nulls the
                // handler no repost follows, although a report may already have been sent.
                synchronized (WsPollingMonitor.this) {
                    if (foregroundHandler != null) {
                        foregroundHandler.postDelayed(this, config.getForegroundInterval());
                    }
                }
            }
        };

        backgroundRunnable = new Runnable() {
            @Override
            public void run() {
                //监控ws链接状态
                WsMonitorReporter.reportBackgroundPolling(isSelfLaunch, provider);
                synchronized (WsPollingMonitor.this) {
                    if (backgroundHandler != null) {
                        backgroundHandler.postDelayed(this, config.getBackgroundInterval());
                    }
                }
            }
        };
    }

    private void registerActivityListener() {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Counts started minus stopped activities. When one activity opens another, the new
            // one starts before the old one stops, so the count stays above zero and no background
            // switch happens.
            private int activityStartCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                isSelfLaunch = false;// 页面被创建的话，就确保了是普通的从后台启动
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
                if (activityStartCount == 1) {
                    // This is set outside the lock so it stays current even while the monitor is
                    // stopped.
                    isForeground = true;
                    synchronized (WsPollingMonitor.this) {
                        if (hasStart) {
                            foregroundSample();
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0) {
                    isForeground = false;
                    synchronized (WsPollingMonitor.this) {
                        if (hasStart) {
                            backgroundSample();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void foregroundSample() {
        if (isStartForegroundSample) {
            return;
        }
        isStartBackgroundSample = false;
        isStartForegroundSample = true;
        // Removing the background runnable before posting means only one of the two loops stays
        // scheduled.
        if (backgroundHandler != null && backgroundRunnable != null) {
            backgroundHandler.removeCallbacks(backgroundRunnable);
        }
        // With the default 180000 ms, entering the foreground gives the first foreground report
        // three minutes later, then one every three minutes.
        foregroundHandler.postDelayed(foregroundRunnable, config.getForegroundInterval());
        ZLog.i(TAG, "foregroundSample");
    }

    private void backgroundSample() {
        if (isStartBackgroundSample) {
            return;
        }
        isStartForegroundSample = false;
        isStartBackgroundSample = true;
        if (foregroundHandler != null && foregroundRunnable != null) {
            foregroundHandler.removeCallbacks(foregroundRunnable);
        }
        // With the default 420000 ms, the first background report comes seven minutes after the
        // switch, and each report adds a self-launch or normal event.
        backgroundHandler.postDelayed(backgroundRunnable, config.getBackgroundInterval());
        ZLog.i(TAG, "backgroundSample");
    }

    private static final class SingletonHolder {
        private static final WsPollingMonitor instance = new WsPollingMonitor();
    }
}
