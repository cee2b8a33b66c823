// Stands in for the image cropper library's CropImage: starts CropImageActivity on an image and
// reads its answer.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the request as intent extras and reads back a URI and a serialized Exception, where the
 * library parcels one whole ActivityResult.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_URI = "crop_uri";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The answer in CropImageActivity's result data; null without data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_URI), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private int mAspectX = 1;
        private int mAspectY = 1;

        ActivityBuilder(Uri source) {
            mSource = source;
        }

        /**
         * The library's start rejects a value of zero or less with IllegalArgumentException; this
         * stub passes any value on.
         */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            mAspectX = aspectX;
            mAspectY = aspectY;
            return this;
        }

        /** The answer comes to activity.onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, mSource);
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri mUri;
        private final Exception mError;

        ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        /** The cropped image's file. */
        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
