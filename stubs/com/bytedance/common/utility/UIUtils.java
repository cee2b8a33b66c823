// Stands in for the base utility library's UIUtils: a short toast of the text, with the icon above
// it.
package com.bytedance.common.utility;

import android.content.Context;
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
}
