package com.bytedance.smash.journeyapps.barcodescanner;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.article.common.monitor.TLog;
import com.bytedance.article.common.utils.ConcaveScreenUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.activity.BaseActivity;
import com.ss.android.qrcode.R;

/**
 * The scan code screen: camera scanning, album decoding, flashlight and network reminders.
 */
@RouteUri("//scan_code")
public class CaptureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CaptureActivity";

    private DecoratedBarcodeView mBarcodeScannerView;
    private LinearLayout mLlRemindPictureProblem;
    private LinearLayout mLlRemindJump;
    private LinearLayout mLlScanLightSwitch;
    private RelativeLayout mRootView;
    private TextView mTvLight;
    private View mLightIcon;
    private TextView mTvRemindNetwork;
    private TitleView mTitleView;
    private ScanAreaScaleAnimatorView mScanAreaScaleAnimatorView;
    private ScanTranslationAnimatorView mScanTranslationAnimatorView;
    private View mMask;
    private CaptureManager mCapture;
    private boolean mNeedDelayFinish; // Set once a result jump is pending; finish() then closes the page after a short delay.
    /**
     * True while a picture picked from the album is being decoded. onResume then keeps camera
     * decoding stopped.
     */
    private boolean mOpenAlbumAndDecode;
    private BarcodeCallback mCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(Result result) {
            // Decoding has already stopped after this result. The reminder stays until a click
            // calls hidePictureProblem, which restarts decoding.
            if (result.isBadFlowUrl()) {
                ToastUtils.showToast(CaptureActivity.this, R.string.qrcode_format_not_support);
                remindPictureProblem();
            } else {
                // Must come before remindJump. The pending-finish flag makes the startDecode
                // inside hidePictureProblem do nothing. It also schedules the delayed finish.
                willFinishWhenJump();
                remindJump();
                QrcodeManager.getInstance().onResult(CaptureActivity.this, result);
                QrCodeReporter.reportScanResultEvent(result);
                QrCodeReporter.reportSuccessJumpEvent(result);
            }
        }
    };
    /**
     * When true, the capture lifecycle calls in onResume, onPause and onWindowFocusChanged are
     * skipped.
     */
    private boolean mDisable;

    private CaptureExtender mExtender;
    private boolean mIsFlyme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mExtender = new CaptureExtender(this);

        super.onCreate(savedInstanceState);
        mExtender.onCreate();
        mDisable = QrcodeManager.getInstance().disable();
        if (mDisable) {
            mExtender.showAttentionDialog(R.string.scan_disable_hint_message, R.string.scan_disable_hint_sure);
        }
        // initView must run first. The listeners and CaptureManager use the views it looks up.
        initView();
        initListener();

        mCapture = new CaptureManager(this, mBarcodeScannerView);
        mCapture.initializeFromIntent(getIntent(), savedInstanceState);
        // Runs after mCapture exists, because with network available it starts decoding through
        // mCapture.
        remindNetwork(NetworkUtils.isNetworkAvailable(this));
        // On these devices the capture is resumed from onWindowFocusChanged instead of onResume.
        mIsFlyme = Build.BRAND.equalsIgnoreCase("Meizu");
    }

    public void restartFocus() {
        TLog.i(TAG, "[restartFocus]");
        mCapture.restartFocus();
    }

    private void startDecode() {
        TLog.i(TAG, "[startDecode]");
        // No new decode once a result jump is pending, so the page can close without a second
        // result.
        if (!mDisable && !mNeedDelayFinish) {
            QrCodeMonitor.reportStepTime(0);
            // A camera decode replaces any album decode.
            mOpenAlbumAndDecode = false;
            TLog.i(TAG, "startDecode");
            mCapture.decode(mCallback);
        }
    }

    /**
     * No more decode notifications.
     */
    private void stopDecoding() {
        TLog.i(TAG, "[stopDecoding]");
        mCapture.stopDecode();
    }

    /**
     * The layout is overwritten to include mBarcodeScannerView.
     *
     * @return R.layout.smash_capture.
     */
    @Override
    protected int getLayout() {
        return R.layout.smash_capture;
    }

    /**
     * Build the {@link #mRootView}, {@link #mTitleView}, {@link #mScanAreaScaleAnimatorView}, {@link #mMask}, {@link #mBarcodeScannerView}, {@link #mTvRemindNetwork}.
     * Set the shadow layer for {@link #mTitleView}, the more button is enabled when the network is available.
     */
    private void initView() {
        mRootView = (RelativeLayout) findViewById(R.id.root);

        mTitleView = (TitleView) findViewById(R.id.title_view);
        initScanAreaScaleAnimatorView();
        mMask = findViewById(R.id.mask);
        mBarcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        mTvRemindNetwork = (TextView) findViewById(R.id.tv_remind_network);
        mScanTranslationAnimatorView = (ScanTranslationAnimatorView) findViewById(R.id.scan_animate_view);
        mTitleView.setShadowLayer(2f, 0, 1, R.color.text_shadow_color);
        mTitleView.setMoreEnabled(NetworkUtils.isNetworkAvailable(this));
        setImmerseStatusBarTheme();
    }

    private void initScanAreaScaleAnimatorView() {
        float topMargin;
        if (ConcaveScreenUtils.isConcaveDevice(this) == 1) {
            topMargin = UIUtils.dip2Px(this, 220);
        } else {
            int statusBarHeight = getImmersedStatusBarHelper().getStatusBarHeight();
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            float widthPixels = windowManager.getDefaultDisplay().getWidth();
            // The status bar height is added to the display height before taking the ratio.
            float heightPixels = windowManager.getDefaultDisplay().getHeight() + statusBarHeight;
            float ratio = heightPixels / widthPixels;
            float borderDistance = 1.95f;
            // Example: 1080 by 1920 gives about 1.78, so 160dp. 1080 by 2160 gives 2.0, so 220dp.
            if (ratio < borderDistance) {
                topMargin = UIUtils.dip2Px(this, 160);
            } else {
                topMargin = UIUtils.dip2Px(this, 220);
            }
        }
        // A 272dp square, centered horizontally.
        int size = (int) UIUtils.dip2Px(this, 272);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(size, size);
        para.topMargin = (int) topMargin;
        para.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mScanAreaScaleAnimatorView = new ScanAreaScaleAnimatorView(this);
        mScanAreaScaleAnimatorView.setBackgroundResource(R.drawable.scan_corner);
        mScanAreaScaleAnimatorView.setId(R.id.iv_scan_area);
        mScanAreaScaleAnimatorView.setLayoutParams(para);
        // Index 1 puts the frame above the first child of the root and below the rest.
        mRootView.addView(mScanAreaScaleAnimatorView, 1);
    }

    private void setImmerseStatusBarTheme() {
        if (ConcaveScreenUtils.isConcaveDevice(CaptureActivity.this) == 1) {
            getImmersedStatusBarHelper().setFitsSystemWindows(false);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Sets up the album button of {@link TitleView}, the decode area, light and gesture listeners
     * of {@link CaptureExtender}, and click handling on the root view.
     */
    private void initListener() {
        mTitleView.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onActivityResult enables it again, so the album cannot be opened
                // twice.
                mTitleView.setMoreEnabled(false);
                QrCodeMonitor.reportStepTime(0);
                QrcodeManager.getInstance().openAlbum(CaptureActivity.this);
            }
        });

        mExtender.initDecodeAreaListener(mScanAreaScaleAnimatorView);
        mExtender.initLightListener(mBarcodeScannerView);
        mExtender.initGestureListener(mBarcodeScannerView);
        mRootView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDisable) {
            return;
        }
        if (!mIsFlyme) {
            mCapture.onResume();
            mExtender.onResume();
            // Camera decoding stays stopped while the failure reminder shows or an album picture
            // is being decoded. A camera result then cannot replace either of them.
            if (isRemindPictureProblem() // Recognition failed.
                    || mOpenAlbumAndDecode // Album query.
            ) {
                stopDecoding();
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mDisable) {
            return;
        }
        if (hasFocus) {
            // Same steps as onResume, run here instead for these devices.
            if (mIsFlyme) {
                mCapture.onResume();
                mExtender.onResume();
                if (isRemindPictureProblem() // Recognition failed.
                        || mOpenAlbumAndDecode // Album query.
                ) {
                    stopDecoding();
                }
            }
            mScanAreaScaleAnimatorView.onResume();
            // The scan line runs only with no failure reminder and with network available.
            if (!isRemindPictureProblem() && NetworkUtils.isNetworkAvailable(this)) {
                mScanTranslationAnimatorView.onResume();
            }
        } else {
            mScanTranslationAnimatorView.onPause();
        }
    }

    /**
     * Pauses {@link #mCapture} and {@link #mExtender} unless scanning is disabled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDisable) {
            return;
        }
        mCapture.onPause();
        mExtender.onPause();
    }

    /**
     * Releases the code scanning tool and its extension tool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCapture.onDestroy();
        mExtender.onDestroy();
    }

    /**
     * Store the state of the code scanning tool in the bundle.
     *
     * @param outState Data.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mCapture.onSaveInstanceState(outState);
    }

    /**
     * Forwards the permission results to the code scanning tool.
     *
     * @param requestCode The request value of the permission.
     * @param permissions The requested permissions.
     * @param grantResults Whether or not authorized.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mCapture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Key events go to the code scanning view first.
     *
     * @param keyCode Button value.
     * @param event Button event.
     * @return Whether the scanning view or the base activity handled the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mBarcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * Decodes the picture picked from the album; otherwise reports the album step as cancelled.
     *
     * @param requestCode The request for parsing the album image.
     * @param resultCode Whether the album picture was selected successfully.
     * @param intent Data returned from the album.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result with requestCode 1 decodes the returned picture. Any other
        // result counts as the album step ending without a picture.
        if (resultCode == RESULT_OK && requestCode == QrcodeManager.REQUEST_CODE_SELECT_PHOTO) {
            QrCodeMonitor.reportStepTime(1);
            mOpenAlbumAndDecode = true;
            mExtender.handleSelectPhoto(intent);
        } else {
            QrCodeMonitor.reportStepTime(1);
            QrCodeMonitor.reportStepTime(3);
            QrCodeMonitor.reportMonitor(2);
            mOpenAlbumAndDecode = false;
        }
        // Enabled again after every result, whatever the network state.
        mTitleView.setMoreEnabled(true);
    }

    /**
     *  Control the visibility of {@link #mMask}; the scanning animation pauses while the mask is visible.
     *
     * @param visibility The visibility of {@link #mMask}
     */
    private void tryChangeMask(int visibility) {
        // Acts only on a change, so the animation is not paused or resumed twice.
        if (mMask.getVisibility() != visibility) {
            mMask.setVisibility(visibility);
            if (visibility != View.VISIBLE) {
                mScanTranslationAnimatorView.onResume();
            } else {
                mScanTranslationAnimatorView.onPause();
            }
        }
    }

    public void remindNetwork(boolean isNetworkAvailable) {
        if (QrcodeManager.getInstance().disable()) {
            return;
        }
        mTitleView.setMoreEnabled(isNetworkAvailable);
        if (isNetworkAvailable) {
            // startDecode still does nothing while scanning is disabled or a finish is pending.
            startDecode();
            tryChangeMask(View.INVISIBLE);
            mTvRemindNetwork.setVisibility(View.INVISIBLE);
        } else {
            // Hide the jump interface
            hideJump();
            // Hide the picture problem reminder.
            hidePictureProblem();
            // Closes the flashlight.
            if (isLightOn()) {
                // The torch must go off before hideLight, because hideLight leaves the switch
                // visible while it is selected.
                changeLightSwitchByStatus();
            }
            // hide flash buttons
            hideLight();
            // shut down the code scanning tool at this moment, the interface remains unchanged
            stopDecoding();
            // hidePictureProblem above restarted decoding and hid the mask. The stopDecoding call
            // and this mask change undo that, so the page ends up stopped and masked.
            mTvRemindNetwork.setVisibility(View.VISIBLE);
            tryChangeMask(View.VISIBLE);
        }
    }

    /**
     * Check if the flashlight is turned on.
     *
     *  @return If {@link #mLlScanLightSwitch} does not exist or is not visible to the user, then return false, otherwise return the flashlight's selection state.
     */
    private boolean isLightOn() {
        if (mLlScanLightSwitch != null && mLlScanLightSwitch.getVisibility() == View.VISIBLE) {
            return mLlScanLightSwitch.isSelected();
        }
        return false;
    }

    /**
     * Toggles the flashlight and updates the switch icon and text.
     */
    private void changeLightSwitchByStatus() {
        // Nothing happens until remindLight has inflated the switch.
        if (mLightIcon == null){
            return;
        }

        boolean isLightOn = mLlScanLightSwitch.isSelected(); // Get the current flashlight status.
        mLlScanLightSwitch.setSelected(!isLightOn);
        if (isLightOn) {
            mBarcodeScannerView.setTorchOff();
        } else {
            mBarcodeScannerView.setTorchOn();
        }

        // Both resources follow the state before the toggle. After switching off, the off icon and
        // the light_on text are shown.
        int lightImgResId = isLightOn ? R.drawable.scan_light_off : R.drawable.scan_light_on;
        mLightIcon.setBackgroundResource(lightImgResId);
        int lightDescriptionResId = isLightOn ? R.string.light_on : R.string.light_off;
        mTvLight.setText(lightDescriptionResId);
    }

    /**
     * Displays the flashlight switch.
     */
    public void remindLight() {
        // Delayed loading of flash buttons.
        if (mLlScanLightSwitch == null ) {
            // A ViewStub can be inflated only once. The null check on mLlScanLightSwitch keeps
            // this to the first call.
            mLlScanLightSwitch = (LinearLayout) ((ViewStub) findViewById(R.id.ll_scan_light_switch)).inflate();
            mTvLight = (TextView) findViewById(R.id.tv_scan_light_switch);
            mLightIcon = findViewById(R.id.light_icon);
            mLlScanLightSwitch.setOnClickListener(this);
        }
        if(mLlScanLightSwitch.getVisibility() != View.VISIBLE) {
            mLlScanLightSwitch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the flashlight switch unless the flashlight is on.
     */
    public void hideLight() {
        if (mLlScanLightSwitch != null && mLlScanLightSwitch.getVisibility() == View.VISIBLE) {
            if (!mLlScanLightSwitch.isSelected()) {
                mLlScanLightSwitch.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void remindJump() {
        if (mLlRemindJump == null) {
            ViewStub viewStub = (ViewStub)findViewById(R.id.scan_remind_jump);
            // A null stub leaves the reminder unshown and mLlRemindJump null.
            if (viewStub == null) {
                TLog.e(TAG, "remindJump: Non-MainThread!");
                return;
            }
            mLlRemindJump = (LinearLayout)viewStub.inflate();
        }
        // This also calls startDecode, which does nothing while mNeedDelayFinish is set.
        hidePictureProblem();
        mLlRemindJump.setVisibility(View.VISIBLE);
    }

    public void hideJump() {
        if (mLlRemindJump != null) {
            mLlRemindJump.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Displays the picture problem reminder.
     */
    public void remindPictureProblem() {
        if (mLlRemindPictureProblem == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.scan_remind_picture_problem);
            if (viewStub == null) {
                TLog.e(TAG, "remindJump: Non-MainThread!");
                return;
            }
            mLlRemindPictureProblem = (LinearLayout) viewStub.inflate();
        }
        // Shown after a result whose URL is rejected. The mask and the torch-off below keep the
        // page still until a click.
        mLlRemindPictureProblem.setVisibility(View.VISIBLE);
        // Closes the flashlight.
        if (isLightOn()) {
            changeLightSwitchByStatus();
        }
        // Hide the button that controls the flashlight.
        hideLight();
        tryChangeMask(View.VISIBLE);
    }

    /**
     * Hides the picture problem reminder and starts decoding again.
     */
    private void hidePictureProblem() {
        if (mLlRemindPictureProblem != null) {
            mLlRemindPictureProblem.setVisibility(View.INVISIBLE);
        }
        startDecode();
        tryChangeMask(View.INVISIBLE);
    }

    private boolean isRemindPictureProblem() {
        return mLlRemindPictureProblem != null && mLlRemindPictureProblem.getVisibility() == View.VISIBLE;
    }

    /**
     * Passes the decode area to {@link #mBarcodeScannerView}.
     *
     * @param decodeArea The decode area to use.
     */
    public void setDecodeArea(DecodeArea decodeArea) {
        mBarcodeScannerView.setDecodeArea(decodeArea);
    }

    /**
     * Return whether the mask layer is visible.
     *
     * @return Whether the mask layer is visible.
     */
    public boolean hasMask() {
        return mMask != null && mMask.getVisibility() == View.VISIBLE;
    }

    public void changeZoomByGesture(int distanceY) {
        mCapture.changeZoomByGesture(distanceY);
    }

    @Override
    public void onClick(View v) {
        // While the failure reminder shows, any click dismisses it and restarts decoding. It never
        // toggles the light.
        if (isRemindPictureProblem()) {
            hidePictureProblem();
        } else if (v.getId() == R.id.ll_remind_light) {
            changeLightSwitchByStatus();
        }
    }

    @Override
    public void finish() {
        // Closing is delayed by 200 ms so the jump reminder is seen. Each call while the flag is
        // set posts another delayed finish. Step times are reported only on the immediate path.
        if (mNeedDelayFinish) {
            mRootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CaptureActivity.super.finish();
                }
            }, 200);

        } else {
            QrCodeMonitor.reportStepTime(1);
            QrCodeMonitor.reportStepTime(3);
            QrCodeMonitor.reportMonitor(null, 2, -1, -1);
            super.finish();
        }
    }

    /**
     * It is recommended to call this method after the code scanning tool recognizes successfully, Feedback information and before jumping.
     */
    public void willFinishWhenJump() {
        // Set before finish() so it takes the delayed path. It also blocks further startDecode
        // calls.
        mNeedDelayFinish = true;
        finish();
    }
}
