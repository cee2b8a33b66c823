package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ListView;

/** The ListView that DefaultViewCreator puts in place of a layout's ListView tag. */
public class AutoListView extends ListView {
    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
