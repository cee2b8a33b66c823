/*
 * Builds Uris for local files and parses tracking-URL values. The static block chooses the
 * file-Uri strategy once, by platform version. Below Android N, BaseUriParser returns plain file
 * Uris. From N on, NougatUriParser creates the file if needed, asks FileProvider for a content Uri
 * and grants it to listed packages. parseTrackUrl and parseTrackUrlStr are separate helpers that
 * turn a string or JSON array into a list of non-empty URLs, returning null rather than an empty
 * list.
 */
package com.android.et.english.plugins.image;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UriParser {
    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider the app declares,
     * or the lookup throws.
     */
    private static final String AUTHORITY_KEY = "1555.tangyuan";
    /**
     * Packages that receive a Uri grant each time NougatUriParser builds a content Uri.
     */
    private static String[] PACKAGE_WHITE_LIST = {"com.google.android.packageinstaller"};
    /**
     * Strategy behind both static getFileUri methods, assigned once in the static block.
     */
    static IUriParse IMPL;
    private static final String TAG = "UriParser";

    interface IUriParse {
        Uri getFileUri(Context context, File file);

        Uri getFileUri(Context context, String str);
    }

    public static Uri getFileUri(Context context, String str) {
        return IMPL.getFileUri(context, str);
    }

    public static Uri getFileUri(Context context, File file) {
        return IMPL.getFileUri(context, file);
    }

    static class NougatUriParser implements IUriParse {
        @Override
        public Uri getFileUri(Context context, String filePath) {
            if (context == null || TextUtils.isEmpty(filePath)) {
                return null;
            }
            File file = new File(filePath);
            return getFileUri(context, file);
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            Uri fileUri;
            if (context == null || file == null) {
                return null;
            }
            Uri uri = null;
            // Creates an empty file when none exists; failure throws IllegalStateException instead
            // of returning null.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("UriParser parse error, the file can't create" + file.toString());
                }
            }
            try {
                String packageName = context.getPackageName();
                // This one package name uses its own "<package>.key" authority; all others use
                // AUTHORITY_KEY.
                if ("com.ss.android.article.local".equals(packageName)) {
                    fileUri = FileProvider.getUriForFile(context, packageName + ".key", file);
                } else {
                    fileUri = FileProvider.getUriForFile(context, UriParser.AUTHORITY_KEY, file);
                }
                uri = fileUri;
                grantWhitePackage(context, uri);
                return uri;
            } catch (Throwable e) {
                Log.e(UriParser.TAG, e.toString());
                return uri;
            }
        }

        private static void grantWhitePackage(Context context, Uri uri) {
            if (context == null || uri == null) {
                return;
            }
            for (String packageName : UriParser.PACKAGE_WHITE_LIST) {
                context.getApplicationContext().grantUriPermission(packageName, uri, 1);
            }
        }
    }

    public static List<String> parseTrackUrl(Object trackUrl, String[] rawOut) {
        // Cleared first, so rawOut[0] is null whenever null is returned.
        if (rawOut != null && rawOut.length > 0) {
            rawOut[0] = null;
        }
        if (trackUrl == null) {
            return null;
        }
        try {
            if (trackUrl instanceof String) {
                List<String> urls = new ArrayList<>();
                String url = (String) trackUrl;
                urls.add(url);
                if (rawOut != null && rawOut.length > 0) {
                    rawOut[0] = url;
                }
                return urls;
            } else if (!(trackUrl instanceof JSONArray)) {
                return null;
            } else {
                JSONArray urlArray = (JSONArray) trackUrl;
                int length = urlArray.length();
                if (length == 0) {
                    return null;
                }
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    String url = urlArray.getString(i);
                    if (!StringUtils.isEmpty(url)) {
                        urls.add(url);
                    }
                }
                if (urls.isEmpty()) {
                    return null;
                }
                if (rawOut != null && rawOut.length > 0) {
                    rawOut[0] = urlArray.toString();
                }
                return urls;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A string accepted by HttpUtils.isHttpUrl becomes a one-element list; any other string is
     * parsed as a JSON array, and text that is not valid JSON gives null.
     */
    public static List<String> parseTrackUrlStr(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        try {
            List<String> urls = new ArrayList<>();
            if (HttpUtils.isHttpUrl(str)) {
                urls.add(str);
                return urls;
            }
            return parseTrackUrl(new JSONArray(str), null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Used below Android N; returns a plain file Uri without creating the file.
     */
    static class BaseUriParser implements IUriParse {
        BaseUriParser() {
        }

        @Override
        public Uri getFileUri(Context context, String str) {
            if (TextUtils.isEmpty(str)) {
                return null;
            }
            File file = new File(str);
            return getFileUri(context, file);
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if (file == null) {
                return null;
            }
            return Uri.fromFile(file);
        }
    }

    static {
        IUriParse parser;
        // Android N and later switch to FileProvider content Uris.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            parser = new BaseUriParser();
        } else {
            parser = new NougatUriParser();
        }
        IMPL = parser;
    }
}
