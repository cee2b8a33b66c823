// Stands in for the Flutter engine's io.flutter.view.FlutterNativeView.
package io.flutter.view;

/**
 * The engine's native side of a FlutterView, handed to the view-destroy listeners. The stand-in
 * has no native side, so the type has no members.
 */
public class FlutterNativeView {
}
