// Stands in for the base SDK's dialog.AlertDialog: its Builder builds the platform's alert dialog,
// with the given theme.
package com.ss.android.common.dialog;

import android.content.Context;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
