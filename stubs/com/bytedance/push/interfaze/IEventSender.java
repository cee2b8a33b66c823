// Stands in for the push SDK's IEventSender: where the SDK sends its analytics events.
package com.bytedance.push.interfaze;

import android.content.Context;

import org.json.JSONObject;

public interface IEventSender {
    void onEvent(Context context, String eventName, String enterFrom, String category, long eventValue,
                 long extValue, JSONObject extraJson);

    void onEventV3(String eventName, JSONObject eventJson);
}
