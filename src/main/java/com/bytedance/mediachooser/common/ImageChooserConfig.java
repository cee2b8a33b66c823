/*
 * Carries the media chooser's limits and switches: header and multi-select flags, per-kind and
 * mixed selection caps, the chooser mode, and video duration and size bounds. Instances come from
 * the nested builder, whose build step copies each builder field through the matching setter, and
 * they travel between components as a Parcelable. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so both lists must change together. No getter or setter
 * checks ranges, so any int is stored as given.
 */
package com.bytedance.mediachooser.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageChooserConfig implements Parcelable {
    private boolean showHeader = true;
    private boolean multiSelect = true;
    private int maxImageSelectCount = 9;
    private int maxVideoSelectCount = 1;
    /**
     * 1 equals CHOOSER_MODE_PHOTO in ImageChooserConstants.
     */
    private int mediaChooserMode = 1;
    /**
     * Milliseconds: 15 * 60 * 1000 = 900000, i.e. 15 minutes.
     */
    private int videoMaxDuration = 15 * 60 * 1000;
    /**
     * Milliseconds, so 3000 is 3 seconds.
     */
    private int videoMinDuration = 3000;
    /**
     * Bytes: 250 * 1024 * 1024 = 262144000, well inside int range.
     */
    private int videoMaxLength = 250 * 1024 * 1024;
    private boolean isMixCountMode = false;
    private int maxMixMediaSelectCount = 9;

    /**
     * Protected so outside code goes through ImageChooserConfigBuilder; every field keeps its
     * declared default until build sets it.
     */
    protected ImageChooserConfig() {
        //no-op
    }

    /**
     * Reads in the same sequence writeToParcel writes, and any nonzero byte becomes true.
     * Reordering one side without the other shifts every later field into the wrong slot.
     */
    protected ImageChooserConfig(Parcel in) {
        showHeader = in.readByte() != 0;
        multiSelect = in.readByte() != 0;
        maxImageSelectCount = in.readInt();
        maxVideoSelectCount = in.readInt();
        mediaChooserMode = in.readInt();
        videoMaxDuration = in.readInt();
        videoMinDuration = in.readInt();
        videoMaxLength = in.readInt();
        isMixCountMode = in.readByte() != 0;
        maxMixMediaSelectCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as a 1 or 0 byte, which the reading constructor turns back into
        // a boolean.
        dest.writeByte((byte) (showHeader ? 1 : 0));
        dest.writeByte((byte) (multiSelect ? 1 : 0));
        dest.writeInt(maxImageSelectCount);
        dest.writeInt(maxVideoSelectCount);
        dest.writeInt(mediaChooserMode);
        dest.writeInt(videoMaxDuration);
        dest.writeInt(videoMinDuration);
        dest.writeInt(videoMaxLength);
        dest.writeByte((byte) (isMixCountMode ? 1 : 0));
        dest.writeInt(maxMixMediaSelectCount);
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened data holds no file descriptors.
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel; newArray only
     * allocates an array of nulls.
     */
    public static final Creator<ImageChooserConfig> CREATOR = new Creator<ImageChooserConfig>() {
        @Override
        public ImageChooserConfig createFromParcel(Parcel in) {
            return new ImageChooserConfig(in);
        }

        @Override
        public ImageChooserConfig[] newArray(int size) {
            return new ImageChooserConfig[size];
        }
    };

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public int getMaxImageSelectCount() {
        return maxImageSelectCount;
    }

    public void setMaxImageSelectCount(int maxImageSelectCount) {
        this.maxImageSelectCount = maxImageSelectCount;
    }

    public int getMaxVideoSelectCount() {
        return maxVideoSelectCount;
    }

    public void setMaxVideoSelectCount(int maxVideoSelectCount) {
        this.maxVideoSelectCount = maxVideoSelectCount;
    }

    public int getMediaChooserMode() {
        return mediaChooserMode;
    }

    public void setMediaChooserMode(int mediaChooserMode) {
        this.mediaChooserMode = mediaChooserMode;
    }

    /**
     * Sums the two per-kind caps, so the defaults give 9 + 1 = 10. It ignores isMixCountMode and
     * maxMixMediaSelectCount.
     */
    public int getMaxMediaSelectCount() {
        return maxImageSelectCount + maxVideoSelectCount;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    public void setVideoMaxDuration(int videoMaxDuration) {
        this.videoMaxDuration = videoMaxDuration;
    }

    public int getVideoMaxLength() {
        return videoMaxLength;
    }

    public void setVideoMaxLength(int videoMaxLength) {
        this.videoMaxLength = videoMaxLength;
    }

    public int getVideoMinDuration() {
        return videoMinDuration;
    }

    public void setVideoMinDuration(int videoMinDuration) {
        this.videoMinDuration = videoMinDuration;
    }

    public boolean isMixCountMode() {
        return isMixCountMode;
    }

    public void setMixCountMode(boolean mixCountMode) {
        isMixCountMode = mixCountMode;
    }

    public int getMaxMixMediaSelectCount() {
        return maxMixMediaSelectCount;
    }

    public void setMaxMixMediaSelectCount(int maxMixMediaSelectCount) {
        this.maxMixMediaSelectCount = maxMixMediaSelectCount;
    }

    /**
     * Fluent builder whose defaults repeat the config's field defaults. Each setter returns this
     * so calls chain, as in createBuilder().setMultiSelect(false).build().
     */
    public static class ImageChooserConfigBuilder {

        private boolean mShowHeader = true;
        private boolean mMultiSelect = true;
        private int mMaxImageSelectCount = 9;
        private int mMaxVideoSelectCount = 1;
        private int mMediaChooserMode = 1;
        private int mVideoMaxDuration = 15 * 60 * 1000;
        private int mVideoMinDuration = 3000;
        private int mVideoMaxLength = 250 * 1024 * 1024;
        private boolean isMixCountMode = false;
        private int maxMixMediaSelectCount = 9;

        /**
         * Private, so builders are made only through createBuilder.
         */
        private ImageChooserConfigBuilder() {
            //no-op
        }

        public static ImageChooserConfigBuilder createBuilder() {
            return new ImageChooserConfigBuilder();
        }

        public ImageChooserConfigBuilder setShowHeader(boolean showHeader) {
            this.mShowHeader = showHeader;
            return this;
        }

        public ImageChooserConfigBuilder setMultiSelect(boolean multiSelect) {
            this.mMultiSelect = multiSelect;
            return this;
        }

        public ImageChooserConfigBuilder setMaxImageSelectCount(int maxImageSelectCount) {
            this.mMaxImageSelectCount = maxImageSelectCount;
            return this;
        }

        public ImageChooserConfigBuilder setMaxVideoSelectCount(int maxVideoSelectCount) {
            this.mMaxVideoSelectCount = maxVideoSelectCount;
            return this;
        }

        public ImageChooserConfigBuilder setMediaChooserMode(int mediaChooserMode) {
            this.mMediaChooserMode = mediaChooserMode;
            return this;
        }

        public ImageChooserConfigBuilder setVideoMaxDuration(int videoMaxDuration) {
            this.mVideoMaxDuration = videoMaxDuration;
            return this;
        }

        public ImageChooserConfigBuilder setVideoMinDuration(int videoMinDuration) {
            this.mVideoMinDuration = videoMinDuration;
            return this;
        }

        public ImageChooserConfigBuilder setVideoMaxLength(int videoMaxLength) {
            this.mVideoMaxLength = videoMaxLength;
            return this;
        }

        public ImageChooserConfigBuilder setMixCountMode(boolean mixCountMode) {
            isMixCountMode = mixCountMode;
            return this;
        }

        public ImageChooserConfigBuilder setMaxMixMediaSelectCount(int maxMixMediaSelectCount) {
            this.maxMixMediaSelectCount = maxMixMediaSelectCount;
            return this;
        }

        /**
         * Makes a fresh config on every call, so one builder can produce several independent
         * configs. Values pass through unchanged and unchecked.
         */
        public ImageChooserConfig build() {
            ImageChooserConfig imageChooserConfig = new ImageChooserConfig();
            imageChooserConfig.setShowHeader(mShowHeader);
            imageChooserConfig.setMultiSelect(mMultiSelect);
            imageChooserConfig.setMaxImageSelectCount(mMaxImageSelectCount);
            imageChooserConfig.setMaxVideoSelectCount(mMaxVideoSelectCount);
            imageChooserConfig.setMediaChooserMode(mMediaChooserMode);
            imageChooserConfig.setVideoMaxDuration(mVideoMaxDuration);
            imageChooserConfig.setVideoMinDuration(mVideoMinDuration);
            imageChooserConfig.setVideoMaxLength(mVideoMaxLength);
            imageChooserConfig.setMixCountMode(isMixCountMode);
            imageChooserConfig.setMaxMixMediaSelectCount(maxMixMediaSelectCount);
            return imageChooserConfig;
        }
    }
}
