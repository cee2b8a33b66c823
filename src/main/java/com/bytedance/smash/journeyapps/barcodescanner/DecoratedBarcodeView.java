package com.bytedance.smash.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scanner view of the capture page: a {@link BarcodeView} with a torch switch.
 */
public class DecoratedBarcodeView extends BarcodeView {
    public DecoratedBarcodeView(Context context) {
        super(context);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTorchOn() {
        setTorch(true);
    }

    public void setTorchOff() {
        setTorch(false);
    }
}
