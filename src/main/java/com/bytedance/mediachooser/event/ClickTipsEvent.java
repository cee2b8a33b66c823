package com.bytedance.mediachooser.event;

import com.ss.android.messagebus.BusProvider;

/**
 * Posted on the bus when the author tips are tapped; carries the tips' schema.
 */
public class ClickTipsEvent {
    public final String schema;

    public ClickTipsEvent(String schema) {
        this.schema = schema;
    }

    public static void onTipsClick(String schema) {
        BusProvider.post(new ClickTipsEvent(schema));
    }
}
