package io.flutter.view;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * One view contract combining texture registration, binary messaging and Dart execution.
 */
public interface IFlutterView extends TextureRegistry, BinaryMessenger {

    /**
     * Returns the {@link io.flutter.embedding.engine.dart.DartExecutor} that runs Dart for this view.
     */
    DartExecutor getDartExecutor();

    void onFirstFrame();

    void resetAccessibilityTree();
}
