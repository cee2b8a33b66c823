package com.ss.android.image.event;

import android.os.Build;
import android.os.Trace;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Marks each pipeline request, from start to its end, as an async section of the system trace.
 */
public class TTImageSystraceRequestListener extends BaseRequestListener {
    private static final String SECTION = "FrescoRequest";

    @Override
    public void onRequestStart(ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        if (Build.VERSION.SDK_INT >= 29) {
            Trace.beginAsyncSection(SECTION, requestId.hashCode());
        }
    }

    @Override
    public void onRequestSuccess(ImageRequest request, String requestId, boolean isPrefetch) {
        end(requestId);
    }

    @Override
    public void onRequestFailure(ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        end(requestId);
    }

    @Override
    public void onRequestCancellation(String requestId) {
        end(requestId);
    }

    private static void end(String requestId) {
        if (Build.VERSION.SDK_INT >= 29) {
            Trace.endAsyncSection(SECTION, requestId.hashCode());
        }
    }
}
