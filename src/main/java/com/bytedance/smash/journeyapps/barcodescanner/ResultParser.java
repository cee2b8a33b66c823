/*
 * Splits raw decoder output into status, code type and payload. Byte 0 is the status digit, byte 1
 * the code type digit, and the rest is the payload. For example, the bytes of "11abc" give type 1
 * (QR code) and payload "abc".
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.util.Log;

public class ResultParser {
    public static final String TAG = "ResultParser";
    public static final int QRCODE_TYPE_BARCODE = 0;
    public static final int QRCODE_TYPE_QR_CODE = 1;
    public static final int QRCODE_TYPE_DOUYIN_CODE = 2;
    public static final int QRCODE_TYPE_UNDEFINED = -1;

    public static boolean hasValidResult(byte[] data) {
        return data != null && data.length >= 2;
    }

    // 返回result[0] 是否是1
    public static boolean isSuccess(byte[] data) {
        if (hasValidResult(data)) {
            //'1' 即输出1，返回true,即'1' = 49, '2' = 50
            return data[0] == 49;
        }
        return false;
    }

    /**
     * Reads everything after byte 0 as decimal text; text that is not a number yields 0.
     */
    public static float getZoom(byte[] data) {
        if (hasValidResult(data))
        {
            String value = new String(data, 1, data.length - 1);
            try {
                return Float.valueOf(value).floatValue();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return 0.0f;
    }

    public static Result parseResult(byte[] data) {
        if (data == null) {
            return new Result(null, QRCODE_TYPE_UNDEFINED);
        }
        int length = data.length;
        // Two bytes or fewer leaves no payload, so an empty undefined result is returned. Byte 0
        // is not checked here; isSuccess reads it.
        if (length <= 2) {
            return new Result(null, QRCODE_TYPE_UNDEFINED);
        }
        byte[] result = new byte[length - 2];
        System.arraycopy(data, 2, result, 0, length-2);
        // codeType 以数字字符存放，减48得到实际类型
        int codeType = data[1] - 48;
        return new Result(result, codeType);
    }
}
