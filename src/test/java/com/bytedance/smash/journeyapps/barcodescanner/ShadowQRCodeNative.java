/*
 * Replaces the JNI methods of QRCodeNative with zxing calls so the scanner code runs under
 * Robolectric. The encode handle carries the error correction level and version that encode reads
 * back. The decode handle and release are fixed values. decode builds a luminance source from
 * either RGBA bytes or a luminance plane and answers in a byte layout: a success flag, a QR flag,
 * then the UTF-8 text.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stands in for the native library libqrcode (QRCodeNative's JNI methods), which can't be had:
 * decodes and encodes with zxing, text as UTF-8. Skips the static initializer that loads the library.
 */
@Implements(QRCodeNative.class)
public class ShadowQRCodeNative {
    /**
     * Indexed by the ecLevel passed to createEncodeHandle: 0 to 3 map to L, M, Q and H.
     */
    private static final ErrorCorrectionLevel[] LEVELS = {ErrorCorrectionLevel.L, ErrorCorrectionLevel.M,
            ErrorCorrectionLevel.Q, ErrorCorrectionLevel.H};

    /**
     * The empty body replaces the class's static initializer.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The handle carries the settings: ecLevel * 100 + version. */
    @Implementation
    protected static long createEncodeHandle(int ecLevel, int version) {
        // For example, ecLevel 1 with version 5 gives 105. encode reads level 105 / 100 = 1 (M)
        // and version 105 % 100 = 5. This works as long as the version stays below 100.
        return ecLevel * 100L + version;
    }

    @Implementation
    protected static long createDecodeHandle() {
        // decode never reads the handle, so any fixed value works.
        return 1L;
    }

    @Implementation
    protected static int releaseHandle(long handle) {
        // Handles hold nothing, so there is nothing to free. 0 is returned.
        return 0;
    }

    /** A square 0/1 module matrix, row-major; the version is the smallest one used. */
    @Implementation
    protected static byte[] encode(long handle, String encodeData) throws WriterException {
        ErrorCorrectionLevel level = LEVELS[(int) (handle / 100)];
        ByteMatrix matrix;
        try {
            // If the text does not fit the requested version, zxing throws WriterException. The
            // second call leaves out the version hint and lets zxing choose one.
            matrix = Encoder.encode(encodeData, level, Map.of(EncodeHintType.QR_VERSION, (int) (handle % 100), EncodeHintType.CHARACTER_SET, "UTF-8")).getMatrix();
        } catch (WriterException e) {
            matrix = Encoder.encode(encodeData, level, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8")).getMatrix();
        }
        int side = matrix.getWidth();
        byte[] out = new byte[side * side];
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each entry is a module of 1 (dark) or 0 (light), at index y * side + x.
                out[y * side + x] = matrix.get(x, y);
            }
        }
        return out;
    }

    /** Format 1 is RGBA; any other format is read as an 8-bit luminance plane. */
    @Implementation
    protected static byte[] decode(long handle, byte[] data, int format, int dataWidth, int dataHeight,
                                   int rowStride, int left, int top, int width, int height, int rotation) {
        LuminanceSource source;
        if (format == 1) {
            int[] argb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // RGBA is 4 bytes per pixel with rowStride bytes per row. For example, pixel
                    // (2, 1) of a crop at left 10 and top 5 with stride 400 sits at 6 * 400 + 12 *
                    // 4 = 2448. Red, green and blue are packed into an opaque ARGB int, and the
                    // alpha byte is not read.
                    int i = (top + y) * rowStride + (left + x) * 4;
                    argb[y * width + x] = 0xff000000 | (data[i] & 0xff) << 16 | (data[i + 1] & 0xff) << 8 | (data[i + 2] & 0xff);
                }
            }
            source = new RGBLuminanceSource(width, height, argb);
        } else {
            // Takes the crop window from the plane's first rows, with rowStride as the row width
            // and no horizontal flip.
            source = new PlanarYUVLuminanceSource(data, rowStride, dataHeight, left, top, width, height, false);
        }
        try {
            // MultiFormatReader tries each barcode format it supports, so non-QR codes can decode
            // too. That is why the second byte of the reply says which case occurred.
            com.google.zxing.Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), Map.of(DecodeHintType.CHARACTER_SET, "UTF-8"));
            byte[] text = r.getText().getBytes(StandardCharsets.UTF_8);
            // Reply layout: '1' for success, '1' for QR or '0' for other formats, then the text.
            // For example, "ab" read from a QR code gives {'1', '1', 'a', 'b'}.
            byte[] out = new byte[text.length + 2];
            out[0] = '1';
            out[1] = (byte) (r.getBarcodeFormat() == BarcodeFormat.QR_CODE ? '1' : '0');
            System.arraycopy(text, 0, out, 2, text.length);
            return out;
        } catch (Exception e) {
            // Any decode failure, including no code found, answers "00" with no text.
            return new byte[]{'0', '0'};
        }
    }
}
