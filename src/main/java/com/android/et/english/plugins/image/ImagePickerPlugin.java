/*
 * Bridges a Flutter method channel to Android image picking. onMethodCall either starts a
 * multi-select media picker or, for a single image, starts the camera or the picker;
 * onActivityResult routes each returning activity by request code and answers the channel. Single
 * images go through a cropper, and the crop result becomes the reply. The pending reply lives in
 * mResult, and each new call replaces it, so only the latest call is answered. Camera shots are
 * written to a fixed file in a per-app "head" cache folder, and the camera result branch rebuilds
 * that same path to read them back.
 */
package com.android.et.english.plugins.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.android.et.english.R;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.ss.android.account.utils.StorageUtils;
import com.ss.android.agilelogger.ALog;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.theartofdev.edmodo.cropper.CropImage;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the channel's call handler and an activity-result listener, so one instance holds
 * the request state shared between the two paths.
 */
public class ImagePickerPlugin implements MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener {
    private static final String TAG = "ImagePickerPlugin";
    private static final String IMAGE_PICK_METHOD_CHANNEL =
            "com.edu.et.tangyuan/image_picker_method";
    private static final String EXTRA_IMAGES = "extra_images";
    /**
     * Equal to 103 in decimal, so it stays distinct from the other request codes 100 to 102 that
     * onActivityResult compares against.
     */
    private static final int REQUEST_FROM_CAMERA = 0x00000067;
    private static final int REQUEST_CROP_IMAGE = 101;
    private static final int REQUEST_CODE_CHOOSER = 100;
    public static final String PLUGIN_KEY = "com.android.et.english.plugins.image.ImagePickerPlugin";
    PluginRegistry.Registrar mRegistrar;
    /**
     * Reply for the most recent channel call; every branch checks it for null before answering.
     */
    MethodChannel.Result mResult;
    /**
     * Name of a file inside the "head" cache folder, read by the REQUEST_CROP_IMAGE branch; when
     * it is null, that branch replies null at once.
     */
    private String mCropImagePath;

    /**
     * Limit on the longer image side; above it the cropped file is downsampled, and the value is
     * passed as both required width and height.
     */
    static final int MAX_IMAGE_HEIGHT = 2000;


    /**
     * Values of the "source" argument of pickImageUsingSystemPicker.
     */
    private static final int GALLERY = 1;
    private static final int CAMERA = 0;

    private static final int REQUEST_FROM_GALLERY = 102;

    private ImagePickerPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        ImagePickerPlugin imagePickerPlugin = new ImagePickerPlugin(registrar);
        final MethodChannel imagePickerChannel =
                new MethodChannel(registrar.messenger(), IMAGE_PICK_METHOD_CHANNEL);
        imagePickerChannel.setMethodCallHandler(imagePickerPlugin);
        registrar.addActivityResultListener(imagePickerPlugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Saved before dispatching so that onActivityResult, called later, can answer this call.
        mResult = result;

        switch (call.method) {
            case "pickImage":
                // Falls back to 3 unless the caller passes an Integer, so a missing or non-integer
                // argument still opens the picker.
                int maxImagesCount = 3;
                if(call.argument("maxImagesCount") instanceof Integer){
                    maxImagesCount = call.argument("maxImagesCount");
                }
                Intent picker = new Intent(mRegistrar.activity(), PickerActivity.class);
                picker.putExtra("select_mode", 100);
                picker.putExtra("max_select_count", maxImagesCount);
                mRegistrar.activity().startActivityForResult(picker, REQUEST_CODE_CHOOSER);
                break;
            case "pickImageUsingSystemPicker":
                // Unboxes the argument, so a call without "source" throws instead of replying.
                int source = call.argument("source");
                if(source == ImagePickerPlugin.CAMERA){
                    File cropPath = StorageUtils.getIndividualCacheDirectory(mRegistrar.activity(), "head");
                    File tempFile = new File(cropPath, "avatar01.jpeg");
                    // The camera writes to head/avatar01.jpeg; the REQUEST_FROM_CAMERA branch
                    // rebuilds exactly this path, so the two must change together. A source other
                    // than CAMERA or GALLERY starts nothing and leaves the call unanswered.
                    ImagePickerPlugin.startCameraActivity(mRegistrar.activity(), null, REQUEST_FROM_CAMERA, tempFile.getParent(), tempFile.getName());
                }else
                if(source == ImagePickerPlugin.GALLERY){
                    Intent galleryPicker = new Intent(mRegistrar.activity(), PickerActivity.class);
                    galleryPicker.putExtra("select_mode", 100);
                    galleryPicker.putExtra("max_select_count", 1);
                    mRegistrar.activity().startActivityForResult(galleryPicker, REQUEST_FROM_GALLERY);
                }
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Opens the cropper for a picked or captured image; a null Uri returns without any reply, so
     * the channel call stays pending.
     */
    private void startCropImageActivity(Uri imageUri, boolean fromCamera) {
        if (imageUri == null) {
            return;
        }

        try {
            if(!fromCamera){
                // A picker Uri whose last segment looks like "image:42" is reduced to "42", and a
                // media-store Uri ending in "/42" already gives "42"; both are then rebuilt as an
                // external-images Uri with that id.
                String path = imageUri.getLastPathSegment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                        !StringUtils.isEmpty(path) && path.contains(":")) {
                    path = path.split(":")[1];
                }
                try{
                    // A non-numeric segment makes parseLong throw, which is swallowed here, so the
                    // original Uri is passed to the cropper unchanged.
                    imageUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.parseLong(path));
                }catch(Throwable e){

                }
            }
            if(mRegistrar != null){
                // Fixes the crop box at 100:101, width to height.
                CropImage.activity(imageUri).setAspectRatio(100,101).start(mRegistrar.activity());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onActivityResult(final int requestCode, int resultCode, Intent data) {
        ALog.i(TAG, "resultCode:" + resultCode + " request:" + requestCode);
        // Crop results end here: RESULT_OK replies with the cropped file's absolute path, the
        // error code replies null, and any other code such as a cancel returns false with no
        // reply.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK){
                String path = result.getUri().getPath();
                File f = new File(path);
                path = f.getAbsolutePath();
                ALog.i(TAG, "crop success," + path);
                if(mResult != null){
                    mResult.success(path);
                }
                return true;
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                ALog.e(TAG, "crop error", result.getError());
                if(mResult != null){
                    mResult.success(null);
                }
            }
            return false;
        }
        // the media picker reports its own result code besides RESULT_OK
        if (resultCode != Activity.RESULT_OK && resultCode != 19901026) {
            // Cancelled or otherwise failed picks and captures get no reply on this path.
            return false;
        }

        if (requestCode == REQUEST_CODE_CHOOSER) {
            // Assumes data is non-null; only the gallery branch below checks it.
            ArrayList<Media> mSelected = data.getParcelableArrayListExtra("select_result");
            // Nothing selected is answered with an empty list, not null, so the Dart side always
            // receives a list from pickImage.
            if (mSelected == null || mSelected.isEmpty()) {
                if(mResult != null){
                    mResult.success(new ArrayList<>());
                }
                return true;
            }
            List<String> images = new ArrayList<>(mSelected.size());
            for(Media m : mSelected){
                images.add(m.path);
            }

            if(mResult != null){
                mResult.success(images);
            }
            ALog.i(TAG, "pick success:" + mResult);

            return true;
        } else if(requestCode == ImagePickerPlugin.REQUEST_CROP_IMAGE){
            ALog.i(TAG, "crop success:" + mResult);
            // Without a remembered file name there is nothing to read, so the caller gets null.
            if(mCropImagePath == null){
                if(mResult != null){
                    mResult.success(null);
                }
                return false;
            }
            final File cropTempFile = new File(StorageUtils.getIndividualCacheDirectory(mRegistrar.activity(), "head"), mCropImagePath);
            if(cropTempFile.exists()){
                ALog.i(TAG, "origin size:" + cropTempFile.length());
                // Decoding and re-encoding run off the UI thread; the reply is posted back to the
                // UI thread afterwards.
                TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
                    @Override
                    public void run(){
                        FileOutputStream fileOutputStream = null;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();

                            // First pass reads only the dimensions, without allocating pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(cropTempFile.getAbsolutePath(), options);
                            int maxOriginal = Math.max(options.outHeight, options.outWidth);
                            // For an 8000x6000 image the longer side 8000 exceeds 2000, so the
                            // file is decoded with a sample size from calculateInSampleSize; a
                            // 1800x1200 image is left untouched.
                            if (maxOriginal > MAX_IMAGE_HEIGHT) {
                                options.inJustDecodeBounds = false;
                                options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_HEIGHT, MAX_IMAGE_HEIGHT);
                                Bitmap oriBitmap = BitmapFactory.decodeFile(cropTempFile.getAbsolutePath(), options);
                                fileOutputStream = new FileOutputStream(cropTempFile);
                                // Overwrites the cropped file in place as a JPEG at quality 100,
                                // so the returned path points at the smaller image.
                                oriBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                ALog.w(TAG, "compress done.");
                            }
                        } catch (Exception e) {
                            ALog.e(TAG, "compressed error:", e);
                        }finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException ioe) {
                                }
                            }
                            // Runs from the finally block, so the caller receives the path whether
                            // compression happened, was skipped or failed.
                            mRegistrar.activity().runOnUiThread(() -> {
                                if(mResult != null){
                                    mResult.success(cropTempFile.getAbsolutePath());
                                }
                            });
                        }
                        // Runs after the reply has been posted, so it logs the size of the file as
                        // it is finally left.
                        ALog.i(TAG, "compressed size:" + cropTempFile.length());
                    }
                });
            }else{
                if(mResult != null){
                    mResult.success(null);
                }
            }
        }else if(requestCode == REQUEST_FROM_GALLERY){
            ALog.i(TAG, "pick image from gallery");
            if(data == null){
                return false;
            }
            ArrayList<Media> mSelected = data.getParcelableArrayListExtra("select_result");
            if (mSelected == null || mSelected.isEmpty()) {
                ALog.i(TAG, "no image");
                return false;
            }

            // Only the first selection is used; the picker was opened with a maximum of one.
            String filePath = mSelected.get(0).path;
            if (StringUtils.isEmpty(filePath)) {
                return false;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                ALog.i(TAG, "image file not exists");
                return false;
            }

            // Turns the file path into a media-store content Uri. A null result makes
            // startCropImageActivity return without replying.
            Uri uri = convertPathToUri(mRegistrar.activity(), filePath);
            startCropImageActivity(uri, false);
            return true;
        }else if(requestCode == REQUEST_FROM_CAMERA){
            try{
                File cropPath = StorageUtils.getIndividualCacheDirectory(mRegistrar.activity(), "head");
                File tempFile = new File(cropPath, "avatar01.jpeg");
                // Gives a FileProvider content Uri on Android N and later, and a plain file Uri
                // below N.
                Uri uri = UriParser.getFileUri(mRegistrar.activity(), tempFile);
                startCropImageActivity(uri, true);
            }catch(Exception e){
            }
        }
        return false;
    }

    /**
     * Looks up the media-store row whose DATA column equals the path, and builds an
     * external-images Uri from the first row's _ID. Returns null for an empty path, for no match,
     * or on any query error; the cursor is closed in every case.
     */
    private Uri convertPathToUri(Context ctx, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }

        Cursor cursor = null;
        try {
            ContentResolver resolver = ctx.getContentResolver();
            String where = MediaStore.Images.ImageColumns.DATA + "= ?";
            String[] selectArgs = {path};
            String[] projections = {MediaStore.Images.ImageColumns._ID};
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                    where, selectArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                String index = cursor.getString(0);
                return ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(index));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Requests camera and storage permissions, then starts the system capture intent with its
     * output set to path/name.
     */
    public static void startCameraActivity(
            final Activity activity,
            final Fragment fragment,
            final int requestCode,
            final String path,
            final String name) {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Without mounted external storage, only a toast is shown and no activity
                        // starts.
                        if (!Environment.MEDIA_MOUNTED.equals(
                                Environment.getExternalStorageState())) {
                            UIUtils.displayToastWithIcon(activity,
                                    R.drawable.close_popup_textpage, R.string.photo_error_no_sdcard);
                            return;
                        }
                        final Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        File folder = new File(path);
                        if (!folder.exists()) {
                            // Creates the target folder first, so the capture file and its Uri can
                            // be made inside it.
                            folder.mkdirs();
                        }
                        File cropTempFile = new File(folder, name);
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, UriParser.getFileUri(activity.getApplicationContext(), cropTempFile));

                        try {
                            // A non-null fragment receives the result instead of the activity; the
                            // plugin always passes null, so results reach the activity and
                            // onActivityResult.
                            if (fragment != null) {
                                fragment.startActivityForResult(getImageByCamera, requestCode);
                            } else {
                                activity.startActivityForResult(getImageByCamera, requestCode);
                            }
                        } catch (Exception e) {
                            ALog.e(TAG, e.toString());
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    /**
     * Returns the largest power of two for which both halved dimensions, divided by it, stay at or
     * above the request. For 8000x6000 and 2000: halves are 4000 and 3000; size 1 passes, giving
     * 2; at size 2, 3000/2 = 1500 fails, so the result is 2, decoding to 4000x3000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
