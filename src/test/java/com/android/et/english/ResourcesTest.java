/*
 * Checks under Robolectric that a string id from the share SDK's generated R class resolves
 * through the application's Resources to its text and entry name.
 */
package com.android.et.english;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: the first commit's R ids resolve through the app's Resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void firstCommitRIdsResolveThroughTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Cancel", context.getString(com.bytedance.ug.sdk.share.R.string.share_sdk_cancel));
        assertEquals("share_sdk_cancel",
                context.getResources().getResourceEntryName(com.bytedance.ug.sdk.share.R.string.share_sdk_cancel));
        // Equal ids from the two R classes mean both name the same entry of the app's resource
        // table.
        assertEquals(com.android.et.english.R.string.app_name, com.bytedance.ug.sdk.share.R.string.app_name);
    }
}
