// Stands in for the retrofit fork's mime.TypedInput: a response body (a TypedByteArray here).
package com.bytedance.retrofit2.mime;

public interface TypedInput {
    String mimeType();
}
