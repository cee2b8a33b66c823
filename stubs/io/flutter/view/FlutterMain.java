// Stands in for the Flutter engine's io.flutter.view.FlutterMain.
package io.flutter.view;

import android.content.Context;

/**
 * Starts the engine. The stand-in has no native library or Dart snapshot to load.
 */
public final class FlutterMain {

    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
    }
}
