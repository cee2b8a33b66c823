/*
 * Builds a title bar by inflating R.layout.title_view into this RelativeLayout and looking up its
 * back, title and more text views; every constructor does this through init. When XML attributes
 * are present, initView reads them once from a TypedArray and hands it to per-view helpers that
 * set text, colour, padding and side drawables, and may show a divider line. Clicking the back
 * view finishes the hosting Activity. Callers attach their own handler to the more view and can
 * later change the title text, the shadow and the more view's enabled state.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.qrcode.R;

public class TitleView extends RelativeLayout {

    private NightModeTextView mTvBack;
    private NightModeTextView mTvTitle;
    private NightModeTextView mTvMore;

    private int mbackTextColor;
    private int mTitleTextColor;
    private int mMoreTextColor;

    public TitleView(Context context) {
        super(context);
        init(null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * View lookup must run before initListener, because the listener is set on mTvBack, which
     * initView fills in.
     */
    private void init(AttributeSet attrs) {
        initView(attrs);
        initListener();
    }

    private void initView(AttributeSet attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        mTvBack = (NightModeTextView) findViewById(R.id.tv_back);
        mTvTitle = (NightModeTextView) findViewById(R.id.tv_title);
        mTvMore = (NightModeTextView) findViewById(R.id.tv_more);

        // Without attributes, as with the one-argument constructor, the layout keeps its own
        // defaults and no styled values are applied.
        if(attrs == null){
            return;
        }

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TitleView);
        // can_back defaults to true. When it is false only the attribute styling is skipped, and
        // the back view still gets the finish-on-click listener.
        if(ta.getBoolean(R.styleable.TitleView_can_back, true)){
            initTvBack(ta);
        }
        initTvTitle(ta);
        initTvMore(ta);
        if(ta.getBoolean(R.styleable.TitleView_has_line, false)){
            initLine();
        }
        // Recycled only after all helpers finish, since each of them reads from this same
        // TypedArray.
        ta.recycle();
    }

    private void initTvBack(TypedArray ta){
        String text = ta.getString(R.styleable.TitleView_back_text);
        if(!StringUtils.isEmpty(text)){
            mTvBack.setText(text);
            // The colour resource is read only when text was supplied. A result of zero means the
            // attribute was absent, so the layout's own colour stays.
            mbackTextColor = ta.getResourceId(R.styleable.TitleView_back_text_color, 0);
            if(mbackTextColor != 0){
                mTvBack.setTextColorRes(mbackTextColor);
            }
        }
        int imgId = ta.getResourceId(R.styleable.TitleView_back_img, 0);
        if(imgId != 0){
            Drawable leftDrawable = getResources().getDrawable(imgId);
            mTvBack.setCompoundDrawablesWithIntrinsicBounds(leftDrawable,null,null,null);
        }
    }

    private void initTvTitle(TypedArray ta){
        String text = ta.getString(R.styleable.TitleView_title_text);
        if(!StringUtils.isEmpty(text)){
            mTvTitle.setText(text);
            mTitleTextColor = ta.getResourceId(R.styleable.TitleView_title_text_color, 0);
            if(mTitleTextColor != 0){
                mTvTitle.setTextColorRes(mTitleTextColor);
            }
        }
    }

    private void initTvMore(TypedArray ta){
        String text = ta.getString(R.styleable.TitleView_more_text);
        if(!StringUtils.isEmpty(text)){
            mTvMore.setText(text);
            mMoreTextColor = ta.getResourceId(R.styleable.TitleView_more_text_color, 0);
            if(mMoreTextColor != 0){
                mTvMore.setTextColorRes(mMoreTextColor);
            }
        }
        // Read as a plain integer and passed through UIUtils.dip2Px, then applied to all four
        // sides. Zero or negative values leave the layout padding untouched.
        int md = ta.getInt(R.styleable.TitleView_more_text_padding, 0);
        if(md > 0){
            int padding = (int)UIUtils.dip2Px(getContext(), md);
            mTvMore.setPadding(padding, padding, padding, padding);
        }

        int imgId = ta.getResourceId(R.styleable.TitleView_more_img, 0);
        if(imgId != 0){
            Drawable rightDrawable = getResources().getDrawable(imgId);
            mTvMore.setCompoundDrawablesWithIntrinsicBounds(null,null,rightDrawable,null);
        }
    }

    private void initLine(){
        View line = findViewById(R.id.line);
        line.setVisibility(VISIBLE);
    }

    private void initListener(){
        mTvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context the click does
                // nothing.
                Context context = getContext();
                if(context instanceof Activity){
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setShadowLayer(float r, float dx, float dy, int shadowColor){
        // shadowColor is a colour resource id, resolved here once and applied to all three text
        // views.
        int color = getResources().getColor(shadowColor);
        mTvBack.setShadowLayer(r, dx, dy, color);
        mTvMore.setShadowLayer(r, dx, dy, color);
        mTvTitle.setShadowLayer(r, dx, dy, color);
    }

    public void setMoreClickListener(OnClickListener listener){
        mTvMore.setOnClickListener(listener);
    }

    public void setTitleText(String title){
        // If StringUtils.isEmpty reports the title empty, the call is ignored and the previous
        // title stays.
        if(!StringUtils.isEmpty(title)){
            mTvTitle.setText(title);
        }
    }

    public void setMoreEnabled(boolean enable){
        mTvMore.setEnabled(enable);
    }

}
