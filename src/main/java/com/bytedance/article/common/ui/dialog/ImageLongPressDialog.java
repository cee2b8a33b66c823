/*
 * Shows one bottom-anchored, full-width, undimmed dialog for a long-pressed image, offering save,
 * QR decode and cancel. The static showDialog methods keep one current instance in sDialog and
 * dismiss a showing one before building the next. dismiss clears sDialog and the sHasQrCode flag.
 * The QR row is made visible only through showQrScanBtn, either at creation when hasQrCode is true
 * or later through showQrCodeDecodeBtn. Each button click reports mUrl to the Listener and then
 * closes the dialog.
 */
package com.bytedance.article.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.article.common.monitor.TLog;
import com.ss.android.uiview.R;

/**
 * 图片长按弹框
 */
public class ImageLongPressDialog extends Dialog {

    private static final String TAG = "ImageLongPressDialog";

    /**
     * The instance built by showDialog. Any dismiss sets it back to null, including the dismiss of
     * an older instance.
     */
    private static volatile ImageLongPressDialog sDialog;
    /**
     * Set by showQrCodeDecodeBtn and reset in dismiss. The two-argument showDialog uses it as its
     * hasQrCode value.
     */
    private static volatile boolean sHasQrCode;

    private View mDialogRootView;
    private TextView tvQrDecode;

    private String mUrl;

    private Listener mListener;

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Views and click handlers are built here, so setListener and showQrScanBtn work before show.
     */
    public ImageLongPressDialog(Context context, String url) {
        super(context);
        mUrl = url;
        initView();
        initListener();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogRootView = LayoutInflater.from(getContext()).inflate(R.layout.qr_remind_dialog, null);
        setContentView(mDialogRootView);

        tvQrDecode = (TextView) mDialogRootView.findViewById(R.id.tv_qr_decode);

        Window win = getWindow();
        // Content behind the sheet is not dimmed, and the gravity pins the sheet to the bottom
        // edge.
        win.setDimAmount(0f);
        win.setGravity(Gravity.BOTTOM);

        final View decor = win.getDecorView();
        // Zero decor padding, MATCH_PARENT width and the screen-width minimum below together let
        // the sheet span the full screen width.
        decor.setPadding(0, 0, 0, 0);


        win.setWindowAnimations(R.style.bottom_dialog_animation);

        final WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.horizontalMargin = 0f;
        win.setAttributes(lp);

        decor.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels);
        decor.setBackgroundColor(0);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_qr_decode) {//二维码识别
                    if (mListener != null) {
                        mListener.onScan(mUrl);
                    }
                } else if (id == R.id.tv_save_image) {
                    if (mListener != null) {
                        mListener.onSave(mUrl);
                    }
                }
                // Every click, cancel included, closes the dialog after the listener call, and
                // that close fires onDismiss.
                dismiss();
            }
        };

        mDialogRootView.findViewById(R.id.tv_cancel).setOnClickListener(listener);//取消按钮
        mDialogRootView.findViewById(R.id.tv_save_image).setOnClickListener(listener);
        // All three buttons share one id-dispatching handler. tv_cancel matches neither branch, so
        // it only dismisses.
        tvQrDecode.setOnClickListener(listener);

    }


    /**
     * 显示图片长按弹框.
     *
     * @param context 上下文
     * @param url     图片的url.
     */
    public static void showDialog(Context context, String url, Listener listener) {
        // Takes hasQrCode from the static flag, so a showQrCodeDecodeBtn call made while no dialog
        // exists still shows the QR row here.
        showDialog(context, url, sHasQrCode, listener);
    }

    /**
     * 图片长按弹框
     *
     * @param context   上下文
     * @param url       图片的url.
     * @param hasQrCode 是否显示二维码扫码
     * @param listener  点击事件的监听
     */
    public synchronized static void showDialog(Context context, String url, boolean hasQrCode, Listener listener) {
        //should not be null.
        if (context == null) {
            TLog.e(TAG, "[showDialog] context is null");
            return;
        }

        //dismiss when showing.
        if (sDialog != null && sDialog.isShowing()) {
            // The old instance's dismiss fires its own listener's onDismiss and nulls sDialog
            // before the new instance is stored.
            TLog.w(TAG, "[showDialog] dialog is showing");
            sDialog.dismiss();
        }

        sDialog = new ImageLongPressDialog(context, url);
        sDialog.setListener(listener);
        if (hasQrCode) {
            // Called before show. The change is posted, so it runs on a later pass of the view's
            // message queue.
            sDialog.showQrScanBtn();
        }
        sDialog.show();
    }


    /**
     * 展示二维码扫码的 动作按钮.
     *
     * @return 返回是否操作成功.
     */
    public synchronized static boolean showQrCodeDecodeBtn() {
        // The flag is set even when no dialog exists. A false return means there was no dialog to
        // update.
        sHasQrCode = true;

        if (sDialog != null) {
            sDialog.showQrScanBtn();
            return true;
        }
        return false;
    }


    public void showQrScanBtn() {
        // View.post runs the change on the thread that owns the view, so showQrCodeDecodeBtn can
        // be called from another thread.
        mDialogRootView.post(new Runnable() {
            @Override
            public void run() {
                if (tvQrDecode != null && tvQrDecode.getVisibility() != View.VISIBLE) {
                    tvQrDecode.setVisibility(View.VISIBLE);
                    // The separator line1 is shown together with the QR row.
                    mDialogRootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Exceptions from the window or from onDismiss are logged here instead of being thrown to
        // the caller.
        try {
            super.dismiss();
            if (mListener != null) {
                mListener.onDismiss();
            }
        } catch (Exception e) {
            TLog.w(TAG, "[dismiss] " + e.toString());
        } finally {
            // Static state is cleared in finally, so it is reset even when super.dismiss throws.
            sHasQrCode = false;
            sDialog = null;
        }
    }

    /**
     * onSave and onScan receive the url given at creation. onDismiss has an empty default.
     */
    public static abstract class Listener {
        public abstract void onSave(String url);

        public abstract void onScan(String url);

        public void onDismiss() {
        }
    }
}
