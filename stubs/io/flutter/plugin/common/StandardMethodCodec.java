// Stands in for the Flutter engine's io.flutter.plugin.common.StandardMethodCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The method codec of MethodChannel and EventChannel, over StandardMessageCodec. A call is the list
 * [method, arguments]; a success envelope is [result]; an error envelope is [code, message, details].
 */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private final StandardMessageCodec messageCodec = new StandardMessageCodec();

    private StandardMethodCodec() {
    }

    public ByteBuffer encodeMethodCall(MethodCall call) {
        return messageCodec.encodeMessage(Arrays.asList(call.method, call.arguments));
    }

    public MethodCall decodeMethodCall(ByteBuffer message) {
        List<?> call = (List<?>) messageCodec.decodeMessage(message);
        return new MethodCall((String) call.get(0), call.get(1));
    }

    public ByteBuffer encodeSuccessEnvelope(Object result) {
        return messageCodec.encodeMessage(Collections.singletonList(result));
    }

    public ByteBuffer encodeErrorEnvelope(String errorCode, String errorMessage, Object errorDetails) {
        return messageCodec.encodeMessage(Arrays.asList(errorCode, errorMessage, errorDetails));
    }

    /** Hands a (non-null) envelope to result: success for a success envelope, error for an error one. */
    public void decodeEnvelope(ByteBuffer envelope, MethodChannel.Result result) {
        List<?> parts = (List<?>) messageCodec.decodeMessage(envelope);
        if (parts.size() == 1) {
            result.success(parts.get(0));
        } else {
            result.error((String) parts.get(0), (String) parts.get(1), parts.get(2));
        }
    }
}
