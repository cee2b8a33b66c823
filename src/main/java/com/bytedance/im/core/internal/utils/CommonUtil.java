package com.bytedance.im.core.internal.utils;

import com.bytedance.im.core.client.IMClient;

public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * The inboxes this client serves (IMOptions.supportInboxType); null when none is set.
     */
    public static int[] getInboxes() {
        return IMClient.inst().getOptions().supportInboxType;
    }
}
