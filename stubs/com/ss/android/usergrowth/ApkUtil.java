// Stands in for the user-growth SDK's ApkUtil: reads the ID-value pairs of the APK Signing Block
// (the block that v2 signing puts right before the ZIP central directory), where channel tools
// write their values. A file that is missing, unreadable or has no such block gives an empty map.
package com.ss.android.usergrowth;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ApkUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    // "APK Sig Block 42", read as two little-endian longs.
    private static final long MAGIC_LO = 0x20676953204b5041L;
    private static final long MAGIC_HI = 0x3234206b636f6c42L;

    private ApkUtil() {
    }

    /** Each value is decoded as UTF-8. */
    public static Map<Integer, String> findAllCustomValue(String apkPath) {
        Map<Integer, String> values = new HashMap<>();
        try (RandomAccessFile file = new RandomAccessFile(apkPath, "r")) {
            ByteBuffer pairs = readPairs(file);
            while (pairs != null && pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                values.put(id, new String(value, StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            Log.w("ApkUtil", "no signing block values in " + apkPath, e);
        }
        return values;
    }

    // Block layout: size (8), pairs, size (8), magic (16); size counts all but the first field.
    private static ByteBuffer readPairs(RandomAccessFile file) throws IOException {
        long cdOffset = centralDirectoryOffset(file);
        if (cdOffset < 32) {
            return null;
        }
        ByteBuffer footer = read(file, cdOffset - 24, 24);
        long size = footer.getLong();
        if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI || size < 24 || size > cdOffset - 8) {
            return null;
        }
        return read(file, cdOffset - size, (int) (size - 24));
    }

    private static long centralDirectoryOffset(RandomAccessFile file) throws IOException {
        int scan = (int) Math.min(file.length(), 0xffff + EOCD_SIZE);
        if (scan < EOCD_SIZE) {
            return -1;
        }
        ByteBuffer tail = read(file, file.length() - scan, scan);
        for (int i = scan - EOCD_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        file.seek(offset);
        file.readFully(buffer.array());
        return buffer;
    }
}
