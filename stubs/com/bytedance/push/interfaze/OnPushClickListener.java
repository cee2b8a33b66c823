// Stands in for the push SDK's click listener: told when a push notification is clicked.
package com.bytedance.push.interfaze;

import android.content.Context;

import com.bytedance.push.PushBody;

public interface OnPushClickListener {
    Object onClickPush(Context context, int from, PushBody body);
}
