/*
 * Runs a media picker screen. It reads its options from the fragment arguments and asks for
 * storage read permission. Once granted, it loads the current bucket's media items and the album
 * list on background tasks and shows the items in a grid, with an optional camera or video-capture
 * header. Taps change the select flags on the MediaInfo entries in mMediaList together with the
 * attachment list held by the MediaInfoManager; preview results and camera captures are folded
 * back in through updateSelectedImages. Finishing either posts a SelectImageResultAction on the
 * bus (comment entry) or sets the activity result and finishes. onCreateView must have looked up
 * the views before onViewCreated reads the arguments, builds the grid and wires the adapters, in
 * that order.
 */
package com.bytedance.mediachooser;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.album.AlbumListAdapter;
import com.bytedance.mediachooser.baseui.AnimationListenerAdapter;
import com.bytedance.mediachooser.common.Attachment;
import com.bytedance.mediachooser.common.ImageChooserConfig;
import com.bytedance.mediachooser.common.ImageChooserConstants;
import com.bytedance.mediachooser.event.ClickTipsEvent;
import com.bytedance.mediachooser.event.SelectImageResultAction;
import com.bytedance.mediachooser.event.ShowTipsEvent;
import com.bytedance.mediachooser.helper.MediaInfoManager;
import com.bytedance.mediachooser.model.FetchTips;
import com.bytedance.mediachooser.model.ImageAttachment;
import com.bytedance.mediachooser.model.MediaAttachmentList;
import com.bytedance.mediachooser.model.VideoAttachment;
import com.ss.android.account.utils.DebouncingOnClickListener;
import com.ss.android.common.adapter.HeaderFooterAdapter;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.image.AsyncImageView;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.theme.ThemeConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the grid's click listener, the image adapter's selection listener and the action bar's
 * click listener, so user input from all three arrives at the methods below.
 */
public class MediaChooserFragment extends AbsFragment implements AdapterView.OnItemClickListener,
        GridImageAdapter.OnItemSelectedListener, ImageChooserConstants, MediaChooserActionBar.OnClickActionListener {

    /**
     * Peak opacity fraction of the black backdrop behind the album list; 0.4 * 255 gives an alpha
     * of 102 at full dim.
     */
    private static final float MAX_DIM_AMOUNT = 0.4f;

    /**
     * Names camera captures by the current time to the second, with underscores between fields,
     * before ".jpg" or ".mp4" is appended.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    /**
     * MediaStore row inserted before the camera is launched; read back on RESULT_OK, and deleted
     * and cleared on RESULT_CANCELED.
     */
    private Uri mCapturedImageUri;
    /**
     * Same role as mCapturedImageUri, for the video capture flow.
     */
    private Uri mCapturedVideoUri;

    private View mAlbumContainer;
    private ListView mAlbumListView;
    private TextView mAlbumNoneTv;
    private AlbumListAdapter mAlbumAdapter;
    private MediaChooserActionBar mActionBar;
    private GridView mGridView;
    private GridImageAdapter mImageAdapter;
    /**
     * Wraps mImageAdapter and may prepend the capture header, so grid positions are offset by
     * getHeadersCount() relative to mMediaList.
     */
    private HeaderFooterAdapter mAdapter;
    private View mBottomLayout;
    private View mTopDivider;
    private View mBottomDivider;
    /**
     * Inflated by showAuthorTips when a ShowTipsEvent arrives.
     */
    private ViewStub mAuthorTipsStub;

    /**
     * Request codes that route each result to its branch in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1;

    private static final int REQUEST_CODE_PREVIEW = 2;

    private static final int REQUEST_CODE_VIDEO_PREVIEW = 3;

    private static final int REQUEST_CODE_VIDEO_CAPTURE = 4;

    /**
     * Album position last chosen in selectAlbum; highlighted again when showAlbum reopens the
     * list.
     */
    private int mAlbumIndex;

    /**
     * Items of the bucket shown in the grid; replaced on each load and prepended to when a capture
     * is saved.
     */
    private final ArrayList<AlbumHelper.MediaInfo> mMediaList = new ArrayList<>();
    /**
     * Albums shown in the album list, holding only those with a non-zero count.
     */
    private final ArrayList<AlbumHelper.BucketInfo> mBucketList = new ArrayList<>();
    /**
     * Filled from the "selected_images" argument when one is present.
     */
    private final ArrayList<String> mSelectedImageList = new ArrayList<>();

    /**
     * Limit for the active mode, as picked by calculateMaxCount.
     */
    private int mMaxSelectCount;
    private TextView mCompleteBtn;
    private TextView mPreviewBtn;
    private TextView mSelectCountTv;

    /**
     * Becomes true after the first successful load, so the "local_album_none" event is logged at
     * most on that first load.
     */
    private boolean isFirstLoaded = false;

    /**
     * Id most recently passed to loadMediaInfos; -1 until the first load. selectAlbum compares
     * album ids against it to log whether the album changed.
     */
    private int currentBucketId = -1;
    private String mEventName;
    private String mEnterType;
    private JSONObject mExtJsonObj;
    /**
     * Set by selectAlbum and reset by dismissAlbum, which logs an "unchanged" event when the list
     * closes without a pick.
     */
    private boolean hasSelectAlbum = false;
    /**
     * Extra JSON string from the arguments, forwarded to the video preview opened by
     * single-select.
     */
    private String gdExtJson = "";
    private String mTTFrom;

    /**
     * 使用统一配置设值
     */

    private ImageChooserConfig mChooserConfig;

    /**
     * Overlay inside the capture header, shown or hidden by showOrHideTakePhotoForeground.
     */
    private View mTakePhotoForegroundView;

    /**
     * In QR-scan mode the grid is built in code, the bottom bar is hidden, the complete button is
     * invisible, and a multi-select tap submits at once.
     */
    private boolean mIsFromQrScan;

    /**
     * Assigned in onViewCreated; refreshBtnStatus and the preview button return early while it is
     * null.
     */
    private MediaInfoManager mMediaInfoMgr;

    /**
     * Read from "show_east_ic"; when true, titles are mirrored with setIcTitle and the activity's
     * complete button and count view replace the fragment's own.
     */
    private boolean mIsShowIc = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The complete button and count view live inside the action bar, so they are looked up
        // from mActionBar rather than the root view.
        View view = inflater.inflate(R.layout.new_media_chooser_fragment, container, false);

        mPreviewBtn = view.findViewById(R.id.preview_btn);
        mActionBar = view.findViewById(R.id.title_bar);
        mCompleteBtn = mActionBar.findViewById(R.id.complete_btn);
        mSelectCountTv = mActionBar.findViewById(R.id.show_select_count);
        mAlbumContainer = view.findViewById(R.id.album_container);
        mBottomLayout = view.findViewById(R.id.bottom_layout);
        mAlbumNoneTv = view.findViewById(R.id.album_none);
        mTopDivider = view.findViewById(R.id.top_layout_divider);
        mBottomDivider = view.findViewById(R.id.bottom_layout_divider);

        mAuthorTipsStub = view.findViewById(R.id.author_tips_stub);

        // Passes this fragment as the action bar's listener, which routes onClickOk, onClickCancel
        // and onAlbumClick here.
        mActionBar.init(this);

        // Both buttons start disabled; refreshBtnStatus enables them once at least one image or
        // video is selected.
        mPreviewBtn.setEnabled(false);
        mPreviewBtn.setPressed(false);
        mCompleteBtn.setEnabled(false);
        mCompleteBtn.setPressed(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration lets showAuthorTips receive ShowTipsEvent posts; onDestroy unregisters.
        BusProvider.register(this);

        // Must run before the lines below, since it sets mChooserConfig and mIsFromQrScan, which
        // initGridView and the mode checks read.
        initArgumentsData();
        initGridView(view);
        mMediaInfoMgr = MediaInfoManager.getInstance();
        if (mIsFromQrScan) {
            mBottomLayout.setVisibility(View.GONE);
        }
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "enter", 0, 0, mExtJsonObj);
            UIUtils.setViewVisibility(mPreviewBtn, View.GONE);
        }
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "local_album", 0, 0, mExtJsonObj);
        }
        // The adapter calls back into onItemSelected and showOrHideTakePhotoForeground on this
        // fragment.
        mImageAdapter = new GridImageAdapter(this, mChooserConfig, mIsFromQrScan);

        mAdapter = new HeaderFooterAdapter(mImageAdapter);
        if (mChooserConfig.isShowHeader()) {
            // Photo and mixed modes get the photo capture header; any other mode gets the video
            // capture header.
            if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO || mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_ALL) {
                mAdapter.addHeader(createTakePhotoView(mGridView));
            } else {
                mAdapter.addHeader(createTakeVideoView(mGridView));
            }
        }

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        initAlbum();
        setWidgetListener();
        refreshBtnStatus(false);
        // Media is only loaded once storage read permission is granted; onDenied does nothing, so
        // on denial the grid stays empty.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // loadMediaInfos treats 4096, 4097 and 4098 as the all-media, all-video and
                // all-image buckets, so photo mode keeps the 4098 default.
                int bucketType = 4098;
                if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_ALL) {
                    bucketType = 4096;
                    mActionBar.setTitle(R.string.album_bucket_title_media);
                    if (mIsShowIc) {
                        mActionBar.setIcTitle(getString(R.string.album_bucket_title_media));
                    }

                } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO) {
                    mActionBar.setTitle(R.string.album_bucket_title_image);
                    if (mIsShowIc) {
                        mActionBar.setIcTitle(getString(R.string.album_bucket_title_image));
                    }

                } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
                    bucketType = 4097;
                    mActionBar.setTitle(R.string.album_bucket_title_video);
                    if (mIsShowIc) {
                        mActionBar.setIcTitle(getString(R.string.album_bucket_title_video));
                    }

                }
                // Grid items and the album list load as two separate background tasks, and either
                // may finish first.
                loadMediaInfos(bucketType);
                loadBuckets();
            }

            @Override
            public void onDenied(String permission) {

            }
        });
        if (mIsShowIc) { // icon模式隐藏原来的确定按钮，使用Activity中的按钮
            replaceCompleteBtn();
        }
    }

    /**
     * In QR-scan mode a 4-column grid with 2dp spacing is created, placed below the top divider
     * and inserted at child index 3 of the root; otherwise the layout's grid is used.
     */
    private void initGridView(View view) {
        if (mIsFromQrScan) {
            mGridView = new GridView(getContext());
            mGridView.setId(R.id.image_gridview);
            RelativeLayout.LayoutParams gvLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            gvLp.addRule(RelativeLayout.BELOW, R.id.top_layout_divider);
            mGridView.setLayoutParams(gvLp);
            mGridView.setNumColumns(4);
            mGridView.setHorizontalSpacing((int) UIUtils.dip2Px(getContext(), 2));
            mGridView.setVerticalSpacing((int) UIUtils.dip2Px(getContext(), 2));
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(mGridView, 3);
            }
        } else {
            mGridView = view.findViewById(R.id.image_gridview);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the BusProvider.register call in onViewCreated.
        BusProvider.unregister(this);
    }

    /**
     * Hides the fragment's own complete button and count view, then points the fields at the
     * activity's views, so later refreshBtnStatus calls update the activity's views instead.
     */
    private void replaceCompleteBtn() {
        if (mCompleteBtn != null) {
            mCompleteBtn.setVisibility(View.GONE);
            mSelectCountTv.setVisibility(View.GONE);
        }
        mCompleteBtn = getMediaActivity().mCompleteBtn;
        mSelectCountTv = getMediaActivity().mSelectCountTv;
    }

    /**
     * With no arguments bundle, nothing below runs and all fields keep their defaults.
     */
    private void initArgumentsData() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        // Falls back to a limit of 9 images when the key is absent; used only when no config
        // parcel is passed.
        int maxCount = bundle.getInt("max_image_count", 9);

        mEventName = bundle.getString("event_name");
        mEnterType = bundle.getString("enter_type");
        mIsFromQrScan = bundle.getBoolean("from_qr_scan", false);

        if (mIsFromQrScan) {
            // mCompleteBtn is already set by onCreateView, which runs before this.
            mCompleteBtn.setVisibility(View.INVISIBLE);
        }

        // A host activity implementing LogExtraGetter supplies the extra JSON attached to every
        // MobClickCombiner event and to the result intent.
        if (getActivity() instanceof LogExtraGetter) {
            mExtJsonObj = ((LogExtraGetter) getActivity()).getExtJson();
        }

        gdExtJson = bundle.getString("gd_ext_json");

        ArrayList<String> selectedImagelist = bundle.getStringArrayList("selected_images");

        if (selectedImagelist != null) {
            mSelectedImageList.addAll(selectedImagelist);
        }

        mChooserConfig = bundle.getParcelable("media_chooser_config");

        // Without a config parcel, a default config is built that only sets the image limit taken
        // from "max_image_count".
        if (mChooserConfig == null) {
            mChooserConfig = ImageChooserConfig.ImageChooserConfigBuilder
                    .createBuilder()
                    .setMaxImageSelectCount(maxCount)
                    .build();
        }

        mMaxSelectCount = calculateMaxCount(mChooserConfig);

        mIsShowIc = bundle.getBoolean("show_east_ic");
    }

    /**
     * Starts from the media limit and overrides it for the photo and video modes; any other mode
     * keeps the media limit. For example, photo mode with an image limit of 9 returns 9.
     */
    private int calculateMaxCount(ImageChooserConfig config) {
        int realMaxCount = config.getMaxMediaSelectCount();

        int mode = config.getMediaChooserMode();
        if (mode == CHOOSER_MODE_ALL) {
            realMaxCount = config.getMaxMediaSelectCount();
        } else if (mode == CHOOSER_MODE_PHOTO) {
            realMaxCount = config.getMaxImageSelectCount();
        } else if (mode == CHOOSER_MODE_VIDEO) {
            realMaxCount = config.getMaxVideoSelectCount();
        }

        return realMaxCount;
    }

    private void loadMediaInfos(final int bucketId) {
        // The all-video bucket uses 3dp spacing and hides the bottom bar and divider, and zeroing
        // the bottom margin lets the grid reach the bottom edge.
        if (bucketId == 4097) {
            if (mGridView != null) {
                mGridView.setHorizontalSpacing((int) UIUtils.dip2Px(getActivity(), 3));
                mGridView.setVerticalSpacing((int) UIUtils.dip2Px(getActivity(), 3));
                UIUtils.setViewVisibility(mBottomLayout, View.GONE);
                UIUtils.setViewVisibility(mBottomDivider, View.GONE);

                LayoutParams layoutParams = mGridView.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
                    relativeLayoutParams.bottomMargin = 0;
                    mGridView.setLayoutParams(relativeLayoutParams);
                }
            }
        }
        // Set before the task starts, so onPostExecute and selectAlbum compare against the most
        // recently requested bucket.
        currentBucketId = bucketId;
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Integer, Void, List<AlbumHelper.MediaInfo>>() {
            @Override
            protected List<AlbumHelper.MediaInfo> doInBackground(Integer... params) {
                // A null result makes onPostExecute disable the album button instead of touching
                // the list.
                if (params.length < 1 || !isViewValid()) {
                    return null;
                }
                List<AlbumHelper.MediaInfo> result = null;
                int bucketId = params[0];

                // The three fixed ids choose the all-items bucket types; any other id is an album
                // id, queried with the type matching the mode, and the mixed-media type is used
                // when no mode matched.
                if (bucketId == 4096) {
                    result = AlbumHelper.BucketType.MEDIA_ALL.getBucketData(getActivity(),
                            bucketId);
                } else if (bucketId == 4097) {
                    result = AlbumHelper.BucketType.VIDEO_ALL.getBucketData(getActivity(),
                            bucketId);
                } else if (bucketId == 4098) {
                    result = AlbumHelper.BucketType.IMAGE_ALL.getBucketData(getActivity(),
                            bucketId);
                } else {
                    int mode = mChooserConfig.getMediaChooserMode();
                    if (mode == CHOOSER_MODE_ALL) {
                        result = AlbumHelper.BucketType.MEDIA.getBucketData(getActivity(),
                                bucketId);
                    } else if (mode == CHOOSER_MODE_PHOTO) {
                        result = AlbumHelper.BucketType.IMAGE.getBucketData(getActivity(),
                                bucketId);
                    } else if (mode == CHOOSER_MODE_VIDEO) {
                        result = AlbumHelper.BucketType.VIDEO.getBucketData(getActivity(),
                                bucketId);
                    }

                    if (result == null) {
                        result = AlbumHelper.BucketType.MEDIA.getBucketData(getActivity(),
                                bucketId);
                    }
                }

                // 筛选符合规范的视频
                List<AlbumHelper.MediaInfo> resultList = new ArrayList<>();
                resultList.clear();
                // In video mode, keeps only VideoInfo entries whose duration is at least 1000. For
                // example, durations 800 and 1500 leave just the 1500 entry; any non-video entries
                // are dropped as well.
                if (mChooserConfig != null && mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i) instanceof AlbumHelper.VideoInfo) {
                            AlbumHelper.VideoInfo videoInfo = (AlbumHelper.VideoInfo) result.get(i);
                            if (videoInfo.getDuration() >= 1000) {
                                resultList.add(result.get(i));
                            }
                        }
                    }
                    result.clear();
                    result.addAll(resultList);
                }

                // Marks video validity, then restores select flags by matching each item's path
                // against the manager's attachments, so a selection survives a switch between
                // buckets.
                if (result != null) {
                    List<Attachment> attachmentList = mMediaInfoMgr.getSelectedMediaAttachmentList().getMediaAttachments();
                    for (AlbumHelper.MediaInfo info : result) {
                        if (info instanceof AlbumHelper.VideoInfo) {
                            boolean valid = AlbumHelper.checkVideoValidity(getContext(), mChooserConfig, (AlbumHelper.VideoInfo) info, false);
                            info.setValid(valid);
                        }

                        String path = info.getShowImagePath();
                        for (Attachment attachment : attachmentList) {
                            if (path != null && path.equals(attachment.getAttachmentPath())) {
                                info.setSelect(true);
                            }
                        }
                    }
                }

                // Outside video mode, waits up to 500 ms on the activity's mAnimationEndSignal
                // before returning. Any exception from the wait is swallowed and the result is
                // still returned.
                if (mChooserConfig != null && mChooserConfig.getMediaChooserMode() != CHOOSER_MODE_VIDEO) {
                    try {
                        getMediaActivity().mAnimationEndSignal.await(500, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<AlbumHelper.MediaInfo> result) {
                super.onPostExecute(result);
                if (result != null && isViewValid()) {
                    mMediaList.clear();
                    mMediaList.addAll(result);
                    // Disables the album button when the all-video or all-image bucket comes back
                    // empty.
                    if (currentBucketId == 4097
                            || currentBucketId == 4098) {
                        mActionBar.shouldDisableAlbumBtn(mMediaList.size() == 0);
                    }

                    if (mMediaList.size() == 0
                            && mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO
                            && !isFirstLoaded) {
                        MobClickCombiner.onEvent(getActivity(), mEventName, "local_album_none", 0, 0,
                                mExtJsonObj);
                    }
                    // The empty-album text shows only when the list is empty; the bottom bar shows
                    // only when it is not, except in QR-scan mode, where it stays hidden.
                    UIUtils.setViewVisibility(mAlbumNoneTv, mMediaList.size() == 0 ? View.VISIBLE : View.GONE);
                    if (mIsFromQrScan) {
                        UIUtils.setViewVisibility(mBottomLayout, View.GONE);
                    } else {
                        UIUtils.setViewVisibility(mBottomLayout, mMediaList.size() == 0 ? View.GONE : View.VISIBLE);
                    }
                    if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) { // 只有视频时，隐藏底部
                        UIUtils.setViewVisibility(mBottomLayout, View.GONE);
                        UIUtils.setViewVisibility(mBottomDivider, View.GONE);
                    }
                    isFirstLoaded = true;
                    // Starts the import check on the new list and fills the adapter right away;
                    // the check calls notifyDataSetChanged when it finishes.
                    checkCanImport();
                    mImageAdapter.setList(mMediaList);
                } else {
                    mActionBar.shouldDisableAlbumBtn(true);
                }
            }

        }, bucketId);
    }

    /**
     * Runs the slower import check off the main thread. It iterates over a snapshot of mMediaList,
     * so a replacement of the list meanwhile does not disturb the loop, though the items
     * themselves are shared and updated in place.
     */
    private void checkCanImport() {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (CollectionUtils.isEmpty(mMediaList)) {
                    return null;
                }
                ArrayList<AlbumHelper.MediaInfo> list = new ArrayList<>(mMediaList);
                for (AlbumHelper.MediaInfo info : list) {
                    if (info instanceof AlbumHelper.VideoInfo) {
                        // Only videos still marked valid are checked, so an invalid video never
                        // costs an import check; a valid one that cannot be imported becomes
                        // invalid.
                        if (info.isValid()) {
                            info.setValid(info.isValid() && AlbumHelper.checkVideoIsCanImport(((AlbumHelper.VideoInfo) info).getVideoPath()));
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mImageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Picks the album query by mode; when no mode matches, the mixed-media album list is loaded.
     */
    private void loadBuckets() {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, List<AlbumHelper.BucketInfo>>() {
            @Override
            protected List<AlbumHelper.BucketInfo> doInBackground(Void... params) {
                if (!isViewValid()) {
                    return null;
                }
                int mode = mChooserConfig.getMediaChooserMode();
                if (mode == CHOOSER_MODE_ALL) {
                    return AlbumHelper.getMediaBucketList(getActivity());
                } else if (mode == CHOOSER_MODE_PHOTO) {
                    return AlbumHelper.getImageBucketList(getActivity(), true);
                } else if (mode == CHOOSER_MODE_VIDEO) {
                    return AlbumHelper.getVideoBucketList(getActivity(), true);
                }

                return AlbumHelper.getMediaBucketList(getActivity());
            }

            @Override
            protected void onPostExecute(List<AlbumHelper.BucketInfo> result) {
                super.onPostExecute(result);
                if (result != null && isViewValid()) {
                    mBucketList.clear();
                    // Albums with a count of zero are skipped, so the list shows only non-empty
                    // albums.
                    for (int i = 0; i < result.size(); i++) { // 空的相册不显示
                        if (result.get(i).getCount() != 0) {
                            mBucketList.add(result.get(i));
                        }
                    }
                    // mBucketList is the same list instance the adapter received in initAlbum.
                    mAlbumAdapter.setList(mBucketList);
                }
            }
        });
    }

    private void setWidgetListener() {
        mPreviewBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaInfoMgr == null) {
                    return;
                }
                // Opens the preview matching the type of the last selected attachment. For
                // example, with an image and then a video selected, the video preview opens with
                // the whole attachment list.
                int imageCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getImageAttachmentList().size();
                int videoCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getVideoAttachmentList().size();
                List<Attachment> selectedAttachmentList = mMediaInfoMgr.getSelectedMediaAttachmentList().getAllAttachments();
                MobClickCombiner.onEvent(getActivity(), mEventName, "preview", 0, 0, mExtJsonObj);
                // Multi-select in the preview requires a multi-select config and an entry type
                // other than comment.
                boolean isMultiSelect = mChooserConfig.isMultiSelect() && !isFromComment();
                if (selectedAttachmentList != null && selectedAttachmentList.size() > 0) {
                    if (selectedAttachmentList.get(selectedAttachmentList.size() - 1) instanceof ImageAttachment) {
                        MediaChooserManager.inst().navigateToImagePreviewActivity(null, getSelectedImagePaths(false),
                                0, mChooserConfig.getMaxImageSelectCount(), MediaChooserFragment.this, REQUEST_CODE_PREVIEW,
                                mEventName, 0, isMultiSelect, getExtJsonStr());
                    } else if (selectedAttachmentList.get(selectedAttachmentList.size() - 1) instanceof VideoAttachment) {
                        MediaChooserManager.inst().navigateToVideoPreviewActivity(MediaChooserFragment.this, REQUEST_CODE_VIDEO_PREVIEW, mMediaInfoMgr.getSelectedMediaAttachmentList(), null);
                    }
                    // Closes the album list without animation, so only the list itself is hidden.
                    dismissAlbum(false);
                }

            }
        });
        mCompleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
    }

    /**
     * Refreshes the header-wrapping adapter, which covers the capture header as well as the image
     * items.
     */
    public void refreshAdapter() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the selected count (left blank for comment entry), animated or set directly, and
     * enables preview and complete together whenever at least one image or video is selected.
     */
    public void refreshBtnStatus(boolean needShowAnim) {
        if (mMediaInfoMgr == null) {
            return;
        }
        final int selectCount = mMediaInfoMgr.getSelectedMediaAttachmentList().size();
        if (isFromComment()) {
            mSelectCountTv.setText("");
        } else {
            mSelectCountTv.setText("" + selectCount);
            if (needShowAnim) {
                showOrHideSelectCountTvAnim(selectCount > 0);
            } else {
                // Clears any running scale animation so the count view shows at its normal size
                // with the new visibility.
                UIUtils.clearAnimation(mSelectCountTv);
                UIUtils.setViewVisibility(mSelectCountTv, selectCount > 0 ? View.VISIBLE : View.GONE);
                mSelectCountTv.clearAnimation();
            }
        }

        int imageCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getImageAttachmentList().size();
        int videoCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getVideoAttachmentList().size();

        mPreviewBtn.setPressed(false);
        mPreviewBtn.setPressed(false);

        if (imageCount > 0 || videoCount > 0) {
            mPreviewBtn.setEnabled(true);
            mCompleteBtn.setEnabled(true);
        } else {
            mPreviewBtn.setEnabled(false);
            mCompleteBtn.setEnabled(false);
        }
    }

    /**
     * Showing scales the count view from 0 to 1.3 over 100ms and then from 1.3 to 1.0 over 100ms,
     * chained through the first animation's end listener; fillAfter keeps the final scale. Hiding
     * scales it from 1 to 0 over 160ms and sets it to GONE when that ends.
     */
    private void showOrHideSelectCountTvAnim(boolean isShow) {
        if (isShow) {
            UIUtils.setViewVisibility(mSelectCountTv, View.VISIBLE);
            UIUtils.clearAnimation(mSelectCountTv);
            final ScaleAnimation scaleAnimOut = new ScaleAnimation(0.0f, 1.3f, 0.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimOut.setInterpolator(new DecelerateInterpolator());
            scaleAnimOut.setDuration(100);
            mSelectCountTv.startAnimation(scaleAnimOut);

            final ScaleAnimation scaleAnimIn = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimIn.setInterpolator(new DecelerateInterpolator());
            scaleAnimIn.setDuration(100);
            scaleAnimIn.setFillAfter(true);

            scaleAnimOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSelectCountTv.startAnimation(scaleAnimIn);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            UIUtils.setText(mSelectCountTv, "1");
            final ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setDuration(160);
            scaleAnimation.setFillAfter(true);
            UIUtils.clearAnimation(mSelectCountTv);
            mSelectCountTv.startAnimation(scaleAnimation);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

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

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the count and buttons reflect selection changes made
        // in another screen.
        refreshBtnStatus(false);
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions include header rows. For example, with one header, position 3 maps to
        // mMediaList index 2, and a negative result is clamped to 0.
        if (mMediaList == null || position >= mAdapter.getCount()) {
            return;
        }
        MobClickCombiner.onEvent(getActivity(), mEventName, "preview_photo", 0, 0, mExtJsonObj);
        position -= mAdapter.getHeadersCount();
        if (position < 0) {
            position = 0;
        }
        if (position >= mMediaList.size()) {
            return;
        }
        AlbumHelper.MediaInfo mediaInfo = mMediaList.get(position);
        // A tapped video opens the preview only if it passes the validity check (which may show a
        // toast) and the import check; an unsupported type shows a toast instead.
        if (mediaInfo instanceof AlbumHelper.VideoInfo) {
            AlbumHelper.VideoInfo videoInfo = (AlbumHelper.VideoInfo) mediaInfo;

            if (AlbumHelper.checkVideoValidity(getContext(), mChooserConfig, videoInfo, true)) {
                if (AlbumHelper.checkVideoIsCanImport(videoInfo.getVideoPath())) {
                    MediaAttachmentList mediaAttachmentList = MediaAttachmentList.createFromVideoAttachment(
                            VideoAttachment.createVideoAttachment(videoInfo));
                    MediaChooserManager.inst().navigateToVideoPreviewActivity(
                            MediaChooserFragment.this, REQUEST_CODE_VIDEO_PREVIEW, mediaAttachmentList, null);
                } else {
                    UIUtils.displayToast(getContext(), R.string.album_upload_video_type_unsupported);
                }

            }
        } else {
            // Image previews page through image paths only, starting at the tapped one. For
            // example, with grid [A, video, B], tapping B opens [A, B] at index 1.
            ArrayList<String> imagePaths = getImagePaths();
            int selectPosition = imagePaths.indexOf(mediaInfo.getShowImagePath());
            boolean isMultiSelect = mChooserConfig.isMultiSelect() && !isFromComment();
            MediaChooserManager.inst().navigateToImagePreviewActivity(imagePaths, getSelectedImagePaths(false),
                    selectPosition, mChooserConfig.getMaxImageSelectCount(), MediaChooserFragment.this, REQUEST_CODE_PREVIEW,
                    mEventName, 0, isMultiSelect, getExtJsonStr());
        }
    }

    /**
     * The position is used directly as an index into mMediaList by both handlers below.
     */
    @Override
    public void onItemSelected(int position) {
        if (mAdapter != null) {
            mImageAdapter.setAnimationPos(position);
        }
        if (mChooserConfig.isMultiSelect()) {
            handleMultiItemSelected(position);
        } else {
            handleRadioItemSelected(position);
        }
    }

    /**
     * Single-select: in video mode a tap always selects; otherwise it toggles. Selecting clears
     * the manager first, then adds the item. updateSelectedImages with just its path clears the
     * flags of any other item still marked selected.
     */
    private void handleRadioItemSelected(int position) {
        if (mChooserConfig.isMultiSelect()) { // 多选逻辑不走这里
            return;
        }
        AlbumHelper.MediaInfo mediaInfo = mMediaList.get(position);
        boolean isSelected = false;
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
            isSelected = true;
            mediaInfo.setSelect(isSelected);
        } else {
            mediaInfo.setSelect(!mediaInfo.isSelect());
            isSelected = mediaInfo.isSelect();
        }

        String path = mediaInfo.getShowImagePath();
        if (!isSelected) {
            mMediaInfoMgr.removeAttachment(path);
        } else {
            // 单选模式，操作前，清空已有的
            mMediaInfoMgr.clear();
            if (mediaInfo instanceof AlbumHelper.ImageInfo) {
                mMediaInfoMgr.addImageAttachment((AlbumHelper.ImageInfo) mediaInfo);
            } else if (mediaInfo instanceof AlbumHelper.VideoInfo) {
                mMediaInfoMgr.addVideoAttachment(
                        VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) mediaInfo));
            }
            List<String> selectedImagesList = new ArrayList<>();
            selectedImagesList.add(path);
            updateSelectedImages(selectedImagesList);
        }

        refreshBtnStatus(true);
        mAdapter.notifyDataSetChanged();
        // A selected video also opens the video preview at once, passing gdExtJson along.
        if (mediaInfo.isSelect() && mediaInfo instanceof AlbumHelper.VideoInfo) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "video_preview", 0, 0, mExtJsonObj);
            MediaChooserManager.inst().navigateToVideoPreviewActivity(
                    MediaChooserFragment.this, REQUEST_CODE_VIDEO_PREVIEW, mMediaInfoMgr.getSelectedMediaAttachmentList(), gdExtJson);
        }
    }

    /**
     * Multi-select: the flag is toggled first and reverted if the count check fails, or, for
     * videos, the duration check. && stops at the count check, so a video's duration is only
     * checked when there is room.
     */
    private void handleMultiItemSelected(int position) {
        if (!mChooserConfig.isMultiSelect()) { // 非多选逻辑不走这里
            return;
        }
        AlbumHelper.MediaInfo mediaInfo = mMediaList.get(position);
        mediaInfo.setSelect(!mediaInfo.isSelect());
        boolean isSelected = mediaInfo.isSelect();
        String path = mediaInfo.getShowImagePath();
        if (!isSelected) {
            mMediaInfoMgr.removeAttachment(path);
        } else { // selected
            // 校验数量限制，视频还要校验时长
            boolean addSuccess = ensureCondition(mediaInfo instanceof AlbumHelper.VideoInfo) && ensureVideoDuration(mediaInfo);
            if (!addSuccess) {
                mediaInfo.setSelect(false);
                return;
            }
            if (mediaInfo instanceof AlbumHelper.ImageInfo) {
                mMediaInfoMgr.addImageAttachment((AlbumHelper.ImageInfo) mediaInfo);
            } else if (mediaInfo instanceof AlbumHelper.VideoInfo) {
                mMediaInfoMgr.addVideoAttachment(
                        VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) mediaInfo));
            }
        }

        // 直接扫码，点选就直接提交
        if (mIsFromQrScan) {
            onClickOk();
        }

        refreshBtnStatus(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed capture is read back through the MediaStore URI stored before the camera was
        // launched.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "confirm_shoot", 0, 0, mExtJsonObj);
            saveCameraImage(mCapturedImageUri, true);
        } else if (requestCode == REQUEST_CODE_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
            saveCameraImage(mCapturedVideoUri, false);
        } else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // An accepted preview applies the returned paths and finishes at once: comment entry
            // posts the paths on the bus, and other entries set the result intent.
            ArrayList<String> selectedImagePaths = data.getStringArrayListExtra("extra_images");
            updateSelectedImages(selectedImagePaths);
            if (isFromComment()) {
                onImageChooseDone();
                BusProvider.post(new SelectImageResultAction(getSelectedImagePaths(true)));
                getActivity().finish();
            } else {
                data.putExtra("media_attachment_list", mMediaInfoMgr.getSelectedMediaAttachmentList());
                addArgumentToResult(data);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_CANCELED && data != null) {
            ArrayList<String> selectedImagePaths = data.getStringArrayListExtra("extra_images");
            if (selectedImagePaths != null) {
                updateSelectedImages(selectedImagePaths);
                mImageAdapter.notifyDataSetChanged();
                getMediaActivity().icImageChooserFragmentonActivityResult(data);
            }

            refreshBtnStatus(false);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_CANCELED) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "cancel_shoot", 0, 0, mExtJsonObj);
            // Deletes the MediaStore row inserted before capture, so a cancelled shot does not
            // leave an empty entry behind.
            if (mCapturedImageUri != null && getActivity() != null) {
                getActivity().getContentResolver().delete(mCapturedImageUri, null, null);
                mCapturedImageUri = null;
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_CAPTURE && resultCode == Activity.RESULT_CANCELED) {
            if (mCapturedVideoUri != null && getActivity() != null) {
                getActivity().getContentResolver().delete(mCapturedVideoUri, null, null);
                mCapturedVideoUri = null;
            }
        } else if (requestCode == REQUEST_CODE_VIDEO_PREVIEW && resultCode == Activity.RESULT_OK) {
            // Confirming the video preview completes the whole selection through onClickOk.
            onClickOk();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isFromComment() {
        // Equality is checked on the literal, so a null entry type simply returns false.
        return "comment".equals(mEnterType);
    }

    // 点击图片进去预览回来后，其他的处理
    public void updateForPreview(Intent result) {
        // When the result has no "extra_images" list, the selection is left unchanged.
        ArrayList<String> selectedImagePaths = result.getStringArrayListExtra("extra_images");
        if (selectedImagePaths != null) {
            updateSelectedImages(selectedImagePaths);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the photo header. A tap first checks the image limit in multi-select and then
     * requests camera and storage write permission. Once granted, it clears the selection in
     * single-select mode, reloads when write permission was missing before the request, inserts a
     * timestamp-named MediaStore row and launches the camera with that URI.
     */
    private View createTakePhotoView(final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.new_item_take_photo, parent, false);
        mTakePhotoForegroundView = convertView.findViewById(R.id.forground_view);
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooserConfig.isMultiSelect() && !ensureCondition(false)) {
                    return;
                }

                onImageChooseShoot();

                MobClickCombiner.onEvent(getActivity(), mEventName, "shoot", 0, 0, mExtJsonObj);
                // Captured before the request, so onGranted can tell whether the permission was
                // newly granted.
                final boolean hasPermission = PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MediaChooserFragment.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if (!mChooserConfig.isMultiSelect()) { // 不是多选模式，点击拍照要清空已选数据
                            mMediaInfoMgr.clear();
                            updateSelectedImages(new ArrayList<String>());
                            refreshBtnStatus(false);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (!hasPermission) {
                            int bucketId = 4098;
                            if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_ALL) {
                                bucketId = 4096;
                                mActionBar.setTitle(R.string.album_bucket_title_media);
                            } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO) {
                                mActionBar.setTitle(R.string.album_bucket_title_image);
                            } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
                                bucketId = 4097;
                                mActionBar.setTitle(R.string.album_bucket_title_video);
                            }
                            loadMediaInfos(bucketId);
                            loadBuckets();
                        }

                        String fileName = DATE_FORMAT.format(new Date(System.currentTimeMillis())) + ".jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        values.put(MediaStore.Images.Media.DATE_TAKEN,
                                System.currentTimeMillis());

                        // The row is only inserted while the activity is alive and not finishing;
                        // otherwise mCapturedImageUri keeps its previous value.
                        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getContentResolver() != null) {
                            mCapturedImageUri = getActivity().getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Creates the directory the new row's path points into before the camera
                        // writes to it.
                        ensureFileDir(mCapturedImageUri, true);
                        MediaChooserManager.inst().navigateToCameraActivity(MediaChooserFragment.this, REQUEST_CODE_CAMERA, mCapturedImageUri);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
            }
        });
        return convertView;

    }

    /**
     * Same flow as createTakePhotoView, with the video icon and text, the video limit check, an
     * .mp4 name, a video MediaStore row and REQUEST_CODE_VIDEO_CAPTURE.
     */
    private View createTakeVideoView(final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.new_item_take_photo, parent, false);
        mTakePhotoForegroundView = convertView.findViewById(R.id.forground_view);
        ImageView cameraImg = convertView.findViewById(R.id.camera_img);
        cameraImg.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.video_icon));
        TextView takePhotoTV = convertView.findViewById(R.id.take_photo_tv);
        takePhotoTV.setText(getString(R.string.take_videos));
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChooserConfig.isMultiSelect() && !ensureCondition(true)) {
                    return;
                }

                onImageChooseShoot();

                MobClickCombiner.onEvent(getActivity(), mEventName, "shoot", 0, 0, mExtJsonObj);

                final boolean hasPermission = PermissionsManager.getInstance().hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MediaChooserFragment.this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        if (!mChooserConfig.isMultiSelect()) { // 不是多选模式，点击拍照要清空已选数据
                            mMediaInfoMgr.clear();
                            updateSelectedImages(new ArrayList<String>());
                            refreshBtnStatus(false);
                            mAdapter.notifyDataSetChanged();
                        }
                        if (!hasPermission) {
                            int bucketId = 4098;
                            if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_ALL) {
                                bucketId = 4096;
                                mActionBar.setTitle(R.string.album_bucket_title_media);
                            } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_PHOTO) {
                                mActionBar.setTitle(R.string.album_bucket_title_image);
                            } else if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
                                bucketId = 4097;
                                mActionBar.setTitle(R.string.album_bucket_title_video);
                            }
                            loadMediaInfos(bucketId);
                            loadBuckets();
                        }
                        String fileName = DATE_FORMAT.format(new Date(System.currentTimeMillis())) + ".mp4";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.TITLE, fileName);
                        values.put(MediaStore.Video.Media.DATE_TAKEN,
                                System.currentTimeMillis());
                        if (getActivity() != null && !getActivity().isFinishing() && getActivity().getContentResolver() != null) {
                            mCapturedVideoUri = getActivity().getContentResolver().insert(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        ensureFileDir(mCapturedVideoUri, false);
                        MediaChooserManager.inst().navigateToVideoCaptureActivity(MediaChooserFragment.this, REQUEST_CODE_VIDEO_CAPTURE, mCapturedVideoUri);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public void showOrHideTakePhotoForeground(boolean isShow) {
        // UIUtils.setViewVisibility is passed the field directly, which may be unset if no header
        // was created.
        if (isShow) {
            UIUtils.setViewVisibility(mTakePhotoForegroundView, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(mTakePhotoForegroundView, View.GONE);
        }
    }

    /**
     * Returns false and shows a toast when adding one more item of the given kind would go over
     * the limit. In mix-count mode only mixed mode is checked, against the combined count: with a
     * limit of 9, six images plus three videos block a tenth item. Otherwise each kind is checked
     * against its own limit, and any case not listed passes.
     */
    private boolean ensureCondition(boolean isVideo) {
        int mode = mChooserConfig.getMediaChooserMode();
        int maxImageSelectCount = mChooserConfig.getMaxImageSelectCount();
        int maxVideoSelectCount = mChooserConfig.getMaxVideoSelectCount();

        boolean isMixCountMode = mChooserConfig.isMixCountMode();
        int maxMediaSelectCount = mChooserConfig.getMaxMixMediaSelectCount();

        int imageCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getImageAttachmentList().size();
        int videoCount = mMediaInfoMgr.getSelectedMediaAttachmentList().getVideoAttachmentList().size();
        if (isMixCountMode) {// 图片和视频合并在一起选择
            if (mode == CHOOSER_MODE_ALL) {
                if (imageCount + videoCount >= maxMediaSelectCount) {
                    UIUtils.displayToast(getActivity(), getString(R.string.album_mix_media_max_message, maxMediaSelectCount), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } else {
            if (mode == CHOOSER_MODE_ALL) {
                if ((!isVideo && imageCount >= maxImageSelectCount)
                        || (isVideo && videoCount >= maxVideoSelectCount)) {
                    UIUtils.displayToast(getActivity(),
                            getString(R.string.album_video_message_max_image, maxImageSelectCount,
                                    maxVideoSelectCount),
                            Toast.LENGTH_SHORT);
                    return false;
                }
            } else if (mode == CHOOSER_MODE_PHOTO) {
                if (imageCount >= maxImageSelectCount) {
                    UIUtils.displayToast(getActivity(),
                            getString(R.string.album_image_max_message, maxImageSelectCount),
                            Toast.LENGTH_SHORT);
                    return false;
                }
            } else if (mode == CHOOSER_MODE_VIDEO) {
                if (videoCount >= maxVideoSelectCount) {
                    UIUtils.displayToast(getActivity(),
                            getString(R.string.album_video_max_message, maxVideoSelectCount),
                            Toast.LENGTH_SHORT);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The bounds are inclusive. For example, with a minimum of 3 and a maximum of 60, a duration
     * of 2 is too short, 61 is too long, and 3 or 60 pass. Non-video items always pass.
     */
    private boolean ensureVideoDuration(AlbumHelper.MediaInfo mediaInfo) {
        int videoMinDuration = mChooserConfig.getVideoMinDuration();
        int videoMaxDuration = mChooserConfig.getVideoMaxDuration();

        if (mediaInfo instanceof AlbumHelper.VideoInfo) {
            long duration = ((AlbumHelper.VideoInfo) mediaInfo).getDuration();
            if (duration < videoMinDuration) {
                UIUtils.displayToast(getActivity(),
                        getString(R.string.album_upload_video_duration_too_short),
                        Toast.LENGTH_SHORT);
                return false;
            } else if (duration > videoMaxDuration) {
                UIUtils.displayToast(getActivity(),
                        getString(R.string.album_upload_video_duration_too_long),
                        Toast.LENGTH_SHORT);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    private void saveCameraImage(Uri imageUri, boolean isImage) {
        try {
            // Asks the media scanner to index the captured file, then reads its file path from the
            // DATA column of the stored URI.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            getActivity().sendBroadcast(mediaScanIntent);

            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(imageUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String imagePath = cursor.getString(column_index);

            // A non-empty path adds the capture as the first grid item, so updateSelectedImages
            // below can find and select it.
            if (!StringUtils.isEmpty(imagePath)) {
                if (isImage) {
                    AlbumHelper.ImageInfo imageInfo = new AlbumHelper.ImageInfo();
                    imageInfo.setImagePath(imagePath);
                    imageInfo.setDateTaken(System.currentTimeMillis());
                    mMediaList.add(0, imageInfo);
                } else {
                    AlbumHelper.VideoInfo videoInfo = new AlbumHelper.VideoInfo();
                    videoInfo.setVideoPath(imagePath);
                    videoInfo.setDateTaken(System.currentTimeMillis());
                    mMediaList.add(0, videoInfo);
                }
                mImageAdapter.setList(mMediaList);
                mAdapter.notifyDataSetChanged();
            }

            // The list holds the new path first, followed by the paths of the attachments already
            // selected, so applying it keeps the earlier picks and adds the capture.
            ArrayList<String> selectedImgList = new ArrayList<>();
            selectedImgList.add(imagePath);
            Intent result = new Intent();
            result.putStringArrayListExtra("extra_images", selectedImgList);
            List<Attachment> attachmentList = mMediaInfoMgr.getSelectedMediaAttachmentList().getMediaAttachments();
            for (int i = 0; i < attachmentList.size(); i++) {
                selectedImgList.add(attachmentList.get(i).getAttachmentPath());
            }

            updateSelectedImages(result.getStringArrayListExtra("extra_images"));
            // A capture completes the chooser right away, the same way onClickOk does.
            if (isFromComment()) {
                onImageChooseDone();
                BusProvider.post(new SelectImageResultAction(getSelectedImagePaths(true)));
                getActivity().finish();
            } else {
                result.putExtra("media_attachment_list", mMediaInfoMgr.getSelectedMediaAttachmentList());
                addArgumentToResult(result);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the album container and list and highlights the last chosen album. With animation, it
     * slides the list in with a path interpolator above API 21 (a decelerate interpolator
     * otherwise) and fades the backdrop in.
     */
    private void showAlbum(boolean needAnim) {
        mAlbumListView.setVisibility(View.VISIBLE);
        mAlbumContainer.setVisibility(View.VISIBLE);
        mAlbumAdapter.setSelectedAlbumIndex(this.mAlbumIndex);
        mActionBar.notifyAlbumState(false, mIsShowIc);
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "video_local_album", 0, 0, mExtJsonObj);
        }
        if (needAnim) {
            // albumList_show
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mediachooser_album_show);
            Interpolator interpolator = android.os.Build.VERSION.SDK_INT > 21 ? new PathInterpolator(0.14f, 1f, 0.34f, 1f) : new DecelerateInterpolator();
            anim.setInterpolator(interpolator);
            mAlbumListView.startAnimation(anim);
            showOrHideShadow(true);
        }
    }

    /**
     * Hides the list at once; the container is only hidden when the hide animation ends, which
     * happens only when needAnim is true. Logs "unchanged" if no album was picked while the list
     * was open, then resets the flag for the next opening.
     */
    private void dismissAlbum(boolean needAnim) {
        mAlbumListView.setVisibility(View.GONE);
        mActionBar.notifyAlbumState(true, mIsShowIc);
        if (!hasSelectAlbum) {
            String logStr = mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO ? "video_album_unchanged" : "album_list_unchanged";
            MobClickCombiner.onEvent(getActivity(), mEventName, logStr, 0, 0, mExtJsonObj);
        }
        hasSelectAlbum = false;
        if (needAnim) {
            // album_list_hide
            Animation anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mediachooser_album_hide);
            Interpolator interpolator = android.os.Build.VERSION.SDK_INT > 21 ? new PathInterpolator(0.26f, 0f, 0.6f, 0.2f) : new DecelerateInterpolator();
            anim.setInterpolator(interpolator);
            anim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mAlbumContainer.setVisibility(View.GONE);
                }

            });
            mAlbumListView.startAnimation(anim);
            showOrHideShadow(false);
        }
    }

    /**
     * Animates 0 to 1 over 300ms and maps it to the backdrop alpha. For example, halfway through
     * showing gives 0.5 * 255 * 0.4 = 51, and halfway through hiding gives the same value on its
     * way down.
     */
    public void showOrHideShadow(final boolean isShow) {
        ValueAnimator alphaValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        alphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = isShow ? (float) animation.getAnimatedValue() : (1 - ((float) animation.getAnimatedValue()));
                alpha = alpha * 255 * MAX_DIM_AMOUNT;
                mAlbumContainer.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
            }
        });
        alphaValueAnimator.setDuration(300);
        alphaValueAnimator.start();
    }

    /**
     * The index is stored even when out of range, but only a valid position changes the title and
     * loads the album.
     */
    private void selectAlbum(int position) {
        this.mAlbumIndex = position;
        if (position >= 0 && position < mBucketList.size()) {
            hasSelectAlbum = true;
            AlbumHelper.BucketInfo bucketInfo = mBucketList.get(position);
            String name = bucketInfo.getName();
            mActionBar.setTitle(name);
            if (mIsShowIc) {
                mActionBar.setIcTitle(name);
            }
            // Logs a change only when the chosen album differs from the bucket last requested.
            if (currentBucketId != bucketInfo.getId()) {
                String logStr = mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO ? "video_album_changed" : "album_list_changed";
                MobClickCombiner.onEvent(getActivity(), mEventName, logStr, 0, 0, mExtJsonObj);
            }
            int bucketId = bucketInfo.getId();
            loadMediaInfos(bucketId);
        }

    }

    private void initAlbum() {
        mAlbumListView = mAlbumContainer.findViewById(android.R.id.list);
        LayoutParams params = mAlbumListView.getLayoutParams();
        if (params != null) {
            // Sets the list to 66% of screen height; on a 1920px screen, 1920 * 0.66 = 1267.2
            // truncates to 1267.
            params.height = (int) (UIUtils.getScreenHeight(getActivity()) * 0.66);
            mAlbumListView.setLayoutParams(params);
        }
        mAlbumAdapter = new AlbumListAdapter();
        mAlbumAdapter.setList(mBucketList);
        // Tapping the dimmed area outside the list closes it with animation.
        mAlbumContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissAlbum(true);

            }
        });
        mAlbumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // selectAlbum runs before dismissAlbum, so hasSelectAlbum is already true when
                // dismissAlbum decides which event to log.
                selectAlbum(position);
                dismissAlbum(true);
            }
        });

        mAlbumListView.setAdapter(mAlbumAdapter);
        mAlbumListView.setDivider(null);

        if (mIsShowIc) {
            mActionBar.setIcStyle();
        }
    }

    /**
     * Collects image paths in grid order and skips videos, matching the pages the image preview
     * shows.
     */
    private ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (AlbumHelper.MediaInfo info : mMediaList) {
            if (info instanceof AlbumHelper.ImageInfo) {
                paths.add(info.getShowImagePath());
            }
        }
        return paths;
    }

    /**
     * Brings flags and manager in line with the given paths, but only for items in the current
     * grid; paths not found there are ignored. For example, paths [A] with A unselected and B
     * selected selects and adds A, and deselects and removes B.
     */
    private void updateSelectedImages(List<String> paths) {
        for (AlbumHelper.MediaInfo info : mMediaList) {
            String path = info.getShowImagePath();
            if (paths.contains(path) && !info.isSelect()) {
                info.setSelect(true);
                if (info instanceof AlbumHelper.ImageInfo) {
                    mMediaInfoMgr.addImageAttachment((AlbumHelper.ImageInfo) info);
                } else if (info instanceof AlbumHelper.VideoInfo) {
                    mMediaInfoMgr.addVideoAttachment(
                            VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) info));
                }
            } else if (!paths.contains(path) && info.isSelect()) {
                info.setSelect(false);
                mMediaInfoMgr.removeAttachment(path);
            }
        }
    }

    /**
     * Video attachments are listed by video path only when videoUsePath is true; otherwise only
     * image paths are returned.
     */
    private ArrayList<String> getSelectedImagePaths(boolean videoUsePath) {
        ArrayList<String> list = new ArrayList<>();
        List<Attachment> attachmentList = mMediaInfoMgr.getSelectedMediaAttachmentList().getMediaAttachments();
        for (Attachment attachment : attachmentList) {
            if (attachment instanceof VideoAttachment && videoUsePath) {
                list.add(((VideoAttachment) attachment).getVideoPath());
            } else if (attachment instanceof ImageAttachment) {
                list.add(attachment.getAttachmentPath());
            }
        }
        return list;
    }

    /**
     * Casts the host activity, so callers assume this fragment is hosted by MediaChooserActivity.
     */
    private MediaChooserActivity getMediaActivity() {
        return (MediaChooserActivity) getActivity();
    }

    @Override
    public void onClickOk() {
        // Comment entry posts the selection on the bus instead of setting a result.
        if (isFromComment()) {
            onImageChooseDone();
            BusProvider.post(new SelectImageResultAction(getSelectedImagePaths(true)));
            getActivity().finish();
        } else {
            // A non-empty selection returns the paths, the attachment list and the activity's
            // term; an empty one returns RESULT_CANCELED. Either way the activity finishes.
            if (mMediaInfoMgr.getSelectedMediaAttachmentList().size() > 0) {
                MobClickCombiner.onEvent(getActivity(), mEventName, "finish", 0, 0, mExtJsonObj);
                final Intent data = new Intent();
                data.putStringArrayListExtra("extra_images", getSelectedImagePaths(true));
                data.putExtra("media_attachment_list", mMediaInfoMgr.getSelectedMediaAttachmentList());
                data.putExtra("term", getMediaActivity().mTerm);
                addArgumentToResult(data);
                getActivity().setResult(Activity.RESULT_OK, data);
            } else {
                MobClickCombiner.onEvent(getActivity(), mEventName, "finish_none", 0, 0, mExtJsonObj);
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onClickCancel() {
        // Logs a close event in video mode only, then behaves as the back key.
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "video_click_close", 0, 0, mExtJsonObj);
        }
        onBackPressed();
    }

    /**
     * Back first closes an open album list; only when it is already closed does it finish the host
     * activity, and only if that is a MediaChooserActivity.
     */
    public void onBackPressed() {
        onImageChooseClose();
        if (mAlbumContainer != null && mAlbumContainer.getVisibility() == View.VISIBLE) {
            dismissAlbum(true);
        } else {
            if (getActivity() instanceof MediaChooserActivity) {
                ((MediaChooserActivity) getActivity()).finishWithAnimation();
            }
        }
    }

    @Override
    public void onAlbumClick() {
        // Toggles the album list by the container's current visibility.
        if (mAlbumContainer.getVisibility() == View.GONE) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "album_list", 0, 0, mExtJsonObj);
            showAlbum(true);
        } else {
            dismissAlbum(true);
        }
    }

    public void onDragDismiss() {
        // Only logs, and only in video mode; dismissing is left to the caller.
        if (mChooserConfig.getMediaChooserMode() == CHOOSER_MODE_VIDEO) {
            MobClickCombiner.onEvent(getActivity(), mEventName, "video_flick_close", 0, 0, mExtJsonObj);
        }
    }

    /**
     * Copies enter_type when non-empty, and refer when positive; optInt gives 0 for a missing key,
     * so an absent refer is left out.
     */
    private void addArgumentToResult(Intent intent) {
        if (mExtJsonObj != null && intent != null) {
            String key = mExtJsonObj.optString("enter_type");
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra("enter_type", key);
            }
            int refer = mExtJsonObj.optInt("refer");
            if (refer > 0) {
                intent.putExtra("refer", refer);
            }
        }
    }

    private String getExtJsonStr() {
        // Returns an empty string when there is no extra JSON, so the preview always gets a
        // non-null string.
        if (mExtJsonObj != null) {
            return mExtJsonObj.toString();
        }
        return "";
    }

    // 确保媒体文件所在的目录存在
    private void ensureFileDir(Uri imageUri, boolean isImage) {
        // Takes the directory as everything before the last '/' of the row's file path; for
        // example "/a/b/c.jpg" gives "/a/b". Any failure, such as a null URI or cursor, is caught
        // and printed.
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(imageUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            int fileNameIndex = path.lastIndexOf("/");
            String dirPath = path.substring(0, fileNameIndex);
            File fileDir = new File(dirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 V1 公参转换为 V3 公参
     *
     * @param extJson V1 公参
     */
    private JSONObject generateExtJsonV3(JSONObject extJson) {
        if (extJson == null) {
            return null;
        }
        // Renames category_id to category_name and copies refer, enter_type and concern_id; keys
        // that are absent are left out.
        JSONObject jsonObject = new JSONObject();
        try {
            if (extJson.has("category_id")) {
                jsonObject.put("category_name", extJson.optString("category_id"));
            }
            if (extJson.has("refer")) {
                jsonObject.put("refer", extJson.optInt("refer"));
            }
            if (extJson.has("enter_type")) {
                jsonObject.put("enter_type", extJson.optString("enter_type"));
            }
            if (extJson.has("concern_id")) {
                jsonObject.put("concern_id", extJson.optLong("concern_id"));
            }
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    @Subscriber
    private void showAuthorTips(ShowTipsEvent showTipsEvent) {
        // Called through the bus subscription set up in onViewCreated; returns early without a
        // valid view, a stub or tips.
        if (!isViewValid() || mAuthorTipsStub == null || showTipsEvent.tips == null) {
            return;
        }

        final FetchTips tips = showTipsEvent.tips;
        final View authorTipsLayout = mAuthorTipsStub.inflate();
        AsyncImageView ivIcon = authorTipsLayout.findViewById(R.id.author_tips_iv);
        TextView tvTips = authorTipsLayout.findViewById(R.id.author_tips_tv);
        ImageView ivClose = authorTipsLayout.findViewById(R.id.author_tips_close_btn);
        // The icon shows only when both day and night URLs are present, using a 4dp text margin;
        // otherwise the icon is hidden and the text moves to a 15dp margin.
        if (TextUtils.isEmpty(tips.getIconDayUrl()) || TextUtils.isEmpty(tips.getIconNightUrl())) {
            UIUtils.setViewVisibility(ivIcon, View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
            layoutParams.leftMargin = (int) UIUtils.dip2Px(getContext(), 15);
            tvTips.setLayoutParams(layoutParams);
        } else {
            UIUtils.setViewVisibility(ivIcon, View.VISIBLE);
            String iconUrl = ThemeConfig.isNightModeToggled() ? tips.getIconNightUrl() : tips.getIconDayUrl();
            ivIcon.setUrl(iconUrl);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
            layoutParams.leftMargin = (int) UIUtils.dip2Px(getContext(), 4);
            tvTips.setLayoutParams(layoutParams);
        }
        tvTips.setText(tips.getText());
        ivClose.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                hideAuthorTipsAnimation(authorTipsLayout);
            }
        });

        // The banner itself is clickable only when the tips carry a schema.
        if (!TextUtils.isEmpty(tips.getSchema())) {
            authorTipsLayout.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    ClickTipsEvent.onTipsClick(tips.getSchema());
                }
            });
        }

    }

    /**
     * Slides the banner down by its own height over 300ms, then hides it if the view is still
     * valid.
     */
    private void hideAuthorTipsAnimation(final View authorTipsLayout) {
        authorTipsLayout.animate()
                .translationY(authorTipsLayout.getHeight())
                .setDuration(300)
                .setInterpolator(PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (isViewValid())
                            UIUtils.setViewVisibility(authorTipsLayout, View.GONE);
                    }
                }).start();
    }

    /**
     * Logs the close event only for comment entry; the shoot and done methods below follow the
     * same rule for their own events.
     */
    public void onImageChooseClose() {
        if ("comment".equals(mEnterType)) {
            Bundle eventParams = new Bundle();
            eventParams.putString("enter_type", mEnterType);
            AppLogNewUtils.onEventV3Bundle("image_choose_page_close", eventParams);
        }
    }

    public void onImageChooseShoot() {
        if ("comment".equals(mEnterType)) {
            Bundle eventParams = new Bundle();
            eventParams.putString("enter_type", mEnterType);
            AppLogNewUtils.onEventV3Bundle("image_choose_page_shoot", eventParams);
        }
    }

    public void onImageChooseDone() {
        if ("comment".equals(mEnterType)) {
            Bundle eventParams = new Bundle();
            eventParams.putString("enter_type", mEnterType);
            AppLogNewUtils.onEventV3Bundle("image_choose_page_done", eventParams);
        }
    }
}
