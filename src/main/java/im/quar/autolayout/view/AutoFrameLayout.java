package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

/** The FrameLayout that DefaultViewCreator puts in place of a layout's FrameLayout tag. */
public class AutoFrameLayout extends FrameLayout {
    public AutoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
