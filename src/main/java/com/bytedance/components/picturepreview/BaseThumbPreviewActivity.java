/*
 * Shows a full-screen, swipeable viewer for the list of large images passed in the Intent. Each
 * page shows the caller's thumbnail and a progress bar until its full image arrives, then swaps
 * them. Big non-gif images are fetched as encoded bytes and decoded by the tiled large-image view.
 * Gifs and smaller images go through a Fresco controller with a custom hierarchy. A swipe-back
 * layout lets the user drag the pager vertically while the background fades, then either snaps it
 * back or slides it out and finishes. Each page's holder owns its pooled buffer and stream until
 * the page or activity is destroyed, and every stage is reported to an ICustomThumbPreview.
 */
package com.bytedance.components.picturepreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.article.common.ui.largeimage.LargeZoomImageView;
import com.bytedance.article.common.ui.largeimage.factory.InputStreamBitmapDecoderFactory;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Closeables;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.FirstAvailableDataSourceSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.article.base.feature.feed.presenter.tools.ViewInflater;
import com.ss.android.common.app.AbsActivity;
import com.ss.android.common.ui.view.SwipeBackLayout;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.common.view.CircularProgressBar;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses customise behaviour mainly by overriding getCustomThumbPreview and the data-source
 * factory methods further down.
 */
public class BaseThumbPreviewActivity extends AbsActivity {

    protected ViewPager mViewPager;
    protected ScreenShotAdapter mPagerAdapter;

    protected RelativeLayout mRootView;

    protected List<Image> mThumbImages;
    protected List<Image> mLargeImages;
    /**
     * Keyed by page position: true once that page's full image is shown, false after a load
     * failure, absent while still loading. Both loading paths write it.
     */
    protected SparseBooleanArray mImageLoadedSuccess;

    /**
     * Start page taken from "selected_index" (default 0); it is only used to position the pager
     * and is not updated as the user pages.
     */
    protected int mCurrentPostion;
    /** 发起方缩略图的宽度 */
    protected int mThumbWidth;
    /** 发起方缩略图的高度 */
    protected int mThumbHeight;
    /** 屏幕宽度 */
    protected int mScreenWidth;
    /**
     * Screen size in pixels from the default display; it sizes the image requests and sets the
     * thresholds in isLoadLargeImage.
     */
    protected int mScreenHeight;

    protected BaseImageManager mImageMgr;
    protected SwipeBackLayout mSwipeBackLayout;
    /**
     * Scales drag distance in onMove, so the ratio reaches 0 once the drag covers a tenth of the
     * root height.
     */
    private final float ALPHA_LIMIT = 10f;

    @NotNull
    private ICustomThumbPreview customThumbPreview;

    /**
     * getCustomThumbPreview is overridable and runs here during construction, before any subclass
     * field initialisers, so overrides must not depend on those fields.
     */
    public BaseThumbPreviewActivity() {
        super();
        customThumbPreview = createCustomThumbPreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_preview_base_layout);

        // 显示图片时有用
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;

        mImageMgr = BaseImageManager.getInstance(this);
        mImageLoadedSuccess = new SparseBooleanArray();

        // initView must come first: initParams uses mViewPager and mSwipeBackLayout, which
        // initView looks up.
        initView(mRootView);
        initParams(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Marks each attached page's holder destroyed, so UI runnables still pending from
        // displayImageNormal close their result instead of storing it, then releases what the
        // holder already owns.
        super.onDestroy();
        if (mViewPager != null) {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View v = mViewPager.getChildAt(i);
                if (v != null) {
                    if (v.getTag() instanceof ViewHolder) {
                        ((ViewHolder) v.getTag()).mDestroyed = true;
                        closeSafely((ViewHolder) v.getTag());
                    }
                }
            }
        }
    }

    @Override
    protected View onCreateContentView(View inflate) {
        // Keeps the root layout for the swipe fade and lets the custom preview add its own views
        // to it before the base class continues.
        mRootView = (RelativeLayout) inflate.findViewById(R.id.full_image_root);
        customThumbPreview.addCustomView(mRootView);
        return super.onCreateContentView(inflate);
    }

    /**
     * The contentView argument is not used; both views are found by id through the activity.
     */
    public void initView(ViewGroup contentView) {
        mSwipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_back_layout);
        mViewPager = (ViewPager) findViewById(R.id.screenshot_gallery);
    }

    /**
     * Finishes the activity when the intent or its extras are null or the large-image list is
     * empty; otherwise builds the pager and swipe-back handling. The thumbnail list may be missing
     * or shorter than the large list.
     */
    public void initParams(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                finish();
                return;
            }

            mLargeImages = (List<Image>) extras.getSerializable("large_images");
            mThumbImages = (List<Image>) extras.getSerializable("small_images");

            mThumbWidth = extras.getInt("thumb_width");
            mThumbHeight = extras.getInt("thumb_height");
            mCurrentPostion = intent.getIntExtra("selected_index", 0);

            if (CollectionUtils.isEmpty(mLargeImages)) {
                finish();
                return;
            }

            // The adapter is created only after the empty check because getCount reads
            // mLargeImages.size().
            mPagerAdapter = new ScreenShotAdapter();
            mViewPager.setAdapter(mPagerAdapter);
            mViewPager.setCurrentItem(mCurrentPostion);

            mSwipeBackLayout.setTransparencyEnabled(true);
            mSwipeBackLayout.setSwipeBackDelegate(new SwipeBackLayout.SwipeBackDelegate() {

                @Override
                public boolean enabled(MotionEvent event, int orientation) {
                    // Orientations 0 and 1 are refused here, so only other values reach
                    // shouldEnableSwipeBack from this delegate.
                    if (orientation == 0 || orientation == 1) {
                        return false;
                    }

                    // The decision is re-evaluated for every event, using that event's y
                    // coordinate.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        return shouldEnableSwipeBack(orientation, event.getY());
                    } else {
                        return shouldEnableSwipeBack(orientation, event.getY());
                    }
                }

                @Override
                public void onMove(int px, int alpha) {
                    if (isFinishing()) {
                        return;
                    }
                    // 仅移动图片区域
                    float ratio = 1.0f;
                    if (mRootView.getHeight() > 0) {
                        // Example: root height 1000 and px 50 give 1 - 50 * 10 / 1000 = 0.5; any
                        // drag of 100 px or more clamps to 0.
                        ratio = Math.max(1 - Math.abs(px) * ALPHA_LIMIT / mRootView.getHeight(), 0);
                    }
                    // Only the pager moves; the background fades through the alpha the layout
                    // supplies.
                    mViewPager.setTranslationY(px);
                    customThumbPreview.doOnSwipeBackMove(px, ratio);
                    setBackgroundAlpha(mRootView, alpha);
                }

                @Override
                public void onUp(int px, int alpha) {
                    if (isFinishing()) {
                        return;
                    }
                    // The threshold is one sixth of the root height. With height 1200, px 150 (900
                    // < 1200) snaps back with alpha rising to 255, while px -250 (1500 >= 1200)
                    // slides to -1200, fades to 0 and finishes.
                    if (Math.abs(px) * 6 < mRootView.getHeight()) {
                        movePicture(0, alpha, 255, false);
                    } else {
                        movePicture(px < 0 ? -mRootView.getHeight() : mRootView.getHeight(), alpha, 0, true);
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Runs the pager translation and the background alpha animation in parallel for 200 ms. Only
     * the alpha animator carries the end listener, so finishing waits for the fade.
     */
    public void movePicture(int tranY, int alphaFrom, int alphaTo, boolean needDoFinish) {
        mViewPager.animate().setDuration(200).translationY(tranY);
        ValueAnimator animator = ValueAnimator.ofInt(alphaFrom, alphaTo);
        animator.setDuration(200).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha(mRootView, (Integer) animation.getAnimatedValue());
            }
        });

        if (needDoFinish) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Skips the callback and a second finish if the activity is already finishing,
                    // for example after a click close.
                    if (isFinishing()) {
                        return;
                    }
                    customThumbPreview.onSwipeCloseAnimationEnd(animation);
                    doFinish();
                }
            });
        }
        animator.start();
    }

    /**
     * Finishes with no enter animation for the next screen and a fade-out for this one.
     */
    public void doFinish() {
        finish();
        overridePendingTransition(0, R.anim.thumb_fade_out);
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig().setStatusBarColor(R.color.status_bar_color_black);
    }

    /**
     * Per-page state. The adapter returns it as the page object and also sets it as the item
     * view's tag so onDestroy can find it from the pager's children.
     */
    class ViewHolder {

        View mItemView;
        CircularProgressBar mLoadingProgressBar;
        LargeZoomImageView mImageView;
        AsyncImageView mThumbImageView;
        /**
         * Encoded bytes and the stream over them, used only by displayImageNormal. The stream
         * reads from the buffer, so both are kept together and released together in closeSafely.
         */
        CloseableReference<PooledByteBuffer> mByteBuffer;
        InputStream mInputStream;
        /**
         * Animated drawable from the gif path; started when its page is loaded while current or
         * becomes the primary item.
         */
        AnimatedDrawable2 mDrawable;
        /**
         * Set when the page is removed or the activity is destroyed; late UI callbacks check it
         * before storing anything in the holder.
         */
        boolean mDestroyed;

        ViewHolder(View itemView) {
            mItemView = itemView;
            mImageView = (LargeZoomImageView) itemView.findViewById(R.id.image);
            mThumbImageView = (AsyncImageView) itemView.findViewById(R.id.thumb_image);
            mLoadingProgressBar = (CircularProgressBar) itemView.findViewById(R.id.loading_progress);
            setListeners();
        }

        /**
         * A tap on the page or the image closes the viewer; a long press is consumed and only
         * forwarded to the custom preview.
         */
        private void setListeners() {
            mItemView.setOnClickListener(mCloseClickListener);
            mImageView.setMyOnClickListener(mCloseClickListener);
            mImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    customThumbPreview.onImageLongClick(v);
                    return true;
                }
            });
        }

        View.OnClickListener mCloseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customThumbPreview.onImageClickClose(v);
                doFinish();
            }
        };
    }

    /**
     * True only for non-gifs wider than min(2 * screen width, 2048) or taller than min(1.5 *
     * screen height, 2048). On a 1080x1920 screen both limits are 2048, so a 3000x1000 jpeg is
     * true and a 1000x1500 one false. Gifs are always false.
     */
    private boolean isLoadLargeImage(Image image) {
        if (!image.isGif() &&
                (image.width > Math.min(mScreenWidth * 2, 2048)
                        || image.height > Math.min(mScreenHeight * 1.5, 2048))) {
            return true;
        }
        return false;
    }

    public class ScreenShotAdapter extends PagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always records a holder.
         */
        private int lastIndex = -1;
        private ViewHolder currentViewHolder;

        @Override
        public int getCount() {
            // Page count follows the large images; thumbnails are optional per position.
            return mLargeImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == ((ViewHolder) obj).mItemView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = ViewInflater.inflate(container, R.layout.picture_preview_item);
            final ViewHolder holder = new ViewHolder(view);
            Image largeImage = mLargeImages.get(position);
            Image thumbImage = null;
            if (mThumbImages != null && position < mThumbImages.size()) {
                thumbImage = mThumbImages.get(position);
            }

            setFitStrategy(holder, largeImage);

            // Every page starts with a hardware layer; the gif path below may switch it to a
            // software layer.
            if (Build.VERSION.SDK_INT >= 11) {
                holder.mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            if (mThumbWidth > 0 && mThumbHeight > 0) {
                ViewGroup.LayoutParams layoutParams = holder.mThumbImageView.getLayoutParams();
                layoutParams.width = mThumbWidth;
                layoutParams.height = mThumbHeight;
            }

            // 如果能解析出缩略图，则进入页面时展示，否则直接隐藏
            if (thumbImage != null) {
                holder.mThumbImageView.setImage(thumbImage);
                holder.mThumbImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mThumbImageView.setVisibility(View.INVISIBLE);
            }

            holder.mImageView.setVisibility(View.INVISIBLE);
            holder.mLoadingProgressBar.setVisibility(View.VISIBLE);
            holder.mLoadingProgressBar.setProgress(0);

            if (isLoadLargeImage(largeImage)) {
                displayImageNormal(largeImage, holder, position);
            } else {
                // 超过2048的图改用软件层绘制
                if (largeImage.width > 2048 || largeImage.height > 2048) {
                    holder.mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                displayImageWithGif(largeImage, holder, position);
            }

            container.addView(holder.mItemView);
            holder.mItemView.setTag(holder);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Marking the holder destroyed before releasing makes any result still queued for this
            // page close itself instead of being stored.
            container.removeView(((ViewHolder) object).mItemView);
            if (object instanceof ViewHolder) {
                ((ViewHolder) object).mDestroyed = true;
                closeSafely((ViewHolder) object);
            }
        }

        /**
         * Ratio is height / width, or 0 for zero width. A 600x2400 image on a 1080-wide screen
         * (ratio 4, narrower than the screen) fits to width; a 1200x4000 image (ratio 3.33 but
         * wider than the screen) fits to screen.
         */
        private void setFitStrategy(ViewHolder holder, Image largeImage) {
            int height = largeImage.height;
            int width = largeImage.width;
            float ratio = width == 0 ? 0 : height / (width * 1.0f);
            // 高宽比超过3并且宽度小于屏幕宽度，则是长图模式
            if (ratio > 3 && width < mScreenWidth) {
                holder.mImageView.setFitToWidth(true);
            } else {
                holder.mImageView.setFitToScreen(true);
            }
        }

        /**
         * Loads through a Fresco controller with auto-play off, trying the requests in order. The
         * hierarchy is replaced by an anonymous one that routes the pipeline's callbacks straight
         * onto the large image view and the holder's other views.
         */
        private void displayImageWithGif(final Image image, final ViewHolder holder, final int position) {
            boolean loadGif = false;
            if (image != null && image.isGif()) {
                loadGif = true;
            }

            ImageRequest[] requests = FrescoUtils.createImageRequests(image, mScreenWidth, mScreenHeight);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setFirstAvailableImageRequests(requests);

            // Reusing the previous controller lets Fresco recycle it rather than start from
            // scratch.
            if (holder.mImageView.getController() != null) {
                builder.setOldController(holder.mImageView.getController());
            }

            builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    // Only animated results are kept. They start at once only if this page is
                    // current; otherwise setPrimaryItem starts them when the user reaches the
                    // page.
                    if (anim != null && AnimatedDrawable2.class.isInstance(anim)) {
                        holder.mDrawable = (AnimatedDrawable2) anim;
                        customThumbPreview.onFinalImageSetWithGif(id, imageInfo, anim);
                        if (mViewPager.getCurrentItem() == position) {
                            holder.mDrawable.start();
                        }
                    }
                }
            });

            holder.mImageView.setHierarchy(new SettableDraweeHierarchy() {

                @Override
                public void reset() {
                    holder.mImageView.setImageDrawable(null);
                }

                @Override
                public void setImage(Drawable drawable, float progress, boolean immediate) {

                    if (drawable == null) {
                        setFailure(null);
                        return;
                    }

                    if (progress < 1) {
                        setProgress(progress, immediate);
                        return;
                    }

                    // Bitmap results are unwrapped and passed as a bitmap; other drawables, such
                    // as animations, are set as drawables.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        holder.mImageView.setImageBitmap(bitmap);
                    } else {
                        holder.mImageView.setImageDrawable(drawable);
                    }

                    holder.mImageView.setVisibility(View.VISIBLE);
                    holder.mThumbImageView.setVisibility(View.GONE);
                    holder.mLoadingProgressBar.setProgress(1);
                    holder.mLoadingProgressBar.setVisibility(View.GONE);

                    mImageLoadedSuccess.put(position, true);
                    customThumbPreview.onLoadImageSuccess(position);
                }

                @Override
                public void setControllerOverlay(Drawable drawable) {

                }

                @Override
                public void setProgress(float progress, boolean immediate) {
                    holder.mLoadingProgressBar.setProgress(progress);
                }

                @Override
                public void setFailure(Throwable t) {
                    holder.mImageView.setVisibility(View.INVISIBLE);
                    holder.mLoadingProgressBar.setVisibility(View.GONE);
                    mImageLoadedSuccess.put(position, false);
                    customThumbPreview.onLoadImageFailed(position);
                    Toast.makeText(BaseThumbPreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void setRetry(Throwable t) {

                }

                @Override
                public Drawable getTopLevelDrawable() {
                    // The controller is handed a placeholder colour drawable as the top-level
                    // drawable.
                    return getResources().getDrawable(R.color.bg_place_holder);
                }
            });

            holder.mImageView.setController(builder.build());
        }

        /**
         * Fetches encoded bytes rather than a decoded image, so the large view can decode them
         * itself. Callbacks run on whatever thread delivers them, which is why all view work is
         * posted with runOnUiThread.
         */
        private void displayImageNormal(final Image image, final ViewHolder holder, final int position) {
            ImageRequest[] requests = FrescoUtils.createImageRequests(image, mScreenWidth, mScreenHeight);

            Supplier<DataSource<CloseableReference<PooledByteBuffer>>> dataSourceSupplier = getFirstAvailableDataSourceSupplier(requests);

            CallerThreadExecutor executor = CallerThreadExecutor.getInstance();

            dataSourceSupplier.get().subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                @Override
                public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Progress from an already finished source is ignored, so a late update cannot
                    // overwrite the final state.
                    if (dataSource == null || dataSource.isFinished()) {
                        return;
                    }
                    final float progress = dataSource.getProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mLoadingProgressBar.setProgress(progress);
                        }
                    });
                }

                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                    // Intermediate results are skipped; only the finished result is used.
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    final CloseableReference<PooledByteBuffer> result = dataSource.getResult();

                    if (result != null) {

                        // The stream reads from the pooled buffer, so the reference must stay open
                        // while the view decodes; both are handed to the holder below.
                        final PooledByteBufferInputStream is = new PooledByteBufferInputStream(result.get());

                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page was removed or the activity destroyed after this
                                    // was posted, so the result is closed and nothing is stored.
                                    if (holder.mDestroyed) {
                                        Closeables.closeQuietly(is);
                                        CloseableReference.closeSafely(result);
                                        return;
                                    }

                                    // 把不用的引用释放掉，避免内存无限增加
                                    closeSafely(holder);
                                    holder.mInputStream = is;
                                    holder.mByteBuffer = result;

                                    // The view decodes from this stream, which is why the stream
                                    // and buffer stay owned by the holder until closeSafely.
                                    holder.mImageView.setImageFactory(new InputStreamBitmapDecoderFactory(is));

                                    holder.mImageView.setVisibility(View.VISIBLE);
                                    holder.mThumbImageView.setVisibility(View.GONE);
                                    holder.mLoadingProgressBar.setProgress(1);
                                    holder.mLoadingProgressBar.setVisibility(View.GONE);

                                    mImageLoadedSuccess.put(position, true);
                                    customThumbPreview.onLoadImageSuccess(position);
                                }
                            });
                        } catch (Throwable e) {
                            // 忽略异常，直接释放引用
                            Closeables.closeQuietly(is);
                            CloseableReference.closeSafely(result);
                        }
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                    // Mirrors setFailure in the gif path: hide the image and bar, record failure,
                    // notify the custom preview, show a toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.mImageView.setVisibility(View.INVISIBLE);
                            holder.mLoadingProgressBar.setVisibility(View.GONE);
                            mImageLoadedSuccess.put(position, false);
                            customThumbPreview.onLoadImageFailed(position);
                            Toast.makeText(BaseThumbPreviewActivity.this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, executor);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page, so work is done only when the
            // position changes. A paused animation on the new page is then resumed.
            if (lastIndex != position && object instanceof ViewHolder) {

                // 利用viewpager的缓存，当滑到新的一页时，恢复该页drawable的播放
                lastIndex = position;
                currentViewHolder = (ViewHolder) object;

                if (currentViewHolder.mDrawable != null && !currentViewHolder.mDrawable.isRunning()) {
                    currentViewHolder.mDrawable.start();
                }
            }
        }

        /**
         * Returns null until setPrimaryItem has run once, which shouldEnableSwipeBack treats as
         * "no swipe".
         */
        ViewHolder getCurrentHolder() {
            if (currentViewHolder == null) {
                return null;
            }
            return currentViewHolder;
        }
    }

    /**
     * Releases the holder's buffer and stream and nulls the fields, so repeated calls do nothing
     * more; it also drops the animated drawable reference. A null holder is ignored.
     */
    private void closeSafely(ViewHolder holder) {
        if (holder != null) {
            if (holder.mByteBuffer != null) {
                CloseableReference.closeSafely(holder.mByteBuffer);
                holder.mByteBuffer = null;
            }
            if (holder.mInputStream != null) {
                Closeables.closeQuietly(holder.mInputStream);
                holder.mInputStream = null;
            }
            holder.mDrawable = null;
        }
    }

    /**
     * Allows swipe-back only when the current image is at its original (unzoomed) size and cannot
     * scroll further in the drag direction. Orientation 2 checks bottom scrolling and 3 checks top
     * scrolling. With no current holder or any other orientation it returns false.
     */
    public boolean shouldEnableSwipeBack(int orientation, float y) {
        ViewHolder holder = mPagerAdapter.getCurrentHolder();
        if (holder == null) {
            return false;
        }
        switch (orientation) {
            case 0:
                // The pager can scroll left unless it is on its first page, so this case also
                // requires the first page.
                return holder.mImageView.isOfOriginalSize()
                        && (mViewPager == null || !ViewCompat.canScrollHorizontally(mViewPager, -1));
            case 2:
                return holder.mImageView.isOfOriginalSize() && !holder.mImageView.isEnableTowardBottomScroll();
            case 3:
                return holder.mImageView.isOfOriginalSize() && !holder.mImageView.isEnableTowardTopScroll();
            default:
                return false;
        }
    }

    /**
     * One lazy supplier per request, kept in the order given; Fresco's first-available supplier
     * tries them in that order and uses the first that yields a result.
     */
    protected Supplier<DataSource<CloseableReference<PooledByteBuffer>>> getFirstAvailableDataSourceSupplier(ImageRequest[] requests) {
        List<Supplier<DataSource<CloseableReference<PooledByteBuffer>>>> firstAvailable =
                new ArrayList<>(requests.length * 2);
        for (int index = 0; index < requests.length; index++) {
            firstAvailable.add(getDataSourceSupplierForRequest(requests[index]));
        }
        return FirstAvailableDataSourceSupplier.create(firstAvailable);
    }

    /**
     * Defers the fetch until get is called and passes this activity as the caller context.
     */
    protected Supplier<DataSource<CloseableReference<PooledByteBuffer>>> getDataSourceSupplierForRequest(
            final ImageRequest imageRequest) {
        final BaseThumbPreviewActivity ref = this;
        return new Supplier<DataSource<CloseableReference<PooledByteBuffer>>>() {
            @Override
            public DataSource<CloseableReference<PooledByteBuffer>> get() {
                return getDataSourceForRequest(imageRequest, ref);
            }
        };
    }

    /**
     * Overridable fetch step; fetchEncodedImage returns the undecoded bytes that
     * displayImageNormal feeds to the large view.
     */
    protected DataSource<CloseableReference<PooledByteBuffer>> getDataSourceForRequest(
            final ImageRequest imageRequest,
            Object callerContext) {
        return Fresco.getImagePipeline().fetchEncodedImage(imageRequest, callerContext);
    }

    protected ICustomThumbPreview getCustomThumbPreview() {
        return null;
    }

    @NotNull
    private ICustomThumbPreview createCustomThumbPreview() {
        if (getCustomThumbPreview() == null) {
            return new CustomThumbPreviewAdapter();
        }
        return getCustomThumbPreview();
    }

    private boolean isValidateBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Sets the view's background alpha (0 to 255); a null view or background is ignored.
     */
    private void setBackgroundAlpha(View view, int progress) {
        if (null == view) {
            return;
        }
        Drawable backgroundDrawable = view.getBackground();
        if (null != backgroundDrawable) {
            backgroundDrawable.setAlpha(progress);
        }
    }
}
