/*
 * Round-trips text through the manager's encoder and the decoder thread. It draws a QR bitmap from
 * a URL holding non-ASCII characters, decodes that bitmap and expects the same text, marked as a
 * QR code.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /**
     * Calling run() rather than start() decodes on the test thread, so the callback has filled
     * out[0] before the method returns.
     */
    private Result decode(Bitmap bitmap) {
        Result[] out = new Result[1];
        new DecoderThread(bitmap, r -> out[0] = r).run();
        return out[0];
    }

    @Test
    public void encodedCodeDecodesBackToText() {
        Bitmap[] drawn = new Bitmap[1];
        // drawn[0] is read right after startEncode, so the test relies on the encode callback
        // running before startEncode returns. The non-ASCII part of the text checks that the
        // encoding survives the round trip.
        QrcodeManager.getInstance().startEncode("https://example.com/q?id=42&t=你好", 300, 300, 10, false, r -> drawn[0] = r.getBitmap());
        Result result = decode(drawn[0]);
        assertTrue(result.isSuccess());
        assertTrue(result.isQrCode());
        assertEquals("https://example.com/q?id=42&t=你好", result.getDataStr());
    }
}
