/*
 * ffmpeg-tools: the native side of com.xiao.tools.ffmpeg.FFMpegHelper.
 *
 * playVideo opens a stream (an RTSP address or a file) on a thread of its own, decodes its video
 * and hands every frame to OnPlayCallback.onPlayFrame as ARGB ints. onPlayCode gets
 * PLAY_START_CODE once the decoder is ready, PLAY_END_CODE when the stream ends, or one of the
 * failure codes (16 and up) of OnPlayCallback. A playback ended by stopPlay/release reports
 * nothing. One stream plays at a time: a new playVideo replaces the old one.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/imgutils.h>
#include <libswscale/swscale.h>

/* The codes of OnPlayCallback. */
enum {
    PLAY_START_CODE = 0,
    PLAY_END_CODE = 1,
    PATH_CANNOT_EMPTY = 16,
    OPEN_SOURCE_FAILED = 17,
    FIND_STREAM_FAILED = 18,
    FIND_TRACK_FAILED = 19,
    FIND_DECODEC_FAILED = 20,
    INIT_DCCTX_FAILED = 21,
    COPY_DCCTX_FAILED = 22,
    OPEN_DECODEC_FAILED = 23,
    CREATE_SWS_FAILED = 24,
    ALLOC_PACKET_FAILED = 25,
    PLAN_BUFFSIZE_FAILED = 32,
    ALLOC_BUFF_FAILED = 33,
    FILL_BUFF_FAILED = 34,
};

/* Microseconds without data after which a network stream counts as ended. */
#define STREAM_TIMEOUT_US "5000000"

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t g_thread;
static int g_has_thread;
static volatile int g_stop;
static volatile int g_playing;
static int g_debug;

typedef struct {
    char *path;
    jobject callback;
    jmethodID on_code;
    jmethodID on_frame;
} Player;

static void debug_log(const char *format, ...) {
    if (!g_debug) {
        return;
    }
    va_list args;
    va_start(args, format);
    fprintf(stderr, "ffmpeg-tools: ");
    vfprintf(stderr, format, args);
    fprintf(stderr, "\n");
    va_end(args);
}

static int interrupt_cb(void *opaque) {
    (void) opaque;
    return g_stop;
}

/* An exception thrown by a callback is printed and cleared, so playback goes on. */
static void clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void report_code(JNIEnv *env, Player *player, int code) {
    debug_log("code %d", code);
    (*env)->CallVoidMethod(env, player->callback, player->on_code, code);
    clear_exception(env);
}

/* Opens, decodes and reports; returns the code to report at the end, or -1 for none. */
static int play(JNIEnv *env, Player *player) {
    AVFormatContext *format = NULL;
    AVCodecContext *decoder = NULL;
    struct SwsContext *sws = NULL;
    AVPacket *packet = NULL;
    AVFrame *frame = NULL;
    uint8_t *buffer = NULL;
    jintArray pixels = NULL;
    int pixels_length = 0;
    int result = -1;

    if (player->path[0] == '\0') {
        return PATH_CANNOT_EMPTY;
    }
    format = avformat_alloc_context();
    if (!format) {
        return OPEN_SOURCE_FAILED;
    }
    format->interrupt_callback.callback = interrupt_cb;
    AVDictionary *options = NULL;
    av_dict_set(&options, "timeout", STREAM_TIMEOUT_US, 0);
    int ret = avformat_open_input(&format, player->path, NULL, &options);
    av_dict_free(&options);
    if (ret < 0) {
        debug_log("open %s: %s", player->path, av_err2str(ret));
        return g_stop ? -1 : OPEN_SOURCE_FAILED;
    }
    if (avformat_find_stream_info(format, NULL) < 0) {
        result = FIND_STREAM_FAILED;
        goto end;
    }
    int index = av_find_best_stream(format, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (index < 0) {
        result = FIND_TRACK_FAILED;
        goto end;
    }
    AVCodecParameters *parameters = format->streams[index]->codecpar;
    const AVCodec *codec = avcodec_find_decoder(parameters->codec_id);
    if (!codec) {
        result = FIND_DECODEC_FAILED;
        goto end;
    }
    decoder = avcodec_alloc_context3(codec);
    if (!decoder) {
        result = INIT_DCCTX_FAILED;
        goto end;
    }
    if (avcodec_parameters_to_context(decoder, parameters) < 0) {
        result = COPY_DCCTX_FAILED;
        goto end;
    }
    if (avcodec_open2(decoder, codec, NULL) < 0) {
        result = OPEN_DECODEC_FAILED;
        goto end;
    }
    if (decoder->width <= 0 || decoder->height <= 0) {
        result = CREATE_SWS_FAILED;
        goto end;
    }
    packet = av_packet_alloc();
    frame = av_frame_alloc();
    if (!packet || !frame) {
        result = ALLOC_PACKET_FAILED;
        goto end;
    }

    g_playing = 1;
    report_code(env, player, PLAY_START_CODE);
    int width = 0, height = 0;
    uint8_t *planes[4];
    int strides[4];
    int draining = 0;
    while (!g_stop) {
        if (!draining) {
            ret = av_read_frame(format, packet);
            if (ret < 0) {
                debug_log("read: %s", av_err2str(ret));
                /* The stream has ended: the decoder gives out the frames it still holds. */
                draining = 1;
                result = PLAY_END_CODE;
                avcodec_send_packet(decoder, NULL);
            } else {
                int sent = packet->stream_index == index ? avcodec_send_packet(decoder, packet) : -1;
                av_packet_unref(packet);
                if (sent < 0) {
                    continue;
                }
            }
        }
        while (!g_stop && avcodec_receive_frame(decoder, frame) >= 0) {
            if (frame->width != width || frame->height != height || !buffer) {
                width = frame->width;
                height = frame->height;
                av_freep(&buffer);
                int size = av_image_get_buffer_size(AV_PIX_FMT_BGRA, width, height, 1);
                if (size <= 0) {
                    result = PLAN_BUFFSIZE_FAILED;
                    goto end;
                }
                buffer = av_malloc(size);
                if (!buffer) {
                    result = ALLOC_BUFF_FAILED;
                    goto end;
                }
                if (av_image_fill_arrays(planes, strides, buffer, AV_PIX_FMT_BGRA, width, height, 1) < 0) {
                    result = FILL_BUFF_FAILED;
                    goto end;
                }
            }
            sws = sws_getCachedContext(sws, width, height, frame->format, width, height,
                                       AV_PIX_FMT_BGRA, SWS_BILINEAR, NULL, NULL, NULL);
            if (!sws) {
                result = CREATE_SWS_FAILED;
                goto end;
            }
            sws_scale(sws, (const uint8_t *const *) frame->data, frame->linesize, 0, height, planes, strides);
            /* BGRA bytes read as little-endian ints are Android's ARGB colours. */
            if (pixels_length != width * height) {
                if (pixels) {
                    (*env)->DeleteLocalRef(env, pixels);
                }
                pixels_length = width * height;
                pixels = (*env)->NewIntArray(env, pixels_length);
            }
            (*env)->SetIntArrayRegion(env, pixels, 0, pixels_length, (const jint *) buffer);
            (*env)->CallVoidMethod(env, player->callback, player->on_frame, pixels, width, height);
            clear_exception(env);
        }
        if (draining) {
            break;
        }
    }
    if (g_stop) {
        result = -1;
    }

end:
    g_playing = 0;
    if (pixels) {
        (*env)->DeleteLocalRef(env, pixels);
    }
    av_freep(&buffer);
    sws_freeContext(sws);
    av_frame_free(&frame);
    av_packet_free(&packet);
    avcodec_free_context(&decoder);
    avformat_close_input(&format);
    return result;
}

static void *play_thread(void *arg) {
    Player *player = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    int code = play(env, player);
    if (code >= 0) {
        report_code(env, player, code);
    }
    (*env)->DeleteGlobalRef(env, player->callback);
    free(player->path);
    free(player);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Ends the current playback and waits for its thread; the caller holds g_lock. */
static void stop_locked(void) {
    if (g_has_thread) {
        g_stop = 1;
        pthread_join(g_thread, NULL);
        g_has_thread = 0;
    }
    g_stop = 0;
    g_playing = 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    av_log_set_level(AV_LOG_QUIET);
    avformat_network_init();
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_xiao_tools_ffmpeg_FFMpegHelper_setDebug(JNIEnv *env, jobject thiz, jboolean debug) {
    (void) env;
    (void) thiz;
    g_debug = debug;
    av_log_set_level(debug ? AV_LOG_INFO : AV_LOG_QUIET);
}

JNIEXPORT void JNICALL Java_com_xiao_tools_ffmpeg_FFMpegHelper_playVideo(JNIEnv *env, jobject thiz, jstring path, jobject callback) {
    (void) thiz;
    if (!callback) {
        return;
    }
    Player *player = calloc(1, sizeof(Player));
    const char *chars = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    player->path = strdup(chars ? chars : "");
    if (chars) {
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    jclass type = (*env)->GetObjectClass(env, callback);
    player->on_code = (*env)->GetMethodID(env, type, "onPlayCode", "(I)V");
    player->on_frame = (*env)->GetMethodID(env, type, "onPlayFrame", "([III)V");
    player->callback = (*env)->NewGlobalRef(env, callback);

    pthread_mutex_lock(&g_lock);
    stop_locked();
    g_has_thread = pthread_create(&g_thread, NULL, play_thread, player) == 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jboolean JNICALL Java_com_xiao_tools_ffmpeg_FFMpegHelper_isPlay(JNIEnv *env, jobject thiz) {
    (void) env;
    (void) thiz;
    return g_playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_xiao_tools_ffmpeg_FFMpegHelper_stopPlay(JNIEnv *env, jobject thiz) {
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_lock);
    stop_locked();
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_xiao_tools_ffmpeg_FFMpegHelper_release(JNIEnv *env, jobject thiz) {
    Java_com_xiao_tools_ffmpeg_FFMpegHelper_stopPlay(env, thiz);
}
