// Stands in for the base utility library's ICustomToast: a page that shows its own toasts.
package com.bytedance.common.utility;

public interface ICustomToast {
    void showCustomToast(String text);

    void showCustomLongToast(int durationDp, String text);

    void showCustomToast(String text, int iconRes, int durationDp);

    void showCustomToast(int iconResId, String text);

    void showCustomToast(int iconResId, String text, int iconRes, int durationDp);

    void dismissCustomToast();
}
