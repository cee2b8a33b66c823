/*
 * A WebView that feeds its attach, window visibility, view visibility and destroy events into an
 * AutoDetectBlankHelper, which decides when blank detection runs. Any non-null WebViewClient set
 * on it is wrapped in BlankDetectWebViewClient so blank_detect URLs are caught before the app's
 * client sees them. It also reroutes invalidate calls made off the main thread through
 * postInvalidate and swallows any Throwable thrown while drawing.
 */
package com.bytedance.article.common.webview.module;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.info.zhangxiaolong.ws_detect.R;

import java.util.Map;

public class AutoDetectBlankWebView extends WebView {



    /**
     * Assigned only after the superclass constructor returns, so an overridden callback invoked
     * during that constructor finds it null; the lifecycle overrides guard against this.
     */
    private AutoDetectBlankHelper helper ;

    public AutoDetectBlankWebView(Context context) {
        super(context);
        init(null);
    }

    public AutoDetectBlankWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoDetectBlankWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    /**
     * The single-argument constructor passes null attrs, leaving the visible hint false until
     * setVisibleHint is called.
     */
    private void init(AttributeSet attrs) {
        helper = new AutoDetectBlankHelper(this);

        if (attrs == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AutoDetectBlankWebView);

        // Defaults to false when the attribute is absent from the XML.
        boolean autoDetect = a.getBoolean(R.styleable.AutoDetectBlankWebView_autoDetect, false);
        helper.setVisibleHint(autoDetect);

        // The TypedArray must be recycled once read.
        a.recycle();

    }


    /**
     * 用于空白检测的WebViewClient包装
     */
    private WebViewClient wrapWebViewClient(WebViewClient webViewClient) {
        if (webViewClient != null) {
            return new BlankDetectWebViewClient(webViewClient);
        }
        // A null client is passed through unwrapped, so with no client set this view intercepts no
        // blank_detect URL.
        return webViewClient;
    }


    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void invalidate(Rect dirty) {
        // Off the main thread, postInvalidate queues the redraw on the UI thread; the dirty
        // rectangle is dropped and the whole view is invalidated.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postInvalidate();
        } else {
            super.invalidate(dirty);
        }
    }

    @Override
    public void invalidate() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postInvalidate();
        } else {
            super.invalidate();
        }
    }


    @Override
    public void destroy() {
        // helper.onDestroy makes the combined visibility false, which stops any running detection
        // through the manager.
        super.destroy();

        if (helper != null) {
            helper.onDestroy();
        }
    }


    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(wrapWebViewClient(client));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (helper != null) {
            helper.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (helper != null) {
            helper.onDetachedFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (helper != null) {
            helper.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (helper != null) {
            helper.onVisibilityChanged();
        }
    }


    public void setVisibleHint(boolean isVisibleHint) {
        // Unlike the lifecycle overrides, these assume the helper exists, which holds once a
        // constructor has finished.
        helper.setVisibleHint(isVisibleHint);
    }

    public void putExtraUploadInfo(Map<String, Object> extraUploadInfo) {
        helper.putExtraUploadInfo(extraUploadInfo);
    }


}
