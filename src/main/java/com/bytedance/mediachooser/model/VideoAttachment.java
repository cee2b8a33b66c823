/*
 * A video record made by the factory from an album VideoInfo, or rebuilt from a Parcel. No setters
 * exist, so fields are only written by createVideoAttachment and CREATOR. writeToParcel and
 * createFromParcel must keep the same field order: path, duration, width, height.
 */
package com.bytedance.mediachooser.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.common.Attachment;

/**
 * One chosen video: its path, duration (ms) and size. Passed to the video preview as a
 * Parcelable.
 */
public class VideoAttachment implements Attachment, Parcelable {
    private String videoPath;
    private long duration;
    private int width;
    private int height;

    public static VideoAttachment createVideoAttachment(AlbumHelper.VideoInfo info) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.videoPath = info.getVideoPath();
        attachment.duration = info.getDuration();
        // The size comes from the info's image width and height.
        attachment.width = info.getImageWidth();
        attachment.height = info.getImageHeight();
        return attachment;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getAttachmentType() {
        return ATTACHMENT_VIDEO_TYPE;
    }

    @Override
    public String getAttachmentPath() {
        return videoPath;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getCreateType() {
        return CREATE_TYPE_LOCALFILE;
    }

    @Override
    public int describeContents() {
        // Zero means that no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in createFromParcel; if one field were moved or
        // retyped, every later value would come back shifted.
        dest.writeString(videoPath);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Android finds this through a public static final field named CREATOR when unparcelling.
     */
    public static final Creator<VideoAttachment> CREATOR = new Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel in) {
            VideoAttachment attachment = new VideoAttachment();
            attachment.videoPath = in.readString();
            attachment.duration = in.readLong();
            attachment.width = in.readInt();
            attachment.height = in.readInt();
            return attachment;
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };
}
