/*
 * Image-loading preference codes 0 to 2; MAX_LOAD_IMAGE_PREF equals the highest code,
 * LOAD_IMAGE_NEVER.
 */
package com.bytedance.article.common.constant;

public class ImageConstants {
    public static final int LOAD_IMAGE_ECONOMIC = 0;
    public static final int LOAD_IMAGE_ALWAYS = 1;
    public static final int LOAD_IMAGE_NEVER = 2;

    public static final int MAX_LOAD_IMAGE_PREF = 2;
}
