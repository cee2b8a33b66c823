// Stands in for the VE SDK's VEEditor (a video compositor that is not rebuilt): compile writes the
// output as a copy of the input videos, one after the other, and reports done or an error.
package com.ss.android.vesdk;

import java.io.File;
import java.io.IOException;

public class VEEditor {
    public enum VIDEO_RATIO { VIDEO_OUT_RATIO_ORIGINAL }

    private String[] mVideos;

    public VEEditor(String workspace) {
    }

    public void setDestroyVersion(boolean destroyVersion) {
    }

    /** Answers 0, or -100 when a video file is missing. */
    public int init(String[] videos, String[] transitions, String[] filters, VIDEO_RATIO ratio) {
        for (String video : videos) {
            if (!new File(video).isFile()) {
                return -100;
            }
        }
        mVideos = videos;
        return 0;
    }

    public int addAudioTrack(String path, int trimIn, int trimOut, boolean loop) {
        return 0;
    }

    public int prepare() {
        return 0;
    }

    public boolean compile(String outputPath, String watermarkPath, VEVideoEncodeSettings settings,
                           VEListener.VEEditorCompileListener listener) {
        try {
            VEUtils.copy(mVideos, outputPath);
        } catch (IOException e) {
            listener.onCompileError(-1, 0, 0f, e.toString());
            return false;
        }
        listener.onCompileDone();
        return true;
    }

    public boolean isValid() {
        return mVideos != null;
    }

    public void destroy() {
        mVideos = null;
    }
}
