/*
 * Returns the image protocol registered under protocol_image, and on the first miss tries once to
 * register a default factory by loading DefaultImageFactory reflectively with the given context.
 */
package com.bytedance.flutter.plugin.image;

import android.content.Context;

import com.valneren.flutter.em.ProtocolFactory;
import com.valneren.flutter.em.ProtocolProvider;
import com.bytedance.flutter.imageprotocol.ImageProtocol;

import java.lang.reflect.Constructor;

public class ImageProvider {
    private static volatile boolean sResolveDefault = false;

    private ImageProvider() {}

    public static ImageProtocol getImageImpl(Context context) {
        ProtocolProvider protocolProvider = ProtocolProvider.getInstance();
        ImageProtocol imageProtocol = (ImageProtocol)protocolProvider.getProtocol("protocol_image");
        if (imageProtocol == null && !sResolveDefault) {
            // The flag is set before the attempt, so a failed or absent default factory is not
            // retried; later misses just return null.
            sResolveDefault = true;
            try {
                Class factory = Class.forName("com.bytedance.flutter.defaultimage.DefaultImageFactory");
                Constructor constructor = factory.getConstructor(Context.class);
                ProtocolFactory realFactory = (ProtocolFactory) constructor.newInstance(context);
                ProtocolProvider.getInstance().registerProtocolFactory("protocol_image", realFactory);
                imageProtocol = (ImageProtocol)ProtocolProvider.getInstance().getProtocol("protocol_image");
            } catch (Exception err) {
                //ignored
            }
        }
        // Null when nothing is registered and the default factory could not be loaded, since
        // exceptions inside the try are swallowed.
        return imageProtocol;
    }
}
