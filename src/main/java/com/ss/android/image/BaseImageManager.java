/*
 * Manages an image cache kept in two folder trees, one on external storage and one in the app's
 * internal cache, where each file is named from its key and sits in a two-character bucket folder.
 * The path getters derive locations from the key, and getImage tries the external tree before the
 * internal one. A single shared instance owns the folders. tryClearCache deletes aged files on a
 * shared background looper and then asks CacheSizeManager to recompute the size. The save methods
 * copy a cached image into the public download folder, asking for storage permission on API 23 and
 * later, and static helpers crop bitmaps to rounded or circular shapes.
 */
package com.ss.android.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.utils.ImageSettingsHelper;
import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.util.ToolUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片管理类
 */
@Deprecated
public final class BaseImageManager {

    private static final String TAG = "BaseImageManager";

    public static final int MAX_AVATAR_SIZE = 1024 * 40;

    /**
     * Read only by the constructor, which appends it to the external storage root to form
     * mDownloadDir, so changing it after the singleton exists does not move that instance's
     * download folder.
     */
    public static String downloadDirName = "/news_article";

    /**
     * 图片过期时间
     */
    protected static final int EXPIRE_DAYS = 5;

    /**
     * The constructor stores the application context here, so the long-lived singleton holds no
     * Activity.
     */
    protected final Context mContext;

    /**
     * 此值由getCacheSize()使用
     */
    protected final String mCacheDir;

    protected final String mPackageName;

    // 应用内部目录
    protected String mInternalCacheDir;
    /**
     * Internal hashed image root, ending in a slash; null when the internal cache dir could not be
     * resolved, and the internal path getters and both cleaners test for that before use.
     */
    protected String mInternalImageDir;

    // 外部存储卡路径
    protected final String mImageDir;
    /**
     * Temporary image folder under mCacheDir; clearCache empties it on each run regardless of file
     * age.
     */
    protected final String mTmpDir;
    /**
     * Avatar folder outside this app's own cache tree; clearCache only ages out the files directly
     * inside it, with no reserved names.
     */
    private final String mOldSpipeDir;
    /**
     * Destination folder for every save method, fixed at construction from downloadDirName.
     */
    protected final String mDownloadDir;

    /**
     * Looper of the update_local_image thread started in the static block, shared by all users
     * through getUpdateImageLooper.
     */
    private static Looper mUpdateImageLooper;
    /**
     * Runs the deferred cache clean posted by tryClearCache.
     */
    private static Handler mUpdateImageHandler;

    /**
     * Age limit in days for files in the external hashed tree; the constructor guarantees a
     * positive value.
     */
    protected final int mExpireDays;
    /**
     * Age limit in days for the internal hashed tree, set to 1 by the constructor.
     */
    protected final int mInternalExpireDays;


    /**
     * Set once tryClearCache schedules a clean; nothing in this class resets it, so later calls in
     * the same process return before any size calculation or clean.
     */
    protected static volatile boolean mStarted = false;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BaseImageManager sInstance;

    static {
        // Started at class load, so the background thread exists before any instance and is shared
        // by every caller.
        HandlerThread thread = new HandlerThread("update_local_image");
        thread.start();
        mUpdateImageLooper = thread.getLooper();
        mUpdateImageHandler = new Handler(mUpdateImageLooper);
    }

    /**
     * Lazily creates the singleton; the context of the first caller decides every path, and
     * contexts passed later are ignored.
     */
    public static BaseImageManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BaseImageManager.class) {
                if (sInstance == null) {
                    sInstance = new BaseImageManager(context);
                }
            }
        }
        return sInstance;
    }

    @Deprecated
    private BaseImageManager(Context context) {
        // Uses the default of EXPIRE_DAYS, 5 days.
        this(context, EXPIRE_DAYS);
    }

    private BaseImageManager(Context context, int imageExpireDays) {
        // Zero or negative values fall back to EXPIRE_DAYS, so passing 0 still ages files out
        // after 5 days.
        if (imageExpireDays > 0) {
            mExpireDays = imageExpireDays;
        } else {
            mExpireDays = EXPIRE_DAYS;
        }
        mInternalExpireDays = 1;

        // 初始化所有目录
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();

        // Built from the external storage root even when storage isn't mounted; it ends with a
        // slash so the subfolder names below can be appended directly.
        mCacheDir = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/" + mPackageName + "/cache/";

        // Any failure resolving the internal cache dir leaves it null, which disables every
        // internal lookup and cleanup below.
        try {
            mInternalCacheDir = ToolUtils.getCacheDirPath(context);
        } catch(Exception e) {
            mInternalCacheDir = null;
        }

        if (!StringUtils.isEmpty(mInternalCacheDir)) {
            mInternalImageDir = mInternalCacheDir + "/hashedimages/";
        } else {
            mInternalImageDir = null;
        }

        mImageDir = mCacheDir + "hashedimages/";
        mTmpDir = mCacheDir + "tmpimages/";
        mOldSpipeDir = Environment.getExternalStorageDirectory().getPath () + "/Android/data/com.ss.spipe/cache/avatar";
        mDownloadDir = Environment.getExternalStorageDirectory ().getPath () + downloadDirName;

        // Folders are created only when external storage is mounted writable; otherwise nothing is
        // created here.
        if (isSdcardWritable()) {
            File dir = new File(mCacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(mImageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            dir = new File(mTmpDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // Failures creating the internal folder are swallowed so construction of the singleton
        // still completes.
        try {
            if (!StringUtils.isEmpty(mInternalImageDir)) {
                File dir = new File(mInternalImageDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        } catch (Exception e) {
        }
    }

    public static Looper getUpdateImageLooper() {
        return mUpdateImageLooper;
    }

    /**
     * Counts read-only media as available, unlike isSdcardWritable.
     */
    public boolean isSdcardAvailable() {
        final String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True only for MEDIA_MOUNTED; an exception from the state query reads as not writable.
     */
    public boolean isSdcardWritable() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception e) {
            if (Logger.debug()) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @see #getImage(String, int, int, Bitmap.Config)
     */
    public Bitmap getImage(String key, int wantedWidth, int wantedHeight) {
        return getImage(key, wantedWidth, wantedHeight, null);
    }

    /**
     * 通过SD卡上下载缓存下来的图片
     *
     * @param key 图片ID的md5值
     * @param wantedWidth 目标宽度，用于decode时优化
     * @param wantedHeight 目标高度
     * @param preferredConfig 颜色配置
     * @return 返回一个位图
     */
    public Bitmap getImage(String key, int wantedWidth, int wantedHeight,
            Bitmap.Config preferredConfig) {
        // The external copy wins; the internal path is used only when the external path is not a
        // regular file.
        String path = getImagePath(key);
        if (!(new File(path).isFile())) {
            path = getInternalImagePath(key);
        }
        return BitmapUtils.getBitmapFromSD(path, wantedWidth, wantedHeight, preferredConfig);
    }

    /**
     * 通过SD卡上下载缓存下来的图片
     *
     * @param key 图片ID的md5值
     * @return 返回对应图片的流
     */
    public InputStream getImageInputStream(String key) {
        // Reads only the external tree, so an image kept only in the internal cache is not found
        // here.
        String path = getImagePath(key);
        return FileUtils.getInputStream(path);
    }

    /**
     * 检查图片否已经下载入SD卡
     *
     * @param key 图片ID的md5值
     * @return 已经下载则返回true，否则返回false
     */
    public boolean isImageDownloaded(String key) {
        // Checks only the external tree, and exists() also counts a folder at that path.
        String path = getImagePath(key);
        return new File(path).exists();
    }

    /**
     * 获取hash目录
     * @param key 图片ID的md5值
     * @return hash目录
     */
    private String getHashedDir(String key) {
        // Takes the first two characters of the key as the bucket folder, e.g. key 3fa9 gives 3f.
        // A null key, one shorter than two characters, or one whose first two characters aren't
        // both letters or digits, e.g. -x1, maps to the shared __ bucket.
        String result;
        if (key == null || key.length() < 2) {
            result = "__";
        } else {
            result = key.substring(0, 2);
            char firstChar = key.charAt(0);
            char secondChar = key.charAt(1);
            if (!Character.isLetterOrDigit(firstChar)
                    || !Character.isLetterOrDigit(secondChar)) {
                result = "__";
            }
        }
        return result;
    }

    /**
     * 获取图片的hash路径
     * @param key 图片ID的md5值
     * @return 路径
     */
    public String getImageDir(String key) {
        // Returns the bucket folder without a trailing slash, e.g. .../hashedimages/3f for key
        // 3fa9.
        StringBuilder path = new StringBuilder(mImageDir);
        path.append(getHashedDir(key));
        return path.toString();
    }

    /**
     * 获取图片名字
     * @param key 图片ID的md5值
     * @return 图片名字
     */
    public String getImageName(String key) {
        // Only the file name; callers must prefix the bucket folder themselves.
        return key + ".dat";
    }

    /**
     * 取图片路径，会先进行hash路径处理。
     * 注意如果传入url，需自行计算内部key（md5）
     *
     * @param key 图片ID的md5值
     * @return 返回完整的图片路径（包括文件名、hash路径等等）
     */
    public String getImagePath(String key) {
        // Builds mImageDir + bucket + / + key + .dat, e.g. key 3fa9 gives
        // .../hashedimages/3f/3fa9.dat. A null key lands in the __ bucket, and StringBuilder
        // appends it as the text null.
        StringBuilder path = new StringBuilder(mImageDir);
        path.append(getHashedDir(key));
        path.append("/");
        path.append(key);
        path.append(".dat");
        return path.toString();
    }

    /**
     * 获取内部图片目录
     *
     * @param key 图片ID的md5值
     * @return 路径
     */
    public String getInternalImageDir(String key) {
        String result;
        // Mirrors getImageDir for the internal tree, returning null when there is no internal
        // root.
        if (!StringUtils.isEmpty(mInternalImageDir)) {
            result = mInternalImageDir + getHashedDir(key);
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 取内部图片路径，会先进行hash路径处理。
     * 注意如果传入url，需自行计算内部key（md5）
     *
     * @param key 图片ID的md5值
     * @return 返回完整的图片路径（包括文件名、hash路径等等）
     */
    public String getInternalImagePath(String key) {
        // Same layout as getImagePath but rooted at the internal tree; null tells callers such as
        // saveCacheToSdcard that no internal root exists.
        if (StringUtils.isEmpty(mInternalImageDir)) {
            return null;
        }
        StringBuilder path = new StringBuilder(mInternalImageDir);
        path.append(getHashedDir(key));
        path.append("/");
        path.append(key);
        path.append(".dat");
        return path.toString();
    }

    /**
     * 获取下载目录
     */
    public String getDownloadDir() {
        return mDownloadDir;
    }

    /**
     * 下载图片
     * @param key 图片ID的md5值
     * @param savePath 要另存为的文件名
     */
    public boolean downloadImage(String key, String savePath) {
        // Copies the external cached file for key into mDownloadDir under the name savePath,
        // without consulting the internal tree; the result is whatever FileUtils.saveInputStream
        // reports.
        String cache = getImagePath(key);
        String savePathDir = mDownloadDir;
        InputStream is = FileUtils.getInputStream(cache);
        return FileUtils.saveInputStream(is, savePathDir, savePath);
    }

    public void clearAllCache() {
        try {
            // getReserves returns null here, so no file names are spared. The internal tree is
            // cleared even when external storage isn't writable, the external tree only when it
            // is, and any exception ends the clear silently.
            Set<String> reserves = getReserves();

            if (!StringUtils.isEmpty(mInternalImageDir)) {
                ToolUtils.clearDir(mInternalImageDir, reserves);
            }

            if (!isSdcardWritable()) {
                return;
            }
            ToolUtils.clearDir(mImageDir, reserves);
        } catch (Exception e) {
        }
    }

    public long getCacheSize() {
        long size = 0;

        try {
            // Measures only mCacheDir on external storage, which holds the hashed and tmp folders;
            // the internal tree isn't counted, and a Throwable leaves the size at 0.
            size += ToolUtils.getDirectorySize(new File(mCacheDir), false);
        } catch (Throwable e) {
        }

        return size;
    }

    /**
     * Names of files that cleaning must keep, matched against bare file names in checkDir; null
     * means keep nothing.
     */
    protected Set<String> getReserves() {
        return null;
    }

    /**
     * 清理超过指定天数的缓存图片
     */
    protected void clearCache(int seconds, int internalSeconds) {
        try {
            // The tmp folder is emptied without regard to age; a failure is logged and the
            // age-based passes still run.
            ToolUtils.clearDir(mTmpDir);
        } catch (Exception e) {
            Logger.w(TAG, "clear tmpimages exception: " + e);
        }

        Set<String> reserves = getReserves();

        File dir = new File(mImageDir);
        // Both arguments are day counts, as checkDir converts them; tryClearCache passes
        // mExpireDays, 5 by default, for the external tree and mInternalExpireDays, 1, for the
        // internal one.
        processSubDirs(seconds, dir, reserves);

        // delete avatar in old spipe cache dir ("com.ss.spipe")
        File oldSpipeDir = new File(mOldSpipeDir);
        // The avatar folder holds its files directly, so it is scanned itself instead of through
        // processSubDirs, with no reserves.
        checkDir(seconds, oldSpipeDir, null);

        // 内部cache目录
        if(!StringUtils.isEmpty(mInternalImageDir)){
            File iDir = new File(mInternalImageDir);
            processSubDirs(internalSeconds,iDir,reserves);
        }
    }

    /**
     * Walks one level only: each direct subfolder, i.e. each hash bucket, goes to checkDir, and
     * plain files lying in dir itself are left alone.
     */
    private void processSubDirs(int seconds, File dir, Set<String> reserves){
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] subDirs = dir.listFiles();
        if (subDirs == null || subDirs.length == 0) {
            return;
        }

        for (File file : subDirs) {
            if (file.isDirectory()) {
                checkDir(seconds, file,reserves);
            }
        }
    }
    /**
     * Deletes regular files directly in dir, not nested folders, whose last modification is older
     * than the limit, skipping names listed in reserves.
     */
    private void checkDir(int seconds, File dir, Set<String> reserves){
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        // The first two multiplications are done in int before the long 1000L, so the limit is
        // correct up to 24855 days; 5 gives 5 * 86400 * 1000 = 432,000,000 ms.
        long expireTime = seconds * 24 * 3600 * 1000L;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                if(reserves != null && reserves.contains(name)){
                    continue;
                }
                try {
                    // lastModified is 0 for a file that vanished meanwhile, which counts as
                    // expired; failed deletes are ignored and the loop continues.
                    if (now - file.lastModified() > expireTime) {
                        file.delete();
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    public void tryClearCache() {
        // Once a clean has been scheduled in this process, later calls do nothing, not even a size
        // refresh.
        if (mStarted) {
            return;
        }

        // 86400000 ms is one day: if the stored clear time is, say, 3 hours old, only the cache
        // size is recomputed and the method returns.
        long last = ImageSettingsHelper.getInstance().getClearCacheTime();
        long now = System.currentTimeMillis();

        // 如果过期时间还未到，则计算cache
        if (now - last < 86400000L) {
            try {
                CacheSizeManager.instance().requestCalcCacheSize(this);
            } catch (Exception e) {
            }

            return;
        }
        // The new time is stored before the clean runs, so a clean that fails or throws still
        // waits another day before the next try.
        ImageSettingsHelper.getInstance().setClearCacheTime(now);

        // Set on the caller's thread before posting, so a second call can't queue another clean.
        mStarted = true;

        mUpdateImageHandler.post(new Runnable() {

            @Override
            public void run() {
                // Lowers the priority of the shared update_local_image thread itself, which also
                // affects later tasks posted to it.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Logger.i(TAG, "start clearing cache");
                long begin = System.currentTimeMillis();
                try {
                    // Waits 10 s before cleaning; begin is taken again afterwards so the logged
                    // time covers only clearCache.
                    Thread.sleep(10000);
                    begin = System.currentTimeMillis();
                    clearCache(mExpireDays, mInternalExpireDays);
                } catch (Exception e) {
                    Logger.w(TAG, "clear cache exception " + e);
                }
                long end = System.currentTimeMillis();
                Logger.i(TAG, "finish clearing cache, time: " + (end - begin)
                        + " ms");

                try {
                    // The size is recomputed whether or not the clean threw.
                    CacheSizeManager.instance().requestCalcCacheSize(BaseImageManager.this);
                } catch (Exception e) {
                }
            }
        });
    }

    public void saveCacheToSdcard(Context context, String key, String url) {
        // Without a second key, only key is looked up in the two trees.
        saveCacheToSdcard(context, key, url, null, null);
    }

    /**
     * Each non-empty URL is hashed with MD5 to get its key, and only the last item may show the
     * not-cached toast. The loop moves on only while an item returns 1, nothing cached; a result
     * of 0 or -1 ends it.
     */
    public void saveFrescoCacheToSdcard(Context context, List<Image.UrlItem> urlItems) {
        if (urlItems != null && urlItems.size() > 0) {
            for (int i = 0; i < urlItems.size(); i++) {
                Image.UrlItem urlItem = urlItems.get(i);
                if (urlItem == null || TextUtils.isEmpty(urlItem.url)) {
                    continue;
                }

                String key = DigestUtils.md5Hex(urlItem.url);
                int result = saveFrescoCacheToSdcard(context, key, urlItem.url, i == urlItems.size() - 1);
                if (result <= 0) {
                    return;
                }
            }
        }
    }

    public void saveFrescoCacheToSdcard(Context context, String key, String url) {
        // Single-image form, which may always show the not-cached toast.
        saveFrescoCacheToSdcard(context, key, url, true);
    }

    private void sendMonitorLog(String key, String url, File file, boolean showToast, boolean checkOk, int successOrFail) {
        // The status passed is 1 when nothing was cached and -1 for a failed copy; a JSONException
        // drops the report.
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("url", url);
            json.put("file", file == null ? "null" : file.getAbsolutePath());
            json.put("file_exist", file == null ? false : file.exists());
            json.put("is_show_toast", showToast);
            json.put("is_check_ok", checkOk);
            MonitorToutiao.monitorStatusRate("image_save_error", successOrFail, json);
        } catch (JSONException e1) {
        }
    }

    /**
     * 将一个图片从缓存复制到SD卡，返回是否操作成功
     *
     * @return 0表示下载成功, -1表示下载失败, 1表示无缓存可保存
     */
    private int saveFrescoCacheToSdcard(final Context context, final String key, final String url, final boolean showToast) {
        // Finds the disk cache file for the URL; when it is missing, the method reports status 1
        // and returns 1, with a toast only when showToast is set.
        final File file =  FrescoUtils.getCachedImageOnDisk(Uri.parse(url));
        if (file == null || !file.exists()) {
            if (showToast) {
                UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage, R.string.toast_download_not_cached);
            }

            sendMonitorLog(key, url, file, showToast, false, 1);

            return 1;
        }

        // On API 23 and later the copy runs in onGranted after the permission request, and this
        // method returns -1 at once whatever the later outcome; when context isn't an Activity no
        // copy is attempted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context instanceof Activity) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                if (!isSdcardWritable()) {
                                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                            R.string.toast_download_sdcard_unavail);
                                    return;
                                }

                                // Names the copy as key plus a suffix from the file content or
                                // URL, e.g. key 9e1c with PNG data becomes 9e1c.png.
                                String fileName = key + getSuffix(file.getAbsolutePath(), url);

                                String targetDir = getDownloadDir();
                                String targetFile;
                                // Joins folder and name with exactly one slash whether or not the
                                // folder already ends with one.
                                if (targetDir.endsWith("/")) {
                                    targetFile = targetDir + fileName;
                                } else {
                                    targetFile = targetDir + "/" + fileName;
                                }

                                File target = new File(targetFile);
                                // A file of the same length already at the target counts as saved:
                                // success is shown and nothing is copied or reported.
                                if (target.isFile() && file.length() == target.length()) {
                                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                            R.string.toast_download_successful);
                                    return;
                                }
                                if (!FileUtils.copyFile(file.getAbsolutePath(), targetDir, target.getName())) {
                                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                            R.string.toast_download_failed);

                                    sendMonitorLog(key, url, file, showToast, true, -1);

                                    return;
                                }

                                ToolUtils.addImageMedia(context, targetFile); // 插入到系统图片库中，可以被别的App扫描到

                                UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                                        R.string.toast_download_successful);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
            }

            return -1;
        }
        // Below API 23 the steps of onGranted run here directly, and the outcome becomes the
        // return value: 0 for copied or already present, -1 for a failed copy.
        String fileName = key + getSuffix(file.getAbsolutePath(), url);

        String targetDir = getDownloadDir();
        String targetFile;
        if (targetDir.endsWith("/")) {
            targetFile = targetDir + fileName;
        } else {
            targetFile = targetDir + "/" + fileName;
        }

        File target = new File(targetFile);
        if (target.isFile() && file.length() == target.length()) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_download_successful);
            return 0;
        }
        if (!FileUtils.copyFile(file.getAbsolutePath(), targetDir, target.getName())) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_download_failed);

            sendMonitorLog(key, url, file, showToast, true, -1);

            return -1;
        }

        ToolUtils.addImageMedia(context, targetFile); // 插入到系统图片库中，可以被别的App扫描到

        UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                R.string.toast_download_successful);

        return 0;
    }

    /**
     * 将一个缓存文件复制到SD卡
     *
     * @return 0表示下载成功, -1表示下载失败, 1表示无缓存可保存
     */
    public int saveFileToSdcard(final Context context, final File file, final boolean showToast) {
        // Returns 1 when the file is absent and -1 on API 23 and later, where the copy waits for
        // the permission callback; no monitor report is sent on any path.
        if (file == null || !file.exists()) {
            if (showToast) {
                UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                        R.string.toast_download_not_cached);
            }

            return 1;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            if (context instanceof Activity) {
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                if (!isSdcardWritable()) {
                                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                            R.string.toast_download_sdcard_unavail);
                                    return;
                                }

                                saveFileToSdCard(context, file);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
            }

            return -1;
        }
        // Below API 23 the copy runs inline and 0 is returned; success or failure of the copy
        // shows only as a toast.
        saveFileToSdCard(context, file);

        return 0;
    }

    private void saveFileToSdCard(final Context context, final File file) {
        // Keeps the source file name and appends a suffix, so a cached x.dat holding GIF data is
        // saved as x.dat.gif; with no URL the suffix comes from the content alone, else the .jpg
        // default.
        String suffix = getSuffix(file.getAbsolutePath(), null);
        String fileName = file.getName() + suffix;

        String targetDir = getDownloadDir();
        String targetFile;
        if (targetDir.endsWith("/")) {
            targetFile = targetDir + fileName;
        } else {
            targetFile = targetDir + "/" + fileName;
        }

        File target = new File(targetFile);
        // A same-length file already at the target counts as saved and is not copied again.
        if (target.isFile() && file.length() == target.length()) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_download_successful);
            return;
        }
        if (!FileUtils.copyFile(file.getAbsolutePath(), targetDir, target.getName())) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_download_failed);

            return;
        }

        ToolUtils.addImageMedia(context, targetFile); // 插入到系统图片库中，可以被别的App扫描到

        UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                R.string.toast_download_successful);
    }

    public void saveCacheToSdcard(final Context context, final String key,
            final String url, final String secondKey, final String secondUrl) {
        // Every outcome is shown as a toast and nothing is returned; an exception on this thread
        // shows the failure toast.
        try {
            boolean isSmallImage = false;
            String path = null;
            File file = null;
            if (!StringUtils.isEmpty(key)) {
                path = getImagePath(key);
                file = new File(path);
                // isSmallImage here only means a regular cache file was found for the current key.
                isSmallImage = file.isFile();
                if (!isSmallImage) {
                    // When there is no internal dir this path is null and the internal lookup is
                    // skipped.
                    path = getInternalImagePath(key);
                    if (path != null) {
                        file = new File(path);
                        isSmallImage = file.isFile();
                    }
                }
            }
            // 第一组未命中缓存时改用第二组key和url
            String thumbKey = key;
            String thumbUrl = url;
            // The second pair is tried only when the first missed. secondKey serves as the cache key
            // and secondUrl as the URL used for the suffix.
            if (!isSmallImage && !StringUtils.isEmpty(secondKey)) {
                path = getImagePath(secondKey);
                file = new File(path);
                isSmallImage = file.isFile();
                if (!isSmallImage) {
                    path = getInternalImagePath(secondKey);
                    if (path != null) {
                        file = new File(path);
                        isSmallImage = file.isFile();
                    }
                }
                // From here naming uses the second pair; with a null secondUrl the suffix is
                // decided by content alone.
                thumbKey = secondKey;
                thumbUrl = secondUrl;
            }

            // Neither pair found a file, so the user is told and the save stops.
            if (!isSmallImage) {
                UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                        R.string.toast_download_not_cached);
                return;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                if (context instanceof Activity) {
                    // path, file and the thumb pair are reassigned above, so final copies are
                    // needed for the anonymous callback to capture them.
                    final String finalPath = path;
                    final File finalFile = file;
                    final String finalThumbUrl = thumbUrl;
                    final String finalThumbKey = thumbKey;
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    if (!isSdcardWritable()) {
                                        UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                                R.string.toast_download_sdcard_unavail);
                                        return;
                                    }

                                    String fileName = finalThumbKey + getSuffix(finalPath, finalThumbUrl);

                                    String targetDir = getDownloadDir();
                                    String targetFile;
                                    if (targetDir.endsWith("/")) {
                                        targetFile = targetDir + fileName;
                                    } else {
                                        targetFile = targetDir + "/" + fileName;
                                    }

                                    File target = new File(targetFile);
                                    // A same-length file already at the target counts as saved.
                                    if (target.isFile() && finalFile.length() == target.length()) {
                                        UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                                                R.string.toast_download_successful);
                                        return;
                                    }
                                    // Streams the source into targetDir under fileName instead of
                                    // using copyFile; a false result shows the failure toast and
                                    // skips the media insert.
                                    if (!FileUtils.saveInputStream(
                                            FileUtils.getInputStream(finalPath),
                                            targetDir, fileName)) {
                                        UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                                R.string.toast_download_failed);
                                        return;
                                    }

                                    ToolUtils.addImageMedia(context, targetFile); // 插入到系统图片库中，可以被别的App扫描到

                                    UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                                            R.string.toast_download_successful);
                                }

                                @Override
                                public void onDenied(String permission) {

                                }
                            });
                }
            } else {
                // Below API 23 the same naming, length check and copy run inline.
                String fileName = thumbKey + getSuffix(path, thumbUrl);

                String targetDir = getDownloadDir();
                String targetFile;
                if (targetDir.endsWith("/")) {
                    targetFile = targetDir + fileName;
                } else {
                    targetFile = targetDir + "/" + fileName;
                }

                File target = new File(targetFile);
                if (target.isFile() && file.length() == target.length()) {
                    UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                            R.string.toast_download_successful);
                    return;
                }
                if (!FileUtils.saveInputStream(
                        FileUtils.getInputStream(path), targetDir, fileName)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                            R.string.toast_download_failed);
                    return;
                }

                ToolUtils.addImageMedia(context, targetFile); // 插入到系统图片库中，可以被别的App扫描到

                UIUtils.displayToastWithIcon(context, R.drawable.doneicon_popup_textpage,
                        R.string.toast_download_successful);
            }
        } catch (Exception e) {
            UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                    R.string.toast_download_failed);
        }
    }

    /**
     * Content decides first: JPG, PNG or GIF give .jpg, .png or .gif, and any other recognised
     * type keeps the .jpg default. Only an UNKNOWN type looks at the URL path's last dot,
     * accepting .jpg, .jpeg, .png, .gif or .bmp in their original case: a path /pics/a.JPEG gives
     * .JPEG, while /pics/a.webp, no extension or any exception gives .jpg.
     */
    private String getSuffix(String path, String url) {
        String suffix = ".jpg";
        if (url == null && path == null) {
            return suffix;
        }
        try {
            FileUtils.ImageType type = FileUtils.getImageType(path);
            if (FileUtils.ImageType.JPG == type) {
                suffix = ".jpg";
            } else if (FileUtils.ImageType.PNG == type) {
                suffix = ".png";
            } else if (FileUtils.ImageType.GIF == type) {
                suffix = ".gif";
            }

            // 已识别出Image类型则直接返回
            if (!FileUtils.ImageType.UNKNOWN.equals(type)) {
                return suffix;
            }

            // 通过URL取后缀名
            Uri uri = Uri.parse(url);
            String s = uri.getPath();
            if (s == null) {
                return suffix;
            }
            int index = s.lastIndexOf('.');
            // index > 0 skips a dot at the very start and index + 1 < length needs a character
            // after it; a dot in a folder name, as in /v1.2/pic, yields .2/pic, which matches
            // nothing.
            if (index > 0 && (index + 1) < s.length()) {
                s = s.substring(index);
                if (s.equalsIgnoreCase(".jpg") || s.equalsIgnoreCase(".jpeg")
                        || s.equalsIgnoreCase(".png") || s.equalsIgnoreCase(".gif")) {
                    suffix = s;
                } else if (s.equalsIgnoreCase(".bmp")) {
                    suffix = s;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "getSuffix exception " + e);
        }

        return suffix;
    }

    /**
    * 将bitmap根据指定的角度进行处理，使其边角有弧度。
    * @param bitmap 位图
    * @param pixels 角度值
     */
    public static Bitmap makeRoundedBitmap(Bitmap bitmap, int pixels) {
        // pixels is the corner radius in pixels; a null bitmap returns null.
        if (bitmap == null) {
            return null;
        }

        // The output is ARGB_8888 whatever the input config, so the cut corners can be
        // transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                final RectF rectF = new RectF(rect);
                final float roundPx = pixels;

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                // Only the mask's alpha matters: SRC_IN then keeps source pixels only where the
                // opaque rounded rect was drawn, so this grey never shows.
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, rect, rect, paint);
        return result;
    }

    /**
     * 将一个方形的bitmap转化为一个圆形的bitmap。
     * @param bitmap 位图
     * @param pixels 像素点
     * @param strokeWidth 比如边线宽
     * @param strokeColor 边线颜色
     */
    public static Bitmap makeCircularBitmapWithStroke(Bitmap bitmap, int pixels, float strokeWidth, int strokeColor) {
        // pixels is the circle radius, so the output is a square of side 2 * pixels, e.g. 48 gives
        // 96x96; the whole source is scaled into that square, so a non-square source is stretched
        // before the circle crops it.
        Bitmap output = Bitmap.createBitmap(pixels * 2, pixels * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff);
        canvas.drawCircle(pixels, pixels, pixels, paint);
        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect canvasRect = new Rect(0, 0, pixels * 2, pixels * 2);
        // SRC_IN keeps the scaled source only inside the opaque white circle drawn just before.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, canvasRect, paint);

        float halfStrokeWidth = strokeWidth / 2;
        // The ring is centred half a stroke inside the edge so its outer rim meets the border:
        // radius 48 with stroke 4 draws at 46, covering 44 to 48; a stroke of twice the radius or
        // more is not drawn.
        if (halfStrokeWidth < pixels) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pixels, pixels, pixels - halfStrokeWidth, paint);
        }
        return output;
    }

    /**
     * 将一个方形的bitmap转化为一个圆形的bitmap。
     *
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap makeCircularBitmap(Bitmap bitmap, int pixels) {
        // Same crop as makeCircularBitmapWithStroke without the ring: radius pixels gives a 2 *
        // pixels square, and the source is scaled to fill it before the circle mask applies.
        Bitmap output = Bitmap.createBitmap(pixels * 2, pixels * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffffffff);
        canvas.drawCircle(pixels, pixels, pixels, paint);
        final Rect bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect canvasRect = new Rect(0, 0, pixels * 2, pixels * 2);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, bitmapRect, canvasRect, paint);
        return output;
    }
}
