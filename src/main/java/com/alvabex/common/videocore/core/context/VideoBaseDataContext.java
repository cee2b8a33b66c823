/*
 * Holds the playback state of one video: duration and position, volume and max volume, the
 * selected definition, and the clarity-keyed VideoInfo and definition arrays. Fields are set and
 * read through plain accessors, and reset returns every field to its starting value so the object
 * can be reused.
 */
package com.alvabex.common.videocore.core.context;

import android.util.SparseArray;

import com.ss.ttvideoengine.model.VideoInfo;

public class VideoBaseDataContext {

    private long duration;
    private long current;
    /**
     * Starts at 1 and is restored to 1 by reset.
     */
    private int clarityCount = 1;
    private String definition;
    private SparseArray<VideoInfo> videoInfos;
    private float mVolume;
    private float mMaxVolume;
    private SparseArray<String> definitions;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public int getClarityCount() {
        // Reports the larger of the stored count and the number of definitions; e.g. a stored 1
        // with three definitions gives 3.
        if(definitions != null){
            return Math.max(clarityCount, definitions.size());
        }
       return clarityCount;
    }

    public void setClarityCount(int clarityCount) {
         this.clarityCount = clarityCount;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public SparseArray<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(SparseArray<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }


    public float getVolume() {
         return mVolume;
    }

    public void setVolume(float volume) {
         this.mVolume = volume;
    }

    public float getMaxVolume() {
        return mMaxVolume;
    }

    public void setMaxVolume(float maxVolume) {
        this.mMaxVolume = maxVolume;
    }

    public SparseArray<String> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(SparseArray<String> videoInfos) {
        this.definitions = videoInfos;
    }


    /**
     * Drops the array references rather than clearing the arrays, so arrays handed out earlier
     * stay intact for their holders.
     */
    public void reset() {
        clarityCount = 1;
        videoInfos = null;
        definition = null;
        definitions = null;
        current = 0;
        duration = 0;
        mMaxVolume = 0.0f;
        mVolume = 0.0f;
    }
}
