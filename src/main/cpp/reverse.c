/*
 * VideoReverse: the one reverser. It reads the source's clip [startTime, endTime) (ms) backwards
 * in segments of a second: each videoReverse decodes the next segment from the end, and
 * getOutReverseFrame hands its frames out last first; each audioReverse decodes the audio of the
 * next segment and queues it as a block with its samples reversed, which getOutAudioReverse or the
 * recorder's recordReverseAudio take.
 */
#include <stdlib.h>
#include <string.h>
#include "ffplayer.h"

#define RV_FN(ret, name, ...) \
	JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_tools_VideoReverse_##name(JNIEnv *env, \
			jobject thiz, ##__VA_ARGS__)

#define SEGMENT_MS 1000

typedef struct Block {
	int16_t *s;
	int len, pos;
	struct Block *next;
} Block;

static struct {
	int64_t start_ms, end_ms;
	VideoGrabber *v;
	int64_t v_start, v_cursor; /* clip start and the end of what is still to reverse, in pts */
	uint8_t **frames;
	int nframes, cap;
	AudioGrabber *a;
	int64_t a_cursor; /* ms */
	Block *head, *tail;
	int read_size, read_flag;
} rv;
static pthread_mutex_t rv_lock = PTHREAD_MUTEX_INITIALIZER;

static void free_buffers(void) {
	while (rv.nframes > 0)
		av_free(rv.frames[--rv.nframes]);
	while (rv.head) {
		Block *b = rv.head;
		rv.head = b->next;
		free(b->s);
		free(b);
	}
	rv.tail = NULL;
}

static void release_all(void) {
	free_buffers();
	free(rv.frames);
	vg_close(rv.v);
	ag_close(rv.a);
	memset(&rv, 0, sizeof(rv));
	rv.read_flag = -1;
}

static Block *pop_block(void) {
	Block *b = rv.head;
	if (b) {
		rv.head = b->next;
		if (!rv.head)
			rv.tail = NULL;
	}
	return b;
}

/* For the recorder: takes the next queued block's remaining samples (malloc'd) and their count. */
int reverse_take_block(int16_t **samples) {
	pthread_mutex_lock(&rv_lock);
	Block *b = pop_block();
	int n = 0;
	if (b) {
		n = b->len - b->pos;
		memmove(b->s, b->s + b->pos, n * sizeof(int16_t));
		*samples = b->s;
		free(b);
	}
	pthread_mutex_unlock(&rv_lock);
	return n;
}

RV_FN(void, createVideoReverse, jlong startTime, jlong endTime) {
	pthread_mutex_lock(&rv_lock);
	release_all();
	rv.start_ms = startTime;
	rv.end_ms = endTime;
	pthread_mutex_unlock(&rv_lock);
}

/* Opens a decoder of its own on the file of the given VideoGrabber. */
RV_FN(void, prepareVideo, jint handle) {
	pthread_mutex_lock(&rv_lock);
	VideoGrabber *src = handle_get(handle, KIND_VIDEO);
	vg_close(rv.v);
	rv.v = src ? vg_open(src->path) : NULL;
	if (rv.v) {
		AVRational ms = {1, 1000}, tb = rv.v->st->time_base;
		rv.v_start = rv.v->start + av_rescale_q(rv.start_ms, ms, tb);
		rv.v_cursor = rv.v->start + av_rescale_q(rv.end_ms, ms, tb);
	}
	pthread_mutex_unlock(&rv_lock);
}

/* Opens a decoder of its own on the file of the given AudioGrabber, at its speed and volume. */
RV_FN(void, prepareAudio, jint handle) {
	pthread_mutex_lock(&rv_lock);
	pthread_mutex_lock(&audio_lock);
	AudioGrabber *src = handle_get(handle, KIND_AUDIO);
	ag_close(rv.a);
	rv.a = NULL;
	if (src) {
		rv.a = ag_new(src->path);
		rv.a->speed = src->speed;
		rv.a->volume = src->volume;
		if (ag_open(rv.a) < 0) {
			ag_close(rv.a);
			rv.a = NULL;
		}
	}
	rv.a_cursor = rv.end_ms;
	pthread_mutex_unlock(&audio_lock);
	pthread_mutex_unlock(&rv_lock);
}

/* Decodes the next segment from the end; returns its frame count, 0 when the clip is done. */
RV_FN(jint, videoReverse) {
	pthread_mutex_lock(&rv_lock);
	VideoGrabber *v = rv.v;
	while (rv.nframes > 0)
		av_free(rv.frames[--rv.nframes]);
	int64_t seg = v ? av_rescale_q(SEGMENT_MS, (AVRational){1, 1000}, v->st->time_base) : 0;
	while (v && rv.nframes == 0 && rv.v_cursor > rv.v_start) {
		int64_t from = rv.v_cursor - seg > rv.v_start ? rv.v_cursor - seg : rv.v_start;
		vg_seek(v, from);
		while (vg_next_frame(v)) {
			if (v->frame->best_effort_timestamp >= rv.v_cursor)
				break;
			if (rv.nframes == rv.cap) {
				rv.cap = rv.cap ? rv.cap * 2 : 32;
				rv.frames = realloc(rv.frames, rv.cap * sizeof(uint8_t *));
			}
			uint8_t *yuv = av_malloc(vg_yuv_size(v) + AV_INPUT_BUFFER_PADDING_SIZE);
			vg_yuv(v, yuv);
			rv.frames[rv.nframes++] = yuv;
		}
		rv.v_cursor = from;
	}
	int n = rv.nframes;
	pthread_mutex_unlock(&rv_lock);
	return n;
}

/* Hands out the segment's frames last first, into the Y, U and V arrays; 0 when none is left. */
RV_FN(jint, getOutReverseFrame, jobjectArray planes) {
	pthread_mutex_lock(&rv_lock);
	int got = 0;
	if (rv.nframes > 0 && planes) {
		uint8_t *yuv = rv.frames[--rv.nframes];
		copy_yuv_planes(env, rv.v, yuv, planes);
		av_free(yuv);
		got = 1;
	}
	pthread_mutex_unlock(&rv_lock);
	return got;
}

/* Queues the next segment's audio from the end, reversed; returns its samples, 0 when done. */
RV_FN(jint, audioReverse) {
	pthread_mutex_lock(&rv_lock);
	int got = 0;
	while (rv.a && got == 0 && rv.a_cursor > rv.start_ms) {
		int64_t from = rv.a_cursor - SEGMENT_MS > rv.start_ms ? rv.a_cursor - SEGMENT_MS : rv.start_ms;
		float speed = rv.a->speed > 0 ? rv.a->speed : 1;
		int n = (int)((rv.a_cursor - from) * (OUT_RATE / 1000.0) / speed + 0.5);
		int16_t *s = malloc(n * sizeof(int16_t));
		ag_seek(rv.a, from);
		got = ag_read(rv.a, s, n);
		for (int i = 0, j = got - 1; i < j; i++, j--) {
			int16_t t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		if (got > 0) {
			Block *b = calloc(1, sizeof(Block));
			b->s = s;
			b->len = got;
			if (rv.tail)
				rv.tail->next = b;
			else
				rv.head = b;
			rv.tail = b;
		} else {
			free(s);
		}
		rv.a_cursor = from;
	}
	pthread_mutex_unlock(&rv_lock);
	return got;
}

/* The next size samples of the current block (fewer at its end), null when no block is left. */
RV_FN(jbyteArray, getOutAudioReverse, jint size) {
	pthread_mutex_lock(&rv_lock);
	jbyteArray a = NULL;
	Block *b = rv.head;
	if (!b || size <= 0) {
		rv.read_size = 0;
		rv.read_flag = -1;
	} else {
		int n = b->len - b->pos < size ? b->len - b->pos : size;
		a = (*env)->NewByteArray(env, n * 2);
		(*env)->SetByteArrayRegion(env, a, 0, n * 2, (const jbyte *)(b->s + b->pos));
		b->pos += n;
		rv.read_size = n;
		rv.read_flag = 0;
		if (b->pos == b->len) { /* 3: the block is used up */
			free(pop_block()->s);
			free(b);
			rv.read_flag = 3;
		}
	}
	pthread_mutex_unlock(&rv_lock);
	return a;
}

RV_FN(jint, getReadFifoSampleSize) {
	return rv.read_size;
}

RV_FN(jint, getReadSampleFifoFlag) {
	return rv.read_flag;
}

/* Drops the decoded frames and audio blocks still held. */
RV_FN(void, deleteTempFiles) {
	pthread_mutex_lock(&rv_lock);
	free_buffers();
	pthread_mutex_unlock(&rv_lock);
}

/* Stops reversing: everything is released, and later calls find nothing to do. */
RV_FN(void, stopReleaseing) {
	pthread_mutex_lock(&rv_lock);
	release_all();
	pthread_mutex_unlock(&rv_lock);
}
