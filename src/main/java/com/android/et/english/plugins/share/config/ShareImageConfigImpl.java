/*
 * Fetches a share image through Fresco's image pipeline and hands the decoded bitmap back to the
 * share SDK's callback. getImageBitmap screens out empty URLs, then builds a subscriber that turns
 * pipeline success and failure into the callback's onSuccess and onFailed. downLoadImage builds
 * the request and starts the fetch. The subscriber then runs on whichever thread delivers the
 * pipeline's result.
 */
package com.android.et.english.plugins.share.config;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.share.api.callback.GetImageCallback;
import com.bytedance.ug.sdk.share.api.depend.IShareImageConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ShareImageConfigImpl implements IShareImageConfig {
    @Override
    public void getImageBitmap(String url, GetImageCallback getImageCallback) {
        // A null or empty URL is reported as a failure without starting a download.
        if (TextUtils.isEmpty(url)) {
            if (getImageCallback != null) {
                getImageCallback.onFailed();
            }
            return;
        }
        downLoadImage(Uri.parse(url), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (getImageCallback != null) {
                    getImageCallback.onSuccess(bitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (getImageCallback != null) {
                    getImageCallback.onFailed();
                }

            }
        });
    }


    private static void downLoadImage(final Uri uri, BaseBitmapDataSubscriber dataSubscriber) {
        // Width and height hints of 10000 pixels and a max bitmap size of 10000 ask the decoder to
        // downsample only sources larger than that.
        ResizeOptions resizeOptions = new ResizeOptions(10000, 10000, 10000);
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false)
                .setResizeOptions(resizeOptions)
                .build();
        // The null caller context attaches no caller tag to the request; the fetch starts even
        // when no subscriber is given, but its result then reaches no one.
        DataSource<CloseableReference<CloseableImage>> bitmapDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        if (dataSubscriber != null) {
            // CallerThreadExecutor runs the callbacks on the pipeline thread that produced the
            // result, so the GetImageCallback may be called off the main thread.
            bitmapDataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
        }
    }
}
