/*
 * An async image view that remembers the URIs it was last asked to show. When the image policy is
 * on, it replaces the controller with an empty-URI one if the device is off Wi-Fi, the load-image
 * preference equals 2, none of those URIs is already downloaded, and the view is not in edit mode.
 * It also reapplies a border colour resource to the rounding params whenever night mode changes.
 * Every constructor runs init, which reads the XML attributes and then applies the current night
 * mode once.
 */
package com.bytedance.mediachooser.baseui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.mediachooser.MediaSettings;
import com.bytedance.mediachooser.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.common.util.NetworkStatusMonitor;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.night.NightModeManager;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;

public class NightModeAsyncImageView extends AsyncImageView implements NightModeManager.Listener {
    private boolean mUseImagePolicy;
    private boolean mLoadImage4G;
    private int mBorderColorId;
    /**
     * Replaced by setImageURI, which adds one URI, or by setImage, which adds every non-empty URL.
     * This happens before the superclass call, so isCached reflects the new image from then on.
     */
    private  ArrayList<Uri> mImageUris = new ArrayList<Uri>();

    public NightModeAsyncImageView(Context context) {
        super(context);
        mBorderColorId = 0;
        init(context, null);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderColorId = 0;
        init(context, attrs);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBorderColorId = 0;
        init(context, attrs);
    }

    public NightModeAsyncImageView(Context context, TTGenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        mBorderColorId = 0;
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        // In the layout editor, night mode is treated as off.
        boolean isNightMode = isInEditMode() ? false : ThemeConfig.isNightModeToggled();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView);
            try {
                int attrCount = attrs.getAttributeCount();
                // border_color is matched by raw attribute name, and its resource id is read. A
                // value that is not a resource yields 0, meaning no border colour.
                for (int i = 0; i < attrCount; i++) {
                    String attr = attrs.getAttributeName(i);
                    if ("border_color".equals(attr)) {
                        mBorderColorId = attrs.getAttributeResourceValue(i, 0);
                    }
                }
                // Defaults to true. If an exception is thrown before this line, the field keeps
                // its false default.
                mUseImagePolicy = a.getBoolean(R.styleable.AsyncImageView_useImagePolicy, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            a.recycle();
        } else {
            mUseImagePolicy = true;
        }

        // True only in edit mode, which exempts editor previews from the network policy.
        mLoadImage4G = isInEditMode();

        // Called once here so a border colour read from XML takes effect without waiting for a
        // theme switch.
        onNightModeChanged(isNightMode);
    }

    private NetworkUtils.NetworkType getNetworkType() {
        return NetworkStatusMonitor.getIns(getContext()).getNetworkType();
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        mImageUris.clear();
        mImageUris.add(uri);
        super.setImageURI(uri, callerContext);
    }

    @Override
    public void setImage(Image image, BaseControllerListener listener) {
        mImageUris.clear();
        if (image != null && !CollectionUtils.isEmpty(image.url_list)) {
            for (Image.UrlItem item : image.url_list) {
                if (item != null && !StringUtils.isEmpty(item.url)) {
                    mImageUris.add(Uri.parse(item.url));
                }
            }
        }
        super.setImage(image, listener);
    }

    @Override
    public void setController(DraweeController draweeController) {
        if (mUseImagePolicy) {
            NetworkUtils.NetworkType netType = getNetworkType();
            // off wifi with the "load images on wifi only" preference, an uncached image gets an empty controller
            if (netType != NetworkUtils.NetworkType.WIFI
                    && MediaSettings.inst().getLoadImagePref() == 2
                    && !isCached() && !mLoadImage4G) {
                // Passes the current controller as the old one and sets an empty URI.
                draweeController = getControllerBuilder().setOldController(this.getController()).setUri("").build();
            }
        }
        super.setController(draweeController);
    }

    @Override
    public void onNightModeChanged(boolean isNightMode) {
        super.onNightModeChanged(isNightMode);
        // A border id of 0 means no border. The colour is applied only while rounding params
        // exist, so after disableDrawingBorder night-mode changes add no border.
        if (mBorderColorId != 0) {
            RoundingParams roundingParams = getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(getContext().getResources().getColor(mBorderColorId));
                getHierarchy().setRoundingParams(roundingParams);
            }
        }
    }

    /**
     * Returns true as soon as any tracked URI is reported downloaded. With an empty list it
     * returns false.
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

    /**
     * <p>Disable drawing the image border.</p>
     */
    public void disableDrawingBorder() {
        getHierarchy().setRoundingParams(null);
    }

    /**
     * Only stores the id. The colour is applied on the next onNightModeChanged.
     */
    public void setBorderColorId(int borderColorId) {
        mBorderColorId = borderColorId;
    }
}
