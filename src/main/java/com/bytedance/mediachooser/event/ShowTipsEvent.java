package com.bytedance.mediachooser.event;

import com.bytedance.mediachooser.model.FetchTips;

/**
 * Posted on the bus to show author tips over the chooser.
 */
public class ShowTipsEvent {
    public final FetchTips tips;

    public ShowTipsEvent(FetchTips tips) {
        this.tips = tips;
    }
}
