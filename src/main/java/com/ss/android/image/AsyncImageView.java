/*
 * Fresco-based image view that turns a URL, a Uri or an Image model into a drawee controller and
 * installs it, and can draw a rounded hairline border. Every load goes through
 * getControllerBuilder, which resets the builder and attaches the current controller as the old
 * one, so each new request replaces the previous load on this view. Image-based loads build a list
 * of first-available requests and attach a caller context that maps each request URL to an index.
 * Border drawing needs setIsNewFeedStyle(true) to have run init, which creates the paint and
 * rectangle that onDraw uses.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.generic.TTGenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.TTSimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.UiUtils;
import com.ss.android.image.event.TTControllerListenerProxy;
import com.ss.android.image.model.ImageInfo;

public class AsyncImageView extends TTSimpleDraweeView {

    private Paint mPaint;
    private Context mContext;
    private boolean mIsMultiImageLayout = false;
    private boolean mIsNewFeedStyle = false;
    private RectF mRectF;
    private float mRadius;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Image info for the current and the loaded image, only stored and returned here; volatile so
     * a write on one thread is visible to readers on others.
     */
    private volatile ImageInfo mCurrentImageInfo;
    private volatile ImageInfo mLoadedImageInfo;

    public AsyncImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public AsyncImageView(Context context, TTGenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        this.mContext = context;
    }

    /**
     * Builds the border paint as an anti-aliased 0.5dp stroke in the image border color, with a
     * 3dp corner radius. The rectangle may start at zero size before layout, which does not matter
     * because onDraw resizes it on every frame.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.image_border_color));
        mPaint.setStrokeWidth(UIUtils.dip2Px(mContext, 0.5f));
        mPaint.setStyle(Paint.Style.STROKE);

        int width = getWidth();
        int height = getHeight();
        mRectF = new RectF(0, 0, width, height);
        mRadius = UIUtils.dip2Px(mContext, 3);
    }

    public void setIsMultiImageLayout(boolean isMultiImageLayout) {
        this.mIsMultiImageLayout = isMultiImageLayout;
    }

    public void setIsNewFeedStyle(boolean isNewFeedStyle) {
        this.mIsNewFeedStyle = isNewFeedStyle;
        if (mIsNewFeedStyle) {
            init();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is drawn only in new-feed style outside multi-image layouts; in that case
        // setIsNewFeedStyle(true) has already called init, so mPaint and mRectF exist.
        if (mIsMultiImageLayout || !mIsNewFeedStyle) {
            return;
        }
        mRectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRectF, mRadius, mRadius, mPaint);
    }

    @Override
    protected SimpleDraweeControllerBuilder getControllerBuilder() {
        SimpleDraweeControllerBuilder controllerBuilder = super.getControllerBuilder();
        // Reset clears the URI, requests, listener and caller context from an earlier load on this
        // builder so they do not carry over; only the abstract builder type offers reset.
        if (controllerBuilder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) controllerBuilder).reset();
        }
        // Handing over the current controller lets Fresco reuse it for the new request instead of
        // building a fresh one.
        controllerBuilder.setOldController(getController());
        return controllerBuilder;
    }
    
    public void setUrl(String url) {
        // A null url becomes a null Uri, which setImageURI passes to the builder unchanged.
        Uri uri = url == null ? null : Uri.parse(url);
        setImageURI(uri);
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // Plain single-URI load with the given caller context; unlike setImage, no listener or
        // animation autoplay is set.
        SimpleDraweeControllerBuilder controllerBuilder = getControllerBuilder();
        controllerBuilder.setCallerContext(callerContext)
        .setUri(uri);
        DraweeController controller = controllerBuilder.build();
        setController(controller);
    }

    public void setImage(Image image) {
        setImage(image, null);
    }

    public void setImageForLocal(Image image, int width, int height) {
        // Only local images with a positive target width and height are loaded; anything else is
        // ignored and the current image stays.
        if (image == null || !image.isLocal() || height <= 0 || width <= 0)
            return;
        SimpleDraweeControllerBuilder controllerBuilder = getControllerBuilder();
        ImageRequest[] requests = FrescoUtils.createImageRequests(image, width, height);
        // The request list, autoplay and old controller can only be set on the abstract builder
        // type; with any other builder only the caller context below is applied.
        if (controllerBuilder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) controllerBuilder).setOldController(getController()).
            setAutoPlayAnimations(true).
            setFirstAvailableImageRequests(requests);
        }
        if (getCallerContext(requests) != null) {
            controllerBuilder.setCallerContext(getCallerContext(requests));
        }
        DraweeController controller = controllerBuilder.build();
        setController(controller);
    }

    /**
     * Maps each request's source URL to the index its download is reported under. Example: three
     * requests get indices 1, 2 and 3 in order; a single request gets 0; a null or empty array and
     * requests without a source URI add nothing. The result is a new non-null context on every
     * call.
     */
    private TTCallerContext getCallerContext(ImageRequest[] requests) {
        TTCallerContext callerContext = new TTNewCallerContext();
        if (requests != null) {
            if (requests.length > 1) {
                // With several candidate requests, url indices start at 1
                for (int i = 0; i < requests.length; i++) {
                    if (requests[i] != null && requests[i].getSourceUri() != null) {
                        callerContext.setUrlIndex(requests[i].getSourceUri().toString(), i + 1);
                    }
                }
            } else if (requests.length == 1) {
                if (requests[0] != null && requests[0].getSourceUri() != null) {
                    // 从这里开始，都是直接下载这一个url，因此是m0
                    callerContext.setUrlIndex(requests[0].getSourceUri().toString(), 0);
                }
            }
        }
        return callerContext;
    }

    public void setImage(Image image, BaseControllerListener listener) {
        if (image == null) {
            return;
        }
        // With systrace enabled on the image, the caller's listener, which may be null, is wrapped
        // in a proxy that receives this view's controller events.
        if (image.isOpenSystrace) {
            listener = new TTControllerListenerProxy<AsyncImageView>(getContext(), listener, image);
        }
        SimpleDraweeControllerBuilder controllerBuilder = getControllerBuilder();
        ImageRequest[] requests = FrescoUtils.createImageRequests(image);
        if (controllerBuilder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder) controllerBuilder).setOldController(getController())
                    .setControllerListener(listener).
                    setAutoPlayAnimations(true).
                    setFirstAvailableImageRequests(requests);
        }
        if (getCallerContext(requests) != null) {
            controllerBuilder.setCallerContext(getCallerContext(requests));
        }
        DraweeController controller = controllerBuilder.build();
        setController(controller);
    }

    public void setPlaceHolderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setPlaceHolderImage(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType type) {
        getHierarchy().setActualImageScaleType(type);
    }

    /**
     * Non-positive radii are ignored, so they cannot clear rounding set earlier; a positive radius
     * replaces any previous rounding params with equal corners.
     */
    public void setImageRadius(float radius) {
        if (radius <= 0) {
            return;
        }
        RoundingParams params = new RoundingParams();
        params.setCornersRadius(radius);
        getHierarchy().setRoundingParams(params);
    }

    public void onNightModeChanged(boolean night) {
        // Night mode tints the actual image with the shared night color filter; day mode removes
        // any filter.
        if (night) {
            getHierarchy().setActualImageColorFilter(UiUtils.getNightColorFilter());
        } else {
            getHierarchy().setActualImageColorFilter(null);
        }
    }

    public void setCurrentImageInfo(ImageInfo currentInfo) {
        this.mCurrentImageInfo = currentInfo;
    }

    public void setLoadedImageInfo(ImageInfo loadInfo) {
        this.mLoadedImageInfo = loadInfo;
    }

    public ImageInfo getCurrentImageInfo() {
        return mCurrentImageInfo;
    }

    public ImageInfo getLoadedImageInfo() {
        return mLoadedImageInfo;
    }
}
