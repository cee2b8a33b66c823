/*
 * Caps the width of one chosen TextView child of a horizontal LinearLayout so that it only gets
 * the space its siblings leave over. The child's index comes from the XML attribute read in
 * initHook, and without attributes it stays -1. Each onMeasure first runs check to validate the
 * children and find the TextView. It then measures every other visible child, sets the TextView's
 * max width to the remainder, and only then hands off to LinearLayout's own measurement.
 */
package com.bytedance.article.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ss.android.uiview.R;

public class AdaptiveTextViewLayout extends LinearLayout {
    private static final String TAG = "AdaptiveTextViewLayout";
    /**
     * -1 means no index was given; both initHook and check reject negative values, so a layout
     * built without XML attributes throws on its first measure.
     */
    private int mTextViewIndex = -1;
    private TextView targetView;
    /**
     * Ensures initHook runs at most once per instance, whichever constructor path reaches init.
     */
    private boolean inited = false;
    
    public AdaptiveTextViewLayout(Context context) {
        super(context, null);
        init(null);
    }
    
    public AdaptiveTextViewLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init(attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdaptiveTextViewLayout(Context context, @Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdaptiveTextViewLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    
    private void init(@Nullable AttributeSet attrs){
        if(attrs == null){
            return ;
        }
        if(inited){
            return ;
        }
        inited = true;
        
        initHook(attrs);
    }
    
    /**
     * Left protected so subclasses can read more attributes. It throws as soon as no non-negative
     * index was supplied.
     */
    protected void initHook(AttributeSet attrs){
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.AdaptiveTextViewLayout);
        if(arr.hasValue(R.styleable.AdaptiveTextViewLayout_textviewindex)){
            mTextViewIndex = arr.getInt(R.styleable.AdaptiveTextViewLayout_textviewindex, mTextViewIndex);
        }
        if(mTextViewIndex<0){
            thromException("no AdaptiveTextViewLayout_textview specified");
        }
        arr.recycle();   
    }
    
    /**
     * Enforces the layout rules on every measure: horizontal orientation, an index within [0,
     * childCount), a TextView at that index and no other child with MATCH_PARENT width. targetView
     * is reassigned here each time, so swapping children between passes is picked up.
     */
    private void check(){
        if(getOrientation() == VERTICAL){
            thromException("orientation can not be vertical");
        }
        
        int count = getChildCount();
        if(mTextViewIndex >= count||mTextViewIndex<0){
            thromException("wrong index");
        }
        
        for(int i=0;i<count;i++){
            View v = getChildAt(i);
            if(i==mTextViewIndex){
                if(v instanceof TextView){
                    targetView = (TextView)v;
                }else{
                    thromException("target View is not textview");
                }
            }else{
                // A MATCH_PARENT sibling would be measured to the whole remaining width, which
                // would leave the text view a max width of 0.
                if(v.getLayoutParams().width == LayoutParams.MATCH_PARENT){
                    thromException("one child is matchParent");
                }
            }
        }
        
        if(targetView == null){
            throw new IllegalStateException("no target id view");
        }
    }
    
    /**
     * Most validation failures go through here, so a subclass can override it to change how they
     * are reported.
     */
    protected void thromException(String ex){
        throw new IllegalStateException(ex);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        check();
        
        int count = getChildCount();
        int contentWidth = 0;
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            // GONE children and the target itself add nothing to contentWidth.
            if (child != null && child.getVisibility() != View.GONE) {
                if(child==targetView){
                    continue;
                }
                // Passing contentWidth as widthUsed measures each sibling against only the width
                // the earlier siblings left.
                measureChildWithMargins(child, widthMeasureSpec, contentWidth, heightMeasureSpec, 0);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                contentWidth += layoutParams.leftMargin + layoutParams.rightMargin + child.getMeasuredWidth();
            }
        }
        
        final int parentSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a parent size of 360, padding of 16 each side and siblings taking 100 give a
        // max width of 228; a negative result is clamped to 0.
        int mw = parentSize - getPaddingLeft() - getPaddingRight() - contentWidth;
        mw = Math.max(0, mw);
        targetView.setMaxWidth(mw);
        
        // Runs after setMaxWidth so LinearLayout measures the TextView with the new cap already
        // applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
}
