/*
 * Wraps a Drawee controller listener: each callback is forwarded unchanged when a listener is
 * present, and on API 29 and above the submit, final-image and failure callbacks also begin and
 * end a named async trace section.
 */
package com.ss.android.image.event;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Trace;

import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.image.Image;

/**
 * Passes every controller event on to the wrapped listener (which may be null) and marks the time
 * from submit to the final image or failure as an async section of the system trace.
 */
public class TTControllerListenerProxy<T> extends BaseControllerListener<Object> {
    private final BaseControllerListener<Object> mListener;
    private final String mSection;

    @SuppressWarnings("unchecked")
    public TTControllerListenerProxy(Context context, BaseControllerListener listener, Image image) {
        mListener = listener;
        // All requests for the same image url share this section name; the hash code of the
        // request id is the cookie that pairs each begin with its end.
        mSection = "image " + image.url;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // Trace.beginAsyncSection and endAsyncSection exist only from API 29, so older devices
        // skip tracing and just forward.
        if (Build.VERSION.SDK_INT >= 29) {
            Trace.beginAsyncSection(mSection, id.hashCode());
        }
        if (mListener != null) {
            mListener.onSubmit(id, callerContext);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, Object imageInfo) {
        if (mListener != null) {
            mListener.onIntermediateImageSet(id, imageInfo);
        }
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {
        if (mListener != null) {
            mListener.onIntermediateImageFailed(id, throwable);
        }
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        // The section is ended before the listener runs, so the listener's time is not counted;
        // intermediate images do not end it.
        end(id);
        if (mListener != null) {
            mListener.onFinalImageSet(id, imageInfo, animatable);
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        end(id);
        if (mListener != null) {
            mListener.onFailure(id, throwable);
        }
    }

    @Override
    public void onRelease(String id) {
        if (mListener != null) {
            mListener.onRelease(id);
        }
    }

    private void end(String id) {
        if (Build.VERSION.SDK_INT >= 29) {
            Trace.endAsyncSection(mSection, id.hashCode());
        }
    }
}
