package com.alvabex.common.videocore.api;

/**
 * Takes over the media view's top offset while a portrait video animates into or out of full
 * screen.
 */
public interface PortraitFullScreenAnimListener {
    void onPortraitFullScreenAnimTopMargin(int topMargin);
}
