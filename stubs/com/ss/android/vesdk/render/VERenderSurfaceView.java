// Stands in for the VE SDK's VERenderSurfaceView: the view a recorder renders its preview into.
package com.ss.android.vesdk.render;

import android.view.SurfaceView;

public class VERenderSurfaceView {
    final SurfaceView mSurfaceView;

    public VERenderSurfaceView(int width, int height, SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    public void preSurfaceCreated() {
    }
}
