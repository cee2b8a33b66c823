package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list of a sectioned feed; its callers use it as a plain ListView. */
public class PinnedHeaderListView extends ListView {
    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
