/*
 * Queries MediaStore's external image and video tables and turns the rows into media items or
 * albums. BucketType.getBucketData queries images, videos or both, optionally filtered by bucket
 * id, and merges the results into one list sorted newest first. The bucket list methods count rows
 * per bucket and can put a synthetic "all" bucket at the head. The remaining static helpers check
 * a video's duration and container type and format durations for display. Query failures leave an
 * empty or partial result and do not throw.
 */
package com.bytedance.mediachooser.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.common.ImageChooserConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's images and videos from MediaStore, newest first, as a whole or by album
 * (bucket). Bucket ids 4096, 4097 and 4098 stand for all media, all videos and all images.
 */
public class AlbumHelper {
    /**
     * Ids given to the synthetic "all" bucket. An id of 0 tells buckets() to leave that bucket
     * out.
     */
    private static final int ALL_MEDIA = 4096;
    private static final int ALL_VIDEO = 4097;
    private static final int ALL_IMAGE = 4098;
    /**
     * Compared with the lower-cased path's ending, each with a leading dot.
     */
    private static final String[] VIDEO_TYPES = {"mp4", "3gp", "mov", "m4v"};

    public static class MediaInfo {
        private String showImagePath;
        private String thumbImagePath;
        private boolean select;
        /**
         * True by default. Nothing in this class sets it to false.
         */
        private boolean valid = true;
        private int imageWidth;
        private int imageHeight;
        /**
         * Package-private, so query can set it and sortByDate can read it directly.
         */
        long dateTaken;

        public String getShowImagePath() {
            return showImagePath;
        }

        public void setShowImagePath(String path) {
            showImagePath = path;
        }

        public String getThumbImagePath() {
            return thumbImagePath;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public int getImageWidth() {
            return imageWidth;
        }

        public void setImageWidth(int width) {
            imageWidth = width;
        }

        public int getImageHeight() {
            return imageHeight;
        }

        public void setImageHeight(int height) {
            imageHeight = height;
        }

        public void setDateTaken(long dateTaken) {
            this.dateTaken = dateTaken;
        }
    }

    public static class ImageInfo extends MediaInfo {
        public void setImagePath(String path) {
            setShowImagePath(path);
        }
    }

    public static class VideoInfo extends MediaInfo {
        /**
         * Filled only by query, from projection column 6.
         */
        long duration;

        public String getVideoPath() {
            return getShowImagePath();
        }

        public void setVideoPath(String path) {
            setShowImagePath(path);
        }

        public long getDuration() {
            return duration;
        }
    }

    public static class BucketInfo {
        private final int id;
        private final String name;
        /**
         * Starts at 0 and is incremented once per matching row in buckets().
         */
        private int count;
        private String imgPath;

        BucketInfo(int id, String name, String imgPath) {
            this.id = id;
            this.name = name;
            this.imgPath = imgPath;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public String getImgPath() {
            return imgPath;
        }
    }

    public enum BucketType {
        MEDIA_ALL, VIDEO_ALL, IMAGE_ALL, MEDIA, IMAGE, VIDEO;

        /**
         * The items of this bucket type; bucketId is used by MEDIA, IMAGE and VIDEO only.
         */
        public List<MediaInfo> getBucketData(Context context, int bucketId) {
            // The three ALL types query with no selection, so bucketId is ignored for them.
            boolean all = this == MEDIA_ALL || this == VIDEO_ALL || this == IMAGE_ALL;
            String selection = all ? null : MediaStore.MediaColumns.BUCKET_ID + "=?";
            String[] args = all ? null : new String[]{String.valueOf(bucketId)};
            List<MediaInfo> result = new ArrayList<>();
            // Images are queried before videos. The later sort interleaves them by date.
            if (this != VIDEO_ALL && this != VIDEO) {
                result.addAll(query(context, false, selection, args));
            }
            if (this != IMAGE_ALL && this != IMAGE) {
                result.addAll(query(context, true, selection, args));
            }
            sortByDate(result);
            return result;
        }
    }

    private static List<MediaInfo> query(Context context, boolean video, String selection, String[] args) {
        List<MediaInfo> list = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Rows are read by position, so the column order matters. DURATION exists only in the
        // video projection, at index 6.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
        // try-with-resources closes the cursor. A null cursor just ends the loop with no items.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args,
                MediaStore.MediaColumns.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MediaInfo info;
                if (video) {
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.duration = cursor.getLong(6);
                    info = videoInfo;
                } else {
                    info = new ImageInfo();
                }
                info.setShowImagePath(cursor.getString(0));
                info.dateTaken = cursor.getLong(1);
                info.setImageWidth(cursor.getInt(2));
                info.setImageHeight(cursor.getInt(3));
                list.add(info);
            }
        } catch (Exception e) {
            // no media store, or no permission to read it: no items
        }
        // If an exception stops the loop part way, the rows read so far are still returned.
        return list;
    }

    private static void sortByDate(List<MediaInfo> list) {
        Collections.sort(list, new Comparator<MediaInfo>() {
            @Override
            public int compare(MediaInfo a, MediaInfo b) {
                // b is compared against a, giving descending dates. Collections.sort is stable, so
                // items with equal dates keep their order, with images ahead of videos.
                return Long.compare(b.dateTaken, a.dateTaken);
            }
        });
    }

    /**
     * Albums of images, newest first; with addAll, an "all images" album leads the list.
     */
    public static List<BucketInfo> getImageBucketList(Context context, boolean addAll) {
        // Passing 0 as the id makes buckets() drop the "all" album.
        return buckets(context, BucketType.IMAGE_ALL, addAll ? ALL_IMAGE : 0, R.string.album_bucket_title_image);
    }

    public static List<BucketInfo> getVideoBucketList(Context context, boolean addAll) {
        return buckets(context, BucketType.VIDEO_ALL, addAll ? ALL_VIDEO : 0, R.string.album_bucket_title_video);
    }

    public static List<BucketInfo> getMediaBucketList(Context context) {
        // The media list always includes its "all" album.
        return buckets(context, BucketType.MEDIA_ALL, ALL_MEDIA, R.string.album_bucket_title_media);
    }

    private static List<BucketInfo> buckets(Context context, BucketType type, int allId, int allName) {
        Map<Integer, BucketInfo> buckets = new LinkedHashMap<>();
        // Its name is left empty when the id is 0, since that bucket is never added in that case.
        BucketInfo all = new BucketInfo(allId, allId == 0 ? "" : context.getString(allName), null);
        boolean images = type != BucketType.VIDEO_ALL;
        boolean videos = type != BucketType.IMAGE_ALL;
        // Pass 0 reads images and pass 1 reads videos. IMAGE_ALL skips pass 1, VIDEO_ALL skips
        // pass 0, and MEDIA_ALL runs both.
        for (int pass = 0; pass < 2; pass++) {
            boolean video = pass == 1;
            if (video ? !videos : !images) {
                continue;
            }
            Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.BUCKET_ID,
                            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA}, null, null,
                    MediaStore.MediaColumns.DATE_TAKEN + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    // LinkedHashMap keeps first-seen order. Rows come newest first, so albums are
                    // ordered by their newest item, and image-pass albums come first. Each album's
                    // cover is its first row's path.
                    BucketInfo bucket = buckets.get(id);
                    if (bucket == null) {
                        bucket = new BucketInfo(id, cursor.getString(1), cursor.getString(2));
                        buckets.put(id, bucket);
                    }
                    bucket.count++;
                    all.count++;
                    // Set from the very first row read overall. For mixed media, that is the
                    // newest image rather than the newest video.
                    if (all.imgPath == null) {
                        all.imgPath = cursor.getString(2);
                    }
                }
            } catch (Exception e) {
                // no media store: no albums
            }
        }
        List<BucketInfo> result = new ArrayList<>(buckets.values());
        if (allId != 0) {
            // The "all" album always goes first, ahead of every real album.
            result.add(0, all);
        }
        return result;
    }

    /**
     * A video is valid when its duration lies within the config's bounds (inclusive); otherwise,
     * with showToast, the user is told why.
     */
    public static boolean checkVideoValidity(Context context, ImageChooserConfig config, VideoInfo info, boolean showToast) {
        // The minimum is checked first. A duration equal to either bound passes.
        if (info.getDuration() < config.getVideoMinDuration()) {
            if (showToast) {
                UIUtils.displayToast(context, R.string.album_upload_video_duration_too_short);
            }
            return false;
        }
        if (info.getDuration() > config.getVideoMaxDuration()) {
            if (showToast) {
                UIUtils.displayToast(context, R.string.album_upload_video_duration_too_long);
            }
            return false;
        }
        return true;
    }

    /**
     * True for an existing file of a container type the uploader takes (mp4, 3gp, mov, m4v).
     */
    public static boolean checkVideoIsCanImport(String path) {
        // A null path or a path that is not an existing regular file is rejected before the
        // extension is looked at.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // Locale.US keeps lower-casing independent of the device locale.
        String lower = path.toLowerCase(Locale.US);
        for (String type : VIDEO_TYPES) {
            if (lower.endsWith("." + type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05".
     */
    public static String getFormatedDuration(long duration) {
        // Rounded to the nearest second, so 1500 gives 2 seconds and "00:02". In the same way,
        // 3661000 gives 3661 seconds and "1:01:01".
        long seconds = Math.round(duration / 1000.0);
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Reached only below 3600 seconds, so minutes never exceed 59. For example, 3599000 gives
        // "59:59".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
