/*
 * Wires extra behaviour into a CaptureActivity's scanning screen: a sensor-driven refocus,
 * network-status reminders, an attention dialog, tap and pinch zoom gestures, decoding a picked
 * photo, a decode area sized from a view, and flash-light prompts driven by brightness changes.
 * Most entry points first check isActive, which only tests that the activity reference is
 * non-null. onCreate must run before onResume and onPause, because it creates the SensorController
 * they call. onCreate registers this object with the network monitor, and onDestroy unregisters
 * it.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.StringRes;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.smash.journeyapps.barcodescanner.camera.CameraManager;
import com.ss.android.common.util.NetworkStatusSingletonMonitor;
import com.ss.android.common.util.PadActionHelper;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.qrcode.R;

import java.util.ArrayList;

public class CaptureExtender implements NetworkStatusSingletonMonitor.NetworkStatusClient {

    private static final String TAG = "CaptureExtender";

    private CaptureActivity mActivity;
    private static final String EXTRA_IMAGES = "extra_images";

    private SensorController mSensorController;

    ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public CaptureExtender(CaptureActivity activity) {
        mActivity = activity;
    }

    /**
     * Tests only for a non-null activity, not whether it is finishing; the light listener checks
     * isFinishing separately.
     */
    public boolean isActive() {
        return mActivity != null;
    }

    public void onCreate() {
        if (!isActive()) {
            return;
        }
        // The sensor controller's focus callback restarts camera focus on the activity,
        // re-checking isActive when it fires.
        mSensorController = new SensorController(mActivity);
        mSensorController.setCameraFocusListener(new SensorController.CameraFocusListener() {
            @Override
            public void autoFocus() {
                if (isActive()) {
                    mActivity.restartFocus();
                }
            }
        });
        // Registration makes onNetworkStatusChanged receive updates until onDestroy unregisters
        // this client.
        NetworkStatusSingletonMonitor.getInstance(mActivity).registerClient(this);
    }

    public void onResume() {
        // mSensorController is null unless onCreate ran with an active activity.
        mSensorController.onResume();
    }

    public void onPause() {
        mSensorController.onPause();
    }


    public void onDestroy() {
        // Cleared before the active check, so the QrcodeManager singleton drops its callback even
        // without an activity.
        QrcodeManager.getInstance().clearCallback();
        if (!isActive()) {
            return;
        }
        NetworkStatusSingletonMonitor.getInstance(mActivity).unregisterClient(this);
    }


    /**
     * 展示注意Dialog
     */
    public void showAttentionDialog(@StringRes int message, @StringRes int posText) {
        TLog.d(TAG, "[showAttentionDialog]");
        if (!isActive()) {
            return;
        }
        // Both the positive button and the dismiss listener finish the activity, so leaving the
        // dialog by button, back or outside tap ends the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(mActivity.getString(message));
        builder.setPositiveButton(mActivity.getString(posText),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isActive()) {
                            mActivity.finish();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isActive()) {
                    mActivity.finish();
                }
            }
        });
        dialog.show();
    }

    public void initGestureListener(View rootView) {
        if (!isActive() || rootView == null) {
            return;
        }
        // Replaces any touch listener already set on the root view.
        rootView.setOnTouchListener(new GestureListener());
    }

    public void handleSelectPhoto(Intent data) {
        TLog.d(TAG, "[handleSelectPhoto]");
        if (!isActive()) {
            return;
        }
        // Only the first image path is decoded; further entries are ignored.
        ArrayList<String> results = data.getStringArrayListExtra(EXTRA_IMAGES);
        if (results == null || results.isEmpty()) {
            TLog.w(TAG, "[handleSelectPhoto] results is empty");
            return;
        }
        QrcodeManager.getInstance().startDecodeFile(results.get(0), new BarcodeCallback() {
            @Override
            public void barcodeResult(final Result result) {
                if (mActivity != null) {
                    // The result is handled through runOnUiThread, and isActive is checked again
                    // when the runnable actually runs.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActive()) {
                                return;
                            }
                            // Failure reminds of a picture problem; a success with a bad-flow URL
                            // shows an unsupported-format toast plus that reminder; otherwise the
                            // activity jumps, the result is delivered and reported, and the
                            // activity is marked to finish.
                            if (!result.isSuccess()) {
                                mActivity.remindPictureProblem();
                            } else if (result.isBadFlowUrl()) {
                                ToastUtils.showToast(mActivity, R.string.qrcode_format_not_support);
                                mActivity.remindPictureProblem();
                            } else {
                                mActivity.remindJump();
                                QrcodeManager.getInstance().onResult(mActivity, result);
                                QrCodeReporter.reportScanResultEvent(result);
                                QrCodeReporter.reportSuccessJumpEvent(result);
                                mActivity.willFinishWhenJump();
                            }
                        }
                    });
                }

            }
        });
    }


    public void initDecodeAreaListener(final View targetView) {
        if (!isActive() || targetView == null) {
            return;
        }
        // On pads no listener is installed and the activity's decode area is left untouched.
        if (!PadActionHelper.isPad()) {
            // One-shot listener: on the first global layout, when the view has real bounds, it
            // computes the area, enlarges it and removes itself.
            mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 放大识别区域
                    DecodeArea area = getDecodeArea(targetView);
                    // Scaling keeps the centre: an area 0.5 wide at x 0.25 becomes 0.6 wide
                    // starting at x 0.2.
                    float decodeRatio = 1.2f;
                    area.scale(decodeRatio);
                    mActivity.setDecodeArea(area);
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
                    } else {
                        targetView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
                    }
                    mLayoutListener = null;
                }
            };
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }


    /**
     * Converts the view's bounds into fractions of the display size, e.g. on a 1080x1920 display a
     * 600x600 view at left 240 and top 480 gives x 0.222, y 0.25, width 0.556 and height 0.3125.
     */
    public DecodeArea getDecodeArea(View targetView) {
        if (!isActive() || targetView == null) {
            return null;
        }
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        if (dm == null) {
            return null;
        }
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // getLeft and getTop are relative to the view's parent.
        float x = targetView.getLeft() / (float) width;
        float y = targetView.getTop() / (float) height;
        float areaWidth = targetView.getWidth() / (float) width;
        float areaHeight = targetView.getHeight() / (float) height;
        return new DecodeArea(x, y, areaWidth, areaHeight, width, height);
    }

    public void initLightListener(DecoratedBarcodeView barcodeView) {
        if (!isActive() || barcodeView == null) {
            return;
        }
        // Without a camera flash, no light listener is set and no light prompts appear.
        boolean hasFlash = mActivity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            // One runnable is reused; each change overwrites mIsBright before posting, so a queued
            // run reads the latest value.
            final BrigthRunnable runnable = new BrigthRunnable();
            barcodeView.setLightListener(new CameraManager.LightListener() {
                @Override
                public void onBrightChange(boolean isLight) {
                    // 确认当前的Activity是否存活
                    Activity act = mActivity;
                    if (act == null || act.isFinishing()) {
                        return;
                    }
                    runnable.mIsBright = isLight;
                    act.runOnUiThread(runnable);

                }
            });
        }
    }


    /**
     * When the scene is bright it hides the light prompt; when it is dark it shows the prompt
     * unless a mask is showing.
     */
    class BrigthRunnable implements Runnable {

        public boolean mIsBright;

        @Override
        public void run() {
            if (!isActive()) {
                return;
            }
            if (mIsBright) {
                mActivity.hideLight();
            } else if (!mActivity.hasMask()) {
                mActivity.remindLight();
            }
        }
    }


    /**
     * A single tap schedules a refocus after 300 ms, and a second tap within that time cancels it
     * and sends ADJUST instead. A two-finger pinch sends ZOOM or SHRINK when the finger spacing
     * changes by more than the tolerance.
     */
    public class GestureListener implements View.OnTouchListener {

        private float mOldDistance;

        public static final int ZOOM = 1;
        public static final int SHRINK = 2;
        public static final int ADJUST = 3;

        private long mLastTouchTime;
        /**
         * Double-tap window in milliseconds, also used as the refocus delay.
         */
        private int mMaxDoubleTouchInterval = 300;
        /**
         * Spacing change, in pixels, that a pinch must exceed before zooming.
         */
        private int mFaultTolerance = 5;

        /**
         * Any message restarts focus; the ZOOM message code is used only as the delayed single-tap
         * refocus.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isActive()) {
                    mActivity.restartFocus();
                }
            }
        };


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false while a mask is shown lets the touch go to other handlers.
            if (isActive() && mActivity.hasMask()) {
                return false;
            }
            int touchCount = event.getPointerCount();
            if (touchCount == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
                // 双击
                long touchTime = SystemClock.elapsedRealtime();
                long delta = touchTime - mLastTouchTime;
                // With taps at 1000 and 1200 ms, delta is 200, below 300, so the pending refocus
                // is dropped. The first tap compares against 0, so it always schedules.
                if (delta < mMaxDoubleTouchInterval) {
                    mHandler.removeMessages(ZOOM);
                    mActivity.changeZoomByGesture(ADJUST);
                } else {
                    mHandler.sendEmptyMessageDelayed(ZOOM, mMaxDoubleTouchInterval);
                }
                mLastTouchTime = touchTime;
            } else if (touchCount >= 2) {
                int action = event.getAction();
                // ACTION_MASK strips the pointer index so ACTION_POINTER_DOWN matches for any
                // finger.
                int moveAction = action & MotionEvent.ACTION_MASK;
                switch (moveAction) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Sets the baseline spacing when another finger lands.
                        mOldDistance = getFingerSpacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newDistance = getFingerSpacing(event);
                        if (newDistance == -1 ){
                            return false;
                        }
                        // 放大
                        if (newDistance > (mOldDistance + mFaultTolerance)) {
                            mActivity.changeZoomByGesture(ZOOM);
                            // 缩小
                        } else if (newDistance < (mOldDistance - mFaultTolerance)) {
                            mActivity.changeZoomByGesture(SHRINK);
                        } else {
                            return false;
                        }
                        mOldDistance = newDistance;
                        break;
                    default:
                        break;
                }
            }
            return true;
        }

        /**
         * Returns the spacing of the first two pointers, or the -1 sentinel when fewer than two
         * are down.
         */
        private float getFingerSpacing(MotionEvent event) {
            if (event.getPointerCount() >= 2) {
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                return distance(x1, y1, x2, y2);
            }
            return -1;
        }

        float distance(float x0, float y0, float x1, float y1) {
            return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1)
                    * (y0 - y1));
        }
    }


    @Override
    public void onNetworkStatusChanged(NetworkUtils.NetworkType type) {
        if (isActive()) {
            // Only the network type's availability is passed to the activity's reminder.
            mActivity.remindNetwork(type.isAvailable());
        }
    }
}
