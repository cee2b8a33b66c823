package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

/** The LinearLayout that DefaultViewCreator puts in place of a layout's LinearLayout tag. */
public class AutoLinearLayout extends LinearLayout {
    public AutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
