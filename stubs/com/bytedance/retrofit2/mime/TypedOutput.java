// Stands in for the retrofit fork's mime.TypedOutput: a request body or multipart part.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public interface TypedOutput {
    String fileName();

    String mimeType();

    long length();

    void writeTo(OutputStream out) throws IOException;
}
