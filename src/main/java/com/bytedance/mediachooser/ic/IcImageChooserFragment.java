/*
 * Lets the user pick images from a server-side image search and stores the picks in the shared
 * MediaInfoManager singleton. requestIcBrow fetches a first page, searching either by the question
 * title from the arguments or by the typed text, and the result arrives in this fragment's own
 * onResponse/onFailure. loadMore fetches follow-up pages into a separate callback that appends to
 * the adapter's list, using the term, offset and req_count from the last response. mIsLoading and
 * mCanLoadMore gate paging driven by scrolling. Picks made in the preview activity come back
 * through onActivityResult. The host must be a MediaChooserActivity, because its complete button,
 * count badge and mTerm field are used directly.
 */
package com.bytedance.mediachooser.ic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.mediachooser.LogExtraGetter;
import com.bytedance.mediachooser.MediaChooserActivity;
import com.bytedance.mediachooser.MediaChooserManager;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.baseui.GridViewWithHeaderAndFooter;
import com.bytedance.mediachooser.baseui.ListFooter;
import com.bytedance.mediachooser.baseui.NoDataView;
import com.bytedance.mediachooser.baseui.NoDataViewFactory;
import com.bytedance.mediachooser.common.Attachment;
import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.common.ImageChooserConstants;
import com.bytedance.mediachooser.helper.MediaInfoManager;
import com.bytedance.mediachooser.model.IcImageAttachment;
import com.bytedance.mediachooser.model.ImageAttachment;
import com.bytedance.mediachooser.response.IcImageBrowCall;
import com.bytedance.mediachooser.response.IcImageLoadMoreCall;
import com.bytedance.mediachooser.response.WDIcImageResponse;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.utils.KeyboardController;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Grid adapter callbacks come back here: a tap on an item opens the preview, and a tap on its
 * checkbox toggles selection.
 */
public class IcImageChooserFragment extends AbsFragment implements Callback<WDIcImageResponse>,
        IcImageGridAdapter.OnItemSelectedListener {

    /**
     * onActivityResult handles only results that carry this request code; both the preview button
     * and item taps use it.
     */
    private static final int REQUEST_CODE_PREVIEW = 2;

    /**
     * Text shown when a search returns no images, separate from the lazily built no-network view.
     */
    private TextView mNoDataView;
    private GridViewWithHeaderAndFooter mGridView;
    protected ListFooter mFooter;
    private MediaInfoManager mMediaInfoMgr;
    /**
     * Acts as either "search" or "cancel". Its click handler picks the action by comparing its
     * current label with the cancel string, so the label itself holds that state.
     */
    private TextView mRightBtn;
    private TextView mPreviewBtn;
    /**
     * These two views belong to the host activity's layout and are taken from it in onViewCreated,
     * not from this fragment's layout.
     */
    private TextView mCompleteBtn;
    private TextView mSelectCountTv;
    private NoDataView mNoNetView;
    private ImageChooserConfig mChooserConfig;

    private EditText mEditText;
    private ImageView mCancelIV;
    private IcImageGridAdapter mAdapter;


    /**
     * The most recent page from either the first-page call or a load-more call. loadMore reads its
     * term, offset and req_count, so each next request depends on the page before it.
     */
    private WDIcImageResponse mResponse;
    private Callback<WDIcImageResponse> mLoadMoreCallBack;

    private String gdExtJson = "";
    /**
     * Filled once from the "selected_images" argument in extractParams; the field is final, so it
     * is only ever added to.
     */
    private final ArrayList<String> mSelectedImageList = new ArrayList<>();

    private String mEventName;
    private String mQuestionTitle;
    private JSONObject mExtJsonObj;

    /**
     * Set while a request is in flight, so the scroll listener doesn't start a second page load at
     * the same time.
     */
    private boolean mIsLoading = false;
    /**
     * Cleared after an empty page or a failed load-more. The scroll listener then shows the
     * footer's "more" state instead of loading by itself; requestIcBrow sets it back to true.
     */
    private boolean mCanLoadMore = true;

    /**
     * Retries whichever search fits the box: with the trimmed text empty it repeats the title
     * request, otherwise the text search, and in both cases it hides the keyboard.
     */
    private View.OnClickListener mOnRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideNoNetView();
            String text  = mEditText.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                requestIcBrow(true, true);
            } else {
                requestIcBrow(false, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The question title stored here becomes the "text" parameter of every title request in
        // requestIcBrow.
        mQuestionTitle = bundle.getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.new_ic_image_fragment, container, false);
    }


    /**
     * Runs in onViewCreated before init, so mChooserConfig exists when the adapter is built from
     * it. With no arguments it returns early and leaves every field at its default.
     */
    private void extractParams() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // Defaults to 9 when the key is absent. It is used only when no ImageChooserConfig is
        // passed, in which case a config is built with just this limit.
        int maxImageCount = args.getInt("max_image_count", 9);
        mEventName = args.getString("event_name");
        if (getActivity() instanceof LogExtraGetter) {
            mExtJsonObj = ((LogExtraGetter) getActivity()).getExtJson();
        }

        gdExtJson = args.getString("gd_ext_json");
        ArrayList<String> imageList = args.getStringArrayList("selected_images");
        if (imageList != null) {
            mSelectedImageList.addAll(imageList);
        }
        mChooserConfig = (ImageChooserConfig) args.getParcelable("media_chooser_config");
        if (mChooserConfig == null) {
            mChooserConfig = ImageChooserConfig.ImageChooserConfigBuilder.createBuilder()
                    .setMaxImageSelectCount(maxImageCount)
                    .build();
        }

    }

    /**
     * Builds the no-network view the first time only and reuses it afterwards. The day/night
     * refresh runs on every show, so the view matches the current theme.
     */
    private void showNoNetView() {
        if (mGridView != null) {
            mGridView.setVisibility(View.GONE);
        }

        if (mNoNetView == null)
            mNoNetView = NoDataViewFactory.createView(getActivity(), getView(),
                    NoDataViewFactory.ImgOption.build(NoDataViewFactory.ImgType.NOT_NETWORK),
                    NoDataViewFactory.TextOption.build(getString(R.string.not_network_tip)),
                    NoDataViewFactory.ButtonOption.build(new NoDataViewFactory.ButtonBuilder(getString(R.string.label_retry), mOnRetryClickListener)));

        mNoNetView.onDayNightModeChanged();
        mNoNetView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs mGridView bound, so it can only be used after onViewCreated; onResponse and the retry
     * listener call it to bring the grid back.
     */
    public void hideNoNetView() {
        UIUtils.setViewVisibility(mNoNetView, View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Collects medium_img of every loaded item in adapter order, so the position passed to the
     * preview indexes the same image as in the grid. Returns null when nothing is loaded.
     */
    private ArrayList<String> getAllPreImagePaths() {
        if (this.mAdapter == null || this.mAdapter.getCount() == 0 || this.mAdapter.getList() == null) {
            return null;
        } else {
            ArrayList<String> preImgUrls = new ArrayList<>();

            for (IcImageAttachment image : this.mAdapter.getList()) {
                preImgUrls.add(image.medium_img);
            }

            return preImgUrls;
        }
    }

    /**
     * An empty string stands for "no extra log data" when the host gave no JSON object.
     */
    private String getExtJsonStr() {
        return mExtJsonObj != null ? mExtJsonObj.toString() : "";
    }

    /**
     * Wires all listeners and the adapter. It depends on the views bound in onViewCreated and on
     * mChooserConfig from extractParams.
     */
    private void init() {
        // footer
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.list_footer, mGridView, false);
        // The footer's own load-more trigger, such as a tap on its "more" state, goes to the same
        // loadMore the scroll listener uses.
        mFooter = new ListFooter(footerView) {
            @Override
            protected void loadMore() {
                IcImageChooserFragment.this.loadMore();
            }
        };
        mGridView.addFooterView(mFooter.getView());
        // Stays disabled until updateStatus sees non-blank text.
        mRightBtn.setEnabled(false);

        mPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null for the full image list, so the preview shows the selected images.
                MediaChooserManager.inst().navigateToImagePreviewActivity(null, getSelectedImagePaths(), 0, mChooserConfig.getMaxImageSelectCount(),
                        IcImageChooserFragment.this, REQUEST_CODE_PREVIEW, mEventName, 0, mChooserConfig.isMultiSelect
                                (), getExtJsonStr());
            }
        });

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });

        mAdapter = new IcImageGridAdapter(mChooserConfig);
        mAdapter.setOnItemSelectedListener(this);

        // Handles follow-up pages only. Unlike onResponse it appends to the adapter's existing
        // list rather than replacing it, and it does not touch the no-result view.
        mLoadMoreCallBack = new Callback<WDIcImageResponse>() {
            @Override
            public void onResponse(Call<WDIcImageResponse> call, SsResponse<WDIcImageResponse> response) {
                if (response == null) {
                    return;
                }
                if (!isViewValid()) {
                    return;
                }
                // Reset first, then cleared below when the page is empty. For example, a page with
                // 0 images leaves paging stopped even if has_more is still true.
                mCanLoadMore = true;

                mResponse = response.body();
                if (CollectionUtils.isEmpty(mResponse.img_list)) {
                    mCanLoadMore = false;
                }

                if (mResponse.img_list != null) {
                    mAdapter.getList().addAll(mResponse.img_list);
                }
                mAdapter.notifyDataSetChanged();

                mIsLoading = false;

                ((MediaChooserActivity)getActivity()).mTerm = mResponse.term;
                // The footer text is only changed on the last page; otherwise it keeps whatever
                // state it had.
                if (!mResponse.has_more) {
                    mFooter.showText(R.string.no_more_data);
                }
            }

            @Override
            public void onFailure(Call<WDIcImageResponse> call, Throwable throwable) {
                if (!isViewValid()) {
                    return;
                }
                mCanLoadMore = false;
                mIsLoading = false;
                mFooter.showNetworkError();
            }
        };

        // The scroll listener hides the keyboard when the user starts dragging, and loads the next
        // page once the last item is on screen.
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyboardController.hideKeyboard(IcImageChooserFragment.this.getContext());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While offline it shows the error in the footer on every scroll callback and
                // never starts a page load.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    mFooter.showError2(R.string.ss_error_network_error);
                    return;
                }

                // Example: with firstVisibleItem 12, visibleItemCount 9 and totalItemCount 21, the
                // bottom has been reached. Loading happens only if no request is running and the
                // last response reported has_more.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !mIsLoading && null != mResponse && mResponse.has_more) {
                    // Reached after a failed load-more or an empty page. It offers the footer's
                    // manual "more" instead of retrying by itself.
                    if (!mCanLoadMore) {
                        mFooter.showMore();
                        return;
                    }
                    loadMore();
                }
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cancelStr = mRightBtn.getText().toString();
                // Cancel branch: reloads the title results and returns the box and label to their
                // idle state, then refreshes the selection badge with animation.
                if(StringUtils.equal(cancelStr, getString(R.string.cancel))){
                    requestIcBrow(true,true);
                    mRightBtn.clearFocus();
                    mRightBtn.setEnabled(false);
                    mRightBtn.setText(R.string.title_search);
                    // Clearing the text fires afterTextChanged, and updateStatus then hides the
                    // clear icon and keeps the button disabled.
                    mEditText.setText("");
                    refreshBtnStatus(true);

                }else{
                    // Search branch: blank text is silently ignored here, whereas the keyboard
                    // search action shows a hint toast for it.
                    if(StringUtils.isEmpty(mEditText.getText().toString().trim())){
                        return;
                    }
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), R.string.network_inavailable);
                        return;
                    }
                    mRightBtn.clearFocus();
                    // The label switches to cancel as soon as the request is sent, before any
                    // response arrives.
                    mRightBtn.setText(getString(R.string.cancel));
                    mNoDataView.setVisibility(View.GONE);
                    requestIcBrow(false, true);
                }

            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter key. This empty check is trimmed, so
                // whitespace-only input shows the hint and sends nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    if (StringUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtils.showToast(getContext(), R.string.no_search_text_hint);
                        return true;
                    }
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.showToast(getContext(), R.string.network_inavailable);
                        return true;
                    }
                    requestIcBrow(false, true);
                    return true;
                }
                return false;
            }
        });

        // Runs after every edit, so the button state and the clear icon always follow the current
        // text.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateStatus();
            }
        });

        // Unlike cancel on the right button, this reloads the title results while keeping the
        // keyboard open (clearHideKeyboard false), and it does not refresh the selection badge.
        mCancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestIcBrow(true, false);
                mRightBtn.clearFocus();
                mRightBtn.setEnabled(false);
                mRightBtn.setText(R.string.title_search);
                mEditText.setText("");
            }
        });

        mGridView.setAdapter(mAdapter);
        // The footer is added hidden and is only shown by paging states (loading, error, more, no
        // more).
        mFooter.hide();
    }

    /**
     * Checks the trimmed text. Any non-blank edit sets the label back to "search", so changing the
     * text after a search turns cancel back into search.
     */
    private void updateStatus() {
        String text = mEditText.getText().toString().trim();
        boolean valid = text.length() > 0;
        if (valid) {
            mRightBtn.setText(R.string.title_search);
            mRightBtn.setEnabled(true);
            mCancelIV.setVisibility(View.VISIBLE);
        } else {
            mCancelIV.setVisibility(View.GONE);
            mRightBtn.setEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before init and before any selection callback, since they all read from
        // this shared manager.
        mMediaInfoMgr = MediaInfoManager.getInstance();

        extractParams();

        mGridView = view.findViewById(R.id.image_list);
        mEditText = view.findViewById(R.id.search_input);
        mCancelIV = view.findViewById(R.id.cancel_search);
        mRightBtn = view.findViewById(R.id.right_btn);
        mPreviewBtn = view.findViewById(R.id.preview_btn);
        // Borrowed from the host activity; the cast in getMediaActivity fails with a
        // ClassCastException for any other host.
        mCompleteBtn = getMediaActivity().mCompleteBtn;
        mSelectCountTv = getMediaActivity().mSelectCountTv;
        mNoDataView = view.findViewById(R.id.no_result);

        // Preview and complete start disabled; refreshBtnStatus enables them once at least one
        // image is selected.
        mPreviewBtn.setEnabled(false);
        mPreviewBtn.setPressed(false);
        mCompleteBtn.setEnabled(false);
        mCompleteBtn.setPressed(false);

        init();
    }

    /**
     * Returns the paths of only the ImageAttachment entries in the manager's selection, in its
     * order, skipping any other attachment kinds.
     */
    private ArrayList<String> getSelectedImagePaths() {
        ArrayList<String> result = new ArrayList<>();
        for (Attachment attachment : mMediaInfoMgr.getSelectedMediaAttachmentList().getMediaAttachments()) {
            if(attachment instanceof ImageAttachment){
                result.add(attachment.getAttachmentPath());
            }
        }
        return result;
    }

    /**
     * A title request sends the question title with is_title=1. Otherwise it sends the trimmed box
     * text with is_title=0. "text" is left out when empty. The result goes to this fragment's
     * onResponse/onFailure.
     */
    public void requestIcBrow(boolean titleRequest, boolean clearHideKeyboard) {
        if (clearHideKeyboard) {
            KeyboardController.hideKeyboard(getContext());
        } else {
            KeyboardController.showKeyboard(getContext());
        }

        if (mFooter != null) {
            mFooter.hide();
        }
        // Marks a request in flight and re-enables paging, so a new search clears the stop left by
        // an earlier failed or empty page.
        mIsLoading = true;
        mCanLoadMore = true;
        HashMap<String, String> params = new HashMap<>();
        if (titleRequest) {
            if (!StringUtils.isEmpty(mQuestionTitle)) {
                params.put("text", mQuestionTitle);
            }
            params.put("is_title", "1");
        } else {
            String text = mEditText.getText().toString().trim();
            if (!StringUtils.isEmpty(text)) {
                params.put("text", text);
            }
            params.put("is_title", "0");
        }
        new IcImageBrowCall(params, this).enqueue();
    }

    /**
     * Does nothing before the first response, because the term, offset and count for the next page
     * all come from the previous page.
     */
    private void loadMore() {
        if (mResponse == null) {
            return;
        }
        mFooter.showLoading();
        mIsLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("term", mResponse.term);
        params.put("offset", String.valueOf(mResponse.offset));
        params.put("count", String.valueOf(mResponse.req_count));
        new IcImageLoadMoreCall(params, mLoadMoreCallBack).enqueue();
    }

    /**
     * Handles first pages only. It replaces the adapter's list, toggles the no-result text and
     * scrolls back to the top.
     */
    @Override
    public void onResponse(Call<WDIcImageResponse> call, SsResponse<WDIcImageResponse> response) {
        if (response == null) {
            return;
        }
        if (!isViewValid()) {
            return;
        }
        hideNoNetView();
        mResponse = response.body();
        // Any text in the box, even whitespace, sets the label to cancel here, because this check
        // does not trim.
        if (!StringUtils.isEmpty(mEditText.getText().toString())) {
            mRightBtn.setText(getString(R.string.cancel));
        }
        mIsLoading = false;

        ((MediaChooserActivity)getActivity()).mTerm = mResponse.term;

        if (CollectionUtils.isEmpty(mResponse.img_list)) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
        }
        mAdapter.setList(mResponse.img_list);

        // Delayed by 50 ms so the grid has laid out the new list before jumping to position 0.
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridView.setSelection(0);
            }
        }, 50);

    }

    @Override
    public void onFailure(Call<WDIcImageResponse> call, Throwable t) {
        // Cleared before the view check so the loading flag never stays set, even when the view
        // has already gone.
        mIsLoading = false;
        if (!isViewValid()) {
            return;
        }
        showNoNetView();
    }

    /**
     * Opens the preview on the tapped image, passing every loaded image so the preview can page
     * through the whole result.
     */
    @Override
    public void onItemSelected(int position) {
        if (CollectionUtils.isEmpty(mAdapter.getList())) {
            return;
        }
        KeyboardController.hideKeyboard(getContext());

        MediaChooserManager.inst().navigateToImagePreviewActivity(getAllPreImagePaths(), getSelectedImagePaths(), position, mChooserConfig.getMaxImageSelectCount(),
                this, REQUEST_CODE_PREVIEW, mEventName, 0, mChooserConfig.isMultiSelect(), getExtJsonStr());
    }

    public void refreshAdapter(){
        if(mAdapter == null ){
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The badge shows the size of the whole selected list, while the buttons look only at its
     * image list, so the two counts can differ.
     */
    public void refreshBtnStatus(boolean animate) {
        if (mMediaInfoMgr == null) {
            return;
        }
        int count = mMediaInfoMgr.getSelectedMediaAttachmentList().size();
        mSelectCountTv.setText("" + count);
        if (animate) {
            showOrHideSelectCountTvAnim(count > 0);
        } else {
            UIUtils.setViewVisibility(mSelectCountTv, count > 0 ? View.VISIBLE : View.GONE);
            mSelectCountTv.clearAnimation();
        }

        int totalCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getImageAttachmentList().size();
        mPreviewBtn.setPressed(false);
        mPreviewBtn.setPressed(false);
        if (totalCount > 0) {
            mPreviewBtn.setEnabled(true);
            mCompleteBtn.setEnabled(true);
        } else {
            mPreviewBtn.setEnabled(false);
            mCompleteBtn.setEnabled(false);
        }
    }

    /**
     * Showing pops the badge from 0 to 1.3× in 100 ms, then a chained animation settles it to 1×
     * in another 100 ms. Hiding shrinks it to 0 in 160 ms and then sets it GONE.
     */
    private void showOrHideSelectCountTvAnim(boolean show) {
        if (show) {
            UIUtils.setViewVisibility(mSelectCountTv, View.VISIBLE);
            UIUtils.clearAnimation(mSelectCountTv);

            //缩放
            ScaleAnimation firstAnim = new ScaleAnimation(0f, 1.3f, 0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            firstAnim.setInterpolator(new DecelerateInterpolator());
            firstAnim.setDuration(100);
            mSelectCountTv.startAnimation(firstAnim);

            final ScaleAnimation secondAnim = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            secondAnim.setInterpolator(new DecelerateInterpolator());
            secondAnim.setDuration(100);
            // Keeps the final 1× scale after the chained animation ends, rather than snapping
            // back.
            secondAnim.setFillAfter(true);

            firstAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSelectCountTv.startAnimation(secondAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
            });

        } else {
            ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setInterpolator(new DecelerateInterpolator());
            scaleAnim.setDuration(160);
            scaleAnim.setFillAfter(true);
            UIUtils.clearAnimation(mSelectCountTv);
            mSelectCountTv.startAnimation(scaleAnim);
            // The listener is attached after startAnimation but before the first frame is drawn,
            // so onAnimationEnd still fires and hides the view.
            scaleAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.setViewVisibility(mSelectCountTv, View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Flips the item's flag first and then syncs the manager. When the flip is a new selection
     * that the limit rejects, the flag is reverted.
     */
    @Override
    public void onCheckBoxSelected(int position) {
        if (CollectionUtils.isEmpty(mAdapter.getList())) {
            return;
        }
        KeyboardController.hideKeyboard(getContext());

        mAdapter.setAnimationPos(position);
        mAdapter.getList().get(position).mIsSelect = !mAdapter.getList().get(position).mIsSelect;

        if (!mAdapter.getList().get(position).mIsSelect) {
            mMediaInfoMgr.removeImageAttachement(mAdapter.getList().get(position));
        } else {
            // On rejection it returns before the badge refresh and notifyDataSetChanged, so the
            // grid keeps showing the item as unselected.
            if (!ensureCondition()) {
                mAdapter.getList().get(position).mIsSelect = false;
                return;
            }
            mMediaInfoMgr.addImageAttachment(mAdapter.getList().get(position));
        }

        refreshBtnStatus(true);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Limits the count only in photo mode: with max 9 and 9 images already picked, a tenth shows
     * the limit toast and returns false. Every other mode always allows the pick.
     */
    private boolean ensureCondition() {
        int mediaMode = mChooserConfig.getMediaChooserMode();
        int maxCount = mChooserConfig.getMaxImageSelectCount();
        int curCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getImageAttachmentList().size();
        if (mediaMode == ImageChooserConstants.CHOOSER_MODE_PHOTO && (curCount >= maxCount)) {//大于最大允许选中图片张数
            Toast.makeText(getActivity(), getString(R.string.album_image_max_message, maxCount), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK from the preview: it syncs the selection to the returned paths, puts the attachments
        // and log fields into the result, and closes the host activity.
        if(requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK){
            ArrayList<String> selectPaths = data.getStringArrayListExtra("extra_images");
            updateSelectedImages(selectPaths);
            data.putExtra("media_attachment_list", mMediaInfoMgr.getSelectedMediaAttachmentList());
            addArgumentToResult(data);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }else if(requestCode == REQUEST_CODE_PREVIEW  && resultCode == Activity.RESULT_CANCELED){
            ArrayList<String> selectPaths = data.getStringArrayListExtra("extra_images");
            if (selectPaths != null) {
                updateSelectedImages(selectPaths);
                mAdapter.notifyDataSetChanged();
                getMediaActivity().mediaChooserFragmentonActivityResult(data);
            }
            refreshBtnStatus(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies enter_type only when non-empty and refer only when positive. optInt gives 0 for a
     * missing key, so an absent refer is never written.
     */
    private void addArgumentToResult(Intent intent){
        if(mExtJsonObj != null && intent != null){
            String enterType = mExtJsonObj.optString("enter_type");
            if(!TextUtils.isEmpty(enterType)){
                intent.putExtra("enter_type", enterType);
            }

            int refer = mExtJsonObj.optInt("refer");
            if(refer > 0){
                intent.putExtra("refer", refer);
            }
        }
    }

    /**
     * Does the same sync as a canceled preview, but without forwarding to the activity or
     * refreshing the buttons.
     */
    public void updateForPreview(Intent data){
        ArrayList<String> selectPaths = data.getStringArrayListExtra("extra_images");
        if (selectPaths != null) {
            updateSelectedImages(selectPaths);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reconciles by medium_img URL and changes only items whose state differs. A URL already
     * selected is therefore not added twice, and images not loaded in the grid are left alone.
     */
    private void updateSelectedImages(List<String> imageList) {
        if (mAdapter.isEmpty())
            return;

        for (IcImageAttachment image : mAdapter.getList()) {
            String url = image.medium_img;
            if (imageList.contains(url) && !image.mIsSelect) {
                image.mIsSelect = true;
                mMediaInfoMgr.addImageAttachment(image);
            } else if (!imageList.contains(url) && image.mIsSelect) {
                image.mIsSelect = false;
                mMediaInfoMgr.removeImageAttachement(image);
            }
        }
    }

    /**
     * With a non-empty selection it returns RESULT_OK carrying the attachments and the last term.
     * The term is empty if no response ever arrived. Otherwise it returns RESULT_CANCELED. The
     * activity finishes in both cases.
     */
    private void onClickOk() {
        int count = mMediaInfoMgr.getSelectedMediaAttachmentList().size();
        if (count > 0) {
            Intent data = new Intent();
            data.putExtra("media_attachment_list", mMediaInfoMgr.getSelectedMediaAttachmentList());
            data.putExtra("term", mResponse != null ? mResponse.term:"");
            addArgumentToResult(data);
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * An unchecked cast: any host other than MediaChooserActivity throws a ClassCastException
     * here.
     */
    private MediaChooserActivity getMediaActivity(){
        return (MediaChooserActivity)getActivity();
    }

}
