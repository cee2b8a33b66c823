/*
 * Tests ImagePickerPlugin on a new FlutterActivity in each test. call sends a method call on the
 * image picker channel and returns a list that stays empty until the plugin replies. The plugin
 * answers only after activities it started for a result have finished. runStarted builds the
 * started activity from its intent, can answer that activity's own system picker, and hands its
 * result back to the FlutterActivity. Images fakes the MediaStore images table so that a file path
 * can be looked up as id 7, whose bytes are registered on the content resolver.
 */
package com.android.et.english.plugins.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.dmcbig.mediapicker.PickerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

/** The image picker plugin, registered on the Flutter stand-in, with the picker and the cropper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerPluginTest {
    private FlutterActivity activity;

    /** MediaStore's images for the test: the one photo, as id 7 (its content is registered apart). */
    public static class Images extends ContentProvider {
        /**
         * The field is static because Robolectric creates the provider instance itself; a test
         * sets the file here before it registers the provider.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has a single _id column. It gets the row "7" only when the first
            // selection argument equals the photo's path, so any other path finds nothing.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (photo.getPath().equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{"7"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as image/png, whatever it points to.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots of the first test's folders; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        ImagePickerPlugin.registerWith(activity.registrarFor(ImagePickerPlugin.PLUGIN_KEY));
    }

    /** Sends the call; the list gets its answer when one comes. */
    private List<Object> call(String method, Object arguments) {
        List<Object> answer = new ArrayList<>();
        activity.getFlutterView().dispatchFromDart("com.edu.et.tangyuan/image_picker_method",
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, arguments)),
                reply -> StandardMethodCodec.INSTANCE.decodeEnvelope(reply, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.add(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer.add(errorCode);
                    }

                    @Override
                    public void notImplemented() {
                    }
                }));
        return answer;
    }

    /**
     * Runs the activity that the app started for a result and hands its result back; the system
     * picker that it starts, if pickCode is given, answers pickCode and pickData.
     */
    private <T extends Activity> T runStarted(Class<T> type, Integer pickCode, Intent pickData) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The child is built from the started intent, so it sees the extras the plugin put in.
        T child = Robolectric.buildActivity(type, started).setup().get();
        if (pickCode != null) {
            Intent pick = shadowOf(child).getNextStartedActivityForResult().intent;
            // Answers the child's own picker as if the user had chosen, so that the child can
            // finish with a result.
            shadowOf(child).receiveResult(pick, pickCode, pickData);
        }
        // Passes the child's result code and intent back to the FlutterActivity, as if the child
        // had just finished.
        shadowOf(activity).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return child;
    }

    @Test
    public void pickImageAnswersThePickedPaths() {
        File a = new File(activity.getCacheDir(), "a.jpg");
        File b = new File(activity.getCacheDir(), "b.jpg");
        List<Object> answer = call("pickImage", null);
        // The raw URI clip carries two file URIs, a and b, in that order.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        runStarted(PickerActivity.class, Activity.RESULT_OK, picked);
        // The answer must be one list holding both paths in the order in which they were picked.
        assertEquals(Arrays.asList(Arrays.asList(a.getPath(), b.getPath())), answer);
    }

    @Test
    public void galleryPickAnswersTheCroppedImage() throws Exception {
        Images.photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(Images.photo)) {
            // Writes a real 300×200 PNG so that the cropper has an image to decode.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers Images under the authority "media", the authority that MediaStore URIs use.
        Robolectric.setupContentProvider(Images.class, "media");
        shadowOf(activity.getContentResolver()).registerInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), new FileInputStream(Images.photo));
        // With source 1, the call goes through the picker and then the cropper before it answers.
        List<Object> answer = call("pickImageUsingSystemPicker", Collections.singletonMap("source", 1));
        runStarted(PickerActivity.class, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Images.photo)));
        // The cropper starts no picker of its own, so only its result is handed back.
        runStarted(CropImageActivity.class, null, null);
        byte[] cropped = Files.readAllBytes(new File((String) answer.get(0)).toPath());
        Bitmap image = BitmapFactory.decodeByteArray(cropped, 0, cropped.length);
        assertEquals(198, image.getWidth());
        assertEquals(199, image.getHeight());
    }

    @Test
    public void aCancelledPickAnswersNothing() {
        List<Object> answer = call("pickImage", null);
        PickerActivity picker = runStarted(PickerActivity.class, Activity.RESULT_CANCELED, null);
        // The picker ends cancelled, and the plugin must not reply at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(answer.isEmpty());
    }

    @Test
    public void anEmptyPickReachingARecreatedActivityIsDropped() {
        // The picker (request code 100) was started before the activity was recreated, so no call
        // waits for its answer.
        Intent picker = new Intent(activity, PickerActivity.class);
        // The request code is 100, the picker's code, but no call is waiting because the activity
        // started it directly.
        activity.startActivityForResult(picker, 100);
        // The test passes as long as delivering the empty result throws nothing.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent());
    }
}
