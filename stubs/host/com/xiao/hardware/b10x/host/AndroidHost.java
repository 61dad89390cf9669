package com.xiao.hardware.b10x.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiao.hardware.b10x.RAApplication;
import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.service.SearchDeviceService;
import com.xiao.hardware.b10x.service.SocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the Android system around the app, under Robolectric: a connected Wi-Fi, the
 * manifest's services created when bound, started activities launched and finished ones closed,
 * the main looper run in step with real time, and a person's view of the screen (its texts, taps,
 * a screenshot). Searches go to this machine (RAConfig.UDP_GROUP_HOST = 127.0.0.1).
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private long lastStep = System.currentTimeMillis();
    /** TextureViews that have had their surface, as a display gives each one once. */
    private final Set<TextureView> surfaced = Collections.newSetFromMap(new WeakHashMap<>());
    /** Intents the app started that no activity of its own handles (a share chooser). */
    public final List<Intent> outside = new ArrayList<>();

    public AndroidHost() {
        // Each run is a new process: when the app's statics still hold an earlier application
        // (Robolectric keeps them between tests), the app's own start runs again with this one.
        if (RAApplication.getAppContext() != app) {
            try {
                Field context = RAApplication.class.getDeclaredField("global_context");
                context.setAccessible(true);
                context.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            Glide.tearDown();
            app.onCreate();
        }
        RAConfig.UDP_GROUP_HOST = "127.0.0.1";
        // Frames come as on a 60 Hz display, so layout that asks for layout again waits a frame.
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        provideService(SearchDeviceService.class);
        provideService(SocketService.class);
    }

    private void provideService(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
        services.add(controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                controller.get().onBind(intent));
    }

    /** The running service of this type. */
    public <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> service : services) {
            if (type.isInstance(service.get())) {
                return type.cast(service.get());
            }
        }
        return null;
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            describeVideos();
            ActivityController<? extends Activity> top = activities.peek();
            if (top != null) {
                top.pause().stop();
                top.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
            }
            activities.push(Robolectric.buildActivity(type, intent).setup());
            return top();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    /** Tells the app's network callbacks that Wi-Fi has come up. */
    public void wifiAvailable() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    /**
     * Runs the app for the given real time: the main looper and its clock follow real time, the
     * activities the app starts are launched and finished ones are closed.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            long now = System.currentTimeMillis();
            // A busy app drops frames as on a device: at most 40 ms of its time a step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(Math.max(now - lastStep, 0), 40)));
            lastStep = now;
            for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity()) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    launch(started);
                } else {
                    outside.add(started);
                }
            }
            while (!activities.isEmpty() && top().isFinishing()) {
                activities.pop().pause().stop().destroy();
                if (!activities.isEmpty()) {
                    activities.peek().restart().resume();
                    top().getWindow().getDecorView().setVisibility(View.VISIBLE);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (View root : roots()) {
                giveSurfaces(root);
            }
            if (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Gives each shown, laid out TextureView its surface once, as the display does on a device. */
    private void giveSurfaces(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            if (listener != null && texture.getWidth() > 0 && texture.getHeight() > 0 && surfaced.add(texture)) {
                listener.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Closes every activity and service, as when the app's process ends. */
    public void shutdown() {
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window roots on screen, bottom first: the activity and its popups. */
    @SuppressWarnings("unchecked")
    public static List<View> roots() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> list = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
            list.removeIf(view -> !view.isShown());
            return list;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every text shown on screen, in order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view with this id name or this text, topmost window first; null if none. */
    public static View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String idOrText) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(idOrText)) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(idOrText)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a view as a finger would: a clickable view (or its clickable parent) is clicked, a list
     * row gets a touch down and up from its list, any other view gets a touch down and up.
     */
    public static void tap(View view) {
        for (View child = view; child != null; child = child.getParent() instanceof View ? (View) child.getParent() : null) {
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (child.getParent() instanceof AdapterView) {
                View list = (View) child.getParent();
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(now, now, action,
                            child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
                    list.dispatchTouchEvent(event);
                    event.recycle();
                }
                return;
            }
        }
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
    }

    /** Sends one touch event at x (in the view) and mid-height. */
    public static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the screen, popups included, into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Gives Robolectric's media classes the facts of the app's videos, read with ffprobe, as a
     * device's media framework would read them, and has the player report its first frame.
     */
    public void describeVideos() {
        File[] videos = app.getExternalFilesDir(RAConfig.MEDIA_DIRECTORY_MOVIES).listFiles();
        for (File video : videos == null ? new File[0] : videos) {
            String[] facts = ffprobe(video);
            if (facts == null) {
                continue;
            }
            DataSource source = DataSource.toDataSource(video.getPath());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[0]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[1]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, facts[2]);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Integer.parseInt(facts[2]), 0);
            // The first frame shows as playback starts (Robolectric fires events after position 0).
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            ShadowMediaPlayer.addMediaInfo(source, info);
        }
    }

    /** Width, height and duration in milliseconds of a video, or null when ffprobe cannot read it. */
    public static String[] ffprobe(File video) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0:nk=1", video.getPath())
                    .redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            }
            if (process.waitFor() != 0 || lines.size() < 2) {
                return null;
            }
            String[] size = lines.get(0).split(",");
            long duration = Math.round(Double.parseDouble(lines.get(1)) * 1000);
            return new String[]{size[0], size[1], String.valueOf(duration)};
        } catch (IOException | InterruptedException | RuntimeException e) {
            return null;
        }
    }
}
