package com.bytedance.ug.sdk.share.impl.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareResult;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

import java.lang.ref.WeakReference;

/**
 * The SDK's state: the app context, the activity on top, the channel of the latest share and the
 * callback that hears the outcome of a share that an app answers later.
 */
public class ShareSdkManager {
    private Context mAppContext;
    private WeakReference<Activity> mTopActivity = new WeakReference<>(null);
    private ShareEventCallback mShareEventCallback;
    private ShareChannelType mCurrentShareChannelType;

    private ShareSdkManager() {
    }

    public static ShareSdkManager getInstance() {
        return SingleHolder.sInstance;
    }

    /**
     * Keeps the app context and follows the resumed activity; with tokens enabled, each resume
     * looks for a share token in the newest album images.
     */
    public void register(Application application) {
        mAppContext = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = new WeakReference<>(activity);
                if (ShareConfigManager.getInstance().isEnableToken()) {
                    ImageCheckerManager.inst().checkImageToken();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public void setAppContext(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public Activity getTopActivity() {
        return mTopActivity.get();
    }

    public ShareEventCallback getShareEventCallback() {
        return mShareEventCallback;
    }

    public void setShareEventCallback(ShareEventCallback callback) {
        mShareEventCallback = callback;
    }

    public void resetShareEventCallback() {
        mShareEventCallback = null;
    }

    public ShareChannelType getCurrentShareChannelType() {
        return mCurrentShareChannelType;
    }

    public void setCurrentShareChannelType(ShareChannelType channelType) {
        mCurrentShareChannelType = channelType;
    }

    /**
     * Hands a later outcome to the callback of the share waiting for it, once.
     */
    public void notifyShareResult(ShareResult result) {
        ShareEventCallback callback = mShareEventCallback;
        if (callback != null) {
            resetShareEventCallback();
            callback.onShareResultEvent(result);
        }
    }

    private static class SingleHolder {
        private static final ShareSdkManager sInstance = new ShareSdkManager();
    }
}
