/* The handle table that the Java side's int handles index, and the shared input opening. */
#include <stdlib.h>
#include <string.h>
#include "ffplayer.h"

#define MAX_HANDLES 1024

static void *objects[MAX_HANDLES];
static int kinds[MAX_HANDLES];
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;
pthread_mutex_t audio_lock;

__attribute__((constructor)) static void init_locks(void) {
	pthread_mutexattr_t attr;
	pthread_mutexattr_init(&attr);
	pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&audio_lock, &attr);
	av_log_set_level(AV_LOG_ERROR);
}

/* Handle 0 stands for none, so slots are numbered from 1. */
int handle_put(void *p, int kind) {
	int h = 0;
	pthread_mutex_lock(&table_lock);
	for (int i = 1; i < MAX_HANDLES; i++) {
		if (!objects[i]) {
			objects[i] = p;
			kinds[i] = kind;
			h = i;
			break;
		}
	}
	pthread_mutex_unlock(&table_lock);
	return h;
}

void *handle_get(int h, int kind) {
	void *p = NULL;
	if (h <= 0 || h >= MAX_HANDLES)
		return NULL;
	pthread_mutex_lock(&table_lock);
	if (kinds[h] == kind)
		p = objects[h];
	pthread_mutex_unlock(&table_lock);
	return p;
}

void handle_drop(int h) {
	if (h <= 0 || h >= MAX_HANDLES)
		return;
	pthread_mutex_lock(&table_lock);
	objects[h] = NULL;
	kinds[h] = 0;
	pthread_mutex_unlock(&table_lock);
}

char *jstring_dup(JNIEnv *env, jstring s) {
	if (!s)
		return strdup("");
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* Opens the file's best stream of the given type and its decoder; 0 on success. */
int open_input(const char *path, enum AVMediaType type, AVFormatContext **fmt, AVStream **st,
		AVCodecContext **dec) {
	const AVCodec *codec = NULL;
	*fmt = NULL;
	*dec = NULL;
	if (avformat_open_input(fmt, path, NULL, NULL) < 0)
		return -1;
	int i = -1;
	if (avformat_find_stream_info(*fmt, NULL) >= 0)
		i = av_find_best_stream(*fmt, type, -1, -1, &codec, 0);
	if (i < 0 || !codec)
		return -1;
	*st = (*fmt)->streams[i];
	*dec = avcodec_alloc_context3(codec);
	if (!*dec || avcodec_parameters_to_context(*dec, (*st)->codecpar) < 0)
		return -1;
	(*dec)->pkt_timebase = (*st)->time_base;
	(*dec)->thread_count = 0;
	if (avcodec_open2(*dec, codec, NULL) < 0) {
		avcodec_free_context(dec);
		return -1;
	}
	return 0;
}
