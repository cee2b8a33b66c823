package com.android.et.english;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.image.ShadowImagePipelineConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.flutter.view.FlutterView;

/**
 * The start command (README, "Start"): starts the app under Robolectric as Android would, then plays
 * the Dart side. System properties: calls (a JSON array of steps, or a file holding one), launch
 * ("agree", "deny" for deny then confirm), serve ("http" starts a test server on 127.0.0.1 whose
 * address replaces "${http}" in the steps; "im" starts the local IM server, whose address replaces
 * "${im}", with the users of imUsers, "uid:token,..."). Steps: {"channel", "method", "args"} sends a method
 * call and prints the answer; {"listen": channel, "args"} prints the channel's events;
 * {"receive": channel} prints the method calls the app makes on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowImagePipelineConfig.class, instrumentedPackages = "com.facebook.imagepipeline.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final List<String> printed = new ArrayList<>();

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("calls", "[]");
        if (!steps.trim().startsWith("[")) {
            steps = new String(Files.readAllBytes(new File(steps).toPath()), StandardCharsets.UTF_8);
        }
        TestServer server = null;
        if ("http".equals(System.getProperty("serve"))) {
            server = new TestServer("{\"message\":\"success\"}");
            steps = steps.replace("${http}", server.url(""));
            System.out.println("serving http at " + server.url(""));
        }
        com.bytedance.im.server.LocalIMServer im = null;
        if ("im".equals(System.getProperty("serve"))) {
            im = new com.bytedance.im.server.LocalIMServer(0);
            for (String user : System.getProperty("imUsers", "1001:token1001").split(",")) {
                im.addUser(Long.parseLong(user.split(":")[0]), user.split(":")[1]);
            }
            steps = steps.replace("${im}", im.getHttpHost());
            System.out.println("serving IM at " + im.getHttpHost());
        }

        Activity splash = AppLauncher.launch();
        screen(splash);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if ("deny".equals(System.getProperty("launch"))) {
                dialog.findViewById(R.id.deny_button).performClick();
                screen(splash);
                ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            } else {
                dialog.findViewById(R.id.ok_button).performClick();
            }
        }
        MainActivity main = AppLauncher.next(MainActivity.class);
        screen(main);

        FlutterView view = main.getFlutterView();
        Map<String, List<?>> streams = new HashMap<>();
        JSONArray list = new JSONArray(steps);
        for (int i = 0; i < list.length(); i++) {
            JSONObject step = list.getJSONObject(i);
            if (step.has("listen")) {
                streams.put(step.getString("listen"), DartSide.listen(view, step.getString("listen"), plain(step.opt("args"))));
            } else if (step.has("receive")) {
                streams.put(step.getString("receive"), DartSide.calls(view, step.getString("receive")));
            } else {
                String name = step.getString("channel") + " " + step.getString("method");
                try {
                    print("-> " + name + ": " + DartSide.invoke(view, step.getString("channel"),
                            step.getString("method"), plain(step.opt("args"))));
                } catch (DartSide.PlatformException e) {
                    print("-> " + name + ": error " + e.getMessage());
                }
            }
            ShadowLooper.idleMainLooper();
            for (Map.Entry<String, List<?>> stream : streams.entrySet()) {
                synchronized (stream.getValue()) {
                    for (Object event : stream.getValue()) {
                        print("<- " + stream.getKey() + ": " + event);
                    }
                    stream.getValue().clear();
                }
            }
        }
        screen(main);
        if (server != null) {
            server.close();
        }
        if (im != null) {
            im.close();
        }
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    /** Prints the activity on top and the texts it shows, and those of a showing dialog. */
    private void screen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.append(" | dialog:");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        print("screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : "") + ":" + texts);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** JSON values as the Dart side's codec gives them: maps, lists, strings, numbers, booleans. */
    private static Object plain(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }
}
