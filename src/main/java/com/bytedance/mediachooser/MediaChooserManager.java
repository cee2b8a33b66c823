/*
 * Process-wide singleton that opens the media chooser's screens from a Fragment: image preview,
 * video preview, the system camera and system video capture. Each navigate method packs its inputs
 * into Intent extras and calls startActivityForResult, so the result returns to that fragment's
 * onActivityResult under the caller's request code. Image lists of 500 or more entries skip the
 * bundle and go to ImageListDelegate, with a boolean extra telling the preview to read them there.
 * The two capture methods first require mounted external storage, and show an error toast instead
 * of launching when storage is missing or starting the activity throws.
 */
package com.bytedance.mediachooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.common.Attachment;
import com.bytedance.mediachooser.common.IAttachmentList;
import com.bytedance.mediachooser.image.ImageListDelegate;
import com.bytedance.mediachooser.image.ImagePreviewActivity;
import com.bytedance.mediachooser.model.VideoAttachment;
import com.bytedance.mediachooser.video.VideoPreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Media manager.
 */
public class MediaChooserManager {
    /**
     * Null until the first inst() call creates it.
     */
    private static MediaChooserManager sInst;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static MediaChooserManager inst() {
        if (sInst == null) {
            synchronized (MediaChooserManager.class) {
                if (sInst == null) {
                    sInst = new MediaChooserManager();
                }
            }
        }
        return sInst;
    }

    /**
     * Both overloads only delegate to MediaChooser.from with the same key; the manager keeps no
     * state of its own.
     */
    public MediaChooser from(Fragment fragment, String key) {
        return MediaChooser.from(fragment, key);
    }

    public MediaChooser from(Activity activity, String key) {
        return MediaChooser.from(activity, key);
    }

    /**
     * A null imageUriList or selectedImages leaves its extra out, while every other argument is
     * always written, even when null; fragment must be attached so getActivity() gives the Intent
     * a context.
     */
    public void navigateToImagePreviewActivity(List<String> imageUriList, List<String> selectedImages,
            int currentIndex, int maxImageCount, Fragment fragment,
            int requestCode, final String eventName, final int previewFrom, final boolean isMulSelect,
            String gdExtJson) {
        Bundle args = new Bundle();
        if (imageUriList != null) {
            // large lists are handed over through ImageListDelegate instead of the bundle
            if (imageUriList.size() < 500) {
                ArrayList<String> imagelist = new ArrayList<>(imageUriList);
                args.putStringArrayList("images_list", imagelist);
            } else {
                // Example: 499 URIs are copied into images_list, while 500 set only this flag and
                // write no images_list key.
                args.putBoolean("images_in_delegate", true);
                ImageListDelegate.inst().addImageList(imageUriList);
            }
        }

        // Copied because putStringArrayList takes an ArrayList; null leaves the key absent.
        if (selectedImages != null) {
            args.putStringArrayList("selected_images",
                    new ArrayList<>(selectedImages));
        }
        args.putInt("extra_index", currentIndex);
        args.putInt("max_image_count", maxImageCount);
        args.putString("event_name", eventName);
        args.putInt("preview_from", previewFrom);
        args.putBoolean("media_multi_select", isMulSelect);
        args.putString("gd_ext_json", gdExtJson);
        Intent intent = new Intent(fragment.getActivity(), ImagePreviewActivity.class);
        intent.putExtras(args);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void navigateToVideoPreviewActivity(Fragment fragment,
            int requestCode, IAttachmentList imageAttachmentList, String gdExtJson) {
        // Stays null when the list is null, empty or holds no VideoAttachment, and null is still
        // written under video_attachment.
        VideoAttachment videoAttachment = null;
        Bundle args = new Bundle();
        if (imageAttachmentList != null && imageAttachmentList.size() > 0) {
            // The loop never breaks, so with several video attachments the last one is sent.
            for (Attachment attachment : imageAttachmentList.getAllAttachments()) {
                if (attachment instanceof VideoAttachment) {
                    videoAttachment = (VideoAttachment) attachment;
                }
            }
        }

        args.putParcelable("video_attachment", videoAttachment);
        Intent intent = new Intent(fragment.getActivity(), VideoPreviewActivity.class);
        intent.putExtra("gd_ext_json", gdExtJson);
        intent.putExtras(args);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera app writes the photo to imageUri through EXTRA_OUTPUT, so the caller reads it
     * from that URI when the result arrives.
     */
    public void navigateToCameraActivity(Fragment fragment, int requestCode, Uri imageUri) {

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            UIUtils.displayToastWithIcon(fragment.getActivity(), R.drawable.close_popup_textpage,
                    R.string.photo_error_no_sdcard);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Starting the activity throws when nothing can handle the intent; that is caught and
        // shown as a no-camera toast.
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            UIUtils.displayToastWithIcon(fragment.getActivity(), R.drawable.close_popup_textpage,
                    R.string.photo_error_no_camera);
        }
    }

    /**
     * Same flow as navigateToCameraActivity with ACTION_VIDEO_CAPTURE, writing the recording to
     * videoUri and reusing the photo error strings.
     */
    public void navigateToVideoCaptureActivity(Fragment fragment, int requestCode, Uri videoUri) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            UIUtils.displayToastWithIcon(fragment.getActivity(), R.drawable.close_popup_textpage,
                    R.string.photo_error_no_sdcard);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            UIUtils.displayToastWithIcon(fragment.getActivity(), R.drawable.close_popup_textpage,
                    R.string.photo_error_no_camera);
        }
    }

}
