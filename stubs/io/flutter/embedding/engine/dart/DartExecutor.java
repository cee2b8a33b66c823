// Stands in for the Flutter engine's io.flutter.embedding.engine.dart.DartExecutor.
package io.flutter.embedding.engine.dart;

/**
 * Runs Dart code in the engine. No Dart code runs in the stand-in, so the type has no members.
 */
public class DartExecutor {
}
