/*
 * Integer command codes with an untyped payload that a host's execCommand can receive, grouped
 * into 1xx, 2xx and 300 blocks.
 */
package com.alvabex.common.videocore.core.plugincore;

public interface IVideoPluginCommand {

	int VIDEO_HOST_CMD_GOBACK = 101;
	int VIDEO_HOST_CMD_FULLSCREEN = 102;
	int VIDEO_HOST_CMD_ENTER_FULLSCREEN = 103;
	int VIDEO_HOST_CMD_EXIT_FULLSCREEN = 104;
	int VIDEO_HOST_CMD_NOFITY_FULLSCREEN = 105;

	int VIDEO_HOST_CMD_PLAY = 207;
	int VIDEO_HOST_CMD_PAUSE = 208;
	int VIDEO_HOST_CMD_SEEK = 209;
	int VIDEO_HOST_CMD_SEEK_START = 210;
	int VIDEO_HOST_CMD_CONFIG_RESOLUTION = 211;
	int VIDEO_HOST_CMD_RETRY = 212;
	int VIDEO_HOST_CMD_SET_VOLUME = 213;
	int VIDEO_HOST_CMD_REPLAY = 214;

	int VIDEO_HOST_CMD_SHOW_CLARITY_LIST = 300;

	int getCommand();

	/**
	 * The payload is untyped, so its runtime type depends on the command and callers must cast it.
	 */
	Object getParams();
}
