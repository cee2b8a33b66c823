/*
 * Binds one item to an on-screen ImpressionFrameLayout through an ImpressionManager, keeps it
 * visible for 800 ms of looper time, hides it and reads back the packed impression. The manager
 * reports visibility changes and the first impression through the two callbacks, and its packGroup
 * turns each group's record array into the string packAndClearImpressions returns. The check
 * covers the callback order, the recorded id and duration, and that packing clears what was
 * stored.
 */
package com.bytedance.article.common.impression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** An item bound through an ImpressionManager, seen for a while and then hidden. */
@RunWith(RobolectricTestRunner.class)
public class ImpressionTest {
    /** A feed list's group. */
    public static final ImpressionGroup FEED = new ImpressionGroup() {
        // List type 1 and key "feed" identify the group; no extra JSON is attached.
        public int getListType() {
            return 1;
        }

        public String getKeyName() {
            return "feed";
        }

        public JSONObject getExtra() {
            return null;
        }
    };

    @Test
    public void seenItemIsRecordedWithItsDuration() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImpressionFrameLayout view = new ImpressionFrameLayout(activity);
        activity.setContentView(view);
        // Lets the view attach and lay out first, so it counts as visible when bound.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> calls = new ArrayList<>();
        ImpressionManager<String> manager = new ImpressionManager<String>(50) {
            @Override
            protected String packGroup(ImpressionGroup group, JSONArray ids) {
                // Prefixing the key to the array text lets the test cut "feed" off and parse the
                // rest back as JSON.
                return group.getKeyName() + ids;
            }
        };
        manager.bindImpression(FEED, () -> "item1", view, first -> calls.add("impression " + first),
                visible -> calls.add("visible " + visible), false);
        // The looper clock moves 800 ms while the item stays visible; that time becomes the
        // recorded duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        view.setVisibility(View.GONE);

        // Visibility turns true first, the first-impression flag follows, and hiding the view
        // reports false.
        assertEquals("[visible true, impression true, visible false]", calls.toString());
        List<String> packed = manager.packAndClearImpressions();
        assertEquals(1, packed.size());
        JSONObject record = new JSONArray(packed.get(0).substring("feed".length())).getJSONObject(0);
        assertEquals("item1", record.getString("id"));
        // The duration is measured on the looper clock, so it must land in 800–899 ms.
        assertTrue(record.toString(), record.getLong("duration") >= 800 && record.getLong("duration") < 900);
        // Packing empties the store, so a second pack yields nothing.
        assertEquals(0, manager.packAndClearImpressions().size());
    }
}
