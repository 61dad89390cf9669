/*
 * Declares native playback controls backed by the ffmpeg-tools library, loaded once when the class
 * initializes.
 */
package com.xiao.tools.ffmpeg;

public class FFMpegHelper {
    public native void setDebug(boolean debug);
    public native void playVideo(String path, OnPlayCallback callback);
    public native boolean isPlay();
    public native void stopPlay();
    public native void release();

    static {
        System.loadLibrary("ffmpeg-tools");
    }
}
