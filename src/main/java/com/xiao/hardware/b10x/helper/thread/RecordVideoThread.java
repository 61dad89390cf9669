package com.xiao.hardware.b10x.helper.thread;

import android.graphics.Bitmap;

import com.xiao.hardware.b10x.helper.FileHelper;
import com.xiao.hardware.b10x.helper.XHelper;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the live view into an H.264 MP4 at FileHelper.getRecordFilePath(host). While recording,
 * a frame is pulled from the listener FRAME_RATE times a second (null frames are skipped), scaled
 * to the recording size, and this thread encodes it; stopRecord encodes what is left and closes
 * the file.
 */
public class RecordVideoThread extends Thread {

    public static final int FRAME_RATE = 10;

    public interface VideoFrameListener {
        Bitmap onRecordFrame();
    }

    private static final Bitmap END = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    private final int width;
    private final int height;
    private final AndroidSequenceEncoder encoder;
    private final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<>();
    private VideoFrameListener listener;
    private Thread grabber;
    private volatile boolean recording = false;

    private RecordVideoThread(int width, int height, AndroidSequenceEncoder encoder) {
        super("record video");
        this.width = width;
        this.height = height;
        this.encoder = encoder;
    }

    /**
     * Returns a recorder for a width x height video, or null when its file cannot be made.
     */
    public static RecordVideoThread load(int width, int height, String host) {
        String path = FileHelper.getRecordFilePath(host);
        if (path.isEmpty()) {
            return null;
        }
        try {
            return new RecordVideoThread(width, height,
                    AndroidSequenceEncoder.createSequenceEncoder(new File(path), FRAME_RATE));
        } catch (Exception e) {
            XHelper.show("录像初始化失败：" + e);
            new File(path).delete();
            return null;
        }
    }

    public void record(VideoFrameListener listener) {
        this.listener = listener;
        recording = true;
        grabber = new Thread(this::grab, "record video frames");
        grabber.start();
        start();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Stops taking frames and returns once the file is complete.
     */
    public void stopRecord() {
        recording = false;
        try {
            grabber.join();
            frames.put(END);
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void grab() {
        long period = 1000 / FRAME_RATE;
        long next = System.currentTimeMillis();
        while (recording) {
            Bitmap frame = listener.onRecordFrame();
            if (frame != null) {
                frames.add(frame.getWidth() == width && frame.getHeight() == height
                        ? frame : XHelper.bitmapScale(frame, width, height));
            }
            next += period;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    TimeUnit.MILLISECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            for (Bitmap frame = frames.take(); frame != END; frame = frames.take()) {
                encoder.encodeImage(frame);
            }
            encoder.finish();
        } catch (Exception e) {
            XHelper.show("录像失败：" + e);
        }
    }
}
