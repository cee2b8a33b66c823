package com.android.et.english.video;

/**
 * The network client that ETVideoEngineFactory gives each video engine. It has no members: the
 * engine plays each URL as given and makes no requests through it.
 */
public class TTMediaPlayerNetClient {
}
