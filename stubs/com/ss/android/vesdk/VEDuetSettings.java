// Stands in for the VE SDK's VEDuetSettings: the duet video and audio that a recording plays
// beside the camera.
package com.ss.android.vesdk;

public class VEDuetSettings {
    final String videoPath;
    final String audioPath;

    public VEDuetSettings(String videoPath, String audioPath, float x, float y, float alpha, boolean fitMode) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
    }
}
