/*
 * Base for events sent from a host to its plugins. getType returns the integer code that
 * BaseVideoPluginHost uses as the key to find subscribed plugins, and the constants below are
 * those codes. A subclass supplies only getType, while the handled flag is state that any
 * recipient can set.
 */
package com.alvabex.common.videocore.core.plugincore;

public abstract class IVideoPluginEvent {
    public static final int VIDEO_PLUGIN_EVENT_TRY_PLAY = 100;
    public static final int VIDEO_PLUGIN_EVENT_VIDEO_RELEASE = 101;
    public static final int VIDEO_PLUGIN_EVENT_PLAY_COMPLETE = 102;
    public static final int VIDEO_PLUGIN_EVENT_PLAY_START = 103;
    public static final int VIDEO_PLUGIN_EVENT_PLAY_PAUSE = 104;
    public static final int VIDEO_PLUGIN_EVENT_BUFFER_START = 105;
    public static final int VIDEO_PLUGIN_EVENT_BUFFER_UPDATE = 106;
    public static final int VIDEO_PLUGIN_EVENT_BUFFER_END = 107;
    public static final int VIDEO_PLUGIN_EVENT_PLAY_PREPARED = 108;
    public static final int VIDEO_PLUGIN_EVENT_RENDER_START = 109;
    public static final int VIDEO_PLUGIN_EVENT_PLAY_ERROR = 110;

    public static final int VIDEO_PLUGIN_EVENT_PROGRESS_CHANGE = 111;
    public static final int VIDEO_PLUGIN_EVENT_DEFINITION_CHANGE = 112;
    public static final int VIDEO_PLUGIN_EVENT_REPLAY = 113;
    public static final int VIDEO_PLUGIN_EVENT_RESUME = 114;

    /* ui */
    public static final int VIDEO_PLUGIN_EVENT_FULLSCREEN_CHANGE = 200;

    public static final int VIDEO_PLUGIN_EVENT_VIDEO_GESTURE = 201;
    public static final int VIDEO_PLUGIN_EVENT_AUTO_PLAY = 202;
    public static final int VIDEO_PLUGIN_EVENT_MEDIAVIEW_INIT = 203;

    /*config*/
    public static final int VIDEO_PLUGIN_EVENT_CONFIG_CHANGE = 401;
    public static final int VIDEO_PLUGIN_EVENT_NETWORK_CHANGE = 501;

    public static final int VIDEO_PLUGIN_EVENT_VIDEO_INFO_READY = 502;

    /**
     * Starts false for every new event and is only stored and read back here;
     * notifyVideoPluginEvent in the host never reads it, so setting it does not stop delivery to
     * later plugins.
     */
    private boolean mIsHandle = false;

    public void setHandled(boolean hasHandle){
        mIsHandle = hasHandle;
    }
    public boolean isHandled(){
        return mIsHandle;
    }
    public abstract int getType();

}
