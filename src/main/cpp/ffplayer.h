/*
 * libffplayer: the native side of VideoGrabber, AudioGrabber, FFmpegFrameRecorder and VideoReverse,
 * written over FFmpeg's libraries. Grabbers are kept in a table and Java holds their index as an
 * int handle; the recorder and the reverser are single native objects, as their Java classes hold
 * no handle.
 */
#ifndef FFPLAYER_H
#define FFPLAYER_H

#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavfilter/avfilter.h>
#include <libavutil/audio_fifo.h>
#include <libswscale/swscale.h>
#include <libswresample/swresample.h>

/* Audio leaves every grabber as 16-bit mono PCM at this rate, ready for AudioSink and for mixing. */
#define OUT_RATE 44100
#define MAX_MIX 16

typedef struct VideoGrabber {
	char *path;
	AVFormatContext *fmt;
	AVCodecContext *dec;
	AVStream *st;
	AVPacket *pkt;
	AVFrame *frame;
	struct SwsContext *yuv_sws, *rgb_sws;
	int width, height, stride;
	double fps;
	int64_t start;     /* first pts of the stream, in its time base */
	int64_t skip_until; /* after a seek, frames before this pts are dropped */
	int eof;
} VideoGrabber;

typedef struct AudioGrabber {
	char *path;
	AVFormatContext *fmt;
	AVCodecContext *dec;
	AVStream *st;
	AVPacket *pkt;
	AVFrame *frame, *filtered;
	AVFilterGraph *graph;
	AVFilterContext *src, *sink;
	float graph_speed;  /* speed the graph was built for, 0 when there is none */
	AVAudioFifo *fifo;  /* s16 mono OUT_RATE samples, speed applied, volume not yet */
	float volume, speed;
	int64_t skip_until; /* after a seek, source samples before this one are dropped */
	int64_t read;       /* output samples handed out since the last seek */
	double base_ms;     /* source time of the last seek */
	int eof;
	int mix[MAX_MIX], nmix;
	int read_size, read_flag, out_size;
} AudioGrabber;

/* handles.c */
int handle_put(void *p, int kind);
void *handle_get(int h, int kind);
void handle_drop(int h);
enum { KIND_VIDEO = 1, KIND_AUDIO = 2 };
char *jstring_dup(JNIEnv *env, jstring s);
int open_input(const char *path, enum AVMediaType type, AVFormatContext **fmt, AVStream **st,
		AVCodecContext **dec);
extern pthread_mutex_t audio_lock;

/* video_grabber.c */
VideoGrabber *vg_open(const char *path);
void vg_close(VideoGrabber *g);
int vg_next_frame(VideoGrabber *g);
void vg_seek(VideoGrabber *g, int64_t pts);
int vg_yuv(VideoGrabber *g, uint8_t *dst);
int vg_yuv_size(VideoGrabber *g);
void copy_yuv_planes(JNIEnv *env, VideoGrabber *g, const uint8_t *yuv, jobjectArray planes);

/* audio_grabber.c */
AudioGrabber *ag_new(const char *path);
int ag_open(AudioGrabber *g);
void ag_close(AudioGrabber *g);
void ag_seek(AudioGrabber *g, double ms);
int ag_read(AudioGrabber *g, int16_t *out, int n);
int64_t ag_duration_ms(AudioGrabber *g);

/* reverse.c, for the recorder */
int reverse_take_block(int16_t **samples);

#endif
