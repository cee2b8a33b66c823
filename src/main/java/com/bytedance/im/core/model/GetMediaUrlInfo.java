/*
 * Copies a media-URL response body into a plain object and offers shortcuts that pick one URL or
 * id from its image, video or audio options. Each getter reads a fixed entry of the relevant list
 * and returns "" when that list or entry is missing. getRemoteUrl chooses among them by media
 * type.
 */
package com.bytedance.im.core.model;

import com.bytedance.im.core.proto.AudioOption;
import com.bytedance.im.core.proto.GetMediaUrlsResponseBody;
import com.bytedance.im.core.proto.ImgOption;
import com.bytedance.im.core.proto.MediaType;
import com.bytedance.im.core.proto.VideoOption;

import java.util.ArrayList;
import java.util.List;

public class GetMediaUrlInfo {

    private String uri;
    private MediaType mediaType;
    private List<ImgOption> imgOptions;
    private List<VideoOption> videoOptions;
    private List<AudioOption> audioOptions;

    /**
     * A null body leaves every field null. Absent or empty option lists also stay null rather than
     * becoming empty lists, so the list getters can return null. Non-empty lists are copied into
     * new ArrayLists.
     */
    public GetMediaUrlInfo(GetMediaUrlsResponseBody body) {
        if (body != null) {
            this.uri = body.uri;
            // Converts the body's raw media_type with MediaType.fromValue. The result drives
            // getRemoteUrl.
            this.mediaType = MediaType.fromValue(body.media_type);
            if (body.img_options != null && !body.img_options.isEmpty()) {
                this.imgOptions = new ArrayList<>(body.img_options);
            }
            if (body.video_options != null && !body.video_options.isEmpty()) {
                this.videoOptions = new ArrayList<>(body.video_options);
            }
            if (body.audio_options != null && !body.audio_options.isEmpty()) {
                this.audioOptions = new ArrayList<>(body.audio_options);
            }
        }
    }

    public String getUri() {
        return uri;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<ImgOption> getImgOptions() {
        return imgOptions;
    }

    public List<VideoOption> getVideoOptions() {
        return videoOptions;
    }

    public List<AudioOption> getAudioOptions() {
        return audioOptions;
    }

    /**
     * Returns "" when there is no video option, but returns the first option's vid as it is, so a
     * null vid comes back as null.
     */
    public String getVid() {
        String vid = "";
        if (videoOptions != null && !videoOptions.isEmpty()) {
            VideoOption videoOption = videoOptions.get(0);
            if (videoOption != null) {
                vid = videoOption.vid;
            }
        }
        return vid;
    }

    /**
     * Reads image option index 2, so it needs at least three options. With only two options it
     * returns "", while getImgPreviewUrl, which reads index 1, still finds a URL. Only the first
     * URL of the chosen option is used.
     */
    public String getImgThumbUrl() {
        String url = "";
        if (imgOptions != null && imgOptions.size() >= 3) {
            ImgOption imgOption = imgOptions.get(2);
            if (imgOption != null && imgOption.urls != null && !imgOption.urls.isEmpty()) {
                url = imgOption.urls.get(0);
            }
        }
        return url;
    }
    
    public String getImgPreviewUrl() {
        String url = "";
        if (imgOptions != null && imgOptions.size() >= 2) {
            ImgOption imgOption = imgOptions.get(1);
            if (imgOption != null && imgOption.urls != null && !imgOption.urls.isEmpty()) {
                url = imgOption.urls.get(0);
            }
        }
        return url;
    }

    /**
     * Reads index 0, so any non-empty option list qualifies. getRemoteUrl returns this URL for
     * images.
     */
    public String getImgObjectUrl() {
        String url = "";
        if (imgOptions != null && imgOptions.size() >= 1) {
            ImgOption imgOption = imgOptions.get(0);
            if (imgOption != null && imgOption.urls != null && !imgOption.urls.isEmpty()) {
                url = imgOption.urls.get(0);
            }
        }
        return url;
    }
    
    public String getVideoCoverUrl() {
        String url = "";
        if (videoOptions != null && !videoOptions.isEmpty()) {
            VideoOption videoOption = videoOptions.get(0);
            if (videoOption != null && videoOption.cover_urls != null && !videoOption.cover_urls.isEmpty()) {
                url = videoOption.cover_urls.get(0);
            }
        }
        return url;
    }

    /**
     * Like getVid, it returns a null cover_uri on the first video option as null instead of "".
     */
    public String getVideoCoverUri() {
        String uri = "";
        if (videoOptions != null && !videoOptions.isEmpty()) {
            VideoOption videoOption = videoOptions.get(0);
            if (videoOption != null) {
                uri = videoOption.cover_uri;
            }
        }
        return uri;
    }

    public String getVideoUrl() {
        String url = "";
        if (videoOptions != null && !videoOptions.isEmpty()) {
            VideoOption videoOption = videoOptions.get(0);
            if (videoOption != null && videoOption.urls != null && !videoOption.urls.isEmpty()) {
                url = videoOption.urls.get(0);
            }
        }
        return url;
    }

    public String getAudioUrl() {
        String url = "";
        if (audioOptions != null && !audioOptions.isEmpty()) {
            AudioOption audioOption = audioOptions.get(0);
            if (audioOption != null && audioOption.urls != null && !audioOption.urls.isEmpty()) {
                url = audioOption.urls.get(0);
            }
        }
        return url;
    }
    
    /**
     * Types other than image, video and audio, and no type, give "".
     */
    public String getRemoteUrl() {
        String url = "";
        if (mediaType == null) {
            return url;
        }
        // IMG maps to the index-0 image URL, and VIDEO and AUDIO map to the first URL of their
        // first option.
        switch (mediaType) {
            case IMG:
                url = getImgObjectUrl();
                break;
            case VIDEO:
                url = getVideoUrl();
                break;
            case AUDIO:
                url = getAudioUrl();
                break;
            default:
        }
        return url;
    }
}
