package com.bytedance.article.common.impression;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds an Impression to each item's view and records, per group, the items seen with the time
 * they stayed visible. packAndClearImpressions hands each group's records to packGroup.
 */
public abstract class ImpressionManager<T> {
    /**
     * 0: visibility follows scrolling and visibility changes; 1: only binding and attach; 2: like 0
     * but visibility changes of the view itself are not followed.
     */
    @IntDef({0, 1, 2})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitorLevel {
    }

    private final float mMinVisiblePercentage;
    private final Map<ImpressionGroup, Map<String, Impression>> mGroups = new LinkedHashMap<>();

    /**
     * @param minVisiblePercent the part of an item, 1 to 100 percent, that must show for it to
     *                          count as seen; any other value counts any visible part
     */
    public ImpressionManager(int minVisiblePercent) {
        mMinVisiblePercentage = minVisiblePercent > 0 && minVisiblePercent <= 100 ? minVisiblePercent / 100f : 0;
    }

    protected abstract T packGroup(ImpressionGroup group, JSONArray impressionIds);

    /**
     * isHalfVisibleEnabled asks for half of the item to show.
     */
    public void bindImpression(@NonNull final ImpressionGroup group, @NonNull final ImpressionItem item,
                               @NonNull ImpressionView impressionView,
                               @Nullable final OnImpressionListener onImpressionListener,
                               @Nullable OnVisibilityChangedListener onVisibilityChangedListener,
                               boolean isHalfVisibleEnabled) {
        final Impression[] impression = new Impression[1];
        impression[0] = new Impression.Builder()
                .setMinViewablityPercentage(isHalfVisibleEnabled ? 0.5f : mMinVisiblePercentage)
                .setRecordDuration(true)
                .setOnVisibilityChangedListener(onVisibilityChangedListener)
                .setOnImpressionListener(new OnImpressionListener() {
                    @Override
                    public void onImpression(boolean isFirstImpression) {
                        synchronized (mGroups) {
                            Map<String, Impression> items = mGroups.get(group);
                            if (items == null) {
                                mGroups.put(group, items = new LinkedHashMap<>());
                            }
                            items.put(item.getImpressionId(), impression[0]);
                        }
                        if (onImpressionListener != null) {
                            onImpressionListener.onImpression(isFirstImpression);
                        }
                    }
                })
                .build();
        impressionView.bindImpression(impression[0]);
    }

    /**
     * One packed record per group with seen items, whose ids come as {"id", "duration"} objects;
     * the records are then cleared.
     */
    public List<T> packAndClearImpressions() {
        List<T> result = new ArrayList<>();
        synchronized (mGroups) {
            for (Map.Entry<ImpressionGroup, Map<String, Impression>> group : mGroups.entrySet()) {
                JSONArray ids = new JSONArray();
                for (Map.Entry<String, Impression> item : group.getValue().entrySet()) {
                    try {
                        ids.put(new JSONObject().put("id", item.getKey())
                                .put("duration", item.getValue().getTotalDuration()));
                    } catch (JSONException ignored) {
                    }
                }
                T packed = packGroup(group.getKey(), ids);
                if (packed != null) {
                    result.add(packed);
                }
            }
            mGroups.clear();
        }
        return result;
    }
}
