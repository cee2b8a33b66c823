/*
 * Image view that keeps its theme in step with the app's night mode and can skip network image
 * loads according to a setting. It records the candidate URIs of each image set, so setController
 * can tell whether any is already downloaded; on fast wifi, with a cached image or with the policy
 * off, the given controller is used as is. The view registers with NightModeManager while attached
 * and visible and unregisters otherwise, and each theme refresh reapplies the custom border color.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.article.common.utils.ImageSettingsHelper;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.image.R;
import com.ss.android.night.NightModeManager;

import java.util.ArrayList;

/**
 * 支持夜间模式和图片加载策略的 {@link AsyncImageView};
 * <p>
 * 注:{@link #tryRefreshTheme(boolean)} 方法,会在 {@link #onNightModeChanged(boolean)} 或者 {@link #onAttachedToWindow()} 或者
 * {@link #onVisibilityChanged(View, int)} 被调用;
 */
public class NightModeAsyncImageView extends AsyncImageView implements NightModeManager.Listener {

    /**
     * Read from the useImagePolicy attribute, true by default and when there are no attributes;
     * false makes setController pass controllers through.
     */
    private boolean mUseImagePolicy;
    /**
     * True only in the layout editor, where it also bypasses the load policy.
     */
    private boolean mLoadImage4G;

    /**
     * Prevents registering or unregistering the listener twice; only changed inside posted
     * runnables.
     */
    private boolean mHasRegistered;
    private boolean mIsNightMode;
    private ArrayList<Uri> mImageUris = new ArrayList<>();
    private int mBorderColorId = 0;

    public NightModeAsyncImageView(Context context) {
        super(context);
        init(context, null);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public NightModeAsyncImageView(Context context, TTGenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        final boolean isEditor = isInEditMode();
        final boolean nightMode = isEditor ? false : NightModeManager.isNightMode();
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
            try {
                int count = attrs.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    // The border color is found by scanning raw attribute names for border_color
                    // and keeping its resource id; 0 means none.
                    if ("border_color".equals(attrs.getAttributeName(i))) {
                        //custom border color;
                        mBorderColorId = attrs.getAttributeResourceValue(i, 0);
                    }
                }

                mUseImagePolicy = a.getBoolean(R.styleable.AsyncImageView_useImagePolicy, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        } else {
            mUseImagePolicy = true;
        }

        mLoadImage4G = isInEditMode();

        // The editor always gets the day theme because NightModeManager is not consulted there.
        tryRefreshTheme(nightMode, true);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // The URI list is rebuilt before delegating, so isCached reflects the new image.
        mImageUris.clear();
        mImageUris.add(uri);
        super.setImageURI(uri, callerContext);
    }

    @Override
    public void setImage(Image image, BaseControllerListener listener) {
        mImageUris.clear();

        // Null items and empty urls are skipped; a null image leaves the list empty, which
        // isCached reports as not cached.
        if (image != null && !CollectionUtils.isEmpty(image.url_list)) {
            for (Image.UrlItem urlItem : image.url_list) {
                if (urlItem != null && !StringUtils.isEmpty(urlItem.url)) {
                    mImageUris.add(Uri.parse(urlItem.url));
                }
            }
        }

        super.setImage(image, listener);
    }

    @Override
    public void setController(DraweeController controller) {
        DraweeController newController = controller;

        if (mUseImagePolicy && !mLoadImage4G) {
            // With preference 2, no fast wifi and no recorded URI downloaded, the controller is
            // replaced by one built on the current controller with an empty URI, so nothing is
            // fetched.
            final int loadImagePolicy = ImageSettingsHelper.getInstance().getLoadImagePref();
            // 非 wifi 且未缓存时不加载图片
            if (loadImagePolicy == 2
                    && !NetworkUtils.isWifiFast(getContext()) && !isCached()) {
                newController = getControllerBuilder().setOldController(getController()).setUri("").build();
            }
        }

        super.setController(newController);
    }

    /**
     * 夜间模式切换时刷新主题.
     */
    @Override
    public void onNightModeChanged(boolean isNightMode) {
        // The passed flag is ignored and the current mode is read again from NightModeManager.
        tryRefreshTheme(false);
    }

    /**
     * 当可见或者 mIsNightMode 值变化时,更新 baseView 或者 hierarchy.
     */
    private void tryRefreshTheme(boolean forceRefresh) {
        final boolean isNightMode = NightModeManager.isNightMode();
        tryRefreshTheme(isNightMode, forceRefresh);
    }

    private void tryRefreshTheme(boolean isNightMode, boolean forceRefresh) {
        mIsNightMode = isNightMode;
        super.onNightModeChanged(isNightMode);
        // The border color is reapplied on every refresh; after disableDrawingBorder the rounding
        // params are null and this step is skipped.
        if (mBorderColorId != 0) {
            RoundingParams params = getHierarchy().getRoundingParams();
            if (params != null) {
                params.setBorderColor(getContext().getResources().getColor(mBorderColorId));
                getHierarchy().setRoundingParams(params);
            }
        }
    }

    /**
     * True as soon as any recorded URI is downloaded; an empty list gives false.
     */
    public boolean isCached() {
        for (Uri uri : mImageUris) {
            if (FrescoUtils.isImageDownloaded(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void disableDrawingBorder() {
        getHierarchy().setRoundingParams(null);
    }

    /**
     * Only stores the id; it takes effect at the next theme refresh.
     */
    public void setBorderColorId(int colorId) {
        this.mBorderColorId = colorId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An invisible view is neither refreshed nor registered on attach; onVisibilityChanged
        // does both once it becomes visible.
        if (getVisibility() == VISIBLE) {
            tryRefreshTheme(false);
            tryRegister();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        tryUnregister();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        if (visibility == View.VISIBLE) {
            tryRefreshTheme(false);
            tryRegister();
        } else {
            tryUnregister();
        }
    }

    private void tryRegister() {
        // Registration is deferred with post, and the flag makes repeated posts harmless.
        post(new Runnable() {
            @Override
            public void run() {
                if (!mHasRegistered) {
                    NightModeManager.registerListener(NightModeAsyncImageView.this);
                    mHasRegistered = true;
                }
            }
        });
    }

    private void tryUnregister() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mHasRegistered) {
                    NightModeManager.unregisterListener(NightModeAsyncImageView.this);
                    mHasRegistered = false;
                }
            }
        });
    }
}
