/*
 * Holds one verifier for the whole process. init stores the config, opens the event database and
 * reports how long its own setup took. showVerifyDialog builds the page URL from the config and
 * the settings of the chosen type, opens a VerifyDialog and loads that URL into it. mDialog tracks
 * the dialog currently on screen so other code can reach it through getDialog. init must have run
 * first, because showVerifyDialog reads the config's fields straight away.
 */
package com.bytedance.bdturing;

import android.app.Activity;
import android.net.Uri;

import com.bytedance.bdturing.domain.AbsSettingsData;
import com.bytedance.bdturing.domain.SettingsDataImg;
import com.bytedance.bdturing.domain.SettingsDataQa;
import com.bytedance.bdturing.domain.SettingsDataSms;
import com.bytedance.bdturing.localstorage.DbManager;

/**
 * Entry point of the verification SDK: keeps the config and shows the verification page of a
 * type in a dialog. Types (guess): 1 SMS, 2 image, 3 question; others show the image page.
 */
public class BdTuring {
    public static final int TYPE_SMS = 1;
    public static final int TYPE_QA = 3;

    private static final BdTuring sInstance = new BdTuring();

    private BdTuringConfig mConfig;
    /**
     * Set when a dialog is shown and cleared by that same dialog's dismiss listener.
     */
    private volatile VerifyDialog mDialog;

    public static BdTuring getInstance() {
        return sInstance;
    }

    /**
     * The duration that is reported covers only the database setup and the common event
     * parameters.
     */
    public synchronized BdTuring init(BdTuringConfig config) {
        long start = System.currentTimeMillis();
        mConfig = config;
        DbManager.getInstance().init(config.getContext());
        EventReport.initCommonParams(config);
        EventReport.statisticSdkInit(System.currentTimeMillis() - start);
        return this;
    }

    public BdTuringConfig getConfig() {
        return mConfig;
    }

    /** The dialog on screen, or null. */
    public VerifyDialog getDialog() {
        return mDialog;
    }

    public void showVerifyDialog(Activity activity, int type, BdTuringCallback callback) {
        BdTuringConfig config = mConfig;
        EventReport.updateCommonParams(config.getInstallId(), config.getUserId(), config.getDeviceId());
        EventReport.verifyStart();
        EventReport.statisticDialogPop(type);
        // Any type other than 1 or 3 falls back to the image settings, so type 2 and type 7 both
        // get SettingsDataImg.
        AbsSettingsData data = type == TYPE_SMS ? new SettingsDataSms()
                : type == TYPE_QA ? new SettingsDataQa() : new SettingsDataImg();
        // Flat name/value pairs: each even index holds a parameter name and the next index holds
        // its value, so the array length must stay even.
        String[] params = {"aid", config.getAppId(), "lang", config.getLocale(),
                "app_name", config.getAppName(), "app_version", config.getAppVersion(),
                "channel", config.getChannel(), "did", config.getDeviceId(), "iid", config.getInstallId(),
                "os_name", config.getOsName(), "challenge_code", String.valueOf(config.getChallengeCode()),
                "host", data.mHost};
        Uri.Builder url = Uri.parse(data.mUrl).buildUpon();
        for (int i = 0; i < params.length; i += 2) {
            // A null value leaves out its parameter; for example, a device id that was never set
            // drops "did" from the URL.
            if (params[i + 1] != null) {
                url.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        VerifyDialog dialog = new VerifyDialog(activity, type, data, callback);
        // The listener clears mDialog only if it still points at this dialog, so dismissing an
        // older dialog does not clear a newer one that replaced it.
        mDialog = dialog;
        dialog.setOnDismissListener(d -> {
            if (mDialog == dialog) {
                mDialog = null;
            }
        });
        // The dialog is shown before loading because onPageFinished ignores pages that finish
        // while the dialog is not showing.
        dialog.show();
        dialog.load(url.build().toString());
    }
}
