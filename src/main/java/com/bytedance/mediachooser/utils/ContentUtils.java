/*
 * Turns a document URI into a file path for two providers. A primary external-storage document is
 * joined to the storage root. A media document is looked up in the MediaStore table for its type,
 * and its DATA column is read. Anything else gives null.
 */
package com.bytedance.mediachooser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File paths behind the document URIs that the system picker hands back.
 */
public class ContentUtils {
    /**
     * Check this before getPath, because getDocumentId throws for a URI that is not a document
     * URI.
     */
    public static boolean isKitKatDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * The file of a primary-storage or media document, or null for any other document.
     */
    public static String getPath(Context context, Uri uri) {
        // The limit of 2 keeps colons in the path: "primary:DCIM/a.jpg" splits into "primary" and
        // "DCIM/a.jpg".
        String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
        if (id.length < 2) {
            return null;
        }
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Only the primary volume is resolved; any other volume id gives null.
            return "primary".equalsIgnoreCase(id[0]) ? Environment.getExternalStorageDirectory() + "/" + id[1] : null;
        }
        if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
            return null;
        }
        // The type before the colon picks the MediaStore table, and the part after it is the row
        // id.
        Uri content = "image".equals(id[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : "audio".equals(id[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        if (content == null) {
            return null;
        }
        // try-with-resources closes the cursor, and it also accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(content, new String[]{MediaStore.MediaColumns.DATA},
                MediaStore.MediaColumns._ID + "=?", new String[]{id[1]}, null)) {
            // Null when the query fails or no row has that id.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
