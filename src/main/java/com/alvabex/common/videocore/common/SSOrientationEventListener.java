package com.alvabex.common.videocore.common;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * An OrientationEventListener whose subclasses also hand each valid raw angle to
 * handleLandscapePortraitChanged.
 */
public abstract class SSOrientationEventListener extends OrientationEventListener {

    public SSOrientationEventListener(Context context) {
        super(context);
    }

    /**
     * Hook for each valid raw angle, 0 to 359, before it is bucketed; nothing by default.
     */
    protected void handleLandscapePortraitChanged(int angle) {
    }
}
