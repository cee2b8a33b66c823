package com.bytedance.article.baseapp.app.slideback;

import android.app.Activity;

import com.ss.android.common.app.ActivityStackManager;

import java.util.List;

/**
 * The pages below a page, from the pages that ActivityStackManager records.
 */
public class ActivityStack {
    /**
     * The nearest page added before activity that is still open; null when there is none.
     */
    public static Activity getPreviousActivity(Activity activity) {
        List<ActivityStackManager.StackRecorder> recorders = ActivityStackManager.getRecorders();
        Activity previous = null;
        for (ActivityStackManager.StackRecorder recorder : recorders) {
            if (recorder == activity) {
                return previous;
            }
            if (recorder instanceof Activity && !((Activity) recorder).isFinishing()) {
                previous = (Activity) recorder;
            }
        }
        return null;
    }
}
