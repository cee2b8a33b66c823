package com.valneren.flutter.commonprotocol;

import java.util.Map;

/**
 * Receives the answer of an asynchronous protocol call, e.g. {code, errMsg}.
 */
public interface ExecutionResult {
    void onResult(Map result);
}
