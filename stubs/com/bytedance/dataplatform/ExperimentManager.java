// Stands in for the A/B experiments SDK's ExperimentManager. There is no experiment server here
// (the URL, the flag, the settings, serialization and net services go unused): each experiment's
// group is drawn on the device from its groups' weights once and kept in SharedPreferences, and
// exposing a group reports the vids exposed so far, comma-joined, to the IExposureService.
package com.bytedance.dataplatform;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ExperimentManager {
    private static final Set<String> sExposedVids = new LinkedHashSet<>();
    private static SharedPreferences sPrefs;
    private static IExposureService sExposureService;

    private ExperimentManager() {
    }

    public static synchronized void init(Application app, String url, boolean flag, ISettings settings,
                                         ISerializationService serializationService,
                                         IExposureService exposureService, INetService netService) {
        sPrefs = app.getSharedPreferences("ab_experiments", Context.MODE_PRIVATE);
        sExposureService = exposureService;
    }

    /** The value of this device's group in the experiment key; defaultValue outside them or before init. */
    public static synchronized <T> T getExperimentValue(String key, double[] percents, String[] vids,
                                                        T[] values, T defaultValue, boolean expose) {
        if (sPrefs == null) {
            return defaultValue;
        }
        String vid = sPrefs.getString(key, null);
        if (vid == null) {
            vid = "";
            double draw = Math.random();
            double sum = 0;
            for (int i = 0; i < percents.length; i++) {
                sum += percents[i];
                if (draw < sum) {
                    vid = vids[i];
                    break;
                }
            }
            sPrefs.edit().putString(key, vid).apply();
        }
        for (int i = 0; i < vids.length; i++) {
            if (vids[i].equals(vid)) {
                if (expose && sExposedVids.add(vid)) {
                    sExposureService.expose(TextUtils.join(",", sExposedVids));
                }
                return values[i];
            }
        }
        return defaultValue;
    }
}
