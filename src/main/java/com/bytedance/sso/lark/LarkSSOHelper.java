/*
 * Keeps the host app's dependency and callback in one lazily created singleton and decides, on
 * each sso call, whether the user must go through the sign-in page. A debug build only records the
 * current time. Otherwise the flow runs only for local-test builds, where a matching validation
 * file or a recorded sign-in no older than 30 days skips it, and anything else leads to an
 * optional network probe or a direct launch. The timestamp is written through the callback and
 * read back through the dependency, so both must use the same storage. LarkSSOActivity reads both
 * objects from here, so init must come before sso.
 */
package com.bytedance.sso.lark;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LarkSSOHelper {

    private static final String TAG = "ByteDanceSSO";

    private BaseSSODepend mLarkSSODepend;
    private BaseSSOCallback mCallback;

    /**
     * The holder class is loaded on the first getInstance call, so the class loader creates the
     * single instance lazily and only once.
     */
    private static class Holder {
        private static final LarkSSOHelper instance = new LarkSSOHelper();
    }

    public static LarkSSOHelper getInstance() {
        return Holder.instance;
    }

    private LarkSSOHelper() {
    }

    /**
     * @deprecated 替代方法 {@link LarkSSOHelper#init(BaseSSODepend, BaseSSOCallback)}
     */
    @Deprecated
    public void setLarkSSODepend(@NonNull BaseSSODepend larkSSODepend) {
        this.mLarkSSODepend = larkSSODepend;
    }

    /**
     * @deprecated 替代方法 {@link LarkSSOHelper#init(BaseSSODepend, BaseSSOCallback)}
     */
    @Deprecated
    public void setCallback(@NonNull BaseSSOCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 初始化方法
     *
     * @param dependProvider 实现 {@link BaseSSODepend}
     * @param callbacker     实现 {@link BaseSSOCallback}
     */
    public void init(@NonNull BaseSSODepend dependProvider, @NonNull BaseSSOCallback callbacker) {
        this.mLarkSSODepend = dependProvider;
        this.mCallback = callbacker;
    }

    /**
     * Returns null until init or the setter has run; LarkSSOActivity checks the callback for that
     * case.
     */
    @NonNull
    BaseSSOCallback getCallback() {
        return mCallback;
    }

    @NonNull
    BaseSSODepend getDepend() {
        return mLarkSSODepend;
    }

    /**
     * 判断是否执行SSO，需保证 {@link LarkSSOHelper#init(BaseSSODepend, BaseSSOCallback)} 方法已先行调用
     */
    public void sso(final Activity activity) {
        // Both must be set, or the call fails with IllegalStateException before any other check.
        if (mLarkSSODepend == null || mCallback == null) {
            throw new IllegalStateException("You must set BaseSSODepend and BaseSSOCallback before invoke this method");
        }
        // Debug is tested first, so a debug build never reaches the local-test branch even when
        // both checks return true.
        if (mLarkSSODepend.isDebugMode(activity)) {
            mCallback.printLog(TAG, "debug mode, skip sso and save timestamp");
            mCallback.saveSSOTimestamp(System.currentTimeMillis());
            return;
        }
        // When this is not a local test, the method returns without logging, saving or launching
        // anything.
        if (mLarkSSODepend.isLocalTest(activity)) {
            // A valid validation file skips SSO without touching the stored timestamp, so the
            // expiry stays as it was.
            if (hasSecret(activity)) {
                mCallback.printLog(TAG, "has secret, skip sso and do not save timestamp");
            } else {
                if (isExpired()) {
                    mCallback.printLog(TAG, "validation session has expired, keep going...");
                    if (mLarkSSODepend.skipInIntranet()) {
                        mCallback.printLog(TAG, "can skip in intranet, keep going...");
                        mCallback.printLog(TAG, "start intranet test...");
                        // The result arrives later through the callback: sso returns right away,
                        // and the decision is made in onResult.
                        mLarkSSODepend.doHttpGet("https://sso.bytedance.com/api/v1/be/netstat", new BaseSSODepend.ICallback() {
                            @Override
                            public void onResult(@Nullable String content) {
                                if (TextUtils.isEmpty(content)) {
                                    mCallback.printLog(TAG, "intranet test result empty, do sso now");
                                    doSSO(activity);
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(content);
                                    // A missing "is_outside" field counts as outside, so only an
                                    // explicit false, as in {"is_outside":false}, skips SSO and
                                    // records the time. Empty content and unparsable JSON both
                                    // lead to SSO.
                                    if (jsonObject.optBoolean("is_outside", true)) {
                                        mCallback.printLog(TAG, "intranet test result false, do sso now");
                                        doSSO(activity);
                                    } else {
                                        mCallback.printLog(TAG, "intranet test result true, skip sso and save timestamp");
                                        mCallback.saveSSOTimestamp(System.currentTimeMillis());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mCallback.printLog(TAG, "intranet test exception, do sso now");
                                    doSSO(activity);
                                }
                            }
                        });
                    } else {
                        mCallback.printLog(TAG, "can not skip in intranet, do sso now");
                        doSSO(activity);
                    }
                } else {
                    mCallback.printLog(TAG, "validation session has not expired, skip sso and do not save timestamp");
                }
            }
        }
    }

    private void doSSO(final Activity activity) {
        // Posted to the main looper after 500 ms, so it runs on the main thread whatever thread
        // onResult was called on; the activity reference is held until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, LarkSSOActivity.class));
            }
        }, 500);
    }

    private boolean isExpired() {
        long lastSSOTime = mLarkSSODepend.getLastSSOTimestamp();
        mCallback.printLog(TAG, "getLastSSOTimestamp " + lastSSOTime + ", time interval " + (System.currentTimeMillis() - lastSSOTime));
        // A stored value of zero or less always counts as expired. Otherwise more than 30 days
        // must have passed: a sign-in 31 days ago is expired, one exactly 30 days ago is not.
        return lastSSOTime <= 0
                || (System.currentTimeMillis() - lastSSOTime) > TimeUnit.DAYS.toMillis(30);
    }

    /**
     * Returns true only when the first file found has a "message" property equal to the fixed
     * value. A missing file, any other value, or any exception, including one from the directory
     * lookups in getSecretFile, gives false.
     */
    private boolean hasSecret(Activity activity) {
        FileInputStream fileInputStream = null;
        try {
            File secretFile = getSecretFile(activity);
            if (secretFile == null) {
                return false;
            }
            Properties properties = new Properties();
            fileInputStream = new FileInputStream(secretFile);
            // Only the first readable file from getSecretFile is read; a wrong value there does
            // not lead to trying the later paths.
            properties.load(fileInputStream);
            String secretString = properties.getProperty("message");
            if (TextUtils.equals(secretString, "Achilles")) {
                mCallback.printLog(TAG, "pass validation test");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released on a match, a mismatch and a failure
            // alike.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Nullable
    private File getSecretFile(Activity activity) {
        // Searched in order: the custom path, then validation.prop in the external cache
        // directory, then in the external files directory. Empty or null entries are skipped, and
        // the first existing, readable, regular file wins.
        String[] secretFiles = new String[]{
                mLarkSSODepend.getCustomSecretPath(),
                activity.getExternalCacheDir().getAbsolutePath() + File.separator + "validation.prop",
                activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "validation.prop"};
        for (String fileName : secretFiles) {
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            File file = new File(fileName);
            if (!file.exists() || !file.canRead() || !file.isFile()) {
                continue;
            }
            mCallback.printLog(TAG, "find validation file in " + fileName);
            return file;
        }
        return null;
    }
}
