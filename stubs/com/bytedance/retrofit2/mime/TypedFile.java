// Stands in for the retrofit fork's mime.TypedFile: a file sent as a body or part.
package com.bytedance.retrofit2.mime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class TypedFile implements TypedOutput {
    private final String mMimeType;
    private final File mFile;

    public TypedFile(String mimeType, File file) {
        mMimeType = mimeType;
        mFile = file;
    }

    @Override
    public String fileName() {
        return mFile.getName();
    }

    @Override
    public String mimeType() {
        return mMimeType;
    }

    @Override
    public long length() {
        return mFile.length();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Files.copy(mFile.toPath(), out);
    }
}
