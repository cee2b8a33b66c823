/*
 * Produces Uris for local files, and separately turns track-URL data into lists of strings. For
 * files, the static block picks an IUriParse implementation once, when the class loads, and both
 * public getFileUri overloads delegate to it. Below API 24 it builds plain file Uris. From API 24
 * it builds FileProvider content Uris and grants read access on them to each package in the white
 * list. For track URLs, parseTrackUrlStr accepts a single HTTP URL directly and hands JSON array
 * text to parseTrackUrl.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bytedance.common.utility.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 按系统版本统一处理文件Uri的生成（低版本使用file Uri，N及以上使用FileProvider）
 */

public class UriParser {

    private static final String TAG = "UriParser";

    /**
     * Default FileProvider authority, used for every package name except one, which instead uses
     * its own package name plus ".key"; the authority must match a declared provider, or
     * getUriForFile throws and the Nougat path returns null.
     */
    private static final String AUTHORITY_KEY = "com.ss.android.uri.key";

    /*白名单：默认包含google原生安装器包名，会被授予读取Uri的权限*/
    private static String[] PACKAGE_WHITE_LIST = new String[]{"com.google.android.packageinstaller"};

    /**
     * Chosen once at class load and shared by all callers; the SDK level cannot change at runtime,
     * so there is no reason to re-pick it.
     */
    static IUriParse IMPL;

    static {
        // API 24 is Nougat, where handing file Uris to other apps raises FileUriExposedException,
        // so from there on Uris must come from a content provider.
        if (Build.VERSION.SDK_INT < 24) {
            IMPL = new BaseUriParser();
        } else {
            IMPL = new NougatUriParser();
        }
    }

    public static Uri getFileUri(Context context, String path) {
        return IMPL.getFileUri(context, path);
    }

    public static Uri getFileUri(Context context, File file) {
        return IMPL.getFileUri(context, file);
    }

    interface IUriParse {
        Uri getFileUri(Context context, String path);

        Uri getFileUri(Context context, File file);
    }

    static class BaseUriParser implements IUriParse {

        @Override
        public Uri getFileUri(Context context, String path) {
            // An empty or null path gives null instead of a Uri for the working directory.
            if (TextUtils.isEmpty(path)){
                return null;
            }
            return getFileUri(context, new File(path));
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if (file == null){
                return null;
            }
            // Uri.fromFile only formats the path, so the file need not exist here, unlike the
            // Nougat branch.
            return Uri.fromFile(file);
        }
    }

    static class NougatUriParser implements IUriParse {
        @Override
        public Uri getFileUri(Context context, String path) {
            // The context is required because FileProvider looks up the provider through it.
            if (context == null || TextUtils.isEmpty(path)){
                return null;
            }
            return getFileUri(context, new File(path));
        }

        @Override
        public Uri getFileUri(Context context, File file) {
            if (context == null || file == null){
                return null;
            }
            Uri uri = null;
            // FileProvider Uris are built for an existing file, so a missing one is first created
            // empty; an IOException from that is rethrown as IllegalStateException rather than
            // becoming a null result.
            if (!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new IllegalStateException("UriParser parse error, the file can't create" + file.toString());
                }
            }
            // Any Throwable from building or granting is logged and swallowed; if getUriForFile
            // fails, null is returned, but if only the grant fails, the Uri built so far is still
            // returned.
            try {
                String packageName = context.getPackageName();
                if ("com.ss.android.article.local".equals(packageName)) {
                    uri = FileProvider.getUriForFile(context, packageName + ".key", file);
                } else {
                    uri = FileProvider.getUriForFile(context, AUTHORITY_KEY, file);
                }
                grantWhitePackage(context,uri);
            }catch (Throwable e){
                Log.e(TAG, e.toString());
            }

            return uri;
        }

        /**
         * Grants read permission through the application context to each white-listed package, so
         * an installer opened with this Uri can read the file; it returns without doing anything
         * when given a null context or Uri.
         */
        private static void grantWhitePackage(Context context, Uri uri){
            if (context == null || uri == null){
                return;
            }
            for (String packageName: PACKAGE_WHITE_LIST){
                context.getApplicationContext().grantUriPermission(packageName, uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }

    /**
     * Accepts a String or a JSONArray; slot 0 of the optional output array is cleared first and
     * set only on a path that returns a non-null list, so it is null whenever the result is null.
     */
    public static List<String> parseTrackUrl(Object obj, String[] outStrForMobaders) {
        if (outStrForMobaders != null && outStrForMobaders.length > 0) {
            outStrForMobaders[0] = null;
        }
        if (obj == null) {
            return null;
        } else {
            try {
                List<String> trackUrls;
                // A string is used as-is without an emptiness check, so "" yields a one-element
                // list containing "".
                if (obj instanceof String) {
                    trackUrls = new ArrayList();
                    String urlStr = (String)obj;
                    trackUrls.add(urlStr);
                    if (outStrForMobaders != null && outStrForMobaders.length > 0) {
                        outStrForMobaders[0] = urlStr;
                    }

                    return trackUrls;
                } else if (obj instanceof JSONArray) {
                    JSONArray trackUrlJson = (JSONArray)obj;
                    int count = trackUrlJson.length();
                    if (count == 0) {
                        return null;
                    } else {
                        trackUrls = new ArrayList();

                        for(int i = 0; i < count; ++i) {
                            // Empty entries are skipped; any exception while reading an element
                            // abandons the whole call with null.
                            String urlStr = trackUrlJson.getString(i);
                            if (!StringUtils.isEmpty(urlStr)) {
                                trackUrls.add(urlStr);
                            }
                        }

                        if (trackUrls.isEmpty()) {
                            return null;
                        } else {
                            // The output holds the original array text, empty entries included:
                            // for ["a","","b"] the list is [a, b] but slot 0 is ["a","","b"].
                            if (outStrForMobaders != null && outStrForMobaders.length > 0) {
                                outStrForMobaders[0] = trackUrlJson.toString();
                            }

                            return trackUrls;
                        }
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * A string that HttpUtils.isHttpUrl accepts becomes a one-element list; anything else must
     * parse as a JSON array, and text that does not parse gives null.
     */
    public static List<String> parseTrackUrlStr(String trackUrlStr) {
        if (StringUtils.isEmpty(trackUrlStr)) {
            return null;
        } else {
            try {
                List<String> trackUrls = new ArrayList();
                JSONArray trackUrlJson;
                if (HttpUtils.isHttpUrl(trackUrlStr)) {
                    trackUrls.add(trackUrlStr);
                    return trackUrls;
                } else {
                    trackUrlJson = new JSONArray(trackUrlStr);
                    return parseTrackUrl(trackUrlJson, (String[])null);
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
