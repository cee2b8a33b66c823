// Stands in for the base utility library's io.FileUtils: file streams, copies and the image type
// read from a file's first bytes.
package com.bytedance.common.utility.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    public enum ImageType {
        JPG, PNG, GIF, UNKNOWN
    }

    private FileUtils() {
    }

    /** Null when path is no readable file. */
    public static InputStream getInputStream(String path) {
        try {
            return new FileInputStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes in to dir/name, making dir, and closes in; false when in is null or writing fails. */
    public static boolean saveInputStream(InputStream in, String dir, String name) {
        if (in == null) {
            return false;
        }
        File folder = new File(dir);
        folder.mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(folder, name))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String source, String dir, String name) {
        return saveInputStream(getInputStream(source), dir, name);
    }

    public static ImageType getImageType(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) < 4) {
                return ImageType.UNKNOWN;
            }
        } catch (IOException e) {
            return ImageType.UNKNOWN;
        }
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return ImageType.JPG;
        }
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return ImageType.GIF;
        }
        return ImageType.UNKNOWN;
    }

    /** True for a file that starts as a GIF does. */
    public static boolean isGif(File file) {
        return getImageType(file.getPath()) == ImageType.GIF;
    }
}
