/*
 * Checks how the shared ActionDataSyncManager.INSTANCE keeps cached action data, notifies
 * listeners per group and posts ActionDataUpdateDbEvent on the message bus. The first test caches
 * a repost of group 1 under group 2 and deletes group 1; the second has two listeners unregister
 * themselves while being notified. The singleton outlives each test, so the tests use separate
 * group ids.
 */
package com.bytedance.article.common.model.ugc.actionsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.article.common.model.ActionData;
import com.bytedance.article.common.model.ActionDataUpdateDbEvent;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Deleting a group flags the cached posts that repost it, and tells the database of them. */
public class ActionDataSyncManagerTest {
    /**
     * Filled by onDbEvent only while this object is registered on the bus.
     */
    private final List<String> events = new ArrayList<>();

    @Subscriber
    public void onDbEvent(ActionDataUpdateDbEvent event) {
        // Records the row id with "deleted" or "changed", so a flagged repost reads "2 changed".
        events.add(event.getId() + (event.getDelete() ? " deleted" : " changed"));
    }

    @Test
    public void deletedOriginMarksItsRepostsAndUpdatesTheirRows() {
        ActionData repost = new ActionData();
        repost.origin_gid = 1;
        // Group 2 holds a repost whose origin is group 1; deleting group 1 must reach it.
        ActionDataSyncManager.INSTANCE.putGroupActionData(2, repost, true);
        final List<ActionData> changed = new ArrayList<>();
        ActionDataSyncManager.INSTANCE.registerSyncListener(2, changed::add);
        BusProvider.register(this);
        // Unregistering in finally keeps this object off the bus even when the update throws.
        try {
            ActionDataSyncManager.INSTANCE.updateGroupDeleteStatus(1);
        } finally {
            BusProvider.unregister(this);
        }
        // The repost is flagged and not removed: its listener hears one change and the database
        // event is a change of row 2, not a delete.
        assertTrue(repost.origin_delete);
        assertEquals(1, changed.size());
        assertEquals("[2 changed]", events.toString());
    }

    @Test
    public void listenersThatUnregisterWhenToldAreAllTold() {
        final List<String> told = new ArrayList<>();
        for (final String name : new String[]{"a", "b"}) {
            // Both listeners unregister themselves from inside onDataChanged; the manager must
            // still tell each of them once and not fail mid-notification.
            ActionDataSyncManager.INSTANCE.registerSyncListener(3, new ActionDataSyncManager.ActionDataChangeListener() {
                @Override
                public void onDataChanged(ActionData data) {
                    told.add(name);
                    ActionDataSyncManager.INSTANCE.unregisterSyncListener(3, this);
                }
            });
        }
        ActionData data = new ActionData();
        ActionDataSyncManager.INSTANCE.updateGroupActionCount(3, data, false);
        assertEquals(2, told.size());
        // The instance passed to updateGroupActionCount is the one cached, not a copy.
        assertSame(data, ActionDataSyncManager.INSTANCE.getGroupActionData(3));
    }
}
