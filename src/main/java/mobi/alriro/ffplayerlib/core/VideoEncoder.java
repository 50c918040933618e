/*
 * Exports the project on a thread started by start. encode sizes the canvas, sets up an
 * FFmpegFrameRecorder, then walks the parts in order. For each output step of 1000/fps ms it
 * writes one image, plus audio in whole blocks. start, progress, stop and errors reach the
 * CodingListener on the main looper. stop only clears running, so the loops end at the next step,
 * and the recorder is still stopped and the result reported.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;

/**
 * Software exporter, used where the hardware encoders are missing or have failed: every frame is
 * decoded to YUV planes, turned into a bitmap, filtered, drawn with its background and overlays,
 * and written with the native FFmpegFrameRecorder together with the mixed audio of the part.
 */
public class VideoEncoder extends AbstractFilterRenderer {
	/**
	 * Samples per audio pull from the grabber; audio is written only once a full block is owed.
	 */
	private static final int AUDIO_BLOCK = 1024;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because stop writes it from another thread while encode polls it.
	 */
	private volatile boolean running;
	private CodingListener listener;
	/**
	 * Replaced in encode by the value from any part whose source has audio channels.
	 */
	private int sampleRate = 44100;
	private final boolean audioOnly;

	public VideoEncoder(VideoProject project) {
		this(project, false);
	}

	/**
	 * With audioOnly the parts' audio alone is written, to the save path the project already has.
	 */
	public VideoEncoder(VideoProject project, boolean audioOnly) {
		timeline = project;
		this.audioOnly = audioOnly;
	}

	@Override
	public void start(final CodingListener listener) {
		this.listener = listener;
		running = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				encode();
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	public void stop() {
		running = false;
	}

	private void encode() {
		if (!audioOnly) {
			timeline.prepareVideoFile();
		}
		computeOutputSize(timeline.getResolution(), timeline.getVideoScale());
		// The project's frame rate is a quality factor of the bit rate; the output runs at the
		// highest rate of the parts.
		int quality = timeline.getFrameRate();
		float fps = 0;
		// The output rate is the highest part rate: parts at 24 and 30 fps give 30.
		for (VideoPart part : timeline.getVideoParts()) {
			fps = Math.max(fps, part.getFrameRate());
			VideoSource source = part.getVideoSource();
			if (source.getAudioChannelCount() > 0) {
				sampleRate = source.getAudioBufferSize();
			}
		}
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(timeline.getSaveVideoPath(),
				audioOnly ? 0 : canvasWidth, audioOnly ? 0 : canvasHeight);
		recorder.setFrameRate(fps);
		recorder.setSampleRate(sampleRate);
		// A 720x1280 canvas at quality 30 gives 27,648,000 bps.
		recorder.setVideoBitrate(canvasWidth * canvasHeight * quality);
		recorder.setAudioBitrate(timeline.getAudioBitRate());
		// The audio track is made at start, from the grabber set by then.
		prepareAudio(timeline.getVideoPart(0).getVideoSource(), timeline.getVideoPart(0), recorder);
		recorder.start();
		post(new Runnable() {
			@Override
			public void run() {
				listener.start();
			}
		});

		Bitmap out = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(out);
		// RGB_565 uses two bytes per pixel, so this holds exactly one canvas frame.
		byte[] rgb = new byte[canvasWidth * canvasHeight * 2];
		BackgroundRes backgroundRes = timeline.getBackgroundRes();
		Bitmap background = backgroundRes != null ? backgroundRes.getLocalImageBitmap() : null;
		double total = 0;
		for (VideoPart part : timeline.getVideoParts()) {
			// Sum of the part lengths in ms; it is the denominator of the progress.
			total += part.getFrameLength() * part.getFrameWaitTime();
		}
		double frameMs = 1000.0 / fps;
		double pendingSamples = 0;
		long frameNumber = 0;
		double partStart = 0;
		try {
			for (int p = 0; running && p < timeline.getVideoCount(); p++) {
				VideoPart part = timeline.getVideoPart(p);
				VideoSource source = part.getVideoSource();
				source.seekToFrame(part.getStartFrameIndex());
				prepareAudio(source, part, recorder);
				int stride = source.getVideoPosition();
				int width = source.getWidth();
				int height = source.getHeight();
				// For 4:2:0, U and V are each a quarter of Y: stride 1280 and height 720 give
				// 921600 and 230400 bytes.
				byte[][] planes = {new byte[stride * height], new byte[stride * height / 4], new byte[stride * height / 4]};
				int[] argb = new int[width * height];
				Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				double sourceFrameMs = part.getFrameWaitTime();
				int frames = part.getFrameLength();
				double partMs = frames * sourceFrameMs;
				// Output frames at the project rate, each showing the source frame of its time.
				int shown = -1;
				for (double t = 0; running && t < partMs; t += frameMs) {
					playTime = partStart + t;
					if (!audioOnly) {
						// Decodes forward to the source frame at t. With 40 ms source frames and
						// 33.3 ms steps, t = 66.7 gives index 1 and t = 100 gives index 2. A
						// slower source repeats frames and a faster one skips them.
						int index = (int) (t / sourceFrameMs);
						while (shown < index && running) {
							source.feedVideoData(planes);
							shown++;
						}
						toArgb(planes, stride, width, height, argb);
						frame.setPixels(argb, 0, width, 0, 0, width, height);
						Bitmap turned = rotate(frame, source.getRotation() + part.getRotate());
						Bitmap filtered = filterFrame(turned, turned != frame);
						// Clears the canvas so that areas the background and frame leave uncovered
						// do not keep the last image.
						canvas.drawColor(Color.BLACK);
						if (background != null && !background.isRecycled()) {
							fitBitmapToCanvas(canvas, background);
						}
						fitBitmapToCanvas(canvas, filtered);
						// frame is reused for the whole part, so only a separate bitmap from
						// rotation or filtering is freed here.
						if (filtered != frame && !filtered.isRecycled()) {
							filtered.recycle();
						}
						drawOverlays(canvas);
						out.copyPixelsToBuffer(ByteBuffer.wrap(rgb));
						recorder.recordImageTimestamp(rgb, frameNumber++);
					}
					// Per step, sampleRate * frameMs / 1000 samples are owed. At 44100 Hz and 30
					// fps that is 1470: one block is written and 446 carry over, so some steps
					// write two blocks. This runs in audio-only mode too.
					pendingSamples += sampleRate * frameMs / 1000.0;
					while (pendingSamples >= AUDIO_BLOCK) {
						recorder.recordAudioFromGrabber();
						pendingSamples -= AUDIO_BLOCK;
					}
					// Progress is per mille and capped at 1000: playTime 4966.7 plus 33.3 out of a
					// total of 10000 gives 500.
					final int progress = (int) Math.min(1000, 1000 * (playTime + frameMs) / total);
					post(new Runnable() {
						@Override
						public void run() {
							listener.codingProgress(progress);
						}
					});
				}
				frame.recycle();
				// Keeps playTime rising across parts.
				partStart += partMs;
			}
			// Also reached after stop, so a partial export is closed and reported as stopped if it
			// wrote anything.
			recorder.stop();
			// A recorder that could not start leaves an empty file.
			final boolean written = new File(timeline.getSaveVideoPath()).length() > 0;
			post(new Runnable() {
				@Override
				public void run() {
					if (written) {
						listener.stop();
					} else {
						listener.onError();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			recorder.stop();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onError();
				}
			});
		} finally {
			// Runs on success and on failure.
			out.recycle();
			if (background != null && !background.isRecycled()) {
				background.recycle();
			}
		}
	}

	/**
	 * Mixes the audio parts that start within the part into its source and points the recorder at
	 * the mixed grabber.
	 */
	private void prepareAudio(VideoSource source, VideoPart part, FFmpegFrameRecorder recorder) {
		for (AudioPlayer player : source.getTracks()) {
			// Drops the tracks of an earlier pass, so audio is not mixed in twice.
			source.removeTrack(player);
		}
		for (int i = 0; i < timeline.getAudioCount(); i++) {
			AudioPart audioPart = timeline.getAudioPart(i);
			// Ends are inclusive. Audio at 5000–8000 and a part at 7000–12000 overlap, so the
			// audio is seeked to 7000.
			if (audioPart != null && audioPart.getStartTime() <= part.getEndTime()
					&& audioPart.getEndTime() >= part.getStartTime()) {
				long time = Math.max(audioPart.getStartTime(), part.getStartTime());
				audioPart.syncAudioVolume();
				audioPart.syncAudioSpeed();
				source.addTrack(audioPart.getAudioSource());
				audioPart.seekAudioByTime(time);
			}
		}
		part.syncAudioVolume();
		part.syncAudioSpeed();
		source.syncAudioTracks();
		part.seekAudioByTime(part.getStartTime());
		AudioGrabber grabber = source.getCurrentAudioGrabber();
		// With no grabber, the recorder keeps the previous one.
		if (grabber != null) {
			recorder.setAudioGrabber(grabber);
		}
	}

	private void computeOutputSize(DpiLevel dpi, float videoScale) {
		// A scale above 1 widens the longer side. dpi 720 at 1.7778 gives 1280x720, and at 0.5625
		// gives 720x1280.
		if (videoScale > 1) {
			canvasWidth = (int) (dpi.dpi * videoScale);
			canvasHeight = dpi.dpi;
		} else {
			canvasHeight = (int) (dpi.dpi / videoScale);
			canvasWidth = dpi.dpi;
		}
		// Rounds down to multiples of 16: 1279 becomes 1264.
		canvasWidth = canvasWidth / 16 * 16;
		canvasHeight = canvasHeight / 16 * 16;
	}

	private static Bitmap rotate(Bitmap bitmap, int degrees) {
		// 0, 360 and -360 return the same bitmap with no copy.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * YUV 4:2:0 planes (BT.601) to ARGB pixels.
	 */
	public static void toArgb(byte[][] planes, int stride, int width, int height, int[] argb) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = (planes[0][j * stride + i] & 0xff) - 16;
				// Each 2x2 block of pixels shares one U and one V sample, in rows of stride/2.
				int c = (j / 2) * (stride / 2) + i / 2;
				int u = (planes[1][c] & 0xff) - 128;
				int v = (planes[2][c] & 0xff) - 128;
				// Integer BT.601 on the 16–235 range: Y 235 with neutral chroma gives
				// (298*219+128)>>8 = 255, which is white.
				int r = clamp((298 * y + 409 * v + 128) >> 8);
				int g = clamp((298 * y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((298 * y + 516 * u + 128) >> 8);
				argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private void post(Runnable runnable) {
		// start sets the listener before the thread runs, so every post from encode reaches it.
		if (listener != null) {
			mainHandler.post(runnable);
		}
	}
}
