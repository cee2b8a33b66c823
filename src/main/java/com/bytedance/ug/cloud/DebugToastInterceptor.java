/*
 * Shows a long toast with the SDK name, the action id and its message for each action whose result
 * is not 0; successes show nothing.
 */
package com.bytedance.ug.cloud;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast for each failed action. */
class DebugToastInterceptor implements Interceptor {
    private final Context mContext;
    private final String mSdkName;

    DebugToastInterceptor(Context context, String sdkName) {
        mContext = context;
        mSdkName = sdkName;
    }

    @Override
    public void afterEvent(Action action) {
        if (action.result != 0) {
            // A null message appears as the text null.
            Toast.makeText(mContext, mSdkName + ": " + action.actionId + " " + action.message, Toast.LENGTH_LONG).show();
        }
    }
}
