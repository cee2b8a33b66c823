/*
 * Declares VideoPreLoader, a public class in the video package with no members.
 */
package com.android.et.english.video;

public class VideoPreLoader {
}
