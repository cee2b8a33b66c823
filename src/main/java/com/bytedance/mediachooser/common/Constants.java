/*
 * Holds the API host, its http base URL, request paths for image loading and GIF suggestions, and
 * a load-never flag value.
 */
package com.bytedance.mediachooser.common;

public class Constants {
    public static final String API_HOST_I_SNSSDK = "api.host.example";
    /**
     * A full request URL is this prefix plus one of the paths below, such as the prefix followed
     * by /ugc/publish/image/v1/suggest/.
     */
    public static final String API_URL_PREFIX_I = "http://" + API_HOST_I_SNSSDK;
    public static final String WENDA_ICIMAGE_LOADMORE = "/wenda/v1/icimage/loadmore/";
    public static final String GIF_SUGGEST_URL = "/ugc/publish/image/v1/suggest/";
    public static final String WENDA_ICIMAGE_BROW = "/wenda/v1/icimage/brow/";
    public static final int LOAD_IMAGE_NEVER = 2;
}
