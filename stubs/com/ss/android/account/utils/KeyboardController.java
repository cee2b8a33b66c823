// Stands in for the account SDK's utils.KeyboardController: hides or shows the soft keyboard.
package com.ss.android.account.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardController {
    private KeyboardController() {
    }

    /** Hides the keyboard from the focused view of the activity that context is. */
    public static void hideKeyboard(Context context) {
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
