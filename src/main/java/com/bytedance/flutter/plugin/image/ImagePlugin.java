/*
 * Exposes image fetching to Dart over the tt_image method channel and registers BDImageLoader with
 * the engine's image loader registry at construction. Each call first resolves the image protocol
 * through ImageProvider; without one, every method, getPlatformVersion included, answers
 * notImplemented. fetchImage and getScale build an ImageParam whose result callback forwards the
 * protocol's map to Dart unchanged, while argument errors go through handleError.
 */
package com.bytedance.flutter.plugin.image;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valneren.flutter.commonprotocol.ExecutionResult;
import com.bytedance.flutter.imageprotocol.ImageParam;
import com.bytedance.flutter.imageprotocol.ImageProtocol;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.view.AndroidImageLoader;
import io.flutter.view.ImageLoaderRegistry;

import java.util.HashMap;
import java.util.Map;

public class ImagePlugin implements MethodCallHandler {
    private Context mApplicationContext;
    /**
     * Per-instance guard; it stays false when the registrar has no registry, so no loader is
     * registered in that case.
     */
    private boolean isLoaderRegistered;
    private AndroidImageLoader.RealImageLoader imageLoader;
    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "tt_image");
        channel.setMethodCallHandler(new ImagePlugin(registrar));
    }

    private ImagePlugin(Registrar registrar) {
        // The application context is stored, and it is also the context BDImageLoader receives.
        mApplicationContext = registrar.context().getApplicationContext();
        registerAndroidImageLoader(registrar);
    }

    private void registerAndroidImageLoader(Registrar registrar) {
        if(isLoaderRegistered) {
            return;
        }
        ImageLoaderRegistry reg = registrar.imageLoaderRegistry();
        if (reg == null) {
            return;
        }
        imageLoader = new BDImageLoader(mApplicationContext);
        reg.registerImageLoader(imageLoader);
        isLoaderRegistered = true;
    }

    @Override
    public void onMethodCall(MethodCall call, final Result result) {
        ImageProtocol imageImpl = ImageProvider.getImageImpl(mApplicationContext);
        if (imageImpl == null) {
            result.notImplemented();
            return;
        }
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("fetchImage")) {
            String url = call.argument("url");
            String name = call.argument("name");
            // Either argument is enough: a drawable name with no url, or a url with no name, both
            // pass; only both empty is rejected.
            if (TextUtils.isEmpty(url) && TextUtils.isEmpty(name)) {
                handleError(result, "need url or drawableName");
                return;
            }
            ImageParam.Builder builder = new ImageParam.Builder();
            builder.url(url).drawableName(name).result(new ExecutionResult() {
                @Override
                public void onResult(Map data) {
                    result.success(data);
                }
            });
            imageImpl.fetchImage(builder.build());
        }  else if (call.method.equals("getScale")) {
            String name = call.argument("name");
            if (TextUtils.isEmpty(name)) {
                handleError(result, "name is empty");
                return;
            }
            ImageParam.Builder builder = new ImageParam.Builder();
            // getScale uses only the drawable name; the url is left unset.
            ImageParam param = builder.drawableName(name).result(new ExecutionResult() {
                @Override
                public void onResult(Map data) {
                    result.success(data);
                }
            }).build();
            imageImpl.getScale(param);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Errors are sent as a successful reply carrying code -1 and errMsg, so the Dart side reads
     * the map rather than catching a platform exception; the name parameter holds the message
     * text.
     */
    private void handleError(Result result, String name) {
        Map map = new HashMap();
        map.put("code", -1);
        map.put("errMsg", name);
        result.success(map);
    }
}
