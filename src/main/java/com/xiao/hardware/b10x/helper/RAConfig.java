/*
 * Shared constants for the device link (ports, timeouts, multicast host, heartbeat interval),
 * media file naming and supported device types, plus enums for camera and app settings;
 * UDP_GROUP_HOST and DEVICE_DISTANCE_FREQUENCY are not final, so they can change at runtime.
 */
package com.xiao.hardware.b10x.helper;

public class RAConfig {

    // TCP连接端口
    public static final int TCP_CONN_PORT = 8080;

    // RTSP最大回复时间
    public static final int RTSP_REPLAY_TIMEOUT = 5 * 1000;

    // UDP组播端口
    public static final int UDP_GROUP_PORT = 3702;

    // UDP组播Host
    public static String UDP_GROUP_HOST = "239.255.255.250";

    // UDP组播搜索超时
    public static final int UDP_SEARCH_TIMEOUT = 5 * 1000;

    // TCP连接心跳间隔
    public static final int HEARTBEAT_INTERVAL = 1000;

    // 是否支持的设备类型
    public static final String[] SUPPORT_DEV_TYPES = new String[]{"C640", ""};

    // 拍照、录像目录
    public static final String MEDIA_DIRECTORY_PICTURES = "TakePictures";
    /**
     * FileHelper passes both directory names to getRootPath as subdirectories of the app's
     * external files directory.
     */
    public static final String MEDIA_DIRECTORY_MOVIES = "RecordMovies";

    // 照片\录像文件名称格式
    public static final String PICTURES_NAME_FORMAT = "[_host]_[_time].jpg";
    /**
     * FileHelper replaces [_host] with the host string and [_time] with the current epoch
     * milliseconds.
     */
    public static final String MOVIE_NAME_FORMAT = "[_host]_[_time].mp4";

    // 录制视频最小时间
    public static final double RECORD_VIDEO_MIN_TIME = 2 * 1000;

    // 远程设备的距离测量频率
    public static int DEVICE_DISTANCE_FREQUENCY = 5;

    // 图像状态
    public static enum IMAGEMODE {
        THERMAL, BLEND, GLIMMER, PIP
    }

    // 伪彩
    public static enum PALETTES {
        RAINBOW, IRON, COOL, WHITEHOT, BLACKHOT
    }

    // 镜像反转
    public static enum ROTATE {
        R0, R90, R180, R270
    }

    // 变焦距
    public static enum Zoom {
        ZOOM_1X, ZOOM_2X, ZOOM_3X, ZOOM_4X, ZOOM_5X, ZOOM_6X
    }

    // 对焦距
    public static enum FOCUSING {
        FOCUSING_PLUS, FOCUSING_LOWER, FOCUSING_STOP
    }

    // 当前语言
    public static enum LANGUAGE {
        /**
         * ShareHelper saves the language as its ordinal, so reordering or removing constants
         * changes what stored values mean.
         */
        L_ENGLISH, L_RUSSIAN, L_CHINESE, L_POLISH
    }

    // 连接模式
    public static enum CONNMODE {
        AP, STA
    }

}
