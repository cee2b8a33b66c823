package im.quar.autolayout.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The RecyclerView that DefaultViewCreator puts in place of a layout's RecyclerView tag. */
public class AutoRecyclerView extends RecyclerView {
    public AutoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
