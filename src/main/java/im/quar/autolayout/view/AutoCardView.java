package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/** The CardView that DefaultViewCreator puts in place of a layout's CardView tag. */
public class AutoCardView extends CardView {
    public AutoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
