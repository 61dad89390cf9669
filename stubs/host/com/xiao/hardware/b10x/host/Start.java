/*
 * Runs the app under Robolectric through JUnit: main hands its arguments to the single test in a
 * system property and exits with 1 if it fails. The test reads the first argument as the run
 * length (20 seconds when empty) and keys each ACTION@SECOND by rounded milliseconds in a sorted
 * map. It then advances the host 100 ms at a time, printing intents started outside the app,
 * running the actions now due through act, and printing the top activity's texts whenever they
 * change. Unknown or unmatched actions only print a note.
 */
package com.xiao.hardware.b10x.host;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.xiao.hardware.b10x.camera.CameraStandIn;
import com.xiao.hardware.b10x.helper.RAConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The start command (./start SECONDS [ACTION@SECOND ...]): starts the camera stand-in and the app
 * as its host does, runs it for SECONDS, prints what the screen shows whenever it changes, and
 * writes target/screenshot.png at the end, with a copy of the pictures and videos it made in
 * target/media. ACTION is what a person does at that second:
 * a view id or a text to tap, down:ID and up:ID to press and release, swipe:ID (to the next)
 * and swiperight:ID, text:ID=VALUE to type, back, wifi (Wi-Fi comes up again), camera-off and
 * camera-mute (the camera stops answering heartbeats). The screenshot path can be set with
 * -Dscreenshot=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args", "").split("\n");
        long seconds = args[0].isEmpty() ? 20 : Long.parseLong(args[0]);
        TreeMap<Long, List<String>> actions = new TreeMap<>();
        for (int i = 1; i < args.length; i++) {
            int at = args[i].lastIndexOf('@');
            actions.computeIfAbsent(Math.round(Double.parseDouble(args[i].substring(at + 1)) * 1000), k -> new ArrayList<>())
                    .add(args[i].substring(0, at));
        }
        CameraStandIn camera = new CameraStandIn();
        camera.start();
        AndroidHost host = new AndroidHost();
        long start = System.currentTimeMillis();
        host.launch();
        String shown = "";
        while (System.currentTimeMillis() - start < seconds * 1000) {
            host.run(100);
            long now = System.currentTimeMillis() - start;
            for (Intent intent : host.outside) {
                Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.printf("[%5.1fs] started outside the app: %s%n", now / 1000.0, target != null ? target + " " + target.getExtras() : intent);
            }
            host.outside.clear();
            while (!actions.isEmpty() && actions.firstKey() <= now) {
                for (String action : actions.pollFirstEntry().getValue()) {
                    System.out.printf("[%5.1fs] > %s%n", now / 1000.0, action);
                    act(host, camera, action);
                }
            }
            Activity top = host.top();
            String screen = (top == null ? "(no activity)" : top.getClass().getSimpleName()) + ": " + String.join(" | ", AndroidHost.texts());
            if (!screen.equals(shown)) {
                System.out.printf("[%5.1fs] %s%n", now / 1000.0, screen);
                shown = screen;
            }
        }
        if (host.top() != null) {
            File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
            AndroidHost.screenshot(host.top(), file);
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
        host.shutdown();
        camera.stop();
        // The app's external files live in Robolectric's temporary folders: keep a copy to look at.
        for (String folder : new String[]{RAConfig.MEDIA_DIRECTORY_PICTURES, RAConfig.MEDIA_DIRECTORY_MOVIES}) {
            File[] files = host.app.getExternalFilesDir(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                File copy = new File("target/media/" + folder, file.getName());
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                String[] facts = AndroidHost.ffprobe(copy);
                System.out.println("media: " + copy + (facts == null ? "" : " (" + facts[0] + "x" + facts[1] + ", " + facts[2] + " ms)"));
            }
        }
    }

    private static void act(AndroidHost host, CameraStandIn camera, String action) {
        String[] parts = action.split(":", 2);
        String target = parts.length > 1 ? parts[1] : parts[0];
        switch (parts.length > 1 ? parts[0] : action) {
            case "back":
                host.top().onBackPressed();
                return;
            case "wifi":
                host.wifiAvailable();
                return;
            case "camera-off":
                camera.stop();
                return;
            case "camera-mute":
                camera.answerHeartbeats = false;
                return;
            case "text":
                String[] field = target.split("=", 2);
                View input = AndroidHost.find(field[0]);
                if (input instanceof TextView) {
                    ((TextView) input).setText(field[1]);
                    return;
                }
                break;
            default:
                View view = AndroidHost.find(target);
                if (view != null) {
                    switch (parts.length > 1 ? parts[0] : "tap") {
                        case "down":
                            AndroidHost.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
                            return;
                        case "up":
                            AndroidHost.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
                            return;
                        case "swipe":
                        case "swiperight":
                            boolean next = parts[0].equals("swipe");
                            AndroidHost.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() * (next ? 0.8f : 0.2f));
                            AndroidHost.touch(view, MotionEvent.ACTION_UP, view.getWidth() * (next ? 0.2f : 0.8f));
                            return;
                        case "tap":
                            AndroidHost.tap(view);
                            return;
                    }
                }
        }
        System.out.println("          (nothing on screen for " + action + ")");
    }
}
