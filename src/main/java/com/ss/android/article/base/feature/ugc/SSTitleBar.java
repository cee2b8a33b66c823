/*
 * A title bar holding a left button, a title, a right button and a divider, all looked up from the
 * inflated layout. Clicks on the two buttons go through one shared listener. It forwards them by
 * view ID to an OnTitleBarActionClickListener set by the caller. The TitleBarAlignType constants
 * select one of the three text views, so callers can change its text, drawable, enabled state or
 * visibility without touching the fields.
 */
package com.ss.android.article.base.feature.ugc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.uiview.R;

public class SSTitleBar extends RelativeLayout {

    /**
     * A single instance serves both buttons and tells them apart by view ID.
     */
    private MainOnClickListener mClickListener = new MainOnClickListener();

    private OnTitleBarActionClickListener mTitleBarActionListener;

    public TextView mLeftBtn;
    public TextView mTitleTv;
    public TextView mRightBtn;
    public View mDivider;

    public SSTitleBar(Context context) {
        super(context);
    }

    public SSTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The children exist only after inflation, so every setter here needs this to have run. The
     * left button gets its text colour and a 5dp left margin converted to pixels. The right
     * button's text is drawn fake bold through its paint.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLeftBtn = findViewById(R.id.left_btn);
        mLeftBtn.setTextColor(getResources().getColor(R.color.ssxinzi1));
        UIUtils.updateLayoutMargin(mLeftBtn, (int) UIUtils.dip2Px(mLeftBtn.getContext(),5), -3, -3, -3);

        mTitleTv = findViewById(R.id.title_tv);

        mRightBtn = findViewById(R.id.right_btn);
        UIUtils.updateLayoutMargin(mRightBtn, -3, -3, (int) UIUtils.dip2Px(mRightBtn.getContext(),3), -3);

        mDivider =  findViewById(R.id.divide_line);

        mLeftBtn.setOnClickListener(mClickListener);
        mRightBtn.setOnClickListener(mClickListener);

        TextPaint tp = mRightBtn.getPaint();
        if (null != tp) {
            tp.setFakeBoldText(true);
        }

    }

    public void setTitleBarActionClickListener(OnTitleBarActionClickListener l) {
        mTitleBarActionListener = l;
    }

    /**
     *  title bar child position = {left, title, right} // TitleBarAlignType
     */
    @IntDef({TitleBarAlignType.LEFT,TitleBarAlignType.MIDDLE, TitleBarAlignType.RIGHT})
    public @interface AlignType {}

    /**
     * Callers pass these to the setters and to getChildView to pick the left button, the title or
     * the right button.
     */
    public interface TitleBarAlignType {
        int LEFT = 4;
        int MIDDLE = 2;
        int RIGHT = 1;
    }

    public interface OnTitleBarActionClickListener {
        void onTitleBarLeftBtnClick();
        void onTitleBarRightBtnClick();
    }

    /**
     * Replaces any text with the drawable at its intrinsic size on the left side; passing 0 shows
     * no drawable.
     */
    public void setLeftIcon(int rid) {
        mLeftBtn.setText("");
        mLeftBtn.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        mLeftBtn.setVisibility(View.VISIBLE);
    }
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }
    public void setTitle(int rtid) {
        mTitleTv.setText(rtid);
    }
    /**
     * Takes a colour resource ID, resolved here, not a colour value.
     */
    public void setTitleColor(int rcolor) {
        mTitleTv.setTextColor(getContext().getResources().getColor(rcolor));
    }

    public void setTitleIcon(@DrawableRes int rid) {
        mTitleTv.setText("");
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        mTitleTv.setVisibility(View.VISIBLE);
    }
    /**
     * Passing null for the drawable removes all compound drawables from that view; an unknown type
     * changes nothing.
     */
    public void setChildViewRes(@AlignType int type, CharSequence res, Drawable leftDrawable) {
        TextView child = getChildView(type);
        if (null != child) {
            child.setText(res);
            child.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
    }

    /**
     * setPadding replaces all four paddings, so left, top and bottom become 0 while the right side
     * gets 10dp next to the end drawable.
     */
    public void setChildViewResRight(Drawable drawable) {

        if (null != mRightBtn) {
            mRightBtn.setText("");
            mRightBtn.setPadding(0, 0, (int) UIUtils.dip2Px(AbsApplication.getInst(),10), 0);
            mRightBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    // 设置所在bar中childview的是否可以点击click
    public void setChildViewEnabled(@AlignType int type, boolean enabled) {
        TextView child = getChildView(type);
        if (null != child) {
            child.setEnabled(enabled);
        }
    }
    // 设置所在childview的显示状态：或者VISIBLE GONE INVISIBLE
    public void setChildViewVisibility(@AlignType int type, int state) {
        TextView child = getChildView(type);
        UIUtils.setViewVisibility(child, state);
    }

    /**
     * Returns null for any value other than the three TitleBarAlignType constants.
     */
    public TextView getChildView(@AlignType int alignType) {
        TextView view = null;
        switch (alignType) {
            case TitleBarAlignType.LEFT:
                view = mLeftBtn;
                break;
            case TitleBarAlignType.MIDDLE:
                view = mTitleTv;
                break;
            case TitleBarAlignType.RIGHT:
                view = mRightBtn;
                break;
            default:
                break;
        }
        return view;
    }

    class MainOnClickListener implements  OnClickListener {

        @Override
        public void onClick(View v) {

            // Clicks are dropped when no action listener has been set.
            if (v.getId() == R.id.left_btn) {
                if (null != mTitleBarActionListener) {
                    mTitleBarActionListener.onTitleBarLeftBtnClick();
                }
            } else if (v.getId() == R.id.right_btn) {
                if (null != mTitleBarActionListener) {
                    mTitleBarActionListener.onTitleBarRightBtnClick();
                }
            }
        }

    }
}
