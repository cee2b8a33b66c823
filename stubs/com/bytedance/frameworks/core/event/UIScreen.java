// Stands in for the event framework's core.event.UIScreen: a screen's enter, events and leave go to
// the analytics stand-in as v3 events with the screen's name.
package com.bytedance.frameworks.core.event;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class UIScreen implements IScreen {
    private final ScreenRecord mRecord;
    private boolean mLeft;

    public UIScreen(ScreenRecord record) {
        mRecord = record;
    }

    public void screenInit() {
        mLeft = false;
    }

    public void screenEnter(Map<String, String> context) {
        send("screen_enter", context);
    }

    public void screenEvent(Event event) {
        send(event.other ? "other_event" : "screen_event", java.util.Collections.singletonMap("type", event.type));
    }

    public void screenLeave(Map<String, String> context) {
        mLeft = true;
        send("screen_leave", context);
    }

    /** Whether the screen has been left. */
    public boolean getScreenStatus() {
        return mLeft;
    }

    private void send(String event, Map<String, String> context) {
        JSONObject params = new JSONObject(context == null ? java.util.Collections.<String, String>emptyMap() : context);
        try {
            params.put("screen_name", mRecord.screenName);
        } catch (JSONException ignored) {
        }
        AppLogNewUtils.onEventV3(event, params);
    }
}
