/*
 * Reports SDK actions as analytics events. Each uploadAction call builds an Action stamped with a
 * per-instance sequence number, the SDK name and version, and the current time. It sends the
 * Action's bundle as an ug_sdk_action_check event, then hands the Action to each registered
 * interceptor in the order they were added. The Bundle overload converts its extras to JSON and
 * delegates to the JSONObject overload.
 */
package com.bytedance.ug.cloud;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

class SdkCloudService implements ICloud {
    private List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
    private AtomicInteger mLaunchSequence = new AtomicInteger();
    private final CloudOptions mOptions;
    private IEventUploader mEventUploader;

    SdkCloudService(CloudOptions options) {
        mOptions = options;

        // Registered before any debug interceptor, so it runs first for every action.
        addInterceptor(new LogInterceptor(mOptions.sdkName));

        if (mOptions.debug) {
            //add toast interceptor
            Interceptor labelInterceptor = createErrorHandler(mOptions);
            if (labelInterceptor != null) {
                addInterceptor(labelInterceptor);
            }
        }

        mEventUploader = new AppLogEventUploader(mOptions.sdkName, mOptions.sdkVersion);
    }

    @Nullable
    private Interceptor createErrorHandler(CloudOptions options) {
        // Value 1 picks DebugToastInterceptor and 2 picks CrashToastInterceptor; any other value
        // yields null, so debug mode then adds nothing beyond logging.
        switch (mOptions.handleTypeIfError) {
            case 1:
                return new DebugToastInterceptor(mOptions.context, mOptions.sdkName);
            case 2:
                return new CrashToastInterceptor();
            default:
                return null;
        }
    }

    @Override
    public void uploadAction(String actionId, int result, String errorMsg, Bundle extra) {
        // Stays null when extra is null, so the JSON overload then receives a null extra.
        JSONObject extraJson = null;
        if (extra != null) {
            extraJson = new JSONObject();
            for (String key : extra.keySet()) {
                try {
                    // A pair that JSONObject rejects is only printed and skipped, and the
                    // remaining keys are still copied.
                    extraJson.put(key, extra.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        uploadAction(actionId, result, errorMsg, extraJson);
    }

    @Override
    public ICloud addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    @Override
    public void uploadAction(String actionId, int result, String errorMsg, JSONObject extra) {
        //重新对错误信息赋值
        if (result!=0 && TextUtils.isEmpty(errorMsg)) {
            // Any nonzero result counts as failure and gets a fixed fallback message when none is
            // given; a result of 0 keeps whatever message was passed.
            errorMsg  = "其他错误";
        }

        // Incremented before use, so the first action gets 1.
        int launchSequence = mLaunchSequence.addAndGet(1);

        Action action = new Action(launchSequence);
        action.sdkName = mOptions.sdkName;
        action.sdkVersion = mOptions.sdkVersion;
        action.actionId = actionId;
        action.result = result;
        action.extra = extra;
        action.message = errorMsg;
        action.timeStamp = String.valueOf(System.currentTimeMillis());

        // The event is sent before any interceptor runs, so an interceptor that throws cannot stop
        // the upload.
        mEventUploader.onEvent("ug_sdk_action_check", action.toBundle());

        // Iterates a snapshot of the copy-on-write list, so interceptors added during this loop
        // are not called for this action.
        for (Interceptor perform : interceptors) {
            perform.afterEvent(action);
        }
    }

    void onProviderCreated(Context context) {
    }
}
