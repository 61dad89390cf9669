/*
 * Base for the Robolectric tests that drive the app through AndroidHost. Each test gets a new
 * host, with English saved as the language, before it runs. After the test the host is shut down,
 * and the camera is stopped if the test started one. waitFor runs the host in 50 ms steps until a
 * condition holds. The other helpers find views by id name or shown text, tap them, and read their
 * images and texts.
 */
package com.xiao.hardware.b10x;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiao.hardware.b10x.camera.CameraStandIn;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.helper.ShareHelper;
import com.xiao.hardware.b10x.host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under its host, in English, with or without the camera stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AndroidHost host;
    protected CameraStandIn camera;

    @Before
    public void startHost() {
        host = new AndroidHost();
        // Set before any launch so all asserted screen texts come out in English.
        ShareHelper.setLanguage(RAConfig.LANGUAGE.L_ENGLISH);
    }

    @After
    public void stopHost() {
        host.shutdown();
        // camera stays null in tests that never call startCamera.
        if (camera != null) {
            camera.stop();
        }
    }

    protected void startCamera() throws Exception {
        camera = new CameraStandIn();
        camera.start();
    }

    /** Runs the app until the condition holds, failing after the timeout. */
    protected void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before each step, so a condition that already holds returns at
        // once without running the host; on timeout the message lists every text on screen.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen: " + AndroidHost.texts());
            }
            host.run(50);
        }
    }

    protected void waitForText(String text) {
        waitFor("\"" + text + "\"", 10000, () -> AndroidHost.texts().contains(text));
    }

    protected void waitForGone(String text) {
        waitFor("\"" + text + "\" to go", 10000, () -> !AndroidHost.texts().contains(text));
    }

    /** Launches the home screen and waits until it is connected to the camera stand-in. */
    protected void connectHome() {
        host.launch();
        waitForText("Connected");
    }

    protected View tap(String idOrText) {
        View view = AndroidHost.find(idOrText);
        assertTrue(idOrText + " is not on screen: " + AndroidHost.texts(), view != null);
        AndroidHost.tap(view);
        // Runs the host for 100 ms after each tap so the tap's effects can show before the next
        // check.
        host.run(100);
        return view;
    }

    /** The colour at the middle of the image a view shows (placeholders are one colour each). */
    protected int color(String id) {
        ImageView view = (ImageView) AndroidHost.find(id);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Reads the centre pixel; this throws if the id is not on screen or the drawable is not a
        // BitmapDrawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    protected void type(String id, String text) {
        ((TextView) AndroidHost.find(id)).setText(text);
    }

    protected String text(int id) {
        // Looks the view up by resource id in the top activity, unlike the other helpers, which go
        // through AndroidHost.find.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }
}
