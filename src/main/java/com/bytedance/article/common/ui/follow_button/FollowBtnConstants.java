/*
 * Integer codes for follow-button styles and colour templates, plus fixed-size lists that group
 * the style codes by appearance. The IntDef annotations have source retention, so they only let
 * tools check annotated ints against these values and leave nothing at runtime.
 */
package com.bytedance.article.common.ui.follow_button;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;

//关注按钮的常量文件
public class FollowBtnConstants {

    /**
     * Every code in FollowButtonStyle appears in exactly one of these two lists, with background
     * or without.
     */
    public static final List<Integer> FOLLOW_WITH_BG_STYLE = Arrays.asList(1, 2, 101, 2000, 103, 104, 105);
    public static final List<Integer> FOLLOW_WITHOUT_BG_STYLE = Arrays.asList(0, 1000, 100, 102);

    /**
     * 红包样式的按钮集合
     */
    public static final List<Integer> FOLLOW_RED_PACKET_STYLE = Arrays.asList(101, 100);

    /**
     * 红包样式的按钮集合
     */
    public static final List<Integer> FOLLOW_RED_PACKET_STYLE_NEW = Arrays.asList(103, 102);

    //关注按钮样式常量
    public static final int FEED_VIDEO_STYLE = 1000;

    /**
     * TOPIC_BACKGROUND_DRAWABLE_STATE_SIZE and the template codes are not members here, so they
     * are not valid style values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BLUE_DRAWABLE_STYLE, BLUE_DRAWABLE_STYLE_TOPIC,BLUE_TEXT_STYLE,
            RED_PACKET_TXT_STYLE, RED_PACKET_STYLE, RED_PACKET_TXT_STYLE_NEW, RED_PACKET_STYLE_NEW, PROFILE_FOLLOW_STYLE, PROFILE_FOLLOW_FLOAT_STYLE, PIG_GROUP_STYLE, FEED_VIDEO_STYLE})
    public @interface FollowButtonStyle {
    }
    public static final int BLUE_TEXT_STYLE = 0;
    public static final int BLUE_DRAWABLE_STYLE = 1;
    public static final int BLUE_DRAWABLE_STYLE_TOPIC = 2;
    /**
     * The red-packet lists pair a text style with a drawable style, 100 with 101 and 102 with 103.
     * Each pair has one code from each background list.
     */
    public static final int RED_PACKET_TXT_STYLE = 100;
    public static final int RED_PACKET_STYLE = 101;
    public static final int RED_PACKET_TXT_STYLE_NEW = 102;
    public static final int RED_PACKET_STYLE_NEW = 103;
    public static final int PROFILE_FOLLOW_STYLE = 104;
    public static final int PROFILE_FOLLOW_FLOAT_STYLE = 105;
    /**
     * 2000 is counted in the with-background list, and FEED_VIDEO_STYLE 1000 in the
     * without-background list.
     */
    public static final int PIG_GROUP_STYLE = 2000;
    /**
     * A count, not a style code.
     */
    public static final int TOPIC_BACKGROUND_DRAWABLE_STATE_SIZE = 2;

    public static final int BLUE_TEMPLATE = 0;
    public static final int RED_TEMPLATE = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BLUE_TEMPLATE, RED_TEMPLATE})
    public @interface FollowButtonTemplate {
    }

}
