// Stands in for the effect manager (the effect platform's client, a service that is not rebuilt).
// A panel's list is asked of the first host, or of the host that the system property
// "effect.host" names, GET <host>/effects/<panel>.json?<identity>, through the app's
// IEffectNetWorker and IJsonConverter, and its fileUrls and iconUrls are resolved against the
// list's URL; an effect from a fetched list is downloaded from its fileUrl and unzipped into
// <effectDir>/<effectId>. The work runs on one background thread, and listeners are called there.
package com.ss.android.ugc.effectmanager;

import android.net.Uri;

import com.ss.android.ugc.effectmanager.common.EffectRequest;
import com.ss.android.ugc.effectmanager.common.task.ExceptionResult;
import com.ss.android.ugc.effectmanager.effect.listener.IFetchEffectChannelListener;
import com.ss.android.ugc.effectmanager.effect.listener.IFetchEffectListener;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.effectmanager.effect.model.EffectCategoryResponse;
import com.ss.android.ugc.effectmanager.effect.model.EffectChannelResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EffectManager {
    private static final int ERROR_NOT_INITED = 10008;
    private static final int ERROR_NETWORK = 10002;
    private static final int ERROR_UNKNOWN_EFFECT = 10003;

    private volatile EffectConfiguration mConfig;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Map<String, Effect> mEffects = new ConcurrentHashMap<>();

    /** Answers false when the configuration lacks the network, the JSON mapping or a host. */
    public boolean init(EffectConfiguration config) {
        if (config.mNetWorker == null || config.mJsonConverter == null || config.mHosts.isEmpty()) {
            return false;
        }
        mConfig = config;
        return true;
    }

    public void fetchEffectList(String panel, boolean withCache, IFetchEffectChannelListener listener) {
        EffectConfiguration config = mConfig;
        if (config == null) {
            listener.onFail(new ExceptionResult(ERROR_NOT_INITED, "effect manager not initialized"));
            return;
        }
        mExecutor.execute(() -> {
            String host = System.getProperty("effect.host", config.mHosts.get(0).getUrl());
            Uri.Builder url = Uri.parse(host + "/effects/" + panel + ".json").buildUpon();
            for (Map.Entry<String, String> param : config.mQuery.entrySet()) {
                url.appendQueryParameter(param.getKey(), param.getValue());
            }
            InputStream in = config.mNetWorker.execute(new EffectRequest("GET", url.build().toString()));
            EffectChannelResponse response = in == null ? null
                    : config.mJsonConverter.convertJsonToObj(in, EffectChannelResponse.class);
            if (response == null) {
                listener.onFail(new ExceptionResult(ERROR_NETWORK, "no list from " + url));
                return;
            }
            for (EffectCategoryResponse category : response.getCategoryResponseList()) {
                for (Effect effect : category.getTotalEffects()) {
                    effect.setUnzipPath(new File(config.mEffectDir, effect.getEffectId()).getPath());
                    if (effect.getFileUrl() != null) {
                        effect.setFileUrl(URI.create(url.build().toString()).resolve(effect.getFileUrl()).toString());
                    }
                    effect.getIconUrl().getUrlList().replaceAll(icon -> URI.create(url.build().toString()).resolve(icon).toString());
                    mEffects.put(effect.getEffectId(), effect);
                }
            }
            listener.onSuccess(response);
        });
    }

    public void fetchEffect(String effectId, IFetchEffectListener listener) {
        EffectConfiguration config = mConfig;
        Effect effect = effectId == null ? null : mEffects.get(effectId);
        if (config == null || effect == null) {
            listener.onFail(effect, new ExceptionResult(config == null ? ERROR_NOT_INITED : ERROR_UNKNOWN_EFFECT,
                    "cannot fetch effect " + effectId));
            return;
        }
        mExecutor.execute(() -> {
            listener.onStart(effect);
            try (InputStream in = config.mNetWorker.execute(new EffectRequest("GET", effect.getFileUrl()))) {
                if (in == null) {
                    throw new IOException("no package from " + effect.getFileUrl());
                }
                unzip(in, new File(effect.getUnzipPath()));
            } catch (IOException e) {
                listener.onFail(effect, new ExceptionResult(ERROR_NETWORK, e.toString()));
                return;
            }
            listener.onSuccess(effect);
        });
    }

    public void destroy() {
        mConfig = null;
        mExecutor.shutdown();
    }

    /** Unzips a package into dir; a package that can't be read whole, or has no entry, fails and leaves no dir. */
    private static void unzip(InputStream in, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        ZipInputStream zip = new ZipInputStream(in);
        int entries = 0;
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (entries == 0) {
                throw new IOException("no entry in the package");
            }
        } catch (IOException e) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
            throw e;
        }
    }
}
