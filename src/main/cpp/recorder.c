/*
 * FFmpegFrameRecorder: one MP4 writer. Video comes as RGB565 frames stamped in frames of the set
 * frame rate and is encoded to H.264; audio comes from the set AudioGrabber or from the reversed
 * blocks of the reverser, and is encoded to AAC.
 */
#include <stdlib.h>
#include <string.h>
#include <libavutil/opt.h>
#include "ffplayer.h"

#define REC_FN(ret, name, ...) \
	JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_FFmpegFrameRecorder_##name(JNIEnv *env, \
			jobject thiz, ##__VA_ARGS__)

static struct {
	char *path;
	int width, height, sample_rate, bitrate, audio_bitrate, grabber;
	double fps, video_quality, audio_quality;
	AVFormatContext *oc;
	AVCodecContext *venc, *aenc;
	AVStream *vst, *ast;
	struct SwsContext *sws;
	SwrContext *swr;
	AVAudioFifo *fifo;
	AVFrame *vframe, *aframe;
	AVPacket *pkt;
	int64_t last_pts, audio_pts;
} rec;
static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;

static void defaults(void) {
	free(rec.path);
	memset(&rec, 0, sizeof(rec));
	rec.sample_rate = OUT_RATE;
	rec.fps = 30;
	rec.audio_bitrate = 128000;
	rec.video_quality = rec.audio_quality = -1;
}

__attribute__((constructor)) static void init(void) {
	defaults();
}

static void write_packets(AVCodecContext *c, AVStream *st, AVFrame *f) {
	if (avcodec_send_frame(c, f) < 0)
		return;
	while (avcodec_receive_packet(c, rec.pkt) == 0) {
		if (c == rec.venc && rec.pkt->duration <= 0)
			rec.pkt->duration = 1; /* a frame lasts one frame period, the last one too */
		av_packet_rescale_ts(rec.pkt, c->time_base, st->time_base);
		rec.pkt->stream_index = st->index;
		av_interleaved_write_frame(rec.oc, rec.pkt);
	}
}

static AVCodecContext *new_encoder(const AVCodec *codec, AVStream **st, double quality) {
	AVCodecContext *c = avcodec_alloc_context3(codec);
	*st = avformat_new_stream(rec.oc, NULL);
	if (rec.oc->oformat->flags & AVFMT_GLOBALHEADER)
		c->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if (quality >= 0) {
		c->flags |= AV_CODEC_FLAG_QSCALE;
		c->global_quality = (int)(FF_QP2LAMBDA * quality);
	}
	return c;
}

static int open_encoder(AVCodecContext *c, AVStream *st) {
	if (avcodec_open2(c, c->codec, NULL) < 0)
		return -1;
	avcodec_parameters_from_context(st->codecpar, c);
	st->time_base = c->time_base;
	return 0;
}

static int start(void) {
	if (avformat_alloc_output_context2(&rec.oc, NULL, "mp4", rec.path) < 0)
		return -1;
	rec.pkt = av_packet_alloc();
	AVCodecContext *c;
	/* A recorder of no frame size writes the audio alone. */
	if (rec.width > 0) {
		const AVCodec *vc = avcodec_find_encoder_by_name("libx264");
		if (!vc)
			vc = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
		c = rec.venc = new_encoder(vc, &rec.vst, rec.video_quality);
		AVRational fr = av_d2q(rec.fps, 100000);
		c->width = rec.width;
		c->height = rec.height;
		c->pix_fmt = AV_PIX_FMT_YUV420P;
		c->time_base = av_inv_q(fr);
		c->framerate = fr;
		c->gop_size = (int)(rec.fps + 0.5);
		if (rec.bitrate > 0)
			c->bit_rate = rec.bitrate;
		if (!strcmp(vc->name, "libx264"))
			av_opt_set(c->priv_data, "preset", "veryfast", 0);
		if (open_encoder(c, rec.vst) < 0)
			return -1;
		rec.vframe = av_frame_alloc();
		rec.vframe->format = c->pix_fmt;
		rec.vframe->width = c->width;
		rec.vframe->height = c->height;
		av_frame_get_buffer(rec.vframe, 0);
		rec.last_pts = -1;
	}

	/* An audio track is written only when a grabber with audio was set. */
	AudioGrabber *g = handle_get(rec.grabber, KIND_AUDIO);
	if (g && g->dec) {
		const AVCodec *ac = avcodec_find_encoder(AV_CODEC_ID_AAC);
		c = rec.aenc = new_encoder(ac, &rec.ast, rec.audio_quality);
		c->sample_fmt = ac->sample_fmts[0];
		c->sample_rate = rec.sample_rate;
		c->time_base = (AVRational){1, rec.sample_rate};
		av_channel_layout_default(&c->ch_layout, 1);
		if (rec.audio_quality < 0)
			c->bit_rate = rec.audio_bitrate;
		if (open_encoder(c, rec.ast) < 0)
			return -1;
		AVChannelLayout mono = AV_CHANNEL_LAYOUT_MONO;
		swr_alloc_set_opts2(&rec.swr, &mono, c->sample_fmt, c->sample_rate, &mono, AV_SAMPLE_FMT_S16,
				OUT_RATE, 0, NULL);
		swr_init(rec.swr);
		rec.fifo = av_audio_fifo_alloc(c->sample_fmt, 1, c->frame_size);
		rec.aframe = av_frame_alloc();
		rec.aframe->format = c->sample_fmt;
		rec.aframe->sample_rate = c->sample_rate;
		rec.aframe->nb_samples = c->frame_size;
		av_channel_layout_copy(&rec.aframe->ch_layout, &c->ch_layout);
		av_frame_get_buffer(rec.aframe, 0);
	}
	if (!(rec.oc->oformat->flags & AVFMT_NOFILE) && avio_open(&rec.oc->pb, rec.path, AVIO_FLAG_WRITE) < 0)
		return -1;
	return avformat_write_header(rec.oc, NULL) < 0 ? -1 : 0;
}

static void encode_audio_frames(int all) {
	int size = rec.aenc->frame_size;
	while (av_audio_fifo_size(rec.fifo) >= size || (all && av_audio_fifo_size(rec.fifo) > 0)) {
		av_frame_make_writable(rec.aframe);
		int n = av_audio_fifo_read(rec.fifo, (void **)rec.aframe->data, size);
		if (n < size) /* the last frame is filled up with silence */
			av_samples_set_silence(rec.aframe->data, n, size - n, 1, rec.aenc->sample_fmt);
		rec.aframe->pts = rec.audio_pts;
		rec.audio_pts += size;
		write_packets(rec.aenc, rec.ast, rec.aframe);
	}
}

static void write_audio(const int16_t *s, int n) {
	if (!rec.aenc || n <= 0)
		return;
	uint8_t *out = NULL;
	int cap = swr_get_out_samples(rec.swr, n);
	av_samples_alloc(&out, NULL, 1, cap, rec.aenc->sample_fmt, 0);
	int got = swr_convert(rec.swr, &out, cap, (const uint8_t **)&s, n);
	if (got > 0)
		av_audio_fifo_write(rec.fifo, (void **)&out, got);
	av_freep(&out);
	encode_audio_frames(0);
}

/* Records the next 1024 samples of the audio grabber; returns how many there were. */
static int record_from_grabber(void) {
	int16_t s[1024];
	int n = 0;
	pthread_mutex_lock(&audio_lock);
	AudioGrabber *g = handle_get(rec.grabber, KIND_AUDIO);
	if (g && rec.aenc)
		n = ag_read(g, s, 1024);
	pthread_mutex_unlock(&audio_lock);
	write_audio(s, n);
	return n;
}

/* Frees the output and its encoders; the settings stay. */
static void close_output(void) {
	if (rec.oc && !(rec.oc->oformat->flags & AVFMT_NOFILE))
		avio_closep(&rec.oc->pb);
	avformat_free_context(rec.oc);
	rec.oc = NULL;
	avcodec_free_context(&rec.venc);
	avcodec_free_context(&rec.aenc);
	sws_freeContext(rec.sws);
	rec.sws = NULL;
	swr_free(&rec.swr);
	if (rec.fifo)
		av_audio_fifo_free(rec.fifo);
	rec.fifo = NULL;
	av_frame_free(&rec.vframe);
	av_frame_free(&rec.aframe);
	av_packet_free(&rec.pkt);
	rec.audio_pts = 0;
}

/* Writes what the encoders still hold and the file's end, then starts over with the defaults. */
static void stop(void) {
	if (rec.oc && rec.oc->pb) {
		if (rec.aenc) {
			encode_audio_frames(1);
			write_packets(rec.aenc, rec.ast, NULL);
		}
		if (rec.venc)
			write_packets(rec.venc, rec.vst, NULL);
		av_write_trailer(rec.oc);
	}
	close_output();
	defaults();
}

REC_FN(void, jniSetVideoPath, jstring path) {
	pthread_mutex_lock(&rec_lock);
	free(rec.path);
	rec.path = jstring_dup(env, path);
	pthread_mutex_unlock(&rec_lock);
}

#define SETTER(name, type, field) \
	REC_FN(void, name, type value) { \
		pthread_mutex_lock(&rec_lock); \
		rec.field = value; \
		pthread_mutex_unlock(&rec_lock); \
	}
SETTER(jniSetImageWidth, jint, width)
SETTER(jniSetImageHeight, jint, height)
SETTER(jniSetSampleRate, jint, sample_rate)
SETTER(jniSetFrameRate, jdouble, fps)
SETTER(jniSetVideoQuality, jdouble, video_quality)
SETTER(jniSetAudioQuality, jdouble, audio_quality)
SETTER(jniSetVideoBitrate, jint, bitrate)
SETTER(jniSetAudioBitrate, jint, audio_bitrate)
SETTER(jniSetAudioGrabber, jint, grabber)

REC_FN(void, jniStartUnsafe) {
	pthread_mutex_lock(&rec_lock);
	if (!rec.oc && start() < 0) {
		av_log(NULL, AV_LOG_ERROR, "ffplayer: cannot record to %s\n", rec.path);
		close_output();
	}
	pthread_mutex_unlock(&rec_lock);
}

REC_FN(void, jniStop) {
	pthread_mutex_lock(&rec_lock);
	stop();
	pthread_mutex_unlock(&rec_lock);
}

/* Encodes one RGB565 frame of the set size; the timestamp counts frames of the set frame rate. */
REC_FN(jboolean, jniRecordImageTimestamp, jbyteArray array, jlong timestamp) {
	pthread_mutex_lock(&rec_lock);
	int size = rec.width * rec.height * 2;
	if (!rec.venc || !array || (*env)->GetArrayLength(env, array) < size) {
		pthread_mutex_unlock(&rec_lock);
		return JNI_FALSE;
	}
	rec.sws = sws_getCachedContext(rec.sws, rec.width, rec.height, AV_PIX_FMT_RGB565LE, rec.width,
			rec.height, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
	jbyte *rgb = (*env)->GetByteArrayElements(env, array, NULL);
	const uint8_t *src[4] = {(const uint8_t *)rgb, NULL, NULL, NULL};
	int lines[4] = {rec.width * 2, 0, 0, 0};
	av_frame_make_writable(rec.vframe);
	sws_scale(rec.sws, src, lines, 0, rec.height, rec.vframe->data, rec.vframe->linesize);
	(*env)->ReleaseByteArrayElements(env, array, rgb, JNI_ABORT);
	/* The encoder takes strictly rising timestamps only. */
	rec.last_pts = timestamp > rec.last_pts ? timestamp : rec.last_pts + 1;
	rec.vframe->pts = rec.last_pts;
	write_packets(rec.venc, rec.vst, rec.vframe);
	pthread_mutex_unlock(&rec_lock);
	return JNI_TRUE;
}

REC_FN(void, jniRecordAudioFromAudioGrabber) {
	pthread_mutex_lock(&rec_lock);
	record_from_grabber();
	pthread_mutex_unlock(&rec_lock);
}

/* Records the next block the reverser has reversed or, when it holds none, the grabber's next
 * samples; returns the number of samples recorded. */
REC_FN(jint, jniRecordAudioReverseData) {
	pthread_mutex_lock(&rec_lock);
	int16_t *s = NULL;
	int n = reverse_take_block(&s);
	if (n > 0)
		write_audio(s, n);
	else
		n = record_from_grabber();
	free(s);
	pthread_mutex_unlock(&rec_lock);
	return n;
}
