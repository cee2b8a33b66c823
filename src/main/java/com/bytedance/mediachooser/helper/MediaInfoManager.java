/*
 * Keeps one process-wide selection of media attachments and a send-original flag for picked
 * images. Callers reach it through getInstance, add or remove images and videos in the shared
 * MediaAttachmentList, and read that list back. getSelectedMediaAttachmentList recreates the list
 * if it was set to null, so the add and remove methods always get a list to work on. init resets
 * the flag, and the flag can be pushed down to every selected image or pulled up from them.
 */
package com.bytedance.mediachooser.helper;

import com.bytedance.common.utility.Logger;
import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.common.Attachment;
import com.bytedance.mediachooser.model.ImageAttachment;
import com.bytedance.mediachooser.model.ImageAttachmentList;
import com.bytedance.mediachooser.model.MediaAttachmentList;
import com.bytedance.mediachooser.model.VideoAttachment;

public class MediaInfoManager {

    private final static String TAG = "MediaInfoManager";

    private static MediaInfoManager instance;

    private MediaInfoManager() {
    }

    /**
     * Builds the single instance on first use; synchronized so concurrent first calls cannot
     * create two.
     */
    public static synchronized MediaInfoManager getInstance() {
        if (instance == null) {
            instance = new MediaInfoManager();
        }
        return instance;
    }

    /**
     * Resets only the send-original flag; the selected attachments are left as they are.
     */
    public void init() {
        mSendOriginal = false;
    }

    /**
     * The null check is needed because setSelectedMediaAttachmentList may store null, and clearing
     * does not recreate the list.
     */
    public void clear() {
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clear();
        }
        Logger.d(TAG, "clear");
    }

    public void clearVideo() {
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clearVideo();
        }
    }

    public void clearImage() {
        if (mSelectedMediaAttachmentList != null) {
            mSelectedMediaAttachmentList.clearImage();
        }
    }

    /**
     * Builds the attachment from the album entry's displayed path and its pixel size; unlike the
     * other overloads it does not check its argument for null.
     */
    public void addImageAttachment(AlbumHelper.ImageInfo ii) {
        ImageAttachment ia = new ImageAttachment();
        ia.setOriginImageUri(ii.getShowImagePath());

        ia.setWidth(ii.getImageWidth());
        ia.setHeight(ii.getImageHeight());
        getSelectedMediaAttachmentList().getMediaAttachments().add(ia);
    }

    public void addImageAttachment(ImageAttachment ia) {
        if (ia != null) {
            getSelectedMediaAttachmentList().getMediaAttachments().add(ia);
        }
    }

    public void removeImageAttachement(ImageAttachment ia) {
        if (ia != null) {
            getSelectedMediaAttachmentList().getMediaAttachments().remove(ia);
        }
    }

    public void addImageAttachment(ImageAttachmentList ial) {
        if (ial == null)
            return;
        getSelectedMediaAttachmentList().getMediaAttachments().addAll(ial.getImageAttachments());
    }

    public void addVideoAttachment(VideoAttachment va) {
        if (va != null)
            getSelectedMediaAttachmentList().getMediaAttachments().add(va);
    }

    public Attachment removeAttachment(String id) {
        return getSelectedMediaAttachmentList().remove(id);

    }

    public void setSelectedMediaAttachmentList(MediaAttachmentList selectedImageAttachmentList) {
        mSelectedMediaAttachmentList = selectedImageAttachmentList;
    }

    public MediaAttachmentList getSelectedMediaAttachmentList() {
        if (mSelectedMediaAttachmentList == null) {
            mSelectedMediaAttachmentList = new MediaAttachmentList();
        }
        return mSelectedMediaAttachmentList;
    }

    public boolean isSendOriginal() {
        return mSendOriginal;
    }

    public void setSendOriginal(boolean sendOriginal) {
        mSendOriginal = sendOriginal;
    }

    /**
     * Copies the manager-wide flag onto every selected image, so afterwards all selected images
     * share one setting.
     */
    public void updateSelectedPicSendOriginalStatus() {
        for (ImageAttachment ia : getSelectedMediaAttachmentList().getImageAttachmentList().getImageAttachments()) {
            ia.setSendOriginal(MediaInfoManager.getInstance().isSendOriginal());
        }
    }

    /**
     * Can only turn the flag on: if any selected image asks for the original the flag becomes
     * true, otherwise it keeps its earlier value.
     */
    public void updatePicSendOriginalStatusBySelectedPics() {
        for (ImageAttachment ia : getSelectedMediaAttachmentList().getImageAttachmentList().getImageAttachments()) {
            if (ia.isSendOriginal()) {
                mSendOriginal = true;
                break;
            }
        }
    }

    /**
     * Created up front, so the lazy branch in the getter only runs after null was set.
     */
    private MediaAttachmentList mSelectedMediaAttachmentList = new MediaAttachmentList();

    private boolean mSendOriginal;  //是否发送原图

}
