package com.bytedance.flutter.defaultimage;

import android.content.Context;

import com.bytedance.flutter.imageprotocol.ImageProtocol;
import com.valneren.flutter.em.ProtocolFactory;

/**
 * Makes the default image protocol; ImageProvider loads it by name when none is registered.
 */
public class DefaultImageFactory implements ProtocolFactory<ImageProtocol> {
    private final Context mContext;

    public DefaultImageFactory(Context context) {
        mContext = context;
    }

    @Override
    public ImageProtocol create() {
        return new DefaultImage(mContext);
    }
}
