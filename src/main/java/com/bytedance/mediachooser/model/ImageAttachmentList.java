/*
 * Holds images in a list that getImageAttachments returns directly, so callers add to and remove
 * from it.
 */
package com.bytedance.mediachooser.model;

import java.util.ArrayList;
import java.util.List;

public class ImageAttachmentList {
    private final List<ImageAttachment> mImageAttachments = new ArrayList<>();

    public List<ImageAttachment> getImageAttachments() {
        return mImageAttachments;
    }

    public int size() {
        return mImageAttachments.size();
    }
}
