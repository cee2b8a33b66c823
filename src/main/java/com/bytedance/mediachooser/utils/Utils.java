/*
 * Static helpers for the media chooser: checking external storage and its free space, reading
 * screen size, converting dip to pixels, turning a URI string into a local file, choosing a
 * directory for large images, and reading the top activity, background state and text overflow.
 * Most helpers stand alone. getUriFilePath builds on getUriFile, and getLargeImgSaveDir combines
 * getSDPath with haveFreeSpace to pick external storage over the cache directory.
 */
package com.bytedance.mediachooser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.mediachooser.common.ImageParamsConstants;
import com.ss.android.common.app.AbsActivity;

import java.io.File;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Suffix added to the app cache directory when getLargeImgSaveDir cannot use external storage.
     */
    private static final String DIR_LARGE_IMAGE = "/large_imgs";
    
    // 外存已挂载且可用空间不少于10MB
    public static boolean haveFreeSpace() {
        // Stays false when no card is mounted; otherwise free bytes are available blocks times
        // block size, e.g. 2560 blocks of 4096 bytes give 10,485,760 bytes, compared with
        // MIN_SDCARD_SPACE.
        boolean canUse = false;
        if(FileUtils.hasSDCardMounted()) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            if((availCount * blockSize) >= ImageParamsConstants.MIN_SDCARD_SPACE) {
                canUse = true;
            }
        } 
        
        return canUse;
    }

    /**
     * Pixel width of the default display, reached through the window service of whatever context
     * is passed.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Reads from the activity's own window manager; the returned value is the display width in
     * pixels.
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return display.getWidth();
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return display.getHeight();
    }

    // dip转换成px
    public static int dipToPX(Context context, float fDip) {
        // The result is truncated by the int cast, e.g. 10.5 dip at density 1.5 gives 15.75 and
        // returns 15.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                fDip,
                context.getResources().getDisplayMetrics());
    }

    
    /**
     * Null whenever getUriFile resolves no file; otherwise the file's absolute path.
     */
    public static String getUriFilePath(final String uri, final Context context) {
        String path = null;
        File file = getUriFile(uri, context);
        if(null != file) {
            path = file.getAbsolutePath();
        }
        
        return path;
    }

    /**
     * A content URI is resolved through ContentUtils for document URIs, or else through the DATA
     * column of a resolver query. A file URI uses its path, and anything else is taken as a plain
     * path. Null comes back for an empty path, a null cursor or a query with no rows.
     */
    public static File getUriFile(final String uri, final Context context) {
        Uri parsedUri = Uri.parse(uri);
        File file = null;
        if ((parsedUri != null) && (parsedUri.getScheme() != null)
                && parsedUri.getScheme().equals("content")) {
            // Document URIs return straight from here, so the resolver query below runs only for
            // other content URIs.
            if(ContentUtils.isKitKatDocumentUri(context, parsedUri)) {
                String path = ContentUtils.getPath(context, parsedUri);
                if(TextUtils.isEmpty(path)) {
                    return null;
                } else {
                    file = new File(path);
                    return file;
                }
            } 
            final String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(
                    parsedUri,
                    projection,
                    null, null, null);
            // The resolver may give no cursor, and then there is nothing to close.
            if (cursor == null) {
                return null;
            }
            final int column_index;
            // The cursor is closed before the exception is rethrown, so a missing DATA column
            // still reaches the caller without leaving it open.
            try {
                column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            } catch (IllegalArgumentException e) {
                cursor.close();
                throw e;
            }
            if (cursor.moveToFirst()) {
                final String imagePath =
                        cursor.getString(column_index);
                if(TextUtils.isEmpty(imagePath)) {
                    cursor.close();
                    return null;
                }
                file = new File(imagePath);
                if (!file.exists()) {
                    Uri pathUri = Uri.parse(imagePath);
                    file = new File(pathUri.getLastPathSegment());
                }
            } else {
                file = null;
            }
            // Reached both when a row was read and when the cursor was empty.
            cursor.close();
        } else if ((parsedUri != null) && (parsedUri.getScheme() != null)
                && parsedUri.getScheme().equals("file")) {
            file = new File(parsedUri.getPath());
        } else {
            // No scheme, or a scheme other than content or file, so the raw string is the path,
            // e.g. "/sdcard/x.jpg".
            file = new File(uri);
        }
        
        return file;
    }
    
    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, and null otherwise.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        if (sdDir != null) {
            return sdDir.toString();
        }
        return null;
    }

    // 外存可用且空间足够时存放在外存目录,否则存放在cache目录
    public static final String getLargeImgSaveDir(Context ctx) {
        // The cache path ends with a slash, but the external path chosen below does not; the
        // directory is created if it does not exist yet.
        String pathString = ctx.getCacheDir().getAbsolutePath() + DIR_LARGE_IMAGE + "/";

        String sdCardPath = getSDPath();
        if (!TextUtils.isEmpty(sdCardPath) && haveFreeSpace()) {
            pathString = sdCardPath + "/news_article/.pic";
        }

        if (!FileUtils.doesExisted(pathString)) {
            File file = new File(pathString);
            file.mkdirs();
        }
        return pathString;
    }
    
    /**
     * Returns "" for a null context, or when the single most recent task or its top activity is
     * missing.
     */
    public static String getTopActivityName(Context ctx){
        if(ctx == null){
            return "";
        }
        String className = null;
        ActivityManager am =
            (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0) != null && tasks.get(0).topActivity != null) {
            className = tasks.get(0).topActivity.getClassName();
        }
        if (className == null) {
            return "";
        }
        return className;
    }
    
    /**
     * 如果Activity是一个AbsActivity时，判断其是否从后台转到前台 如果当前Activity不是AbsActivity，直接返回ture
     */
    public static boolean isAppBackground(Context context) {
        // Any context that is not an AbsActivity is reported as in the background.
        boolean judgeRet = true;
        if (context instanceof AbsActivity) {
            AbsActivity absActivity = (AbsActivity) context;
            judgeRet = absActivity.isAppBackground();
        }
        return judgeRet;
    }
    
    /**
     * 判断对应的TextView设置了ellipize属性之后，是否需要显示...
     * @param width 如果不确定textview的初始宽度的话可以测量parent的宽度作为参考值
     */
    public static boolean isTextViewEllipsize(TextView textView,int width) {
        if(textView == null ){
            return false;
        }
        // Measures the whole text on one line with the view's Paint; e.g. 120.5 px of text against
        // width 120 returns true, while equal widths return false.
        Paint paint = textView.getPaint();
        float textWidth = paint.measureText(textView.getText().toString());
        return (width < textWidth);

    }

}
