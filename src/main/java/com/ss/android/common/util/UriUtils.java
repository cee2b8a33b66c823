/*
 * Turns a Uri into a filesystem path string. A Uri with no scheme or the file scheme yields its
 * path, and http yields the whole Uri text. Content Uris pass through up to three lookups in
 * order. Each stage runs only while the path is still empty, and all of their exceptions are
 * swallowed. Any other scheme, https included, returns null. A content Uri that resolves nothing
 * comes back as "" or null.
 */
package com.ss.android.common.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.bytedance.common.utility.StringUtils;

public final class UriUtils {

    /**
     * These authority checks call uri.getAuthority() directly, so a null Uri throws
     * NullPointerException.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries the single data column and returns the first row's value, or null when the resolver
     * returns no cursor or no rows; the cursor is closed in finally even when
     * getColumnIndexOrThrow throws.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = new String[]{column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public static String convertUriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (!StringUtils.isEmpty(scheme)) {
            if (!"file".equals(scheme)) {
                if ("http".equals(scheme)) {
                    return uri.toString();
                } else {
                    if ("content".equals(scheme)) {
                        // Starting from "" rather than null lets the StringUtils.isEmpty checks
                        // below drive the fallback stages.
                        path = "";
                        Cursor cursor;
                        String[] proj = {MediaStore.Images.Media.DATA};
                        cursor = null;
                        try {
                            // Stage one asks the Uri's own provider for the data column; any
                            // exception, including the resolver giving back no cursor, is
                            // swallowed and leaves path empty for the next stage.
                            cursor = context.getContentResolver().query(uri, proj, null, null,null);
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(0);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Exception e) {

                        } finally {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                        if (StringUtils.isEmpty(path)) {
                            try {
                                ContentResolver resolver = context.getContentResolver();
                                // Stage two treats the last path segment as a row id in the
                                // external images table; outside the downloads provider an id
                                // without a colon is assumed to be an image.
                                String id = uri.getLastPathSegment();
                                boolean imageId = !isDownloadsDocument(uri);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                        && !StringUtils.isEmpty(id) && id.contains(":")) {
                                    // A typed id is split on the colon: "image:42" queries id 42,
                                    // while "video:7" clears imageId, so no query runs and path
                                    // stays empty.
                                    imageId = "image".equals(id.split(":")[0]);
                                    id = id.split(":")[1];
                                }
                                // No cursor is created when the id is not an image, so the null
                                // checks below skip reading.
                                cursor = imageId ? resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "_id= ?", new String[] {id}, null) : null;
                                if (cursor != null && cursor.moveToFirst()) {
                                    path = cursor.getString(0);
                                }
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                            } finally {
                                if (cursor != null) {
                                    try {
                                        cursor.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        // Stage three, KitKat and later, applies document-provider rules to
                        // whatever the earlier stages left empty.
                        if (StringUtils.isEmpty(path) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
                            try {
                                if (isExternalStorageDocument(uri)) {
                                    final String docId = DocumentsContract.getDocumentId(uri);
                                    final String[] split = docId.split(":");
                                    final String type = split[0];

                                    // Only the primary volume is mapped: "primary:DCIM/a.jpg"
                                    // becomes the external storage directory plus "/DCIM/a.jpg";
                                    // ids from other volumes leave path unchanged.
                                    if ("primary".equalsIgnoreCase(type)) {
                                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                                    }
                                } else if (isDownloadsDocument(uri)) {
                                    // The downloads document id must be numeric; Long.valueOf
                                    // throws on anything else, and that exception is swallowed,
                                    // leaving path as it was.
                                    final String id = DocumentsContract.getDocumentId(uri);
                                    final Uri contentUri = ContentUris.withAppendedId(
                                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                                    path = getDataColumn(context, contentUri, null, null);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                // A file Uri already carries its filesystem path.
                return uri.getPath();
            }
        } else {
            return uri.getPath();
        }
        return path;
    }

}
