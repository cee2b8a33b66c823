/*
 * Wraps ImageSpan with matching constructors, each forwarding its arguments unchanged except that
 * any Context is replaced by its application context.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class SSImageSpan extends ImageSpan {

    /**
     * Passing the application context keeps the span from referring to the caller's own context,
     * such as an activity, for as long as the text holds the span.
     */
    public SSImageSpan(@NonNull Context context, @NonNull Bitmap b) {
        super(context.getApplicationContext(), b);
    }

    public SSImageSpan(@NonNull Bitmap b) {
        super(b);
    }

    public SSImageSpan(@NonNull Context context, @NonNull Bitmap b, int verticalAlignment) {
        super(context.getApplicationContext(), b, verticalAlignment);
    }

    public SSImageSpan(@NonNull Bitmap b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    /**
     * The Uri and resource id forms load their drawable through the application context passed on
     * here.
     */
    public SSImageSpan(@NonNull Context context, @NonNull Uri uri) {
        super(context.getApplicationContext(), uri);
    }

    public SSImageSpan(@NonNull Context context, @NonNull Uri uri, int verticalAlignment) {
        super(context.getApplicationContext(), uri, verticalAlignment);
    }

    public SSImageSpan(@NonNull Context context, @DrawableRes int resourceId) {
        super(context.getApplicationContext(), resourceId);
    }

    public SSImageSpan(@NonNull Context context, @DrawableRes int resourceId, int verticalAlignment) {
        super(context.getApplicationContext(), resourceId, verticalAlignment);
    }

    public SSImageSpan(@NonNull Drawable d) {
        super(d);
    }

    public SSImageSpan(@NonNull Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    /**
     * ImageSpan keeps the source string and returns it from getSource.
     */
    public SSImageSpan(@NonNull Drawable d, @NonNull String source) {
        super(d, source);
    }

    public SSImageSpan(@NonNull Drawable d, @NonNull String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }
}
