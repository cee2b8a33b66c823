package com.android.et.english.video;

/**
 * The video engine's network client. The engine stand-in plays each URL as given and makes no
 * requests of its own, so the client has nothing to carry.
 */
public class TTMediaPlayerNetClient {
}
