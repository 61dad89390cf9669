package com.xiao.hardware.b10x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.xiao.hardware.b10x.helper.RAConfig;
import com.xiao.hardware.b10x.host.AndroidHost;
import com.xiao.tools.ffmpeg.FFMpegHelper;
import com.xiao.tools.ffmpeg.OnPlayCallback;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveViewTest extends AppTest {

    @Test
    public void liveViewShowsTheCameraPictureAndTakesAPicture() throws Exception {
        startCamera();
        connectHome();
        waitForFrames();
        // The play image stays hidden while frames arrive. The later tests show it only appears
        // after a disconnection or a stream error.
        assertEquals(View.GONE, host.top().findViewById(R.id.home_video_play_image).getVisibility());

        tap("home_picture_icon");
        waitForText("Picture saved");
        File[] pictures = media(RAConfig.MEDIA_DIRECTORY_PICTURES);
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName(), pictures[0].getName().matches("127\\.0\\.0\\.1_\\d+\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(640, picture.getWidth());
        assertEquals(480, picture.getHeight());
    }

    @Test
    public void recordingMakesAnMp4OfTheViewAndShortOnesAreTold() throws Exception {
        startCamera();
        connectHome();
        waitForFrames();
        tap("home_record_icon");
        assertEquals("Stop", text(R.id.home_record_text));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.home_video_record_time).getVisibility());
        // Running the host for 3000 ms makes a clip of about three seconds. The 2000 to 4500 ms
        // window below allows for delays at start and stop.
        host.run(3000);
        tap("home_record_icon");
        assertEquals("Record", text(R.id.home_record_text));
        File[] movies = media(RAConfig.MEDIA_DIRECTORY_MOVIES);
        assertEquals(1, movies.length);
        String[] facts = AndroidHost.ffprobe(movies[0]);
        assertNotNull("ffprobe cannot read " + movies[0], facts);
        View view = host.top().findViewById(R.id.video_frame_view);
        // The ffprobe results are read here as width, height and duration in milliseconds, all as
        // strings, so the view size is turned into text before comparing.
        assertEquals(String.valueOf(view.getWidth()), facts[0]);
        assertEquals(String.valueOf(view.getHeight()), facts[1]);
        long millis = Long.parseLong(facts[2]);
        assertTrue("duration " + millis, millis >= 2000 && millis <= 4500);

        // Two taps in a row give a clip of almost no length, which must bring the too-short
        // message.
        tap("home_record_icon");
        tap("home_record_icon");
        waitForText("The recording was too short");
    }

    @Test
    public void disconnectionStopsTheRecordingAndTheStream() throws Exception {
        startCamera();
        connectHome();
        waitForFrames();
        tap("home_record_icon");
        host.run(1500);
        // Stopping the camera in mid-recording must end the recording, and the file written so far
        // must still be readable by ffprobe.
        camera.stop();
        waitForText("The connection to the device was lost.");
        assertEquals("Record", text(R.id.home_record_text));
        assertNotNull(AndroidHost.ffprobe(media(RAConfig.MEDIA_DIRECTORY_MOVIES)[0]));
        waitFor("the play image", 3000, () -> host.top().findViewById(R.id.home_video_play_image).isShown());
    }

    @Test
    public void streamErrorShowsThePlayImageWhichPlaysAgain() throws Exception {
        startCamera();
        connectHome();
        waitForFrames();
        // This ends the stream from the camera side. Once plays reaches 2, a second stream has
        // been started after the play image was tapped.
        camera.rtsp.dropClients();
        View play = host.top().findViewById(R.id.home_video_play_image);
        waitFor("the play image", 15000, play::isShown);
        tap("home_video_play_image");
        waitFor("a new stream", 5000, () -> camera.rtsp.plays.get() == 2);
        waitFor("the picture again", 15000, () -> !play.isShown());
    }

    @Test
    public void stalledStreamRestartsAfterFiveSeconds() throws Exception {
        startCamera();
        connectHome();
        waitForFrames();
        // A frozen stream sends nothing. The restart must come no sooner than 4500 ms, which
        // allows some slack on five seconds, and within 12 seconds.
        camera.rtsp.freezeStreams();
        long frozen = System.currentTimeMillis();
        waitFor("the restarted stream", 12000, () -> camera.rtsp.plays.get() == 2);
        assertTrue(System.currentTimeMillis() - frozen >= 4500);
    }

    @Test
    public void playerReportsStartFramesEndAndFailures() throws Exception {
        FFMpegHelper player = new FFMpegHelper();
        // Calling release before anything has played must not fail, and the same player is then
        // reused for every case.
        player.release();
        // An empty path reports only PATH_CANNOT_EMPTY and a missing file reports only
        // OPEN_SOURCE_FAILED, and neither gives any frames.
        assertEquals(List.of(OnPlayCallback.PATH_CANNOT_EMPTY), play(player, "", 0));
        assertEquals(List.of(OnPlayCallback.OPEN_SOURCE_FAILED), play(player, "/nonexistent/video.mp4", 0));
        File text = File.createTempFile("not-a-video", ".mp4");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("no video here");
        }
        // A text file named .mp4 must fail with a first code of 16 or more. Only that first code
        // is checked.
        assertTrue(play(player, text.getPath(), 0).get(0) >= 16);

        File video = File.createTempFile("clip", ".mp4");
        // Makes a one-second 160x120 clip at 10 frames a second, so exactly 10 frames must arrive
        // between a start code and an end code.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10",
                "-t", "1", "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        assertEquals(List.of(OnPlayCallback.PLAY_START_CODE, OnPlayCallback.PLAY_END_CODE), play(player, video.getPath(), 10));
        player.release();
    }

    /** Plays a path to its end; returns the codes reported, checking the number of 160x120 frames. */
    private List<Integer> play(FFMpegHelper player, String path, int frames) throws InterruptedException {
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<int[]> sizes = new CopyOnWriteArrayList<>();
        player.playVideo(path, new OnPlayCallback() {
            public void onPlayCode(int code) {
                codes.add(code);
            }

            public void onPlayFrame(int[] pixels, int width, int height) {
                sizes.add(new int[]{pixels.length, width, height});
            }

            public void onRecordCode(int code) {
            }
        });
        // Polls every 50 ms, at most 100 times (about 5 s), until the last code is something other
        // than PLAY_START_CODE. The end or failure code closes a run that the start code opened.
        for (int i = 0; i < 100 && (codes.isEmpty() || codes.get(codes.size() - 1) == OnPlayCallback.PLAY_START_CODE); i++) {
            Thread.sleep(50);
        }
        assertEquals(false, player.isPlay());
        // Frames are counted only after the run ends. Each frame must hold 160 * 120 = 19200
        // pixels.
        assertEquals(frames, sizes.size());
        for (int[] size : sizes) {
            assertEquals(160 * 120, size[0]);
        }
        return codes;
    }

    private void waitForFrames() {
        ImageView view = host.top().findViewById(R.id.video_frame_view);
        // The view only passes once it holds a bitmap 640 pixels wide, so an earlier drawable of
        // another size does not count.
        waitFor("the live picture", 15000, () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 640);
    }

    private File[] media(String folder) {
        File[] files = host.app.getExternalFilesDir(folder).listFiles();
        // listFiles gives null when the folder cannot be listed, and the empty array keeps the
        // length checks working.
        return files == null ? new File[0] : files;
    }
}
