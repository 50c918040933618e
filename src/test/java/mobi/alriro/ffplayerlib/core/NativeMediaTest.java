/*
 * Writes a small clip with FFmpegFrameRecorder from flat RGB565 frames whose colour shifts each
 * frame, plus a one-second 440 Hz WAV fed in through AudioGrabber. It reads the clip back with
 * VideoGrabber and AudioGrabber and compares plane means, durations, sample counts, RMS and zero
 * crossings within tolerances. Further tests seek by frame and time, mix and speed up audio, and
 * reverse a VideoPart through a VideoReverseRecorder subclass that turns planes into RGB565 in
 * Java. The last test checks that encoding the audio of a soundless clip ends in onError. The
 * shared constants size every buffer, and all files go into the TemporaryFolder.
 */
package mobi.alriro.ffplayerlib.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Looper;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.tools.VideoReverseRecorder;

/**
 * The native library through its Java classes. Every test that loads it runs in one Robolectric
 * configuration (graphics NATIVE, which the exports' drawing needs), since a JNI library binds to the
 * first class loader that loads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeMediaTest {
	/**
	 * STRIDE is the line size the grabber reports for a width of 72 (asserted below); 10 frames at
	 * 10 fps make the 1000 ms clip.
	 */
	static final int W = 72, H = 40, STRIDE = 80, FRAMES = 10, FPS = 10, RATE = 44100;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Frame i is one flat RGB565 colour: red falls, green and blue rise. */
	static int[] rgb565(int i) {
		// For i from 0 to 9: red runs 31 down to 4, green 4 up to 58 and blue 2 up to 29, all
		// inside the 5-, 6- and 5-bit ranges.
		return new int[] {31 - 3 * i, 4 + 6 * i, 2 + 3 * i};
	}

	/** BT.601 studio-range Y, U, V of frame i's colour. */
	static double[] yuv(int i) {
		int[] c = rgb565(i);
		// Expands 5-bit and 6-bit levels to 0..255; frame 0's red 31 becomes 255 and its green 4
		// becomes about 16.2.
		double r = c[0] * 255 / 31.0, g = c[1] * 255 / 63.0, b = c[2] * 255 / 31.0;
		return new double[] {16 + (65.481 * r + 128.553 * g + 24.966 * b) / 255,
				128 + (-37.797 * r - 74.203 * g + 112.0 * b) / 255,
				128 + (112.0 * r - 93.786 * g - 18.214 * b) / 255};
	}

	static short sine(int k) {
		// Amplitude 8000 gives an RMS near 5657. 440 cycles in RATE samples give 880 sign changes
		// per second.
		return (short) Math.round(8000 * Math.sin(2 * Math.PI * 440 * k / RATE));
	}

	/** One second of the 440 Hz sine as a 16-bit mono WAV file. */
	File wav() throws IOException {
		// A 44-byte header plus RATE samples of 2 bytes each: 88244 bytes in all.
		ByteBuffer b = ByteBuffer.allocate(44 + RATE * 2).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields: RIFF size 36 + data, PCM format 1, one channel, RATE, byte rate RATE * 2,
		// block align 2, 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + RATE * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(RATE * 2);
		for (int k = 0; k < RATE; k++)
			b.putShort(sine(k));
		File f = tmp.newFile("sine.wav");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b.array());
		}
		return f;
	}

	/** The clip: FRAMES frames and the sine's second, written by the project's recorder as the app does. */
	String record() throws IOException {
		String path = new File(tmp.getRoot(), "clip.mp4").getPath();
		AudioGrabber source = new AudioGrabber(wav().getPath());
		source.startGrabbing();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, W, H);
		// The recorder takes its audio from this grabber when recordAudioFromGrabber is called,
		// after the frames.
		recorder.setAudioGrabber(source);
		recorder.setSampleRate(source.getSampleRate());
		recorder.setFrameRate(FPS);
		recorder.setVideoBitrate(W * H * 8);
		recorder.setVideoQuality(6);
		recorder.setAudioQuality(6);
		recorder.start();
		for (int i = 0; i < FRAMES; i++) {
			int[] c = rgb565(i);
			// Each pixel is packed r << 11 | g << 5 | b into two little-endian bytes, W * H * 2 =
			// 5760 bytes per frame.
			ByteBuffer frame = ByteBuffer.allocate(W * H * 2).order(ByteOrder.LITTLE_ENDIAN);
			while (frame.hasRemaining())
				frame.putShort((short) (c[0] << 11 | c[1] << 5 | c[2]));
			recorder.recordImageTimestamp(frame.array(), i);
		}
		// flag starts at 0, so at least one call runs before the grabber's flag is read; the loop
		// stops once the flag reads 3 or -1.
		for (int flag = 0; flag != 3 && flag != -1; flag = source.getReadSampleFifoFlag())
			recorder.recordAudioFromGrabber();
		recorder.stop();
		source.release();
		return path;
	}

	static short[] pcm(byte[] bytes) {
		// An odd trailing byte would be dropped by the halving.
		short[] s = new short[bytes.length / 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	static byte[][] planes() {
		// I420 layout: a STRIDE * H = 3200-byte Y plane, then U and V at half stride and half
		// height, 800 bytes each.
		return new byte[][] {new byte[STRIDE * H], new byte[STRIDE * H / 4], new byte[STRIDE * H / 4]};
	}

	/** Mean of each plane over the picture, leaving out the stride's padding. */
	static double[] means(byte[][] p) {
		double[] m = new double[3];
		for (int i = 0; i < 3; i++) {
			// Chroma planes cover 36 x 20 pixels with a stride of 40.
			int w = i == 0 ? W : W / 2, h = i == 0 ? H : H / 2, stride = i == 0 ? STRIDE : STRIDE / 2;
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					m[i] += p[i][y * stride + x] & 0xff;
			m[i] /= w * h;
		}
		return m;
	}

	static void assertFrame(int i, byte[][] p) {
		// Each plane's mean may differ from the expected Y, U or V by up to 4 levels.
		assertArrayEquals("frame " + i, yuv(i), means(p), 4);
	}

	@Test
	public void recordedClipReadsBackFrameByFrameAndSampleBySample() throws IOException {
		String clip = record();

		VideoGrabber video = new VideoGrabber(clip);
		video.start();
		assertEquals(W, video.getImageWidth());
		assertEquals(H, video.getImageHeight());
		assertEquals(STRIDE, video.getLineSizeWidth());
		assertEquals(FPS, video.getFrameRate(), 0.01);
		assertEquals(FRAMES - 5, video.getFrameCount()); // the Java side reports five fewer
		// 10 frames at 10 fps: 1000 ms, although the frame count above is lower.
		assertEquals(1000, video.getLengthInTime());
		byte[][] p = planes();
		for (int i = 0; i < FRAMES; i++) {
			video.readFrameYuv(p);
			assertFrame(i, p);
		}
		// Marks a Y byte so the read past the last frame can be seen to leave the planes
		// untouched.
		p[0][0] = 1;
		video.readFrameYuv(p); // past the end the planes stay as they were
		assertEquals(1, p[0][0]);
		video.release();

		AudioGrabber audio = new AudioGrabber(clip);
		audio.startGrabbing();
		assertEquals(1, audio.getAudioChannels());
		assertEquals(RATE, audio.getSampleRate());
		// Audio length may differ from 1000 ms by up to 30 ms of coding padding.
		assertEquals(1000, audio.getLengthInTime(), 30);
		int n = 0, crossings = 0, sign = 1;
		double energy = 0;
		for (byte[] b; (b = audio.readSampleFromFifo(1024)) != null; ) {
			for (short s : pcm(b)) {
				energy += s * s;
				// sign starts positive and the sine rises from 0, so the first large sample is not
				// counted; each later sample beyond ±1000 of the opposite sign flips sign and
				// counts one crossing.
				if (Math.abs(s) > 1000 && (s > 0 ? 1 : -1) != sign) { // coding noise is no crossing
					sign = -sign;
					crossings++;
				}
				n++;
			}
		}
		assertEquals(-1, audio.getReadSampleFifoFlag());
		// 1100 samples of slack is about 25 ms.
		assertEquals(RATE, n, 1100);
		assertEquals(8000 / Math.sqrt(2), Math.sqrt(energy / n), 400);
		// Two crossings per cycle times 440 cycles, with 10 to spare.
		assertEquals(880, crossings, 10);
		audio.release();
	}

	@Test
	public void seeksByFrameAndTimeAndReadsRgb565() throws IOException {
		VideoGrabber video = new VideoGrabber(record());
		video.start();
		byte[][] p = planes();
		video.setFrameNumber(7);
		video.readFrameYuv(p);
		assertFrame(7, p);
		// 300 ms at 10 fps is frame 3.
		video.setTimestamp(300);
		video.readFrameYuv(p);
		assertFrame(3, p);
		video.setFrameNumber(0);
		// Frame 0 is skipped after the rewind, so the RGB565 read returns frame 1.
		video.skipFrame();
		byte[] rgb = new byte[W * H * 2];
		video.readFrameToArray(rgb);
		// The centre pixel at row 20, column 36 is index 1476, byte offset 2952.
		int px = ByteBuffer.wrap(rgb).order(ByteOrder.LITTLE_ENDIAN).getShort(2 * (H / 2 * W + W / 2));
		int[] c = rgb565(1);
		assertArrayEquals(new double[] {c[0], c[1], c[2]},
				new double[] {px >> 11 & 31, px >> 5 & 63, px & 31}, 2);
		video.release();
	}

	@Test
	public void audioSeeksMixesAtVolumeAndChangesSpeed() throws IOException {
		String path = wav().getPath();
		AudioGrabber main = new AudioGrabber(path), mixed = new AudioGrabber(path);
		main.startGrabbing();
		mixed.startGrabbing();
		// 500 ms is sample 22050 (RATE / 2). The WAV is not re-encoded, so the samples that follow
		// must equal sine() exactly.
		main.setTimestamp(500);
		assertEquals(500, main.getNowPlayTime(), 0.01);
		short[] s = pcm(main.readSampleFromFifo(1000));
		for (int k = 0; k < s.length; k++)
			assertEquals(sine(RATE / 2 + k), s[k]);
		assertEquals(1000, main.getReadFifoSampleSize());

		main.setVolume(0.5f);
		main.addMixGrabber(mixed);
		s = pcm(main.readSampleFromFifo(1000));
		for (int k = 0; k < s.length; k++)
			assertEquals((int) (0.5f * sine(RATE / 2 + 1000 + k)) + sine(k), s[k]);
		main.release();

		// At speed 2 the whole second plays out as about 22050 samples, and the play time still
		// reaches 1000 ms.
		mixed.setTimestamp(0);
		mixed.setAudioSpeed(2);
		int n = 0;
		for (byte[] b; (b = mixed.readSampleFromFifo(1024)) != null; )
			n += b.length / 2;
		assertEquals(RATE / 2, n, 300);
		assertEquals(1000, mixed.getNowPlayTime(), 10);
		mixed.release();
	}

	/** I420 planes at STRIDE to RGB565 pixels (BT.601 studio range), as the GL YUV filter draws them;
	 * 565 takes the nearest level of the recorder's 8-bit expansion (a level times 8, or 4 for green). */
	static byte[] toRgb565(byte[][] p) {
		ByteBuffer rgb = ByteBuffer.allocate(W * H * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++) {
				// 1.164 * (Y - 16) expands the studio-range luma.
				double l = 1.164 * ((p[0][y * STRIDE + x] & 0xff) - 16);
				// Both chroma planes are indexed at half stride: row y / 2 times 40 plus x / 2.
				int c = y / 2 * STRIDE / 2 + x / 2, u = (p[1][c] & 0xff) - 128, v = (p[2][c] & 0xff) - 128;
				// Dividing by 8 (or by 4 for green) and clamping maps 0..255 back onto 0..31 (or
				// 0..63).
				int r = (int) Math.max(0, Math.min(31, Math.round((l + 1.596 * v) / 8)));
				int g = (int) Math.max(0, Math.min(63, Math.round((l - 0.392 * u - 0.813 * v) / 4)));
				int b = (int) Math.max(0, Math.min(31, Math.round((l + 2.017 * u) / 8)));
				rgb.putShort((short) (r << 11 | g << 5 | b));
			}
		return rgb.array();
	}

	@Test
	public void reversedPartHoldsItsFramesLastFirst() throws IOException {
		ImageVideoSource source = new ImageVideoSource();
		source.setDataSource(record());
		VideoPart part = new VideoPart(source, 1, 5); // frames 1 to 4: the source reports 5 frames
		VideoProject project = new VideoProject();
		project.addVideoPart(part);
		// Frames are reversed, and the original audio is turned off with AudioMode.NONE.
		project.setReverseMode(VideoReverse.ReverseOrder.REVERSE);
		project.setReverseDirection(VideoReverse.AudioMode.NONE); // original audio off
		String out = new File(tmp.getRoot(), "reversed.mp4").getPath();
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, W, H);
		recorder.setSampleRate(44100);
		recorder.setFrameRate(FPS);
		recorder.setVideoBitrate(W * H * 8);
		recorder.setVideoQuality(6);
		recorder.setAudioQuality(6);
		recorder.start();
		// VideoReverseRecorder.writeReverseFrames' loop; its GL render to RGB565 needs EGL, which
		// Robolectric lacks, so toRgb565 stands in for it.
		class Reverser extends VideoReverseRecorder {
			Reverser() {
				super(project, part, null);
			}

			void writeTo(FFmpegFrameRecorder recorder) {
				byte[][] p = planes();
				// videoReverse is called until it returns 0, and after each call
				// getOutReverseFrame is drained until it returns 0; timestamps rise by one per
				// written frame.
				for (int t = 0; videoReverse() != 0; )
					while (getOutReverseFrame(p) != 0)
						recorder.recordImageTimestamp(toRgb565(p), t++);
			}
		}
		new Reverser().writeTo(recorder);
		recorder.stop();

		VideoGrabber video = new VideoGrabber(out);
		video.start();
		// The reversed clip must last exactly as long as the part.
		assertEquals(part.getLengthInTime(), video.getLengthInTime(), 0);
		byte[][] p = planes();
		// The source's frames 4, 3, 2 and 1 must come back in that order.
		for (int i = 4; i >= 1; i--) {
			video.readFrameYuv(p);
			assertFrame(i, p);
		}
		video.release();
	}

	/** The audio alone of a clip that has none writes nothing, which the encoder reports as an error. */
	@Test
	public void audioOfASilentClipEndsInAnErrorNotASave() throws Exception {
		String path = new File(tmp.getRoot(), "silent.mp4").getPath();
		// The frames are all black and no audio grabber is set, so the clip has video only.
		FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(path, W, H);
		recorder.setFrameRate(FPS);
		recorder.start();
		for (int i = 0; i < FRAMES; i++)
			recorder.recordImageTimestamp(new byte[W * H * 2], i);
		recorder.stop();
		ImageVideoSource source = new ImageVideoSource();
		source.setDataSource(path);
		VideoProject project = new VideoProject();
		project.addVideoPart(new VideoPart(source, 0, FRAMES));
		project.setVideoScale(source.getAspectRatio()); // as the MP3 screen does
		project.prepareAudioFile("silent");
		List<String> heard = new ArrayList<>();
		new VideoEncoder(project, true).start(new CodingListener() {
			public void codingProgress(int progress) {
			}

			public void stop() {
				heard.add("stop");
			}

			public void start() {
			}

			public void onError() {
				heard.add("error");
			}
		});
		// Polls for up to 250 * 20 ms = 5 s, idling the main looper so posted callbacks run, and
		// stops at the first callback.
		for (int i = 0; i < 250 && heard.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one callback, an error, and no stop.
		assertEquals(Arrays.asList("error"), heard);
	}
}
