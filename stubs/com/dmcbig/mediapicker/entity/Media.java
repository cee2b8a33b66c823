// Stands in for the media picker library's entity.Media: one picked file.
package com.dmcbig.mediapicker.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only the path is kept and parcelled here; the library's Media also holds name, size and media
 * type.
 */
public class Media implements Parcelable {
    public final String path;

    public Media(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel source) {
            return new Media(source.readString());
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
