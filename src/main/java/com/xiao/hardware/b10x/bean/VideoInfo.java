package com.xiao.hardware.b10x.bean;

/**
 * Display texts of a video file: its duration and its resolution.
 */
public class VideoInfo {
    public String video_duration;
    public String video_rz;
}
