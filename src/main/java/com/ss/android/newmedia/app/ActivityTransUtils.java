/*
 * Picks pairs of animation resources for activity transitions and applies them with
 * Activity.overridePendingTransition, which only takes effect when called right after
 * startActivity or finish. Callers pass one of the TYPE_ACTIVITY_* codes to startActivityAnim when
 * opening a page and the same code to finishActivityAnim when closing it. Each type's closing pair
 * plays the opening pair in reverse: for example, bottom-up slides in from the bottom and later
 * slides out to the bottom. On API 21 (Lollipop) and above, several types pick the bezier-curve
 * variants, and below it they fall back to plain variants. getNormalSlideInAnimation loads that
 * same right-slide enter animation as a standalone Animation.
 */
package com.ss.android.newmedia.app;

import android.app.Activity;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bytedance.components.baseapp.R;
import com.ss.android.common.app.AbsApplication;

public class ActivityTransUtils {
    /**
     * activity transform type: normal
     */
    public static final int TYPE_ACTIVITY_TRANS_NORMAL    = 0;
    /**
     * activity transform type: none
     */
    public static final int TYPE_ACTIVITY_TRANS_NONE      = 1;
    /**
     * activity transform type: transform used while playing video
     */
    public static final int TYPE_ACTIVITY_TRANS_VIDEO     = 2;
    /**
     * activity transform type: transform from the bottom of the screen
     */
    public static final int TYPE_ACTIVITY_TRANS_BOTTOM_UP = 3;
    /**
     * activity transform type: transform with the effect of fading in and fading out
     */
    public static final int TYPE_ACTIVITY_TRANS_ALPHA     = 4;
    /**
     * activity transform type: transform used while playing pictures
     */
    public static final int TYPE_ACTIVITY_TRANS_PICTURE   = 5;
    /**
     * activity transform type: transform with the effect of fading in and fading out(100.0)
     */
    public static final int TYPE_ACTIVITY_FADE_IN_OUT     = 6;

    /**
     * Animation resource ids read by both transition methods. They are public and not final, so
     * assigning a different id here changes what every later transition of that kind plays.
     */
    public static int        SLIDE_IN_LEFT_NORMAL                = R.anim.slide_in_left;
    public static int        SLIDE_OUT_RIGHT_NORMAL              = R.anim.slide_out_right;
    public static int        SLIDE_IN_RIGHT_NORAML               = R.anim.slide_in_right;
    public static int        SLIDE_OUT_LEFT_NORMAL               = R.anim.slide_out_left;

    /**
     * Video pairs are used crosswise: opening uses SLIDE_IN_RIGHT_VIDEO with SLIDE_OUT_LEFT_VIDEO,
     * and closing uses the left-in and right-out ones.
     */
    public static int        SLIDE_IN_LEFT_VIDEO                 = R.anim.slide_in_left_top;
    public static int        SLIDE_OUT_RIGHT_VIDEO               = R.anim.slide_out_right_bottom;
    public static int        SLIDE_IN_RIGHT_VIDEO                = R.anim.slide_in_right_bottom;
    public static int        SLIDE_OUT_LEFT_VIDEO                = R.anim.slide_out_left_top;

    public static int        SLIDE_IN_FROM_BOTTOM                = R.anim.slide_in_from_bottom_quick;
    public static int        SLIDE_IN_FROM_BOTTOM_WITH_BEZIER    = R.anim.slide_in_from_bottom_with_bezier;
    public static int        SLIDE_OUT_TO_BOTTOM                 = R.anim.slide_out_to_bottom_quick;
    public static int        SLIDE_OUT_TO_BOTTOM_WIHT_BEZIER     = R.anim.slide_out_to_bottom_with_bezier;
    public static int        FADE_IN_WITH_BEZIER                 = R.anim.half_fade_in_with_bezier;
    public static int        FADE_IN                             = R.anim.half_fade_in;
    public static int        FADE_OUT                            = R.anim.half_fade_out;
    public static int        FADE_OUT_WITH_BEZIER                = R.anim.half_fade_out_with_bezier;
    public static int        PAGE_STAY                           = R.anim.page_stay;
    public static int        SLIDE_IN_RIGHT_WITH_BEZIER          = R.anim.slide_in_right_with_bezier;
    public static int        SLIDE_OUT_RIGHT_WITH_BEZIER         = R.anim.slide_out_right_with_bezier;
    public static int        SCALE_IN_WITH_BEZIER                = R.anim.scale_in_with_bezier;
    public static int        SCALE_OUT_WITH_BEZIER               = R.anim.scale_out_with_bezier;
    public static int        SLIDE_IN_RIGHT_NEW                  = R.anim.slide_in_right_new;
    public static int        SLIDE_OUT_RIGHT_NEW                 = R.anim.slide_out_right_new;
    public static int        SCALE_IN_NORMAL           = R.anim.scale_in_normal;
    public static int        SCALE_OUT_NORMAL           = R.anim.scale_out_normal;

    /**
     * Zero tells overridePendingTransition to play no animation for that side; only
     * TYPE_ACTIVITY_TRANS_NONE selects it.
     */
    public static int        NONE                                = 0;


    /**
     * Loads the enter animation that TYPE_ACTIVITY_TRANS_NORMAL uses in startActivityAnim, using
     * the application context from AbsApplication.getInst(), so no activity is needed.
     * AnimationUtils.loadAnimation inflates a new instance on each call, so callers can change or
     * start it without affecting other users.
     */
    public static Animation getNormalSlideInAnimation(){
       int animRes ;
        // Same split as the transition methods: the bezier variant on API 21 and above, the plain
        // variant below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            animRes =  SLIDE_IN_RIGHT_WITH_BEZIER;
        }else{
            animRes =  SLIDE_IN_RIGHT_NEW;
        }
        return AnimationUtils.loadAnimation(AbsApplication.getInst(), animRes);
    }


    /**
     * Sets the transition for an activity that was just started. inResId animates the incoming
     * page and outResId animates the page it covers. A null activity returns without doing
     * anything.
     */
    public static void startActivityAnim(Activity activity, int type) {
        if (activity == null) {
            return;
        }
        int inResId = 0;
        int outResId = 0;

        // Each known code sets both ids; any other value falls through to the default pair.
        switch (type) {
            case TYPE_ACTIVITY_TRANS_ALPHA:

                inResId = FADE_IN;
                outResId = FADE_OUT;
                break;
            case TYPE_ACTIVITY_TRANS_NONE:
                inResId = NONE;
                outResId = NONE;
                break;
            case TYPE_ACTIVITY_TRANS_VIDEO:
                inResId = SLIDE_IN_RIGHT_VIDEO;
                outResId = SLIDE_OUT_LEFT_VIDEO;
                break;
            case TYPE_ACTIVITY_TRANS_BOTTOM_UP:
                // Bottom-up on API 21 and above: the new page slides up with a bezier curve while
                // the old page fades out; on older versions the quick slide and the plain fade are
                // used.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    inResId = SLIDE_IN_FROM_BOTTOM_WITH_BEZIER;
                    outResId = FADE_OUT_WITH_BEZIER;
                }else{
                    inResId = SLIDE_IN_FROM_BOTTOM;
                    outResId = FADE_OUT;
                }
                break;
            case TYPE_ACTIVITY_TRANS_PICTURE:
                // The picture type always fades the new page in with picture_fade_in; only the
                // scale-out of the old page depends on the API level.
                inResId = R.anim.picture_fade_in;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    outResId = SCALE_OUT_WITH_BEZIER;
                }else{
                    outResId = SCALE_OUT_NORMAL;
                }
                break;
            case TYPE_ACTIVITY_FADE_IN_OUT:
                inResId = R.anim.fade_in_100;
                outResId = R.anim.fade_out_100;
                break;
            // Normal opening slides the new page in from the right while the old page scales out,
            // which is the reverse of the normal closing pair in finishActivityAnim.
            case TYPE_ACTIVITY_TRANS_NORMAL:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    inResId = SLIDE_IN_RIGHT_WITH_BEZIER;
                    outResId = SCALE_OUT_WITH_BEZIER;
                }else{
                    inResId = SLIDE_IN_RIGHT_NEW;
                    outResId = SCALE_OUT_NORMAL;
                }
                break;
            // Any code outside 0 to 6, such as 7 or -1, slides the new page in from the right
            // while PAGE_STAY keeps the old page in place.
            default:
                inResId = SLIDE_IN_RIGHT_NORAML;
                outResId = PAGE_STAY;
                break;
        }
        activity.overridePendingTransition(inResId, outResId);
    }


    /**
     * Sets the transition for an activity that is finishing. Here inResId animates the page
     * revealed underneath and outResId animates the finishing page, so each case reverses its
     * startActivityAnim counterpart. Pass the same type code that was used when opening.
     */
    public static void finishActivityAnim(Activity activity, int type) {
        if (activity == null) {
            return;
        }

        int inResId = 0;
        int outResId = 0;
        switch (type) {
            case TYPE_ACTIVITY_TRANS_ALPHA:
                inResId = FADE_IN;
                outResId = FADE_OUT;
                break;
            case TYPE_ACTIVITY_TRANS_NONE:
                inResId = NONE;
                outResId = NONE;
                break;
            case TYPE_ACTIVITY_TRANS_VIDEO:
                // Reverses the video opening: the revealed page comes back from the left and the
                // closing page leaves to the right.
                inResId = SLIDE_IN_LEFT_VIDEO;
                outResId = SLIDE_OUT_RIGHT_VIDEO;
                break;
            // Reverses bottom-up: the revealed page fades back in while the closing page slides
            // down off the screen.
            case TYPE_ACTIVITY_TRANS_BOTTOM_UP:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    inResId = FADE_IN_WITH_BEZIER;
                    outResId = SLIDE_OUT_TO_BOTTOM_WIHT_BEZIER;
                }else{
                    inResId = FADE_IN;
                    outResId = SLIDE_OUT_TO_BOTTOM;
                }
                break;
            // Reverses the picture opening: the page underneath scales back in, and the picture
            // page always leaves with picture_slide_out_bottom.
            case TYPE_ACTIVITY_TRANS_PICTURE:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    inResId = SCALE_IN_WITH_BEZIER;
                }else{
                    inResId = SCALE_IN_NORMAL;
                }
                outResId = R.anim.picture_slide_out_bottom;
                break;
            case TYPE_ACTIVITY_FADE_IN_OUT:
                inResId = R.anim.fade_in_100;
                outResId = R.anim.fade_out_100;
                break;
            // Reverses normal opening: the covered page scales back in and the closing page slides
            // out to the right.
            case TYPE_ACTIVITY_TRANS_NORMAL:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    inResId = SCALE_IN_WITH_BEZIER;
                    outResId = SLIDE_OUT_RIGHT_WITH_BEZIER;
                }else{
                    inResId = SCALE_IN_NORMAL;
                    outResId = SLIDE_OUT_RIGHT_NEW;
                }
                break;
            // Unknown codes mirror the opening default: the page underneath stays still while the
            // closing page slides out to the right.
            default:
                inResId = PAGE_STAY;
                outResId = SLIDE_OUT_RIGHT_NORMAL;
                break;
        }
        activity.overridePendingTransition(inResId, outResId);
    }

}
