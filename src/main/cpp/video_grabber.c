/* VideoGrabber: decodes a file's video stream frame by frame into I420 planes or RGB565. */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include <libavutil/display.h>
#include <libavutil/imgutils.h>
#include "ffplayer.h"

#define VG_FN(ret, name, ...) \
	JNIEXPORT ret JNICALL Java_mobi_alriro_ffplayerlib_core_VideoGrabber_##name(JNIEnv *env, \
			jobject thiz, ##__VA_ARGS__)

static int vg_start(VideoGrabber *g) {
	if (g->dec)
		return 0;
	if (open_input(g->path, AVMEDIA_TYPE_VIDEO, &g->fmt, &g->st, &g->dec) < 0)
		return -1;
	g->pkt = av_packet_alloc();
	g->frame = av_frame_alloc();
	g->width = g->dec->width;
	g->height = g->dec->height;
	/* Planes are handed out with the Y row length rounded up to 16 (getLineSizeWidth). */
	g->stride = FFALIGN(g->width, 16);
	AVRational fr = av_guess_frame_rate(g->fmt, g->st, NULL);
	g->fps = fr.num > 0 && fr.den > 0 ? av_q2d(fr) : 25;
	g->start = g->st->start_time != AV_NOPTS_VALUE ? g->st->start_time : 0;
	g->skip_until = AV_NOPTS_VALUE;
	return 0;
}

VideoGrabber *vg_open(const char *path) {
	VideoGrabber *g = calloc(1, sizeof(*g));
	g->path = strdup(path);
	if (vg_start(g) < 0) {
		vg_close(g);
		return NULL;
	}
	return g;
}

void vg_close(VideoGrabber *g) {
	if (!g)
		return;
	avcodec_free_context(&g->dec);
	avformat_close_input(&g->fmt);
	av_packet_free(&g->pkt);
	av_frame_free(&g->frame);
	sws_freeContext(g->yuv_sws);
	sws_freeContext(g->rgb_sws);
	free(g->path);
	free(g);
}

/* Decodes the next frame into g->frame; 0 at the end of the stream. */
int vg_next_frame(VideoGrabber *g) {
	if (!g->dec)
		return 0;
	for (;;) {
		av_frame_unref(g->frame);
		int r = avcodec_receive_frame(g->dec, g->frame);
		if (r == 0) {
			int64_t pts = g->frame->best_effort_timestamp;
			if (g->skip_until != AV_NOPTS_VALUE && pts != AV_NOPTS_VALUE && pts < g->skip_until)
				continue;
			g->skip_until = AV_NOPTS_VALUE;
			return 1;
		}
		if (r != AVERROR(EAGAIN) || g->eof)
			return 0;
		if (av_read_frame(g->fmt, g->pkt) < 0) {
			g->eof = 1;
			avcodec_send_packet(g->dec, NULL);
			continue;
		}
		if (g->pkt->stream_index == g->st->index)
			avcodec_send_packet(g->dec, g->pkt);
		av_packet_unref(g->pkt);
	}
}

/* Seeks so that the next frame read is the first one at or after pts. */
void vg_seek(VideoGrabber *g, int64_t pts) {
	if (!g->dec)
		return;
	av_seek_frame(g->fmt, g->st->index, pts, AVSEEK_FLAG_BACKWARD);
	avcodec_flush_buffers(g->dec);
	g->eof = 0;
	g->skip_until = pts;
}

/* Half a frame before the given source time, so that rounding never skips the frame shown then. */
static int64_t frame_pts(VideoGrabber *g, double ms) {
	int64_t t = av_rescale_q((int64_t)llround(ms * 1000), (AVRational){1, 1000000}, g->st->time_base);
	int64_t half = av_rescale_q(500000, (AVRational){1, 1000000}, g->st->time_base) / g->fps;
	return g->start + t - half;
}

int vg_yuv_size(VideoGrabber *g) {
	return g->stride * g->height + 2 * (g->stride / 2) * ((g->height + 1) / 2);
}

/* Converts the current frame to I420 at the grabber's stride, planes one after another. swscale may
 * write a little past the last row, so buffers it fills carry AV_INPUT_BUFFER_PADDING_SIZE more. */
int vg_yuv(VideoGrabber *g, uint8_t *dst) {
	AVFrame *f = g->frame;
	g->yuv_sws = sws_getCachedContext(g->yuv_sws, f->width, f->height, f->format, g->width,
			g->height, AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
	if (!g->yuv_sws)
		return -1;
	uint8_t *planes[4] = {dst, dst + g->stride * g->height,
			dst + g->stride * g->height + (g->stride / 2) * ((g->height + 1) / 2), NULL};
	int lines[4] = {g->stride, g->stride / 2, g->stride / 2, 0};
	sws_scale(g->yuv_sws, (const uint8_t *const *)f->data, f->linesize, 0, f->height, planes, lines);
	return 0;
}

/* Copies the planes into the caller's three arrays, each as far as it reaches. */
void copy_yuv_planes(JNIEnv *env, VideoGrabber *g, const uint8_t *yuv, jobjectArray planes) {
	int sizes[3] = {g->stride * g->height, (g->stride / 2) * ((g->height + 1) / 2), 0};
	sizes[2] = sizes[1];
	int n = (*env)->GetArrayLength(env, planes);
	for (int i = 0; i < 3 && i < n; i++) {
		jbyteArray a = (*env)->GetObjectArrayElement(env, planes, i);
		if (a) {
			int len = (*env)->GetArrayLength(env, a);
			(*env)->SetByteArrayRegion(env, a, 0, len < sizes[i] ? len : sizes[i], (const jbyte *)yuv);
			(*env)->DeleteLocalRef(env, a);
		}
		yuv += sizes[i];
	}
}

static VideoGrabber *get(int h) {
	VideoGrabber *g = handle_get(h, KIND_VIDEO);
	return g && g->dec ? g : NULL;
}

VG_FN(jint, jniCreateDefault, jstring path) {
	VideoGrabber *g = calloc(1, sizeof(*g));
	g->path = jstring_dup(env, path);
	int h = handle_put(g, KIND_VIDEO);
	if (!h)
		vg_close(g);
	return h;
}

VG_FN(void, jniStartUnsafe, jint h) {
	VideoGrabber *g = handle_get(h, KIND_VIDEO);
	if (g)
		vg_start(g);
}

VG_FN(void, jniRelease, jint h) {
	VideoGrabber *g = handle_get(h, KIND_VIDEO);
	handle_drop(h);
	vg_close(g);
}

VG_FN(jdouble, jniGetFrameRate, jint h) {
	VideoGrabber *g = get(h);
	return g ? g->fps : 0;
}

VG_FN(jint, jniGetImageWidth, jint h) {
	VideoGrabber *g = get(h);
	return g ? g->width : 0;
}

VG_FN(jint, jniGetImageHeight, jint h) {
	VideoGrabber *g = get(h);
	return g ? g->height : 0;
}

VG_FN(jint, jniGetLineSizeWidth, jint h) {
	VideoGrabber *g = get(h);
	return g ? g->stride : 0;
}

static int64_t duration_ms(VideoGrabber *g) {
	if (g->st->duration != AV_NOPTS_VALUE)
		return av_rescale_q(g->st->duration, g->st->time_base, (AVRational){1, 1000});
	return g->fmt->duration != AV_NOPTS_VALUE ? g->fmt->duration / 1000 : 0;
}

VG_FN(jlong, jniGetLengthInTime, jint h) {
	VideoGrabber *g = get(h);
	return g ? duration_ms(g) : 0;
}

VG_FN(jint, jniGetLengthInFrames, jint h) {
	VideoGrabber *g = get(h);
	if (!g)
		return 0;
	if (g->st->nb_frames > 0)
		return (jint)g->st->nb_frames;
	return (jint)llround(duration_ms(g) * g->fps / 1000);
}

/* Clockwise degrees the picture is turned for display: 0, 90, 180 or 270. */
VG_FN(jint, jniGetVideoRotate, jint h) {
	VideoGrabber *g = get(h);
	if (!g)
		return 0;
	const uint8_t *m;
#if LIBAVFORMAT_VERSION_MAJOR >= 61
	const AVPacketSideData *sd = av_packet_side_data_get(g->st->codecpar->coded_side_data,
			g->st->codecpar->nb_coded_side_data, AV_PKT_DATA_DISPLAYMATRIX);
	m = sd ? sd->data : NULL;
#else
	m = av_stream_get_side_data(g->st, AV_PKT_DATA_DISPLAYMATRIX, NULL);
#endif
	double theta = 0;
	AVDictionaryEntry *e;
	if (m)
		theta = -av_display_rotation_get((const int32_t *)m);
	else if ((e = av_dict_get(g->st->metadata, "rotate", NULL, 0)))
		theta = atof(e->value);
	int r = (int)lround(theta / 90) * 90 % 360;
	return r < 0 ? r + 360 : r;
}

VG_FN(void, jniSkipFrame, jint h) {
	VideoGrabber *g = get(h);
	if (g)
		vg_next_frame(g);
}

VG_FN(void, jniSetFrameNumber, jint h, jint n) {
	VideoGrabber *g = get(h);
	if (g)
		vg_seek(g, frame_pts(g, n * 1000.0 / g->fps));
}

VG_FN(void, jniSetTimestamp, jint h, jlong ms) {
	VideoGrabber *g = get(h);
	if (g)
		vg_seek(g, frame_pts(g, ms));
}

/* Reads the next frame into the Y, U and V arrays; at the end of the stream they stay as they are. */
VG_FN(void, jniReadFrameYUV, jint h, jobjectArray planes) {
	VideoGrabber *g = get(h);
	if (!g || !planes || !vg_next_frame(g))
		return;
	uint8_t *yuv = av_malloc(vg_yuv_size(g) + AV_INPUT_BUFFER_PADDING_SIZE);
	if (vg_yuv(g, yuv) == 0)
		copy_yuv_planes(env, g, yuv, planes);
	av_free(yuv);
}

/* Reads the next frame as RGB565 (two bytes a pixel, little-endian, rows of the picture width). */
VG_FN(void, jniReadFrameToArray, jint h, jbyteArray out) {
	VideoGrabber *g = get(h);
	if (!g || !out || !vg_next_frame(g))
		return;
	AVFrame *f = g->frame;
	g->rgb_sws = sws_getCachedContext(g->rgb_sws, f->width, f->height, f->format, g->width,
			g->height, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
	if (!g->rgb_sws)
		return;
	int size = g->width * g->height * 2;
	uint8_t *rgb = av_malloc(size + AV_INPUT_BUFFER_PADDING_SIZE);
	uint8_t *dst[4] = {rgb, NULL, NULL, NULL};
	int lines[4] = {g->width * 2, 0, 0, 0};
	sws_scale(g->rgb_sws, (const uint8_t *const *)f->data, f->linesize, 0, f->height, dst, lines);
	int len = (*env)->GetArrayLength(env, out);
	(*env)->SetByteArrayRegion(env, out, 0, len < size ? len : size, (const jbyte *)rgb);
	av_free(rgb);
}
