// Stands in for the RTC engine's VideoCanvas: the view that shows one user's video.
package com.ss.video.rtc.engine;

import android.view.View;

public class VideoCanvas {
    public VideoCanvas(View view, int renderMode, String uid) {
    }
}
