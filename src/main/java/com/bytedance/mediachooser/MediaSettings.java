/*
 * Process-wide holder for one int image-loading preference, default 0, created eagerly by the
 * nested class's static initializer and reached through inst().
 */
package com.bytedance.mediachooser;

public class MediaSettings {

    protected int mLoadImagePref = 0;

    private MediaSettings(){

    }

    public static MediaSettings inst(){
        return MediaSettingsInner.Instance;
    }

    public static final class MediaSettingsInner{
        public static MediaSettings Instance = new MediaSettings();
    }

    public int getLoadImagePref() {
        return mLoadImagePref;
    }

    public void setLoadImagePref(int loadImagePref) {
        mLoadImagePref = loadImagePref;
    }
}
