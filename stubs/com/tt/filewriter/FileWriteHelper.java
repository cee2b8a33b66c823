// Stands in for the file writer library's FileWriteHelper: writes each text to its file in UTF-8.
// A file that the text would take past maxSize is first moved to "<file>.save", so a file never
// passes its cap.
package com.tt.filewriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class FileWriteHelper {
    private static final FileWriteHelper INSTANCE = new FileWriteHelper();

    private FileWriteHelper() {
    }

    public static FileWriteHelper getInstance() {
        return INSTANCE;
    }

    /** False when the file can't be written. */
    public synchronized boolean writeMateriel(WriteMateriel materiel) {
        WriteMateriel.WriteStrategy strategy = materiel.writeStrategy;
        boolean append = strategy != null && strategy.writeMode == 1;
        long maxSize = strategy != null ? strategy.maxSize : 0;
        byte[] bytes = String.valueOf(materiel.value).getBytes(StandardCharsets.UTF_8);
        File file = new File(materiel.filename);
        if (append && maxSize > 0 && file.length() + bytes.length > maxSize) {
            File save = new File(materiel.filename + ".save");
            save.delete();
            file.renameTo(save);
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes, 0, maxSize > 0 ? (int) Math.min(bytes.length, maxSize) : bytes.length);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
