/*
 * Static helpers for views: drawables and placeholders tinted for night mode, count text shortened
 * to units of 10000, ellipsizing that keeps the tail, unwrapping a context to its Activity, and
 * checks for list position, UI thread and visible height. None of them keeps state, and many do
 * nothing or return null on a null view.
 */
package com.bytedance.article.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.ss.android.common.util.UiUtils;
import com.ss.android.image.AsyncImageView;

/**
 * View helpers shared by the widgets.
 */
public final class ViewBaseUtils {
    private ViewBaseUtils() {
    }

    public static Drawable getDrawable(Resources res, @DrawableRes int id) {
        if (res == null) {
            // Null resources give a null drawable instead of a throw.
            return null;
        }
        // Loaded with no theme, so theme attributes in the drawable are not resolved.
        return res.getDrawable(id, null);
    }

    public static void setBackgroundAlpha(View view, int alpha) {
        Drawable background = view != null ? view.getBackground() : null;
        if (background != null) {
            // mutate gives the view its own drawable state, so the alpha does not reach other
            // views sharing the same resource.
            background.mutate().setAlpha(alpha);
        }
    }

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // True for the large and xlarge size classes.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Counts from 10000 are shown in units of 10000 with one decimal, e.g. "12345" as "1.2万";
     * smaller counts and text that is no number are shown as they are.
     */
    public static String getDisplayCount(String count, Context context) {
        long value;
        try {
            // A null or non-numeric string throws NumberFormatException and is returned unchanged.
            value = Long.parseLong(count);
        } catch (NumberFormatException e) {
            return count;
        }
        if (value < 10000) {
            return count;
        }
        // Truncates to tenths of 10000: 12345 gives 12, shown as 1.2万; 20000 gives 20, shown as 2万
        // with no decimal; 19999 gives 19, shown as 1.9万 and never rounded up.
        long tenths = value / 1000;
        return (tenths % 10 == 0 ? String.valueOf(tenths / 10) : tenths / 10 + "." + tenths % 10) + "万";
    }

    /**
     * Empty when there is no digg.
     */
    public static String getDiggText(int diggCount) {
        return diggCount > 0 ? getDisplayCount(String.valueOf(diggCount), null) : "";
    }

    /**
     * The placeholder, dimmed in night mode.
     */
    public static void refreshImageDefaultPlaceHolder(AsyncImageView asyncImageView, @DrawableRes int resId, boolean isNight) {
        if (asyncImageView == null) {
            return;
        }
        // Mutated so the night filter does not tint other users of this drawable.
        Drawable placeholder = getDrawable(asyncImageView.getResources(), resId).mutate();
        // A null filter clears the night tint in day mode.
        placeholder.setColorFilter(isNight ? UiUtils.getNightColorFilter() : null);
        asyncImageView.setPlaceHolderImage(placeholder);
    }

    public static void setImageDefaultPlaceHolder(ImageView image, @DrawableRes int resId, boolean isNight) {
        if (image == null) {
            return;
        }
        image.setImageResource(resId);
        image.setColorFilter(isNight ? UiUtils.getNightColorFilter() : null);
    }

    public static void stopAndClearAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation animation = view.getAnimation();
        if (animation != null) {
            // Cancelling ends the running animation first, then clearAnimation detaches it from
            // the view.
            animation.cancel();
        }
        view.clearAnimation();
    }

    public static void refreshCommonSpaceDividerTheme(boolean isNight, ImageView view) {
        if (view != null) {
            view.setColorFilter(isNight ? UiUtils.getNightColorFilter() : null);
        }
    }

    /**
     * Keeps the last endTextLength characters of a one-line text whole and ellipsizes the part
     * before them to fit the view's width.
     */
    public static void ellipseTextView(TextView textView, int endTextLength) {
        CharSequence text = textView != null ? textView.getText() : null;
        int width = textView != null ? textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight() : 0;
        // Nothing changes when there is no text or width, when endTextLength leaves nothing to
        // ellipsize, or when the whole text already fits.
        if (text == null || width <= 0 || endTextLength <= 0 || endTextLength >= text.length()) {
            return;
        }
        TextPaint paint = textView.getPaint();
        if (paint.measureText(text, 0, text.length()) <= width) {
            return;
        }
        CharSequence end = text.subSequence(text.length() - endTextLength, text.length());
        // The head gets the width left after the tail, so a width of 300 and a 60-pixel tail leave
        // 240 for the head and its ellipsis.
        CharSequence head = TextUtils.ellipsize(text.subSequence(0, text.length() - endTextLength), paint,
                width - paint.measureText(end, 0, end.length()), TextUtils.TruncateAt.END);
        textView.setText(TextUtils.concat(head, end));
    }

    public static Activity getActivity(View view) {
        return view != null ? getActivity(view.getContext()) : null;
    }

    /**
     * Unwraps the ContextWrapper chain until an Activity is found; null when there is none.
     */
    public static Activity getActivity(Context context) {
        // An Activity is itself a ContextWrapper, so it is checked inside the loop before
        // unwrapping; a context that is not a wrapper ends the search.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * An empty list is at the top; otherwise its first item must show whole below the top padding.
     */
    public static boolean isInListViewTop(AdapterView listView) {
        // The first child's top is compared with the top padding, so a first row scrolled partly
        // out of view is not at the top.
        return listView.getChildCount() == 0
                || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    public static void checkUIThread() {
        // A thread without a Looper gets null here and also throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not on the UI thread");
        }
    }

    /**
     * The visible part of the view's height, 0 to 100.
     */
    public static int getHeightVisiblePercent(View view) {
        Rect rect = new Rect();
        // getLocalVisibleRect is false when no part shows, which gives 0.
        if (view == null || view.getHeight() <= 0 || !view.getLocalVisibleRect(rect)) {
            return 0;
        }
        // Integer division truncates, so 50 of 150 pixels visible gives 33.
        return rect.height() * 100 / view.getHeight();
    }
}
