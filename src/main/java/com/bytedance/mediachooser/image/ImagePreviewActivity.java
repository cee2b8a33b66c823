/*
 * A full-screen activity that hosts ImagePreviewFragment, passing it the launching intent's extras
 * unchanged, and dims its root layout behind the preview with a short black fade. Back presses go
 * to the fragment, which can close the activity through finishWithAnimation with a result.
 * getExtJson parses the gd_ext_json extra into a JSONObject for LogExtraGetter callers.
 */
package com.bytedance.mediachooser.image;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.LogExtraGetter;
import com.bytedance.mediachooser.R;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.newmedia.activity.SSActivity;

import org.json.JSONException;
import org.json.JSONObject;

@RouteUri("//mediachooser/imagepreview")
public class ImagePreviewActivity extends SSActivity implements LogExtraGetter {
    private RelativeLayout mRootLayout;
    private ImagePreviewFragment mFragment;
    private View mFrameLayout;
    /**
     * The shadow peaks at half opacity: 0.5 * 255 = 127.5, truncated to alpha 127.
     */
    private static final float MAX_DIM_AMOUNT = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivityAnimType = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_image_preview_activity);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        mFrameLayout = findViewById(R.id.image_preview_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragment = new ImagePreviewFragment();
        Bundle bun = getIntent().getExtras();
        mFragment.setArguments(bun);
        transaction.add(R.id.image_preview_layout, mFragment);
        // commitAllowingStateLoss avoids an exception if state was already saved, at the cost of
        // the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();

        showOrHideShadow(true, false);
    }

    /**
     * Animates over 150 ms. With enterTwoStep false, the dim follows the animator, rising from 0
     * to 1 when isVisible and falling from 1 to 0 otherwise. With it true, the animator only paces
     * updates, and alpha comes from how far the preview frame has moved down: top 200 of height
     * 1000 gives 0.8, so alpha is 102.
     */
    public void showOrHideShadow(final boolean isVisible, final boolean enterTwoStep) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float enterProgress = isVisible ? (float) animation.getAnimatedValue() : 1 - (float) animation.getAnimatedValue();
                float alphaProgress;
                if (enterTwoStep){
                    alphaProgress =  1.0f - mFrameLayout.getTop() * 1.0f / mFrameLayout.getHeight();
                }else {
                    alphaProgress = enterProgress;
                }
                int alpha = (int)(alphaProgress * 255 * MAX_DIM_AMOUNT);
                mRootLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        animator.setDuration(150);
        animator.start();
    }

    public void finishWithAnimation(int resultCode, Intent data) {
        mActivityAnimType = 1;
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is fully delegated to the fragment and super.onBackPressed is never called, so the
        // press alone does not close the activity.
        if (mFragment != null) {
            mFragment.onBackClick();
        }
    }

    @Override
    public JSONObject getExtJson() {
        String stream = getIntent().getStringExtra("gd_ext_json");

        // A missing or empty extra yields an empty object, while malformed JSON is swallowed and
        // null is returned.
        JSONObject extJSON = null;
        try {
            extJSON = StringUtils.isEmpty(stream) ? new JSONObject() : new JSONObject(stream);
        } catch (JSONException e) {
        }
        return extJSON;
    }
}
