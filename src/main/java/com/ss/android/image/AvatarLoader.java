/*
 * Loads avatar bitmaps for ImageViews off the calling path and binds them, showing a default image
 * while loading or when no key is given. bindAvatar tags the view with the image key, serves hits
 * from an in-memory bitmap cache, or queues the key on a MultiAsyncLoader. Through its proxy that
 * loader calls loadAvatar to find the file on disk, download it if missing and the network is up,
 * decode it and optionally round it, then calls onAvatarLoaded, which caches the bitmap and sets
 * it only on views whose tag still equals the key. pause, resume and stop forward the lifecycle to
 * the loader, and after stop results are dropped.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.utils.commonutils.ViewUtils;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.load.MultiAsyncLoader;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A asynchronous AvatarLoader supports multi-threads loading of avatars given
 * views
 */
public class AvatarLoader {
    final static String TAG = "AvatarLoader";
    /**
     * Passed as maxSize to downloadImage: 500 * 1024 = 512000.
     */
    public final static int MAX_SIZE = 500 * 1024;

    protected LRUWeakCache<String, Bitmap> mAvatarCache;
    protected MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap> mAvatarProxy;
    protected MultiAsyncLoader<String, ImageInfo, Void, ImageView, Bitmap> mAvatarLoader;

    private final AvatarMaker mAvatarMaker;
    private final int mMaxDimen;
    /**
     * When true, avatars and defaults go on the view background instead of the image drawable.
     */
    private final boolean mSetOnBg;

    private final int mDefaultAvatar;
    private Drawable mDefaultDrawable;
    /**
     * Background of the most recently bound view, captured in bindAvatar and restored by
     * bindDefault when neither a default resource nor a default drawable is set; one field serves
     * every view this loader binds.
     */
    private Drawable mOriginBgDrawable;
    private final TaskInfo mTaskInfo;
    private final BaseImageManager mImageMgr;

    private boolean mIsNight;
    /**
     * Read by loadAvatar to decide whether a missing file may be downloaded; volatile so
     * setNetworkUp from another thread is seen.
     */
    volatile boolean mNetworkUp;
    /**
     * False after stop, which makes onAvatarLoaded drop every result until resume.
     */
    boolean mAlive;
    boolean mActive;

    Callback mCallback;

    public AvatarLoader(int defaultAvatar, TaskInfo taskInfo,
                        BaseImageManager mgr, int dimen) {
        this(defaultAvatar, taskInfo, mgr, dimen, false, null);
    }

    public AvatarLoader(int defaultAvatar, TaskInfo taskInfo,
                        BaseImageManager mgr, int dimen, int radius) {
        this(defaultAvatar, taskInfo, mgr, dimen, false, radius, false);
    }

    public AvatarLoader(int defaultAvatar, TaskInfo taskInfo,
                        BaseImageManager mgr, int dimen, boolean bg, int radius) {
        this(defaultAvatar, taskInfo, mgr, dimen, bg, radius, false);
    }

    public AvatarLoader(int defaultAvatar, TaskInfo taskInfo,
                        BaseImageManager mgr, int dimen, boolean bg, int radius, boolean doAntiAliased) {
        // The doAntiAliased flag is handed to RoundedAvatarMaker as its circular flag.
        this(defaultAvatar, taskInfo, mgr, dimen, bg, new RoundedAvatarMaker(radius, doAntiAliased));
    }

    public AvatarLoader(int defaultAvatar,
                        TaskInfo taskInfo, BaseImageManager mgr, int dimen, boolean bg,
                        int radius, boolean doAntiAliased, int maxPoolSize, int keepAliveTime) {
        this(defaultAvatar, taskInfo, mgr, dimen, bg, new RoundedAvatarMaker(
                radius, doAntiAliased), maxPoolSize, keepAliveTime);
    }

    public AvatarLoader(int defaultAvatar, TaskInfo taskInfo,
                        BaseImageManager mgr, int dimen, boolean bg, AvatarMaker maker) {
        // Default loader settings: pool size 16 and keep-alive 2.
        this(defaultAvatar, taskInfo, mgr, dimen, bg, maker, 16, 2);
    }

    public AvatarLoader(final int defaultAvatar,
    		final TaskInfo taskInfo, final BaseImageManager mgr, int dimen, boolean bg,
    		AvatarMaker maker, int maxPoolSize, int keepAliveTime) {
    	mDefaultAvatar = defaultAvatar;
        mMaxDimen = dimen;
        mTaskInfo = taskInfo;
        mImageMgr = mgr;
        mSetOnBg = bg;
        mAvatarMaker = maker;

        // Bitmap cache keyed by image key, created with size 32; pause shrinks it to 8.
        mAvatarCache = new LRUWeakCache<String, Bitmap>(32);

        mAvatarProxy = new MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap>() {
                    @Override
                    public Bitmap doInBackground(String key, ImageInfo info, Void ph) {
                        return loadAvatar(key, info);
                    }

                    @Override
                    public void onLoaded(String key, ImageInfo info, Void ph,
                                         Collection<ImageView> views, Bitmap result) {
                        onAvatarLoaded(key, info, views, result);
                    }
                };

        mAvatarLoader = new MultiAsyncLoader<String, ImageInfo, Void, ImageView, Bitmap>(
                maxPoolSize, keepAliveTime, mAvatarProxy);

        mNetworkUp = true;

        mAlive = true;
        mActive = true;
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
    }

    public void setNetworkUp(boolean up) {
        mNetworkUp = up;
    }

    /**
     * Chooses the placeholder in priority order: a positive resource id resolved through
     * ImageDependManager for the current night flag, then mDefaultDrawable, then the captured
     * original background; with none of them set the view is left unchanged.
     */
    void bindDefault(ImageView avatar) {
        if (mDefaultAvatar > 0) {
            if (mSetOnBg) {
                avatar.setBackgroundDrawable(avatar.getContext()
                        .getResources()
                        .getDrawable(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight)));
            } else {
                avatar.setImageDrawable(avatar.getContext().getResources()
                        .getDrawable(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight)));
            }
        } else if (mDefaultDrawable != null) {
            if (mSetOnBg) {
                ViewUtils.setViewBackground(avatar, mDefaultDrawable);
            } else {
                avatar.setImageDrawable(mDefaultDrawable);
            }
        } else if (mOriginBgDrawable != null) {
            avatar.setBackgroundDrawable(mOriginBgDrawable);
        }
    }

    public void unbindAvatar(ImageView avatar) {
        if (avatar == null) {
            return;
        }
        // A non-empty String tag marks a load still pending for this view, so that load is
        // cancelled before the tag is cleared.
        if (isImageWithTask(avatar)) {
            String imageWithTask = (String) avatar.getTag();
            mAvatarLoader.cancelTask(imageWithTask, avatar);
        }
        avatar.setTag(null);
        if (mSetOnBg) {
            ViewUtils.setViewBackground(avatar, null);
        } else {
            avatar.setImageDrawable(null);
        }
    }

    public void bindAvatar(ImageView avatar, String key) {
        bindAvatar(avatar, key, false);
    }

    public void bindAvatar(ImageView avatar, String key, boolean forceLoadFromBbs) {
        bindAvatar(avatar, new ImageInfo(key, null), forceLoadFromBbs);
    }

    public void bindAvatar(ImageView avatar, ImageInfo imageInfo) {
        bindAvatar(avatar, imageInfo, false);
    }

    private void bindAvatar(ImageView avatar, ImageInfo imageInfo, boolean forceLoadFromBbs) {
        if (avatar == null) {
            return;
        }

        String key = null;
        if (imageInfo != null) {
            key = imageInfo.mKey;
        }

        // The tag records which key the view wants now; onAvatarLoaded compares it, so a view
        // rebound to another key before the load finishes is not overwritten.
        avatar.setTag(key);
        mOriginBgDrawable = avatar.getBackground();

        if (key == null) {
            bindDefault(avatar);
            return;
        }

        Bitmap image = mAvatarCache.get(key);
        // forceLoadFromBbs skips a cache hit and reloads, showing the default in the meantime.
        if (image != null && !forceLoadFromBbs) {
            if (mSetOnBg) {
                ViewUtils.setViewBackground(avatar, new BitmapDrawable(avatar.getResources(), image));
            } else {
                avatar.setImageBitmap(image);
                avatar.setBackgroundDrawable(null);
            }
            ArrayList<ImageView> list = new ArrayList<ImageView>();
            list.add(avatar);
            // Cache hits report to the callback at once with a one-view list, in the same shape
            // background loads use.
            if (mCallback != null) {
                mCallback.onAvatarLoaded(key, imageInfo, list, image);
            }
            // No load is pending, so the tag is cleared and a later unbindAvatar has nothing to
            // cancel.
            avatar.setTag(null);
        } else {
            bindDefault(avatar);
            // The default stays until the loader delivers; the view is passed along so it comes
            // back in onLoaded's view collection.
            mAvatarLoader.loadData(key, imageInfo, null, avatar);
        }
    }

    Bitmap loadAvatar(String key, ImageInfo info) {
        try {
            String path = mImageMgr.getImagePath(key);
            String inTernalPath = mImageMgr.getInternalImagePath(key);
            // Either the external or the internal copy counts as already cached.
            boolean ok = new File(path).isFile() || new File(inTernalPath).isFile();

            if (!ok && mNetworkUp) {
                String dir = mImageMgr.getImageDir(key);
                String name = mImageMgr.getImageName(key);

                String internalDir = mImageMgr.getInternalImageDir(key);

                // Downloads from info.mUri and info.mUrlList into the external and internal dirs
                // and file name that the image manager gives for this key; the returned flag
                // decides whether decoding is attempted.
                ok = ImageDependManager.inst().downloadImage(null, MAX_SIZE, info.mUri, info.mUrlList, dir, internalDir, name, null, mTaskInfo);
            }

            if (ok) {
                File file = new File(path);
                // The external path is preferred, and the internal one is used only when no
                // external file exists.
                if (!file.isFile()) {
                    path = inTernalPath;
                }

                // Decoded within mMaxDimen in both directions, then passed through the avatar
                // maker when one is set.
                Bitmap image = BitmapUtils.getBitmapFromSD(path, mMaxDimen, mMaxDimen);
                if (image != null) {
                    if (mAvatarMaker != null) {
                        return mAvatarMaker.makeAvatar(image);
                    }
                    return image;
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "loadAvatar exception " + e);
        } catch (Throwable e) {
        }
        // A missing file with the network down, a failed download, a null decode or an exception
        // all end here with null.
        return null;
    }

    void onAvatarLoaded(String key, ImageInfo info,
                        Collection<ImageView> avatars, Bitmap image) {
        if (!mAlive) {
            return;
        }

        // The callback runs before the null checks, so it also receives failed loads with a null
        // bitmap.
        if (mCallback != null) {
            mCallback.onAvatarLoaded(key, info, avatars, image);
        }

        if (key == null || avatars == null || image == null) {
            return;
        }

        if (image != null) {
            mAvatarCache.put(key, image);
        }

        for (ImageView avatar : avatars) {
            // Views tagged with another key since the request, or already cleared, are skipped.
            if (key.equals(avatar.getTag())) {
                if (mSetOnBg){
                    avatar.setBackgroundDrawable(new BitmapDrawable(avatar.getResources(), image));
                }else {
                    avatar.setImageBitmap(image);
                    if (image != null) {
                        avatar.setBackgroundDrawable(null);
                    }
                }
                // Clearing the tag marks the view as no longer waiting, so unbindAvatar will not
                // try to cancel it.
                avatar.setTag(null);
            }
        }
    }

    /**
     * True when the tag is a non-empty String, which is how bindAvatar marks a pending load.
     */
    public static boolean isImageWithTask(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        Object obj = imageView.getTag();
        if (obj instanceof String) {
            String imageWithTask = (String) obj;
            return !StringUtils.isEmpty(imageWithTask);
        }
        return false;
    }


    public void setNight(boolean isNight) {
        mIsNight = isNight;
    }

    public void resume() {
        mAlive = true;
        mActive = true;
        mAvatarLoader.resume();
    }

    public void pause() {
        mActive = false;
        mAvatarLoader.pause();
        mAvatarCache.shrink(8);
    }

    public void stop() {
        mAlive = false;
        // Besides stopping the loader, cancels the task info that loadAvatar passes to every
        // download.
        mAvatarLoader.stop();
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }

    public void invalitdate() {
        if (mAvatarLoader != null) {
            mAvatarLoader.invalidate();
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static interface Callback {
        void onAvatarLoaded(String key, ImageInfo imageInfo, Collection<ImageView> target, Bitmap bmp);
    }

    public static interface AvatarMaker {
        Bitmap makeAvatar(Bitmap input);
    }

    public static class RoundedAvatarMaker implements AvatarMaker {
        private final int mRadius;
        private final boolean mCircular;

        public RoundedAvatarMaker(int radius) {
            this(radius, false);
        }

        public RoundedAvatarMaker(int radius, boolean circular) {
            mRadius = radius;
            mCircular = circular;
        }

        @Override
        public Bitmap makeAvatar(Bitmap input) {
            // A non-positive radius returns the input unchanged; otherwise BaseImageManager makes
            // a circular or a rounded-corner bitmap depending on the flag.
            if (mRadius <= 0) {
                return input;
            }
            Bitmap output = null;
            if (mCircular) {
                output = BaseImageManager.makeCircularBitmap(input, mRadius);
            } else {
                output = BaseImageManager.makeRoundedBitmap(input, mRadius);
            }
            return output;
        }
    }
}
