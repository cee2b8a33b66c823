package im.quar.autolayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Makes the view for a layout tag, or answers null to leave it to the inflater. */
public interface ViewCreator {
    View create(String name, Context context, AttributeSet attrs);
}
