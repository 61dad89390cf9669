/*
 * Receives results of FFMpegHelper.playVideo: the integer status and failure codes declared here,
 * and frames delivered as int arrays with width and height.
 */
package com.xiao.tools.ffmpeg;

public interface OnPlayCallback {
    /**
     * Values 0 to 3 are start and end events; every failure code is 16 or higher.
     */
    int PLAY_START_CODE  = 0;
    int PLAY_END_CODE    = 1;
    int RECORD_START_CODE= 2;
    int RECORD_END_CODE  = 3;
    int    PATH_CANNOT_EMPTY = 16;
    int     OPEN_SOURCE_FAILED = 17;
    int    FIND_STREAM_FAILED = 18;
    int     FIND_TRACK_FAILED = 19;
    int    FIND_DECODEC_FAILED= 20;
    int     INIT_DCCTX_FAILED = 21;
    int     COPY_DCCTX_FAILED = 22;
    int     OPEN_DECODEC_FAILED = 23;
    int     CREATE_SWS_FAILED = 24;
    int    ALLOC_PACKET_FAILED = 25;

    int   PLAN_BUFFSIZE_FAILED = 32;
    int     ALLOC_BUFF_FAILED = 33;
    int     FILL_BUFF_FAILED  = 34;

    int  NOTINIT_PLAY_FAILED  = 35;
    int   SEND_PACKET_FAILED  = 36;
    int   RECEIVE_PACKET_FAILED = 37;
    int    NOT_PLAY_FAILED = 38;

    int    FIND_MP4FILTER_FAILED = 39;
    int    ALLOC_BSFCTX_FAILED = 40;
    int    ALLOC_FMTCTX_FAILED= 41;

    /**
     * Declared out of numeric order: this is 49 and the next is 48, so compare codes by constant.
     */
    int    ALLOC_DCTX_FAILED = 49;
    int    ALLOC_VSTREAM_FAILED = 48;
    int    COPY_CCTX_FAILED= 50;
    int    COPY_CTX2DC_FAILED= 51;

    int    AVIO_OPEN_FAILED = 52;
    int    WRITE_MP4HEADER_FAILED = 53;

    void onPlayCode(int code);
    void onPlayFrame(int[] result, int width, int height);
    void onRecordCode(int code);
}
