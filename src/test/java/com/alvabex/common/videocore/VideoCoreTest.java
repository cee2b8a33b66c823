/*
 * Drives a BaseVideoController subclass over a PluginMediaViewLayout inside a Robolectric activity
 * and checks play, pause, seek, completion, replay, clarity choice, full screen, plugin events and
 * commands, and release. setUp wires up the recorders that the tests read: calls collects the
 * monitor's method names through a dynamic proxy, events and progress collect what the plugin
 * receives, and fullscreens collects the listener's flags. Playback goes through play(), which
 * follows controller.play by handing the texture view a surface and idling the main looper.
 */
package com.alvabex.common.videocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvabex.common.videocore.api.IVideoControllerMonitor;
import com.alvabex.common.videocore.api.VideoCoreContext;
import com.alvabex.common.videocore.core.clarity.IClarityManager;
import com.alvabex.common.videocore.core.clarity.VideoClarityManager;
import com.alvabex.common.videocore.core.context.VideoBaseDataContext;
import com.alvabex.common.videocore.core.event.command.BasePluginCommand;
import com.alvabex.common.videocore.core.event.plugin.ProgressChangeEvent;
import com.alvabex.common.videocore.core.mediaview.videoview.CoreVideoView;
import com.alvabex.common.videocore.core.mediaview.videoview.PluginMediaViewLayout;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.alvabex.common.videocore.core.plugincore.stub.BaseVideoPlugin;
import com.alvabex.common.videocore.core.videocontroller.BaseVideoController;
import com.alvabex.common.videocore.core.videocontroller.base.IBaseVideoController.PlayerEntity;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.model.VideoRef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The player framework on a PluginMediaViewLayout, playing through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCoreTest {
    /**
     * The only source given media info, at the end of setUp; each test that expects playback plays
     * from it.
     */
    private static final String URL = "https://cdn.example/a.mp4";
    private final List<String> calls = new ArrayList<>();
    private final List<Integer> events = new ArrayList<>();
    private final List<Boolean> fullscreens = new ArrayList<>();
    /**
     * Read by the HostContext's isWifiOn on every call, so a test can change it between two plays;
     * it starts true.
     */
    private boolean wifi = true;
    /**
     * Position of the last ProgressChangeEvent the plugin received, in ms.
     */
    private long progress;
    private Activity activity;
    private FrameLayout container;
    private Controller controller;
    private IVideoControllerMonitor<Object> monitor;
    private final Plugin plugin = new Plugin();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // VideoCoreContext is configured before any controller is built. The clarity manager is
        // made once per config object and is given that config. The clarity test expects these
        // settings to pick 480p from the streams 360p, 480p and 720p.
        VideoCoreContext.init(activity, new VideoCoreContext.VideoCoreConfig() {
            final IClarityManager manager = new VideoClarityManager(this);

            @Override
            public IClarityManager getClarityManager() {
                return manager;
            }

            @Override
            public int getWifiDefinition() {
                return 1;
            }

            @Override
            public boolean isVideoClarityFallbackEnable() {
                return true;
            }
        }, new VideoCoreContext.HostContext() {
            @Override
            public boolean isWifiOn() {
                return wifi;
            }
        });
        // The proxy records the name of every monitor call, so tests can check which callbacks ran
        // without implementing the interface. hashCode and equals answer by identity and are not
        // recorded, so registering the monitor keeps them consistent. Every other method returns
        // null, so a monitor method that returns a primitive would fail on that null.
        monitor = (IVideoControllerMonitor<Object>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IVideoControllerMonitor.class}, (proxy, method, args) -> {
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    calls.add(method.getName());
                    return null;
                });
        // The order is required: the media layout exists before showMediaView, and the monitor,
        // listener and plugin are attached before any play so that they see its first events.
        controller = new Controller();
        controller.initMediaLayout(activity, container);
        controller.showMediaView(container, true);
        controller.registerVideoMonitor(monitor);
        controller.setFullScreenListener(fullscreens::add);
        controller.addPlugin(plugin);
        // ShadowMediaPlayer's MediaInfo gives URL a 2000 ms duration and no preparation delay, so
        // preparing finishes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Plays the entity, then lets the texture view deliver its surface and the player prepare. */
    private void play(PlayerEntity<Object> entity) {
        controller.play(entity);
        // The texture view is looked up only after controller.play has set the layout up.
        TextureView view = container.findViewById(R.id.texture_video);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Under Robolectric no surface becomes available on its own, so the test sets one and
        // calls the view's listener itself.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1, 1);
        // Runs the posted work, so the prepared and playing state can be asserted as soon as play
        // returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A VideoRef stream entry with only its definition name and URL set.
     */
    private static VideoInfo stream(String definition, String url) {
        VideoInfo info = new VideoInfo();
        info.mDefinition = definition;
        info.mUrl = url;
        return info;
    }

    @Test
    public void playsPausesSeeksCompletesAndReplays() {
        play(new PlayerEntity<>().setVideoId("v1").setVideoUrl(URL));
        assertTrue(calls.contains("onVideoPrepared"));
        assertTrue(controller.isVideoPlaying());
        // 500 ms of looper time lets progress updates fire; playback began at 0, so the last
        // update reports 500.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PROGRESS_CHANGE));
        assertEquals(500, progress);

        controller.pauseVideo();
        assertTrue(controller.isVideoPaused());
        // Seeks to 1500 of the 2000 ms while paused; the idle lets the seek finish, and the
        // monitor reports onVideoSeekToEnd.
        controller.seekTo(1500);
        ShadowLooper.idleMainLooper();
        assertTrue(calls.contains("onVideoSeekToEnd"));
        assertEquals(1500, controller.getCurrentPosition());

        controller.startVideo();
        // Starting from 1500 ms, another 600 ms passes the 2000 ms end, so playback has completed.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(controller.isVideoPlaybackCompleted());
        assertTrue(calls.contains("onPlayComplete"));

        controller.replay();
        ShadowLooper.idleMainLooper();
        assertTrue(calls.contains("onReplay"));
        assertTrue(controller.isVideoPlaying());
    }

    @Test
    public void clarityManagerPicksTheWifiDefinitionAndFallsBack() {
        VideoModel model = new VideoModel();
        model.videoRef = new VideoRef();
        // Only the 480p stream points at URL, the one source with media info, so picking 480p also
        // makes the video playable.
        model.videoRef.mVideoList.addAll(Arrays.asList(stream("360p", "https://cdn.example/360"),
                stream("480p", URL), stream("720p", "https://cdn.example/720")));
        play(new PlayerEntity<>().setVideoId("v1").setVideoModel(model));
        assertEquals("480p", controller.getCurrentDefinition());
        assertTrue(controller.isVideoPlaying());

        // Off wifi and with 360p removed, the next play must still land on 480p, choosing from
        // 480p and 720p.
        wifi = false;
        model.videoRef.mVideoList.remove(0);
        controller.play(new PlayerEntity<>().setVideoId("v2").setVideoModel(model));
        assertEquals("480p", controller.getCurrentDefinition());
    }

    @Test
    public void fullScreenTellsTheListenersAndChangesTheLayout() {
        // Taken before the switch; the assertions further down pass only if the layout changes
        // this same params object in place.
        ViewGroup.LayoutParams params = controller.getMediaLayout().getMediaView().getLayoutParams();
        controller.enterFullScreen();
        assertEquals(Arrays.asList(true), fullscreens);
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_FULLSCREEN_CHANGE));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // In full screen the extend container is aligned to the bottom of its parent; after exit
        // it goes back below the video root view.
        RelativeLayout.LayoutParams extend = (RelativeLayout.LayoutParams) controller.getMediaLayout().getPluginExtendContainer().getLayoutParams();
        assertEquals(RelativeLayout.TRUE, extend.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        controller.exitFullScreen();
        assertEquals(Arrays.asList(true, false), fullscreens);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(R.id.plugin_video_root_view, extend.getRule(RelativeLayout.BELOW));
    }

    @Test
    public void pluginGetsEventsAndItsCommandsReachTheController() {
        play(new PlayerEntity<>().setVideoId("v1").setVideoUrl(URL));
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PREPARED));
        // After the command with 1000L the monitor must have seen a seek start, and after the
        // command with 208 the video must be paused and the plugin must have been told.
        plugin.getHost().execCommand(new BasePluginCommand(209, 1000L));
        assertTrue(calls.contains("onVideoSeekToStart"));
        plugin.getHost().execCommand(208);
        assertTrue(controller.isVideoPaused());
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PAUSE));
    }

    @Test
    public void twoPluginsOfTheSameZIndexBothGetEvents() {
        List<Integer> second = new ArrayList<>();
        controller.addPlugin(new Plugin() {
            @Override
            public int getPluginType() {
                return 2;
            }

            @Override
            public boolean handleVideoEvent(IVideoPluginEvent event) {
                second.add(event.getType());
                return false;
            }
        });
        play(new PlayerEntity<>().setVideoId("v1").setVideoUrl(URL));
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PREPARED));
        assertTrue(second.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_PREPARED));
    }

    @Test
    public void entityThatCannotBePlayedReportsTheError() {
        // The entity has an id but neither a URL nor a model; the controller is expected to
        // release and send the plugins a play error.
        play(new PlayerEntity<>().setVideoId("missing"));
        assertTrue(calls.contains("onVideoRelease"));
        assertTrue(events.contains(IVideoPluginEvent.VIDEO_PLUGIN_EVENT_PLAY_ERROR));
    }

    @Test
    public void releaseAfterPlayingNothingKeepsTheController() {
        play(new PlayerEntity<>().setVideoId("v1").setVideoUrl(URL));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // play(null) during playback must be tolerated, and releaseMedia must still reach the
        // released state.
        controller.play(null);
        controller.releaseMedia();
        assertTrue(controller.isVideoReleased());
    }

    @Test
    public void updateFullScreenViewRequestsLandscape() {
        // A bare CoreVideoView, outside any controller and built only on the activity as its
        // context, must still switch the activity to landscape.
        new CoreVideoView(activity).updateFullScreenView(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    private class Plugin extends BaseVideoPlugin {
        @Override
        public int getPluginType() {
            return 1;
        }

        @Override
        public ArrayList<Integer> getSupportEvents() {
            // The event types this plugin subscribes to; each event type a test expects it to
            // receive must be in this list.
            return new ArrayList<>(Arrays.asList(104, 108, 110, 111, 200));
        }

        @Override
        public boolean handleVideoEvent(IVideoPluginEvent event) {
            events.add(event.getType());
            if (event instanceof ProgressChangeEvent) {
                progress = ((ProgressChangeEvent) event).getPosition();
            }
            return false;
        }

        @Override
        public int getZIndex() {
            return 0;
        }
    }

    /** A page's controller over a PluginMediaViewLayout (also the library example's). */
    public static class Controller extends BaseVideoController<PluginMediaViewLayout, Object, VideoBaseDataContext> {
        public Controller() {
            super(VideoBaseDataContext.class);
        }

        @Override
        protected void createMediaViewLayout(Context context, ViewGroup mediaContainer) {
            // The other overrides read mMediaViewLayout, so they need this method to have run
            // first.
            mMediaViewLayout = new PluginMediaViewLayout(context, mediaContainer);
        }

        /**
         * Package-private so that tests can reach the layout's views and layout params.
         */
        PluginMediaViewLayout getMediaLayout() {
            return mMediaViewLayout;
        }

        @Override
        public ViewGroup getPluginRootContainer() {
            return mMediaViewLayout.getPluginRootContainer();
        }

        @Override
        public ViewGroup getPluginMainContainer() {
            return mMediaViewLayout.getPluginMainContainer();
        }

        @Override
        public boolean isVideoVisible() {
            return mMediaViewLayout.isVisible();
        }
    }
}
