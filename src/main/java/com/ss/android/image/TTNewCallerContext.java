package com.ss.android.image;

/**
 * The caller context that AsyncImageView gives its requests.
 */
public class TTNewCallerContext extends TTCallerContext {
}
