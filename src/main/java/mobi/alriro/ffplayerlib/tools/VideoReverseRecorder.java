/*
 * Implements the reverse writer with an FFmpeg-based recorder fed by one consumer thread. Writer
 * methods on the worker thread turn each decoded YUV frame into an RGB_565 byte copy through a GPU
 * filter, or a software fallback, and put type-1 items on a one-slot queue. Type-2 items ask the
 * recorder to take its next audio chunk, and type 3 closes it. The consumer records items in queue
 * order while holding the object's lock, which closeRecorder also takes. running, cleared by stop,
 * ends every loop and makes closeRecorder delete the output and temp files.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.FFmpegFrameRecorder;
import mobi.alriro.ffplayerlib.core.VideoEncoder;
import mobi.alriro.ffplayerlib.core.VideoEncoder2.RecordMessage;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;

/**
 * 使用FFmpegFrameRecorder实现的由视频创建反转视频的类
 */
public class VideoReverseRecorder extends VideoReverse {

	/**
	 * 写入视频用的录制器
	 */
	private FFmpegFrameRecorder recorder;
	
	/**
	 * Output-sized canvas target, reused for every frame.
	 */
	private Bitmap frameBitmap;
	/**
	 * Y, U and V planes, refilled by getOutReverseFrame or feedVideoData for each frame.
	 */
	private byte[][] yuvPlanes;
	/**
	 * Two bytes per pixel, matching frameBitmap's RGB_565 layout.
	 */
	private byte[] rgbBuffer;
	private GPUImageYUV420PFilter yuvFilter;

	/**
	 * Cleared only by stop(); every write loop and the consumer check it.
	 */
	boolean running = true;//控制线程运行的开关

	public VideoReverseRecorder(VideoProject session, VideoPart videoPart, AudioTrack audioTrack) {
		super(session, videoPart, audioTrack);
	}

	@Override
	protected void setupEncoder() {
		//设置输出的yuv数据的容器
		yuvPlanes = new byte[3][];
		// Quarter-size U and V planes for 4:2:0 data, e.g. stride 1920 and height 1080 give
		// 2,073,600 and 518,400 bytes.
		yuvPlanes[0] = new byte[stride * frameHeight];
		yuvPlanes[1] = new byte[Math.round(yuvPlanes[0].length / 4f)];
		yuvPlanes[2] = new byte[Math.round(yuvPlanes[0].length / 4f)];

		frameBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
		rgbBuffer = new byte[outWidth * outHeight * 2];

		//初始化视频录制器
		recorder = new FFmpegFrameRecorder(session.getSaveVideoPath(), outWidth, outHeight);

		int channelCount;
		// The sample rate comes from the music source's buffer size, else the video's, else 44100
		// when silent.
		if (audioTrack != null) {
			channelCount = audioTrack.getAudioParts().get(0).getAudioSource().getAudioBufferSize();
			recorder.setAudioGrabber(audioTrack.getAudioParts().get(0).getAudioSource().getGrabber());
		} else if (!silent) {
			channelCount = videoSource.getAudioBufferSize();
			recorder.setAudioGrabber(videoSource.getAudioGrabber());
		} else {
			channelCount = 44100;
		}
		recorder.setSampleRate(channelCount);
		recorder.setFrameRate(fps);
		recorder.setVideoBitrate(session.getOutputSize());
		recorder.setVideoQuality(6);
		recorder.setAudioQuality(6);
		recorder.start();
		// Bound to texture units 5, 6 and 7.
		yuvFilter = new GPUImageYUV420PFilter(
				GLES20.GL_TEXTURE5,
				GLES20.GL_TEXTURE6,
				GLES20.GL_TEXTURE7,
				5, 6, 7
		);

		// The consumer starts only after recorder.start, so no item reaches an unstarted recorder.
		startConsumer();
	}

	/**
	 * With a capacity of 1, producers block until the consumer takes each item, so they never
	 * run far ahead of the recording.
	 */
	private BlockingQueue<RecordMessage> queue = new LinkedBlockingDeque<RecordMessage>(1);

	/**
	 * 开启一个读取数据的消费线程
	 */
	private void startConsumer() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						RecordMessage obj = queue.take();
						
						// Type 3 closes and ends the thread; types 1 and 2 stop it if the recorder
						// has already been closed.
						if (obj.type == 3) {
							closeRecorder();
							break;
						} else if (obj.type == 1) {
							synchronized (VideoReverseRecorder.this) {
								if (recorder == null) {
									break;
								}
								// Timestamps are rounded to whole units before recording.
								recorder.recordImageTimestamp(obj.data, Math.round(obj.timestamp));
							}
						} else if (obj.type == 2) {
							synchronized (VideoReverseRecorder.this) {
								if (recorder == null) {
									break;
								}
								// The count the recorder returns is added to progress, alongside
								// the producer's own increments.
								int r = recorder.recordReverseAudio();
								doneFrames += r;
								reportProgress();
							}
						}
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on while running holds.
						e.printStackTrace();
					}
				}
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	@Override
	protected void signalEnd() {
		// Being queued last, the marker is taken only after every earlier item is recorded.
		final RecordMessage obj = new RecordMessage();
		obj.type = 3;
		
		try {
			queue.put(obj);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void writeAudio() {
		double frameCount = 0;
		// Each part is seeked to its start and stepped while both the part contains the position
		// and the track contains the running count, queuing one audio item per step.
		for (AudioPart audioPart : audioTrack.getAudioParts()) {
			AudioPlayer audio = audioPart.getAudioSource();
			double timestamp = audioPart.getStartTime();
			audio.seekTo((long) timestamp);
			
			while (running && audioPart.containsByFrame((long) timestamp) && audioTrack.contains((long) frameCount)) {
				final RecordMessage obj = new RecordMessage();
				obj.type = 2;
				
				try {
					queue.put(obj);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// frameStep is fractional, so the positions are kept as doubles to carry the
				// fraction from step to step.
				timestamp += frameStep;
				frameCount += frameStep;
				doneFrames += 1;
				reportProgress();
			}
		}
	}

	@Override
	protected void writeReverseAudio() {
		// Each successful native reverse step queues one audio item; progress for these is counted
		// only by the consumer.
		while (running && audioReverse() != 0) {
			final RecordMessage obj = new RecordMessage();
			obj.type = 2;
			
			try {
				queue.put(obj);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void writeReverseFrames() {
		// Output time per source frame, e.g. fps 30 and a part rate of 60 give 0.5, so truncated
		// timestamps run 0, 0, 1, 1, 2.
		float step = (float) fps / videoPart.getFrameRate();
		double frameTime = timestamp;
		
		// Each videoReverse call yields a batch, which the inner loop drains frame by frame.
		while (running && videoReverse() != 0) {
			while (running && getOutReverseFrame(yuvPlanes) != 0) {
				ByteBuffer yData = ByteBuffer.wrap(yuvPlanes[0]);
				ByteBuffer uData = ByteBuffer.wrap(yuvPlanes[1]);
				ByteBuffer vData = ByteBuffer.wrap(yuvPlanes[2]);

				yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
				yuvFilter.buildTextures(yData, uData, vData, stride, frameWidth, frameHeight);
				// A null GL result falls back to the software conversion.
				Bitmap bmp = renderFilterToBitmap(yuvFilter, alignedWidth, alignedHeight);
				if (bmp == null) {
					bmp = softwareFrame();
				}

				// The aligned-size image is drawn at the origin; any area it doesn't cover keeps
				// what was drawn before.
				Canvas canvas = new Canvas(frameBitmap);
				canvas.drawBitmap(bmp, 0, 0, null);
				// 通过讲bitmap数据流入ByteBuffer对象,再写入rgbBuffer方式
				ByteBuffer rgbByteBuffer = ByteBuffer.wrap(rgbBuffer);
				frameBitmap.copyPixelsToBuffer(rgbByteBuffer);
				
				final RecordMessage obj = new RecordMessage();
				obj.type = 1;
				// Every frame item gets its own copy of rgbBuffer, which is reused for the next frame.
				obj.data = rgbBuffer.clone();
				obj.timestamp = timestamp;
				frameTime += step;
				timestamp = (long) frameTime;
				
				try {
					queue.put(obj);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				doneFrames += 1;
				reportProgress();
			}
		}
	}
	
	@Override
	protected void writeOriginalFrames() {
		// Both the grabber and the video stream are moved to the part's first frame before
		// reading.
		videoSource.seekToFrame(videoPart.getStartFrameIndex());
		videoSource.seekVideoFrame(videoPart.getStartFrameIndex());
		int frames = videoPart.getFrameLength();
		float step = (float) fps / videoPart.getFrameRate();
		double frameTime = timestamp;
		
		while (running && frames > 0) {
			try {
				videoSource.feedVideoData(yuvPlanes);
				ByteBuffer yData = ByteBuffer.wrap(yuvPlanes[0]);
				ByteBuffer uData = ByteBuffer.wrap(yuvPlanes[1]);
				ByteBuffer vData = ByteBuffer.wrap(yuvPlanes[2]);

				yuvFilter.setRotation(Rotation.ROTATION_90, false, false);
				yuvFilter.buildTextures(yData, uData, vData, stride, frameWidth, frameHeight);
				Bitmap bmp = renderFilterToBitmap(yuvFilter, alignedWidth, alignedHeight);
				if (bmp == null) {
					bmp = softwareFrame();
				}

				Canvas canvas = new Canvas(frameBitmap);
				canvas.drawBitmap(bmp, 0, 0, null);
				// 通过讲bitmap数据流入ByteBuffer对象,再写入rgbBuffer方式
				ByteBuffer rgbByteBuffer = ByteBuffer.wrap(rgbBuffer);
				frameBitmap.copyPixelsToBuffer(rgbByteBuffer);
				
				final RecordMessage obj = new RecordMessage();
				obj.type = 1;
				obj.data = rgbBuffer.clone();
				obj.timestamp = timestamp;
				frameTime += step;
				timestamp = (long) frameTime;
				
				try {
					queue.put(obj);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				frames -= 1;
				doneFrames += 1;
				reportProgress();
			} catch (Exception e) {
				e.printStackTrace();
				frames -= 1;
			}
		}
	}
	
	/**
	 * The decoded planes drawn without GL, upright at the aligned size, for when the GL render
	 * gives no bitmap.
	 */
	private Bitmap softwareFrame() {
		int[] argb = new int[frameWidth * frameHeight];
		// Planes become ARGB at the source size, then are rotated by the source rotation and
		// scaled to the aligned size.
		VideoEncoder.toArgb(yuvPlanes, stride, frameWidth, frameHeight, argb);
		Matrix matrix = new Matrix();
		matrix.postRotate(videoSource.getRotation());
		Bitmap frame = Bitmap.createBitmap(argb, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
		Bitmap upright = Bitmap.createBitmap(frame, 0, 0, frameWidth, frameHeight, matrix, true);
		return Bitmap.createScaledBitmap(upright, alignedWidth, alignedHeight, true);
	}

	@Override
	protected void writeOriginalAudio() {
		int frameCount = 0;
		// One audio item per frame scaled by speed, e.g. 100 frames at speed 1.5 queue 150 items.
		int frames = (int)(videoPart.getFrameLength() * speed);
		videoSource.seekToFrame(videoPart.getStartFrameIndex());
		videoSource.seekVideoFrame(videoPart.getStartFrameIndex());

		try {
			while (running && frameCount < frames) {
				final RecordMessage obj = new RecordMessage();
				obj.type = 2;

				queue.put(obj);

				frameCount += 1;
				doneFrames += 1;
				reportProgress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeRecorder() {
		// Taking the lock waits out any recording in progress on the consumer; clearing recorder
		// makes later items end the consumer.
		synchronized (this) {
			if (recorder != null) {
				recorder.stop();
				recorder = null;
			}
		}
		
		// When stopped, the partial output and the native temp files are removed.
		if (!running) {
			String path = session.getSaveVideoPath();
			File outFile = new File(path);
			if (outFile.exists()) {
				outFile.delete();
			}
			deleteTempFiles();
		} else if (listener != null && new File(session.getSaveVideoPath()).length() == 0) {
			// Nothing was recorded: a failure.
			handler.post(listener::onError);
		} else if (listener != null) {
			// On success, listener.stop arrives 3000 ms later.
			stopListenerDelayed();
		}
	}

	@Override
	public void stop() {
		// Clearing running first lets the loops exit; closeRecorder then takes the deleting
		// branch.
		running = false;
		stopReleaseing();
		closeRecorder();
	}
}
