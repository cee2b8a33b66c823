/*
 * Adapts the generic impression manager to produce ImpressionSaveData records: packGroup copies a
 * group's list type, key name and extra data, together with the array of collected ids, into one
 * save record. bindImpression adds a check for a missing impression id before handing the binding
 * to the superclass unchanged.
 */
package com.ss.android.article.base.feature.app.impression;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.article.common.impression.ImpressionGroup;
import com.bytedance.article.common.impression.ImpressionItem;
import com.bytedance.article.common.impression.ImpressionManager;
import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.impression.OnImpressionListener;
import com.bytedance.article.common.impression.OnVisibilityChangedListener;
import com.bytedance.common.utility.Logger;
import com.ss.android.action.impression.ImpressionSaveData;

import org.json.JSONArray;

public class TTImpressionManager extends ImpressionManager<ImpressionSaveData> {
    private static final String TAG = "TTImpressionManager";

    public TTImpressionManager() {
        // The no-argument form passes Integer.MAX_VALUE as the superclass threshold, while the
        // other constructor forwards the caller's percentage as given.
        super(Integer.MAX_VALUE);
    }

    public TTImpressionManager(int minVisibleThresholdPercent) {
        super(minVisibleThresholdPercent);
    }

    @Override
    protected ImpressionSaveData packGroup(ImpressionGroup group, JSONArray impression_ids) {
        ImpressionSaveData impressionSaveData = new ImpressionSaveData();
        impressionSaveData.list_type = group.getListType();
        impressionSaveData.key_name = group.getKeyName();
        // The extra object is stored as its toString() text, and a null extra stays null rather
        // than becoming the string "null".
        impressionSaveData.extraJson = group.getExtra() != null ? group.getExtra().toString() : null;
        // The id array is stored as the same reference that was passed in, not as a copy.
        impressionSaveData.impression_array = impression_ids;
        return impressionSaveData;
    }

    @Override
    public void bindImpression(@NonNull ImpressionGroup group, @NonNull ImpressionItem item,
                               @NonNull ImpressionView impressionView,
                               @Nullable OnImpressionListener onImpressionListener,
                               @Nullable OnVisibilityChangedListener onVisibilityChangedListener,
                               boolean isHalfVisibleEnabled) {
        // A missing id throws IllegalArgumentException only when Logger.debug() is true; otherwise
        // it is logged as a warning, and binding still continues to the superclass.
        if (item.getImpressionId() == null) {
            if (Logger.debug()) {
                throw new IllegalArgumentException("Impression id not set:" + item);
            } else {
                Log.w(TAG, "Impression id not set:" + item);
            }
        }
        super.bindImpression(group, item, impressionView, onImpressionListener, onVisibilityChangedListener,
                isHalfVisibleEnabled);
    }

}
