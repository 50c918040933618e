/*
 * AudioGrabber: decodes a file's audio stream, re-speeds it (atempo) and turns it into 16-bit mono
 * PCM at OUT_RATE through a filter graph, applies the volume and adds in the grabbers that are
 * mixed into it.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libavfilter/buffersink.h>
#include <libavfilter/buffersrc.h>
#include "ffplayer.h"

#define AG_FN(ret, name, ...) \
	JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_AudioGrabber_##name(JNIEnv *env, \
			jobject thiz, ##__VA_ARGS__)

AudioGrabber *ag_new(const char *path) {
	AudioGrabber *g = calloc(1, sizeof(*g));
	g->path = strdup(path);
	g->volume = 1;
	g->speed = 1;
	g->read_flag = -1;
	return g;
}

int ag_open(AudioGrabber *g) {
	if (g->dec)
		return 0;
	if (open_input(g->path, AVMEDIA_TYPE_AUDIO, &g->fmt, &g->st, &g->dec) < 0) {
		avformat_close_input(&g->fmt);
		return -1;
	}
	g->pkt = av_packet_alloc();
	g->frame = av_frame_alloc();
	g->filtered = av_frame_alloc();
	g->fifo = av_audio_fifo_alloc(AV_SAMPLE_FMT_S16, 1, 4096);
	g->skip_until = AV_NOPTS_VALUE;
	return 0;
}

void ag_close(AudioGrabber *g) {
	if (!g)
		return;
	avfilter_graph_free(&g->graph);
	avcodec_free_context(&g->dec);
	avformat_close_input(&g->fmt);
	av_packet_free(&g->pkt);
	av_frame_free(&g->frame);
	av_frame_free(&g->filtered);
	if (g->fifo)
		av_audio_fifo_free(g->fifo);
	free(g->path);
	free(g);
}

/* (Re)builds the filter graph when there is none or the speed changed since it was built. */
static int ag_graph(AudioGrabber *g) {
	float speed = g->speed > 0 ? g->speed : 1;
	if (g->graph && g->graph_speed == speed)
		return 0;
	avfilter_graph_free(&g->graph);
	g->graph_speed = 0;
	g->graph = avfilter_graph_alloc();
	AVCodecContext *d = g->dec;
	AVChannelLayout layout = {0}; /* av_channel_layout_copy frees what the target held first */
	char name[64], args[256], desc[512];
	if (d->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&layout, d->ch_layout.nb_channels);
	else
		av_channel_layout_copy(&layout, &d->ch_layout);
	av_channel_layout_describe(&layout, name, sizeof(name));
	av_channel_layout_uninit(&layout);
	snprintf(args, sizeof(args), "time_base=1/%d:sample_rate=%d:sample_fmt=%s:channel_layout=%s",
			d->sample_rate, d->sample_rate, av_get_sample_fmt_name(d->sample_fmt), name);
	/* atempo takes 0.5 to 2 in one step here, so other speeds are chained from several. */
	desc[0] = 0;
	double s = speed;
	for (; s < 0.5; s /= 0.5)
		strcat(desc, "atempo=0.5,");
	for (; s > 2; s /= 2)
		strcat(desc, "atempo=2,");
	if (s != 1)
		snprintf(desc + strlen(desc), sizeof(desc) - strlen(desc), "atempo=%f,", s);
	snprintf(desc + strlen(desc), sizeof(desc) - strlen(desc),
			"aresample=%d,aformat=sample_fmts=s16:sample_rates=%d:channel_layouts=mono", OUT_RATE,
			OUT_RATE);
	AVFilterInOut *outputs = avfilter_inout_alloc(), *inputs = avfilter_inout_alloc();
	int r = avfilter_graph_create_filter(&g->src, avfilter_get_by_name("abuffer"), "in", args, NULL,
			g->graph);
	if (r >= 0)
		r = avfilter_graph_create_filter(&g->sink, avfilter_get_by_name("abuffersink"), "out", NULL,
				NULL, g->graph);
	if (r >= 0) {
		outputs->name = av_strdup("in");
		outputs->filter_ctx = g->src;
		inputs->name = av_strdup("out");
		inputs->filter_ctx = g->sink;
		r = avfilter_graph_parse_ptr(g->graph, desc, &inputs, &outputs, NULL);
	}
	if (r >= 0)
		r = avfilter_graph_config(g->graph, NULL);
	avfilter_inout_free(&inputs);
	avfilter_inout_free(&outputs);
	if (r < 0) {
		avfilter_graph_free(&g->graph);
		return r;
	}
	g->graph_speed = speed;
	return 0;
}

static void pull(AudioGrabber *g) {
	while (av_buffersink_get_frame(g->sink, g->filtered) >= 0) {
		av_audio_fifo_write(g->fifo, (void **)g->filtered->data, g->filtered->nb_samples);
		av_frame_unref(g->filtered);
	}
}

/* Drops the samples before the seek target from a decoded frame; 0 when none is left. */
static int trim(AudioGrabber *g, AVFrame *f) {
	if (g->skip_until == AV_NOPTS_VALUE || f->pts == AV_NOPTS_VALUE)
		return f->nb_samples;
	int64_t start = g->st->start_time != AV_NOPTS_VALUE ? g->st->start_time : 0;
	int64_t pos = av_rescale_q(f->pts - start, g->st->time_base, (AVRational){1, f->sample_rate});
	int64_t drop = g->skip_until - pos;
	if (drop >= f->nb_samples)
		return 0;
	g->skip_until = AV_NOPTS_VALUE;
	if (drop > 0 && av_frame_make_writable(f) >= 0) {
		av_samples_copy(f->extended_data, f->extended_data, 0, drop, f->nb_samples - drop,
				f->ch_layout.nb_channels, f->format);
		f->nb_samples -= drop;
	}
	return f->nb_samples;
}

/* Decodes until the fifo holds n samples or the stream has ended. */
static void ag_fill(AudioGrabber *g, int n) {
	if (!g->dec || ag_graph(g) < 0)
		return;
	while (!g->eof && av_audio_fifo_size(g->fifo) < n) {
		int r = avcodec_receive_frame(g->dec, g->frame);
		if (r == 0) {
			if (trim(g, g->frame) > 0) {
				g->frame->pts = AV_NOPTS_VALUE;
				if (av_buffersrc_add_frame(g->src, g->frame) >= 0)
					pull(g);
			}
			av_frame_unref(g->frame);
		} else if (r == AVERROR(EAGAIN)) {
			if (av_read_frame(g->fmt, g->pkt) < 0) {
				avcodec_send_packet(g->dec, NULL);
			} else {
				if (g->pkt->stream_index == g->st->index)
					avcodec_send_packet(g->dec, g->pkt);
				av_packet_unref(g->pkt);
			}
		} else {
			if (av_buffersrc_add_frame(g->src, NULL) >= 0)
				pull(g);
			g->eof = 1;
		}
	}
}

static int16_t clip16(float v) {
	return v > 32767 ? 32767 : v < -32768 ? -32768 : (int16_t)v;
}

/* This grabber's own next n samples at its volume; returns how many there were. */
static int read_own(AudioGrabber *g, int16_t *out, int n) {
	ag_fill(g, n);
	if (!g->fifo)
		return 0;
	int got = av_audio_fifo_read(g->fifo, (void **)&out, n);
	if (got < 0)
		got = 0;
	if (g->volume != 1)
		for (int i = 0; i < got; i++)
			out[i] = clip16(out[i] * g->volume);
	g->read += got;
	return got;
}

/* The next n samples with the mixed grabbers added in (each read as far as it goes). */
int ag_read(AudioGrabber *g, int16_t *out, int n) {
	pthread_mutex_lock(&audio_lock);
	int got = read_own(g, out, n);
	if (got > 0 && g->nmix > 0) {
		int16_t *buf = malloc(got * sizeof(int16_t));
		for (int i = 0; i < g->nmix; i++) {
			AudioGrabber *m = handle_get(g->mix[i], KIND_AUDIO);
			if (!m || m == g)
				continue;
			int k = read_own(m, buf, got);
			for (int j = 0; j < k; j++)
				out[j] = clip16((float)out[j] + buf[j]);
		}
		free(buf);
	}
	g->read_size = got;
	if (got == 0)
		g->read_flag = -1;
	else if (got < n)
		g->read_flag = 3; /* the stream ended within this read */
	else
		g->read_flag = av_audio_fifo_size(g->fifo) > 0 ? 0 : 1; /* 1: what was decoded is used up */
	pthread_mutex_unlock(&audio_lock);
	return got;
}

/* Seeks to a source time in ms; the next sample read is the one at that time. */
void ag_seek(AudioGrabber *g, double ms) {
	g->read = 0;
	g->base_ms = ms;
	if (!g->dec)
		return;
	int64_t start = g->st->start_time != AV_NOPTS_VALUE ? g->st->start_time : 0;
	int64_t ts = start + av_rescale_q((int64_t)(ms * 1000), (AVRational){1, 1000000}, g->st->time_base);
	av_seek_frame(g->fmt, g->st->index, ts, AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(g->dec);
	av_audio_fifo_reset(g->fifo);
	avfilter_graph_free(&g->graph);
	g->eof = 0;
	g->skip_until = (int64_t)(ms * g->dec->sample_rate / 1000);
}

int64_t ag_duration_ms(AudioGrabber *g) {
	if (!g->dec)
		return 0;
	if (g->st->duration != AV_NOPTS_VALUE)
		return av_rescale_q(g->st->duration, g->st->time_base, (AVRational){1, 1000});
	return g->fmt->duration != AV_NOPTS_VALUE ? g->fmt->duration / 1000 : 0;
}

static double now_ms(AudioGrabber *g) {
	return g->base_ms + g->read * 1000.0 / OUT_RATE * (g->speed > 0 ? g->speed : 1);
}

static jbyteArray to_bytes(JNIEnv *env, const int16_t *s, int n) {
	jbyteArray a = (*env)->NewByteArray(env, n * 2);
	(*env)->SetByteArrayRegion(env, a, 0, n * 2, (const jbyte *)s);
	return a;
}

/* Every entry point holds the audio lock, as a grabber reads the grabbers mixed into it. */
#define GET(h) \
	pthread_mutex_lock(&audio_lock); \
	AudioGrabber *g = handle_get(h, KIND_AUDIO)
#define RETURN(v) \
	do { \
		pthread_mutex_unlock(&audio_lock); \
		return v; \
	} while (0)

AG_FN(jint, jniCreateDefault, jstring path) {
	char *p = jstring_dup(env, path);
	AudioGrabber *g = ag_new(p);
	free(p);
	int h = handle_put(g, KIND_AUDIO);
	if (!h)
		ag_close(g);
	return h;
}

AG_FN(void, jniStartUnsafe, jint h) {
	GET(h);
	if (g)
		ag_open(g);
	RETURN();
}

AG_FN(void, jniRelease, jint h) {
	GET(h);
	handle_drop(h);
	ag_close(g);
	RETURN();
}

AG_FN(void, jniAddMixGrabber, jint h, jint other) {
	GET(h);
	if (g && other != h && handle_get(other, KIND_AUDIO) && g->nmix < MAX_MIX)
		g->mix[g->nmix++] = other;
	RETURN();
}

AG_FN(void, jniClearMixGrabber, jint h) {
	GET(h);
	if (g)
		g->nmix = 0;
	RETURN();
}

/* True when the grabbers mixed in are exactly the given ones, in that order (zeros left out). */
AG_FN(jboolean, jniComparisonMixAudios, jint h, jintArray audios, jint length) {
	GET(h);
	if (!g)
		RETURN(JNI_FALSE);
	jint *a = audios && length > 0 ? (*env)->GetIntArrayElements(env, audios, NULL) : NULL;
	int k = 0, same = 1;
	for (int i = 0; a && i < length; i++) {
		if (a[i] == 0)
			continue;
		if (k >= g->nmix || g->mix[k] != a[i])
			same = 0;
		k++;
	}
	if (k != g->nmix)
		same = 0;
	if (a)
		(*env)->ReleaseIntArrayElements(env, audios, a, JNI_ABORT);
	RETURN(same ? JNI_TRUE : JNI_FALSE);
}

/* Builds the filter graphs of this grabber and of those mixed into it. */
AG_FN(void, jniConfigureFilters, jint h) {
	GET(h);
	if (g && g->dec) {
		ag_graph(g);
		for (int i = 0; i < g->nmix; i++) {
			AudioGrabber *m = handle_get(g->mix[i], KIND_AUDIO);
			if (m && m->dec)
				ag_graph(m);
		}
	}
	RETURN();
}

AG_FN(jint, jniGetAudioChannels, jint h) {
	GET(h);
	RETURN(g && g->dec ? g->dec->ch_layout.nb_channels : 0);
}

AG_FN(jint, jniGetSampleRate, jint h) {
	GET(h);
	RETURN(g && g->dec ? OUT_RATE : 0);
}

AG_FN(jfloat, jniGetAudioSpeed, jint h) {
	GET(h);
	RETURN(g ? g->speed : 0);
}

AG_FN(void, jniSetAudioSpeed, jint h, jfloat speed) {
	GET(h);
	if (g) {
		g->base_ms = now_ms(g);
		g->read = 0;
		g->speed = speed;
	}
	RETURN();
}

AG_FN(jfloat, jniGetVolume, jint h) {
	GET(h);
	RETURN(g ? g->volume : 0);
}

AG_FN(void, jniSetVolume, jint h, jfloat volume) {
	GET(h);
	if (g)
		g->volume = volume;
	RETURN();
}

AG_FN(jlong, jniGetLengthInTime, jint h) {
	GET(h);
	RETURN(g ? ag_duration_ms(g) : 0);
}

/* Samples the whole stream gives out at the current speed. */
AG_FN(jint, jniGetLengthInSamples, jint h) {
	GET(h);
	RETURN(g ? (jint)(ag_duration_ms(g) * (OUT_RATE / 1000.0) / (g->speed > 0 ? g->speed : 1)) : 0);
}

AG_FN(jdouble, jniGetNowPlayTime, jint h) {
	GET(h);
	RETURN(g ? now_ms(g) : 0);
}

AG_FN(void, jniSetTimestamp, jint h, jlong ms) {
	GET(h);
	if (g)
		ag_seek(g, ms);
	RETURN();
}

AG_FN(jboolean, jniSetPlayAudioTime, jint h, jlong ms) {
	GET(h);
	if (!g || !g->dec)
		RETURN(JNI_FALSE);
	ag_seek(g, ms);
	RETURN(JNI_TRUE);
}

/* Restarts the play clock at the current position, for a pause. */
AG_FN(void, jniResetSysReadSamplesTime, jint h) {
	GET(h);
	if (g) {
		g->base_ms = now_ms(g);
		g->read = 0;
	}
	RETURN();
}

AG_FN(jint, jniGetOutBuffSize, jint h) {
	GET(h);
	RETURN(g ? g->out_size : 0);
}

AG_FN(jint, jniGetReadFifoSampleSize, jint h) {
	GET(h);
	RETURN(g ? g->read_size : 0);
}

/* 0: more is decoded; 1: what was decoded is used up; 3: the stream ended in the last read;
 * -1: nothing was left to read. */
AG_FN(jint, jniGetReadSampleFifoFlag, jint h) {
	GET(h);
	RETURN(g ? g->read_flag : -1);
}

/* The next sampleSize samples (16-bit mono), fewer at the end, null when none are left. */
AG_FN(jbyteArray, jniReadSampleFromFifo, jint h, jint sampleSize) {
	GET(h);
	if (!g || !g->dec || sampleSize <= 0)
		RETURN(NULL);
	int16_t *s = malloc(sampleSize * sizeof(int16_t));
	int got = ag_read(g, s, sampleSize);
	jbyteArray a = got > 0 ? to_bytes(env, s, got) : NULL;
	free(s);
	RETURN(a);
}

/* The next block of 1024 samples, as readSampleFromFifo; getOutBuffSize gives its byte length. */
AG_FN(jbyteArray, jniReadSample, jint h) {
	GET(h);
	if (!g || !g->dec)
		RETURN(NULL);
	int16_t s[1024];
	int got = ag_read(g, s, 1024);
	g->out_size = got * 2;
	RETURN(got > 0 ? to_bytes(env, s, got) : NULL);
}
