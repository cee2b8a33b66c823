// Stands in for the account SDK's utils.DebouncingOnClickListener: of the clicks that reach any
// such listener within one main-loop pass, only the first runs doClick.
package com.ss.android.account.utils;

import android.view.View;

public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private static boolean sEnabled = true;
    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            sEnabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (sEnabled) {
            sEnabled = false;
            v.post(ENABLE_AGAIN);
            doClick(v);
        }
    }

    public abstract void doClick(View v);
}
