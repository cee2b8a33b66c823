package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/** The RelativeLayout that DefaultViewCreator puts in place of a layout's RelativeLayout tag. */
public class AutoRelativeLayout extends RelativeLayout {
    public AutoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
