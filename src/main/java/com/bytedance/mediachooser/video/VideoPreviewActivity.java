/*
 * Shows a video preview in a full-screen activity. It adds the preview fragment, passing the
 * launching intent's extras as its arguments, and dims the background behind it with black at no
 * more than half alpha. showOrHideShadow fades the dim in on start. During a drag, the dim follows
 * the content's vertical offset. A drag that dismisses fades the dim and finishes after a delay.
 * Back and the fragment's buttons go through finishWithAnimation, which sets a result code.
 * getExtJson supplies the fragment's logging extras.
 */
package com.bytedance.mediachooser.video;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.mediachooser.LogExtraGetter;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.baseui.DragableRelativeLayout;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.newmedia.activity.SSActivity;

import org.json.JSONException;
import org.json.JSONObject;

@RouteUri({"//mediachooser/videopreview"})
public class VideoPreviewActivity extends SSActivity implements LogExtraGetter
{
    private static final float MAX_DIM_AMOUNT = 0.5f;
    private DragableRelativeLayout mDragableLayout;
    private View mFrameLayout;
    private VideoPreviewFragment mFragment;

    @Override
    protected void onCreate(Bundle bundle)
    {
        getWindow().addFlags(128);
        getWindow().setFlags(1024, 1024);
        this.mActivityAnimType = 1;
        super.onCreate(bundle);
        setContentView(R.layout.new_video_preview_activity);
        this.mDragableLayout = ((DragableRelativeLayout)findViewById(R.id.draggable_layout));
        this.mFrameLayout = findViewById(R.id.video_preview_layout);
        // A drag that dismisses fades the dim out and closes the activity. While dragging, the dim
        // is recomputed from how far the content has moved down.
        this.mDragableLayout.setOnDragListener(new DragableRelativeLayout.OnDragListener()
        {
            @Override
            public void onDragDismiss()
            {
                VideoPreviewActivity.this.showOrHideShadow(false, true);
                // The 300 ms delay is longer than the 150 ms fade in showOrHideShadow, so the fade
                // can complete before the activity closes.
                VideoPreviewActivity.this.mDragableLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VideoPreviewActivity.this.finishWithoutAnimation(0);
                    }
                }
                , 300L);
            }

            @Override
            public void onDragReset()
            {
            }

            @Override
            public void onDragStart()
            {
            }

            @Override
            public void onDragging()
            {
                // Alpha shrinks as the content moves down. With top 0 it is (1 - 0) * 255 * 0.5 =
                // 127 after the int cast. With top at half the height it is 0.5 * 127.5 = 63.
                int alpha = (int)((1.0F - (float)(1.0D * VideoPreviewActivity.this.mFrameLayout.getTop() / VideoPreviewActivity.this.mFrameLayout.getHeight())) * 255.0F * 0.5F);
                VideoPreviewActivity.this.mDragableLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        this.mFragment = new VideoPreviewFragment();
        // The fragment reads the video attachment from these arguments, so the intent extras must
        // carry it.
        this.mFragment.setArguments(getIntent().getExtras());
        transaction.setCustomAnimations(R.anim.mediachooser_preview_half_fade_in, R.anim.mediachooser_preview_half_fade_out);
        transaction.add(R.id.video_preview_layout, this.mFragment);
        transaction.commitAllowingStateLoss();
        // Posted so the fade-in runs on a later pass of the main thread, after onCreate has
        // returned.
        this.mFrameLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                VideoPreviewActivity.this.showOrHideShadow(true, false);
            }
        });
    }

    // Animates from 0 to 1 over 150 ms. Showing uses the animated value as the dim fraction, and
    // hiding uses one minus it. With afterDrag set, each frame instead recomputes the fraction
    // from the content's top, so the dim stays matched to where the drag left the content.
    public void showOrHideShadow(final boolean show, final boolean afterDrag)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimator)
            {
                float f = show ? ((Float)updatedAnimator.getAnimatedValue()).floatValue() : 1.0F - ((Float)updatedAnimator.getAnimatedValue()).floatValue();
                // After a drag the dim level follows the dragged content's position instead of the animation
                if (afterDrag)
                    f = 1.0F - 1.0F * VideoPreviewActivity.this.mFrameLayout.getTop() / VideoPreviewActivity.this.mFrameLayout.getHeight();
                // For example, halfway through a show animation f is 0.5, which gives alpha 63.
                int alpha = (int)(f * 255.0F * 0.5F);
                VideoPreviewActivity.this.mDragableLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            }
        });
        animator.setDuration(150L);
        animator.start();
    }

    // Closes the activity without calling setResult.
    public void finishWithoutAnimation(int resultCode)
    {
        this.mActivityAnimType = 1;
        finish();
    }

    // Used by back and by both fragment buttons. The result code tells the caller which way the
    // preview ended.
    public void finishWithAnimation(int resultCode)
    {
        this.mActivityAnimType = 1;
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        finishWithAnimation(0);
    }

    @Override
    public JSONObject getExtJson()
    {
        // A missing or empty extra gives an empty object rather than null.
        String str = getIntent().getStringExtra("gd_ext_json");
        JSONObject extJson = null;
        try
        {
            extJson = StringUtils.isEmpty(str) ? new JSONObject() : new JSONObject(str);
        }
        catch (JSONException e)
        {
            // malformed extra yields null
        }
        return extJson;
    }
}
