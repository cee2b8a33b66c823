package com.bytedance.mediachooser.event;

import java.util.ArrayList;

/**
 * Posted on the bus when a comment entry finishes choosing: the chosen paths.
 */
public class SelectImageResultAction {
    public final ArrayList<String> images;

    public SelectImageResultAction(ArrayList<String> images) {
        this.images = images;
    }
}
