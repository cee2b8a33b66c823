// Stands in for the retrofit fork's mime.FormUrlEncodedTypedOutput: a form-encoded body.
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class FormUrlEncodedTypedOutput implements TypedOutput {
    private final ByteArrayOutputStream mContent = new ByteArrayOutputStream();

    public void addField(String name, String value) {
        try {
            if (mContent.size() > 0) {
                mContent.write('&');
            }
            mContent.write(URLEncoder.encode(name, "UTF-8").getBytes(StandardCharsets.UTF_8));
            mContent.write('=');
            mContent.write(URLEncoder.encode(value, "UTF-8").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return mContent.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        mContent.writeTo(out);
    }
}
