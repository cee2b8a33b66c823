/*
 * Floating image that plays a pop-then-fade effect above a target view. A helper adds it to a
 * supported container, or to a per-activity FrameLayout layered over the content view, sized to
 * its drawable; showAnimation moves it by adjusting its layout margins relative to the target and
 * starts the first animation. That animation's listener shows the view and chains into a
 * scale-and-fade set whose end hides it again.
 */
package com.bytedance.article.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.article.common.utils.ViewBaseUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.uiview.R;

public class DiggAnimationView extends ImageView {
    int imageResIdDay = R.drawable.add_all_dynamic;
    /**
     * Static, so the latest addDiggAnimationView call sets the size every instance uses in
     * showAnimation.
     */
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Pop duration in milliseconds; DURATION2 times both the second scale and the fade.
     */
    public static final int DURATION1 = 300;
    public static final int DURATION2 = 100;
    ScaleAnimation scaleAnimation1;
    ScaleAnimation scaleAnimation2;
    AlphaAnimation alphaAnimation;
    AnimationSet animationSet;
    DisplayMetrics metrics;
    private OvershootInterpolator overshootInterpolator;
    private LinearInterpolator interpolator;

    {
        // The initializer runs before either constructor body, so init can configure these. Stage
        // one scales 0 to 1 about the center; stage two scales 1 to 1.5 while alpha drops to 0, in
        // a set built with false so each child keeps its own interpolator.
        scaleAnimation1 = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation2 = new ScaleAnimation(1, 1.5f, 1, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation = new AlphaAnimation(1f, 0f);
        animationSet = new AnimationSet(false);
        metrics = new DisplayMetrics();
        overshootInterpolator = new OvershootInterpolator(2);
        interpolator = new LinearInterpolator();
    }

    public DiggAnimationView(Context context) {
        super(context);
        init(context);
    }

    public DiggAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public static DiggAnimationView addDiggAnimationView(android.view.ViewGroup container) {
        // Only RelativeLayout, LinearLayout and FrameLayout are accepted; other containers get
        // null.
        if (!isValidViewGroup(container)) {
            return null;
        }

        // The constructor already loads the drawable, so the unconstrained measure below reflects
        // it.
        DiggAnimationView diggAnim = new DiggAnimationView(container.getContext());
        diggAnim.setId(R.id.digg_animation_view);
        // GONE in a LinearLayout keeps the view from taking a slot in the row; other containers
        // get INVISIBLE.
        diggAnim.setVisibility((container instanceof LinearLayout) ? View.GONE : View.INVISIBLE);
        diggAnim.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        imageWidth = diggAnim.getMeasuredWidth();
        imageHeight = diggAnim.getMeasuredHeight();

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageHeight);

        container.addView(diggAnim, params);
        return diggAnim;
    }

    public static DiggAnimationView ensureDiggAnimationView(Activity activity) {
        if (activity == null || activity.isFinishing()) return null;

        ViewGroup decorView = (ViewGroup) activity.findViewById(android.R.id.content);
        FloatingDecorView floatingView = null;
        // Reuses the overlay already under the content view, or creates one, so repeated calls
        // share a single layer.
        View view = decorView.findViewById(R.id.floating_decor);
        if (view instanceof FloatingDecorView) {
            floatingView = (FloatingDecorView) view;
        } else {
            floatingView = new FloatingDecorView(activity);
            floatingView.setId(R.id.floating_decor);
            decorView.addView(floatingView);
        }

        DiggAnimationView diggAnimationView = (DiggAnimationView) floatingView.findViewById(R.id.digg_animation_view_new);
        if (diggAnimationView != null) return diggAnimationView;
        diggAnimationView = DiggAnimationView.addDiggAnimationView(floatingView);
        // The new view carries the digg_animation_view id from addDiggAnimationView; renaming it
        // lets the lookup above find and reuse it next time.
        if (diggAnimationView != null) diggAnimationView.setId(R.id.digg_animation_view_new);
        return diggAnimationView;
    }

    private static boolean isValidViewGroup(ViewGroup ll) {
        return ll instanceof RelativeLayout || ll instanceof LinearLayout
                || ll instanceof FrameLayout;
    }

    public void setResource(int dayResId, boolean needAnim) {
        this.imageResIdDay = dayResId;
        tryRefreshTheme(needAnim);
    }

    public void tryRefreshTheme(boolean needAnim) {
        setImageDrawable(ViewBaseUtils.getDrawable(getContext().getResources(), imageResIdDay));
    }

    public void tryRefreshTheme() {
        setImageDrawable(ViewBaseUtils.getDrawable(getContext().getResources(), imageResIdDay));
    }

    private void init(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These metrics drive the dp-to-pixel conversions in showAnimation.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        tryRefreshTheme();
        scaleAnimation1.setInterpolator(overshootInterpolator);
        scaleAnimation1.setDuration(DURATION1);

        scaleAnimation2.setInterpolator(interpolator);
        scaleAnimation2.setDuration(DURATION2);

        alphaAnimation.setDuration(DURATION2);

        animationSet.addAnimation(scaleAnimation2);
        animationSet.addAnimation(alphaAnimation);
        // Visibility is raised only when the pop starts, and its end chains straight into the
        // scale-and-fade set.
        scaleAnimation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden once faded, so the view stays out of the way until the next
                // showAnimation.
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * @param diggView 需要在该View的中上方岀现
     * @param dp       dp向上移动的距离
     */
    public void showAnimation(View diggView, float dp) {
        showAnimation(diggView, 0, dp);
    }

    /**
     * @param diggView 需要在该View的中上方岀现
     * @param dpx      dp向右移动的距离
     * @param dpy      dp向上移动的距离
     */
    public void showAnimation(View diggView, float dpx, float dpy) {
        // Casting truncates: 2 dp at density 2.625 is 5.25, giving 5 pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpx, metrics);
        int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpy, metrics);
        //添加window的元素的坐标不是绝对坐标，下面用offset纠正坐标
        int[] position = new int[2];
        // Fills position with offsets between the target and this view, which the margin updates
        // below correct for.
        UIUtils.getLocationInUpView(diggView, this, position, false);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Without margin parameters the view cannot be moved, so nothing animates.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mParams = ((ViewGroup.MarginLayoutParams) layoutParams);
        //修正坐标偏移，并且相对于被赞按钮水平居中
        mParams.leftMargin += -position[0] + (diggView.getWidth() - imageWidth) / 2 + px;
        // Same example with imageHeight 40, py 10 and target top padding 4: topMargin grows by 200
        // - 40 - 10 + 4 = 154.
        mParams.topMargin = mParams.topMargin + (-position[1] - imageHeight - py + diggView.getPaddingTop());
        setLayoutParams(mParams);
        startAnimation(scaleAnimation1);
    }

    /**
     * Plain FrameLayout subclass whose type lets ensureDiggAnimationView tell its overlay apart
     * from other views with the same id.
     */
    private static class FloatingDecorView extends FrameLayout {
        public FloatingDecorView(Context context) {
            this(context, null);
        }

        public FloatingDecorView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public FloatingDecorView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }
}
