/*
 * Runs the video preview activity with Robolectric's media player shadow in place of a real
 * player. Setup registers media info for one path, and the activity is opened with an attachment
 * that points at that same path. The test supplies the surface itself, lets the player prepare,
 * taps the video to start playback and then presses complete. It expects an OK result and a
 * finishing activity.
 */
package com.bytedance.mediachooser.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.bytedance.mediachooser.MediaTests;
import com.bytedance.mediachooser.R;
import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.model.VideoAttachment;
import com.ss.android.image.ShadowImagePipelineConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The video preview, with ShadowMediaPlayer as the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
public class VideoPreviewTest {
    /**
     * Used both for the registered media info and for the attachment. If the two differ, the
     * shadow player has no info for the data source it is given.
     */
    private static final String PATH = "/sdcard/Movies/v.mp4";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MediaTests.setUp(app);
        MediaTests.declare(app, VideoPreviewActivity.class);
        // The permission is granted before the activity starts, so the activity sees it as already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // MediaInfo(2000, 0) gives the clip a duration of 2000 ms and no preparation delay, so
        // preparing finishes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(PATH)), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private VideoPreviewActivity open() {
        // The VideoInfo carries only the path. The cast picks the Parcelable overload of putExtra
        // for the "video_attachment" key.
        AlbumHelper.VideoInfo info = new AlbumHelper.VideoInfo();
        info.setVideoPath(PATH);
        Intent intent = new Intent().putExtra("video_attachment", (Parcelable) VideoAttachment.createVideoAttachment(info));
        return Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoOnATapAndCompletes() {
        VideoPreviewActivity activity = open();
        TextureVideoView video = activity.findViewById(R.id.video_texture);
        // The test calls the view's own listener with a 100x100 surface, because the activity does
        // not receive a surface on its own here.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Runs the main-looper work queued once the surface arrived, such as player preparation,
        // before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // A single ACTION_UP at time 0 is the tap the view reacts to by starting playback.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(video.isPlaying());
        activity.findViewById(R.id.complete_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
