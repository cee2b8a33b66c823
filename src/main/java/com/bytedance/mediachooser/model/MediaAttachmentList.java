/*
 * Keeps chosen images and videos mixed in one ArrayList, in the order they were added.
 * getMediaAttachments and getAllAttachments return that backing list itself, so changes through
 * them change this object. The image and video lists are rebuilt on each call by filtering with
 * instanceof. Attachments are removed by path, by type, or all at once.
 */
package com.bytedance.mediachooser.model;

import com.bytedance.mediachooser.common.Attachment;
import com.bytedance.mediachooser.common.IAttachmentList;
import com.bytedance.utils.commonutils.keep.SerializableCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The chosen images and videos in the order chosen; returned to the caller under
 * "media_attachment_list".
 */
public class MediaAttachmentList implements IAttachmentList, SerializableCompat {
    private final ArrayList<Attachment> mMediaAttachments = new ArrayList<>();

    public static MediaAttachmentList createFromVideoAttachment(VideoAttachment videoAttachment) {
        MediaAttachmentList list = new MediaAttachmentList();
        // Builds a list holding just the one video.
        list.mMediaAttachments.add(videoAttachment);
        return list;
    }

    public List<Attachment> getMediaAttachments() {
        return mMediaAttachments;
    }

    public ImageAttachmentList getImageAttachmentList() {
        // Builds a new list on each call that holds the same attachment objects, so adding to it
        // does not change this list, but changing an attachment does.
        ImageAttachmentList list = new ImageAttachmentList();
        for (Attachment attachment : mMediaAttachments) {
            if (attachment instanceof ImageAttachment) {
                list.getImageAttachments().add((ImageAttachment) attachment);
            }
        }
        return list;
    }

    public List<VideoAttachment> getVideoAttachmentList() {
        List<VideoAttachment> list = new ArrayList<>();
        for (Attachment attachment : mMediaAttachments) {
            if (attachment instanceof VideoAttachment) {
                list.add((VideoAttachment) attachment);
            }
        }
        return list;
    }

    @Override
    public List<Attachment> getAllAttachments() {
        return mMediaAttachments;
    }

    @Override
    public int size() {
        return mMediaAttachments.size();
    }

    public void clear() {
        mMediaAttachments.clear();
    }

    public void clearImage() {
        // Every ImageAttachment, including subclasses such as IcImageAttachment, is removed;
        // removeAll compares with equals, which ImageAttachment does not override, so the match is
        // by identity.
        mMediaAttachments.removeAll(getImageAttachmentList().getImageAttachments());
    }

    public void clearVideo() {
        mMediaAttachments.removeAll(getVideoAttachmentList());
    }

    /**
     * Removes the first attachment with this path and returns it, or null when none has it.
     */
    public Attachment remove(String path) {
        Iterator<Attachment> iterator = mMediaAttachments.iterator();
        while (iterator.hasNext()) {
            Attachment attachment = iterator.next();
            // A null path matches nothing, attachments with a null path are skipped, and when two
            // attachments share a path only the first is removed.
            if (path != null && path.equals(attachment.getAttachmentPath())) {
                iterator.remove();
                return attachment;
            }
        }
        return null;
    }
}
