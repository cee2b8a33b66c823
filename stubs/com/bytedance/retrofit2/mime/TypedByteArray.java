// Stands in for the retrofit fork's mime.TypedByteArray: bytes with a MIME type, sent as a body
// or part, and the form in which response bodies come back.
package com.bytedance.retrofit2.mime;

import java.io.IOException;
import java.io.OutputStream;

public class TypedByteArray implements TypedInput, TypedOutput {
    private final String mMimeType;
    private final byte[] mBytes;
    private final String mFileName;

    public TypedByteArray(String mimeType, byte[] bytes) {
        this(mimeType, bytes, null);
    }

    public TypedByteArray(String mimeType, byte[] bytes, String fileName) {
        mMimeType = mimeType;
        mBytes = bytes;
        mFileName = fileName;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public String fileName() {
        return mFileName;
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mBytes.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
    }
}
