/*
 * A count of attachments and the list that holds them.
 */
package com.bytedance.mediachooser.common;

import java.util.List;

public interface IAttachmentList {
    int size();

    List<Attachment> getAllAttachments();
}
