/*
 * Builds a GIF search panel with a search box, a cancel button and a gallery area whose recycler,
 * loading and error views are shown one at a time. Typing, the keyboard search key and a tap on
 * the error text each call loadGifData, which bumps CommentGifLayoutHelper.searchCallCount and
 * asks the helper to fetch. The helper then calls back through ICommentGifActionlistener to switch
 * views and to feed results to the GifGalleryWrapper. Gallery clicks come back through
 * onGifItemClick, which either requests the next page or passes the chosen GIF and the current
 * keyword to OnGifLayoutActionListener.
 */
package com.bytedance.mediachooser.gif;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.gif.listener.ICommentGifActionlistener;
import com.bytedance.mediachooser.gif.model.GifImageData;
import com.ss.android.account.utils.DebouncingOnClickListener;
import com.ss.android.article.base.ui.NightModeImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentGifLayout extends LinearLayout implements GifGalleryWrapper.OnGalleryItemClickListener, ICommentGifActionlistener {
    private LinearLayout rootLayout;

    private RecyclerView gifRecyclerView;
    private RelativeLayout gifGalleryLayout;
    private LinearLayout gifLoadingLayout;
    private TextView gifErrorText;
    private GifGalleryWrapper gifGalleryWrapper;
    private TextView gifCancelBtn;
    private EditText gifSearchText;
    private LinearLayout gifSearchInputLayout;
    private NightModeImageView gifSearchClear;
    private NightModeImageView gifSearchIcon;
    private View gifTopDivider;

    private OnGifLayoutActionListener gifLayoutActionListener;
    private Context mContext;
    /**
     * Stays true until the first non-empty batch arrives. That batch attaches the wrapper to the
     * recycler, and later batches are appended instead.
     */
    private boolean firstAddGifData = true;
    private CommentGifLayoutHelper commentGifHelper;
    /**
     * Views that share the gallery area. showOneOfFirstLevelView hides all of them except one,
     * giving the recycler, loading or error state.
     */
    private List<View> mFirstLevelView = new ArrayList<>();
    /**
     * Lets hasShown start the initial fetch only once.
     */
    private boolean firstShow = true;

    public CommentGifLayout(Context context) {
        this(context, null);
    }

    public CommentGifLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGifLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // initViews must run before initListeners, because the listeners are set on views and on
        // the wrapper that initViews creates.
        initViews();
        initListeners();
    }

    private void initViews() {
        inflate(mContext, R.layout.comment_gif_layout, this);

        rootLayout = (LinearLayout) findViewById(R.id.gif_root_layout);
        gifRecyclerView = (RecyclerView) findViewById(R.id.gif_gallery_recycleview);
        gifGalleryLayout = (RelativeLayout) findViewById(R.id.gif_gallery_layout);
        gifErrorText = (TextView) findViewById(R.id.gif_error_text);
        gifLoadingLayout = (LinearLayout) findViewById(R.id.gif_loading);
        gifGalleryWrapper = new GifGalleryWrapper();
        gifCancelBtn = (TextView) findViewById(R.id.gif_cancel_btn);
        gifSearchInputLayout = (LinearLayout) findViewById(R.id.gif_input_layout);
        gifSearchText = (EditText) findViewById(R.id.gif_search_text);
        gifSearchClear = (NightModeImageView) findViewById(R.id.gif_search_clear_icon);
        gifSearchIcon = (NightModeImageView) findViewById(R.id.gif_search_icon);
        gifTopDivider = findViewById(R.id.gif_top_divider);

        // Registers the three views that take turns in the gallery area.
        addToFirstLevelView(gifRecyclerView);
        addToFirstLevelView(gifLoadingLayout);
        addToFirstLevelView(gifErrorText);

        // Applies colors right after inflation. Passing true also asks the wrapper to refresh the
        // theme of its content.
        refreshTheme(true);

        // The listener must be set before prepare, because prepare reads getRecycleView() through
        // it to attach the scroll listener. Without the listener, prepare returns early and
        // scrolling never triggers load-more. gifRecyclerView is already found above, so
        // getRecycleView() is non-null at this point.
        commentGifHelper = new CommentGifLayoutHelper(mContext);
        commentGifHelper.setCommentGifActionListener(this);
        commentGifHelper.prepare();

        // Widens the clear icon's tap area by 15 pixels on every side through a TouchDelegate on
        // its parent.
        commentGifHelper.expandViewTouchDelegate(gifSearchClear,15,15,15,15);
    }

    public View getRootLayout() {
        return rootLayout;
    }

    /**
     * Called when the panel becomes visible. It focuses the search box, fetches data only on the
     * first show, and reapplies colors without refreshing gallery content.
     */
    public void hasShown() {
        requestEditFocus();
        if (firstShow) {
            loadGifData();
            firstShow = false;
        }
        refreshTheme(false);
    }

    public void requestEditFocus() {
        gifSearchText.requestFocus();
    }

    public void refreshTheme(boolean needRefreshContent) {
        Resources res = mContext.getResources();
        rootLayout.setBackgroundColor(res.getColor(R.color.ssxinmian4));
        gifSearchText.setHintTextColor(res.getColor(R.color.ssxinzi9));
        gifSearchText.setTextColor(res.getColor(R.color.ssxinzi1));
        gifCancelBtn.setTextColor(res.getColorStateList(R.color.btn_publish_text_v2));
        gifCancelBtn.setBackgroundColor(res.getColor(R.color.ssxinmian4));
        gifCancelBtn.setEnabled(true);
        gifSearchInputLayout.setBackgroundDrawable(res.getDrawable(R.drawable.bg_detail_comment_btn_v2));
        gifTopDivider.setBackgroundColor(res.getColor(R.color.ssxinxian7));
        if (needRefreshContent) gifGalleryWrapper.tryRefreshTheme();
    }

    /**
     * Setting empty text fires the TextWatcher below, so clearing also hides the icon, starts a
     * new load and resets the gallery.
     */
    public void clearSearchWord() {
        gifSearchText.setText("");
        UIUtils.setViewVisibility(gifSearchClear, View.GONE);
    }

    private void initListeners() {
        // An empty handler makes the root clickable, so taps on the panel background are consumed
        // here instead of passing to views behind it.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gifCancelBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (gifLayoutActionListener != null) {
                    gifLayoutActionListener.onCancelBtnClicked();
                }
            }
        });
        // The host is notified first, then the text is cleared, and clearing itself triggers the
        // reload.
        gifSearchClear.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (gifLayoutActionListener != null) {
                    gifLayoutActionListener.onClearQueryWord();
                }
                clearSearchWord();
            }
        });
        gifSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While an input method is still composing a word (shown underlined), no search is
                // sent, so partial candidates do not each start a request.
                if (hasUnderline(s)) {
                    return;
                }

                // The clear icon is shown only while the box holds text.
                if (!TextUtils.isEmpty(gifSearchText.getText().toString())) {
                    UIUtils.setViewVisibility(gifSearchClear, View.VISIBLE);
                } else {
                    UIUtils.setViewVisibility(gifSearchClear, View.GONE);
                }
                // Starts the search for the new text, then drops the gallery's current items.
                loadGifData();
                gifGalleryWrapper.resetGifInfos();
            }
        });
        gifSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done or a hardware Enter key-down each start a search and consume the
                // event. Any other action returns false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    loadGifData();
                    return true;
                }
                return false;
            }
        });
        // The error text also works as a retry button. It reports the keyword being retried, then
        // loads again.
        gifErrorText.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (gifLayoutActionListener != null) {
                    gifLayoutActionListener.onRetryRemindClicked(getKeyWord());
                }
                loadGifData();
            }
        });
        gifGalleryWrapper.setOnGalleryItemClickListener(this);
    }

    /**
     * Scans every span over the whole text and returns true if any span carries SPAN_COMPOSING,
     * the flag an input method puts on text it is still composing. The mask test checks only that
     * bit and ignores other flag bits on the span.
     */
    private boolean hasUnderline(Editable s) {
        boolean hasUnderline = false;
        Object[] underlines = s.getSpans(0, s.length(), Object.class);
        if (underlines != null) {
            for (Object span : underlines) {
                int flag = s.getSpanFlags(span);
                // 判断该span对象有下划线属性
                if ((flag & Spannable.SPAN_COMPOSING) == Spannable.SPAN_COMPOSING) {
                    hasUnderline = true;
                }
            }
        }
        return hasUnderline;
    }


    /**
     * Ignores null and views already added, so each view is listed once.
     */
    private void addToFirstLevelView(View view) {
        if (view == null)
            return;
        if (mFirstLevelView.contains(view))
            return;
        mFirstLevelView.add(view);
    }

    /**
     * Hides every registered view first, then shows the requested one.
     */
    private void showOneOfFirstLevelView(View view) {
        for (View v : mFirstLevelView) {
            UIUtils.setViewVisibility(v, View.GONE);
        }
        UIUtils.setViewVisibility(view, View.VISIBLE);
    }

    /**
     * A null or empty list counts as a failure, so a search with no results shows the error text
     * rather than an empty gallery.
     */
    public void updateGalleryLayout(List<GifImageData> gifImageDatas) {
        if (gifImageDatas == null || gifImageDatas.isEmpty() || gifGalleryWrapper == null || gifRecyclerView == null) {
            showLoadError();
            return;
        }
        if (firstAddGifData) {
            firstAddGifData = false;
            gifGalleryWrapper.attachGifInfos(gifRecyclerView, gifImageDatas);
        } else {
            gifGalleryWrapper.addGifInfos(gifImageDatas);
        }

    }

    /**
     * Bumps the static counter before loading. The helper's onFinishLoading reads the counter to
     * detect searches issued while a request was still running, and then re-runs the newest
     * keyword.
     */
    public void loadGifData() {
        if (commentGifHelper == null)
            return;

        CommentGifLayoutHelper.searchCallCount++;
        commentGifHelper.loadGifData();
    }

    public void setGifLayoutActionListener(OnGifLayoutActionListener gifLayoutActionListener) {
        this.gifLayoutActionListener = gifLayoutActionListener;
    }

    /**
     * Callbacks to the panel's host for cancel, clear, retry and GIF selection.
     */
    public interface OnGifLayoutActionListener {

        void onCancelBtnClicked();

        void onClearQueryWord();

        void onRetryRemindClicked(String searchWord);

        void onGifSelected(GifImageData gifImageData, String searchWord, int position);
    }

    @Override
    public void onGifDataLoadedSuccess(List<GifImageData> gifImageDatas) {
        updateGalleryLayout(gifImageDatas);
    }

    @Override
    public void onGifDataLoadedFailed(int failedCode, String errorText) {
    }



    /**
     * isLoadMore marks a click on the gallery's load-more or retry item. That click loads with
     * needCheck true, so the provider calls ensureHasMore before loading. Any other click reports
     * a non-null GIF together with the current search text and its position.
     */
    @Override
    public void onGifItemClick(View view, int position, GifImageData gifImageData, boolean isLoadMore) {
        if (isLoadMore) {
            if (commentGifHelper != null) {
                commentGifHelper.loadMore(true);
            }
        } else {
            if (gifImageData == null) return;
            if(gifLayoutActionListener != null && gifImageData!= null){
                gifLayoutActionListener.onGifSelected(gifImageData, getKeyWord(), position);
            }
        }
    }

    @Override
    public String getKeyWord() {
        // Returns "" when there is no search box, so callers always get a string.
        if (gifSearchText == null)
            return "";
        return gifSearchText.getText().toString();
    }

    @Override
    public void showLoading() {
        showOneOfFirstLevelView(gifLoadingLayout);
    }

    @Override
    public void hideLoading() {
        // Ending a load shows the recycler, which hides the loading and error views.
        showOneOfFirstLevelView(gifRecyclerView);
    }

    /**
     * The text starts as the default error string. It is replaced with the helper's error tips
     * only when those tips are non-empty and the network is available, so offline users always see
     * the default message.
     */
    @Override
    public void showLoadError() {
        showOneOfFirstLevelView(gifErrorText);
        String defaultText = mContext.getString(R.string.gif_error);
        UIUtils.setText(gifErrorText, defaultText);
        if(commentGifHelper != null && !StringUtils.isEmpty(commentGifHelper.getErrorTips())
                && NetworkUtils.isNetworkAvailable(mContext)){
            UIUtils.setText(gifErrorText, commentGifHelper.getErrorTips());
        }
    }

    @Override
    public void showLoadingMore() {
        if (gifGalleryWrapper != null) {
            gifGalleryWrapper.checkToLoading();
        }
    }

    @Override
    public void hideLoadingMore() {
        if (gifGalleryWrapper != null) {
            gifGalleryWrapper.removeLoadMoreItem();
        }
    }

    @Override
    public void showLoadRetry() {
        if (gifGalleryWrapper != null) {
            gifGalleryWrapper.checkToRetry();
        }
    }

    @Override
    public RecyclerView getRecycleView() {
        return gifRecyclerView;
    }

}
