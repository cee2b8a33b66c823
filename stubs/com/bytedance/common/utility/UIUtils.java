// Stands in for the base utility library's UIUtils: a short toast of the text, with the icon above
// it.
package com.bytedance.common.utility;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public final class UIUtils {
    private UIUtils() {
    }

    public static float dip2Px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    public static void displayToastWithIcon(Context context, int iconId, int textId) {
        TextView view = new TextView(context);
        view.setText(textId);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /** The result of ellipseSingleLineStr: the text to draw and its width in pixels. */
    public static class EllipsisMeasureResult {
        public String ellipsisStr;
        public int length;
    }

    public static final EllipsisMeasureResult sTempEllipsisResult = new EllipsisMeasureResult();

    public static float sp2px(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Rounds up. */
    public static int floatToIntBig(float value) {
        return (int) Math.ceil(value);
    }

    /**
     * Puts into result the text, or as much of it as fits in maxWidth followed by an ellipsis of
     * width ellipsisWidth, and the width of that.
     */
    public static void ellipseSingleLineStr(String text, int maxWidth, Paint paint, int ellipsisWidth,
                                            EllipsisMeasureResult result) {
        String str = text == null ? "" : text;
        int width = floatToIntBig(paint.measureText(str));
        if (width > maxWidth) {
            int count = maxWidth > ellipsisWidth ? paint.breakText(str, true, maxWidth - ellipsisWidth, null) : 0;
            str = count > 0 ? str.substring(0, count) + '\u2026' : "";
            width = count > 0 ? floatToIntBig(paint.measureText(str, 0, count)) + ellipsisWidth : 0;
        }
        result.ellipsisStr = str;
        result.length = width;
    }

    /** Where view lies relative to upView, in window pixels, or on screen when onScreen. */
    public static void getLocationInUpView(View upView, View view, int[] location, boolean onScreen) {
        int[] up = new int[2];
        if (onScreen) {
            upView.getLocationOnScreen(up);
            view.getLocationOnScreen(location);
        } else {
            upView.getLocationInWindow(up);
            view.getLocationInWindow(location);
        }
        location[0] -= up[0];
        location[1] -= up[1];
    }

    /** Sets the background and keeps the view's own padding. */
    public static void setViewBackgroundWithPadding(View view, Drawable background) {
        int left = view.getPaddingLeft(), top = view.getPaddingTop();
        int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(left, top, right, bottom);
    }

    public static void setViewBackgroundWithPadding(View view, int backgroundResId) {
        setViewBackgroundWithPadding(view, backgroundResId == 0 ? null : view.getResources().getDrawable(backgroundResId, null));
    }

    /** Sets the view's layout size; a view without layout params is left as it is. */
    public static void updateLayout(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Sets the visibility of a view that may be null, and only when it changes. */
    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void displayToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }

    public static void displayToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /** Sets the margins of a view with margin params; a value of -3 keeps that margin. */
    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left == -3 ? lp.leftMargin : left, top == -3 ? lp.topMargin : top,
                right == -3 ? lp.rightMargin : right, bottom == -3 ? lp.bottomMargin : bottom);
        view.setLayoutParams(lp);
    }

    /** Removes a view that may be null from its parent, if it has one. */
    public static void detachFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The platform's status bar height in pixels, or 0. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The view's index in its parent, or -1 without a parent. */
    public static int getIndexInParent(View view) {
        return view != null && view.getParent() instanceof ViewGroup ? ((ViewGroup) view.getParent()).indexOfChild(view) : -1;
    }

    /** Where view lies inside ancestor, from the views' offsets; null when ancestor does not hold it. */
    public static int[] getLocationInAncestor(View view, View ancestor) {
        int[] point = new int[2];
        for (View v = view; v != ancestor; v = (View) v.getParent()) {
            if (v == null || !(v.getParent() instanceof View)) {
                return null;
            }
            point[0] += v.getLeft() - v.getScrollX();
            point[1] += v.getTop() - v.getScrollY();
        }
        return point;
    }
}
