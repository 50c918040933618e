/*
 * Turns a clip of a project's video into a reversed clip, optionally preceded or followed by the
 * forward clip, and decides how audio goes with it. The constructor converts the part's frame
 * range to milliseconds and prepares the native reverser for video and, unless audio is off, for
 * audio. start() then sizes the output, estimates the total work for progress, and calls
 * setupEncoder before startWorker. The worker thread runs the subclass's write steps in the order
 * set by ReverseOrder and AudioMode, then signalEnd and releaseSources. Listener callbacks are
 * posted through a Handler made with the object, so they run on the looper of the thread that
 * built it.
 */
package mobi.alriro.ffplayerlib.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;

import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioTrack;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.Renderable;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.PixelBuffer;
import mobi.alriro.lib.filter.gpu.util.Rotation;

public abstract class VideoReverse implements Renderable{
	protected VideoProject session;
	protected ReverseOrder order;
	protected AudioMode audioMode = AudioMode.REVERSE;
	protected VideoPart videoPart;
	protected VideoSource videoSource;
	protected int fps;
	protected int frameWidth;
	protected int frameHeight;
	protected int outWidth;
	protected int outHeight;
	protected int alignedWidth;
	protected int alignedHeight;
	protected int stride;
	protected long startTime;
	protected long endTime;
	/**
	 * Position step for the added-music loop, set in start() from the music's duration over its
	 * channel count, or from the video's frame count over its duration.
	 */
	protected double frameStep;
	/**
	 * Sum of the video frames and audio items expected; doneFrames counts those written, and
	 * reportProgress divides the two.
	 */
	protected long totalFrames;
	protected long doneFrames;
	protected boolean silent = false;
	protected AudioTrack audioTrack;
	protected CodingListener listener;

	/**
	 * Ratio of audio items to video frames, used to size audio work; it stays 1 when start() finds
	 * no source to derive it from.
	 */
	protected float speed = 1;
	/**
	 * Running output timestamp, kept across write passes so a second pass continues from where the
	 * first ended.
	 */
	protected long timestamp = 0;
	protected long elapsed = 0;
	/**
	 * Built with no looper argument, so it needs a looper on the constructing thread, and every
	 * listener callback runs there.
	 */
	protected Handler handler = new Handler();

	/**
	 * 翻转顺序
	 */
	public enum  ReverseOrder{
		/**
		 * No case in startWorker matches NONE, so no frames are written; start() counts it like
		 * the two-pass orders.
		 */
		NONE,
		REVERSE,//反向
		REVERSE_ORIGINAL,//反向+正向
		ORIGINAL_REVERSE//正向+反向
	}

	/**
	 * 音频模式
	 */
	public enum  AudioMode{
		NONE,
		REVERSE,//反向，和视频一致
		ADD_MUSIC //添加音乐
	}

	/**
	 * 反转处理类的构造函数
	 * @param project
	 * @param videoPart 要反转的视频片段
	 * @param audioTrack 音轨
	 */
	public VideoReverse(VideoProject project, VideoPart videoPart, AudioTrack audioTrack) {
		session = project;
		order = project.getReverseMode();
		audioMode = project.getReverseDirection();
		this.videoPart = videoPart;
		videoSource = videoPart.getVideoSource();
		// Frame indices become milliseconds, e.g. start frame 30 at 33.33 ms per frame gives 1000
		// ms.
		double frameDuration = videoSource.getFrameDurationMs();
		startTime = (long)(videoPart.getStartFrameIndex() * frameDuration);
		endTime = (long)(videoPart.getEndFrameIndex() * frameDuration);

		// The native reverser is created for the millisecond range first; the prepare calls then
		// hand it the grabber handles.
		createVideoReverse(startTime, endTime);
		prepareVideo(videoSource.getMainVideoGrabber().getHandle());

		// A video duration of -1 turns audio off whatever the project asked for.
		if (videoSource.getVideoDuration() == -1) {
			silent = true;
			audioMode = AudioMode.NONE;
		}

		if(audioMode == AudioMode.NONE){
			silent = true;
		}

		// Gain is set from the part's play speed, and the tracks are synced, before the audio
		// grabber handle reaches the native side.
		if (audioMode != AudioMode.NONE) {
			videoSource.setAudioGain(videoPart.getPlaySpeedMultiple());
			videoSource.syncAudioTracks();
			prepareAudio(videoSource.getAudioGrabber().getHandle());
		}

		this.audioTrack = audioTrack;
	}

	/**
	 * 根据输出宽度和视频的旋转角度，计算出图像帧的输出分辨率
	 */
	private void computeOutputSize() {
		int w = outWidth;
		int srcWidth;
		int srcDegrees;
		int srcHeight ;
		srcWidth = frameWidth;
		srcHeight = frameHeight;
		srcDegrees= videoSource.getRotation();
		// When the source is rotated a quarter turn, its height becomes the output width, so the
		// scale ratio is taken from the height.
		float sizeForRatio = srcDegrees % 180 != 0 ? srcHeight : srcWidth;
		// Example: a 1920x1080 source rotated 90 with outWidth 720 uses 1080, giving a ratio of
		// 0.667 and a mapped corner of (1280, 720), which becomes an aligned size of 720x1280.
		float ratio = w / sizeForRatio;
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		// Two points, (0,0) and (srcWidth, srcHeight); only the mapped second point is read
		// afterwards.
		float[] rectf = new float[]{0 * srcWidth, 0 * srcHeight, srcWidth, srcHeight};
		matrix.mapPoints(rectf);

		if(srcDegrees % 180 != 0){
			// For sources rotated a quarter turn the mapped width and height are swapped so the
			// aligned size matches the upright picture.
			alignedWidth = (int) rectf[3];
			alignedHeight = (int) rectf[2];
		}else {
			alignedWidth = (int) rectf[2];
			alignedHeight = (int) rectf[3];
		}

		//宽、高调整为偶数
		if((alignedWidth %2) == 1){
			alignedWidth = alignedWidth - 1;
		}

		if((alignedHeight %2) == 1){
			alignedHeight = alignedHeight - 1;
		}
	}

	/**
	 * 根据需要，释放某些资源
	 */
	private void releaseSources() {
		boolean shouldRemove;
		// The part's source is released only when no part left in the project refers to the same
		// source object, compared by identity.
		if (session != null && videoPart != null) {
			shouldRemove = true;
			VideoSource videoSource = videoPart.getVideoSource();
			List<VideoPart> videoParts = session.getVideoParts();
			for (VideoPart videoPart : videoParts) {
				if (videoSource == videoPart.getVideoSource()) {
					shouldRemove = false;
					break;
				}
			}
			if (shouldRemove) {
				videoSource.release();
			}
		}
		
		if (audioTrack != null) {
			AudioPart part = audioTrack.getAudioParts().get(0);
			AudioPlayer audioSource = part.getAudioSource();
			audioSource.getGrabber();
		}
	}

	protected void startWorker() {
		//开启反转处理线程
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.start();
						}
					});
				}
				// With ADD_MUSIC the music is written once after all video passes; with REVERSE
				// audio each video pass is followed by its own audio pass.
				switch (order) {
					case REVERSE:
						if(audioMode == AudioMode.REVERSE){
							writeReverseFrames();
							writeReverseAudio();
						}else if (audioMode == AudioMode.ADD_MUSIC) {
							writeReverseFrames();
							writeAudio();
						}else {
							writeReverseFrames();
						}
						break;
					case REVERSE_ORIGINAL:
						if(audioMode == AudioMode.REVERSE){
							writeReverseFrames();
							writeReverseAudio();
							writeOriginalFrames();
							writeOriginalAudio();
						}else if (audioMode == AudioMode.ADD_MUSIC) {
							writeReverseFrames();
							writeOriginalFrames();
							writeAudio();
						}else if (audioMode == AudioMode.NONE) {
							writeReverseFrames();
							writeOriginalFrames();
						}
						break;
					case ORIGINAL_REVERSE:
						if(audioMode == AudioMode.REVERSE){
							writeOriginalFrames();
							writeOriginalAudio();
							writeReverseFrames();
							writeReverseAudio();
						}else if (audioMode == AudioMode.ADD_MUSIC) {
							writeOriginalFrames();
							writeReverseFrames();
							writeAudio();
						}else if (audioMode == AudioMode.NONE) {
							writeOriginalFrames();
							writeReverseFrames();
						}
						break;
				}
				
				// The end marker is sent only after every write step has returned.
				signalEnd();
				releaseSources();
			}
		});

		thread.start();
	}

	/**
	 * 报告处理进度信息
	 */
	protected void reportProgress() {
		if (listener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Progress is in thousandths: 150 done of 600 total gives 250.
					listener.codingProgress(Math.round(doneFrames / (float)totalFrames * 1000));
				}
			});
		}
	}
	
	protected void stopListenerDelayed() {
		if (listener != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listener.stop();
				}
			}, 3000);
		}
	}

	@Override
	public void start(CodingListener listener) {
		this.listener = listener;
		// The output file is prepared before any sizing or encoder setup.
		session.prepareVideoFile();

		frameWidth = videoSource.getWidth();
		frameHeight = videoSource.getHeight();
		// Used as the row length of the decoded Y plane when buffers are sized and textures built.
		stride = videoSource.getVideoPosition();
		outWidth = frameWidth;
		outHeight = frameHeight;
		DpiLevel dpiLevel = session.getResolution();
		float scaleRatio = videoPart.getVideoSource().getAspectRatio();
		// With dpi 720, a 16:9 ratio gives 1280x720, and a 9:16 ratio gives 720x1280.
		if(scaleRatio>1){
			outWidth = (int)((dpiLevel.dpi * scaleRatio));
			outHeight = dpiLevel.dpi;
		}else {
			outHeight = (int)(dpiLevel.dpi / scaleRatio);
			outWidth = dpiLevel.dpi;
		}
		// Sizes are rounded to the nearest multiple of 16: 1080 has remainder 8, 1080/16 = 67.5
		// rounds to 68, giving 1088.
		if((outWidth%16)>0){
			outWidth = Math.round(outWidth/16f) * 16;
		}
		if((outHeight%16)>0){
			outHeight = Math.round(outHeight/16f) * 16;
		}

		//获取到视频的帧率
		fps = (int) (videoSource.getFrameRate() + 0.5f);
		videoSource.getFrameDurationMs();
		if (audioTrack != null) {
			AudioPlayer audioSource = audioTrack.getAudioParts().get(0).getAudioSource();
			audioSource.getAudioChannelCount();
			frameStep = audioSource.getDuration() / audioSource.getAudioChannelCount();
			// speed = channelCount × frameCount ÷ (music duration × the video source's audio
			// position).
			double r1 = (double)videoSource.getFrameCount() / audioSource.getDuration();
			double r2 = audioSource.getAudioChannelCount() * r1 / videoSource.getAudioPosition();
			speed = (float)r2;
		} else if (audioMode != AudioMode.NONE){
			if (videoSource.getVideoDuration() != -1) {
				frameStep = videoSource.getFrameCount() / videoSource.getVideoDuration();
				speed = (float)videoSource.getVideoDuration() / videoSource.getAudioPosition();
			}
		}

		// Adds to the existing total, e.g. 100 frames with REVERSE audio at speed 1.5 give 100 +
		// 150 = 250; two passes give 200 + 300 = 500.
		if (order == ReverseOrder.REVERSE) {
			//反向
			totalFrames = totalFrames + videoPart.getFrameLength();
			if (audioMode == AudioMode.REVERSE) {
				//反向视频，对应的声音也要反向
				totalFrames = (long)(totalFrames + videoPart.getFrameLength() * speed);
			}else if(audioMode == AudioMode.ADD_MUSIC){
				//视频反向，音乐正向
				totalFrames = totalFrames + audioTrack.getDuration();
			}
		} else {
			//反向+正向
			totalFrames = totalFrames + videoPart.getFrameLength() * 2;
			if (audioMode == AudioMode.REVERSE) {
				//反向视频，对应的声音也要反向
				totalFrames = (long)(totalFrames + videoPart.getFrameLength() * speed * 2);
			}
			if(audioMode == AudioMode.ADD_MUSIC){
				//视频反向+正向，音乐正向
				totalFrames = totalFrames + audioTrack.getDuration();
			}
		}
		
		// computeOutputSize needs outWidth, setupEncoder needs the aligned size, and the worker
		// needs the encoder, so the order matters.
		computeOutputSize();
		
		setupEncoder();
		
		startWorker();
	}

	protected abstract void setupEncoder();
	protected abstract void writeOriginalFrames();
	protected abstract void writeReverseFrames();
	/**
	 * 写入添加的音乐
	 */
	protected abstract void writeAudio();
	/**
	 * 写入正着的音频
	 */
	protected abstract void writeOriginalAudio();
	/**
	 * 写入倒着的音频
	 */
	protected abstract void writeReverseAudio();
	protected abstract void signalEnd();

	/**
	 * The synchronized natives serialize on this object; stopReleaseing is the only one not
	 * synchronized, so stop() can reach it while another native call holds the lock.
	 */
	protected synchronized native void createVideoReverse(long startTime, long endTime);
	protected synchronized native void prepareVideo(int videoInfoRef);
	protected synchronized native void prepareAudio(int audioInfoRef);
	protected synchronized native int videoReverse();
	protected synchronized native int audioReverse();
	protected synchronized native void deleteTempFiles();
	protected synchronized native int getOutReverseFrame(byte[][] arr);
	protected synchronized native int getReadFifoSampleSize();
	protected synchronized native int getReadSampleFifoFlag();

	protected synchronized native byte[] getOutAudioReverse(int size);
	protected native void stopReleaseing();

	/**
	 * Renders the filter off-screen into a width×height bitmap; the renderer and pixel buffer are
	 * released in every case, and any throwable during setup, render or cleanup yields null.
	 */
	public Bitmap renderFilterToBitmap(GPUImageFilter filter, int width, int height) {
		GPUImageRenderer filterRenderer = null;
		PixelBuffer pixelBuffer = null;
		Bitmap result = null;
		try {
			AsyncGpuFliterUtil.filterSetRotation(filter);
			// Each sub-filter of a group gets the same rotation setup as the group itself.
			if (filter instanceof GPUImageFilterGroup) {
				List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getFilters();
				for (int j = 0; j < filters.size(); j++) {
					GPUImageFilter subFilter = filters.get(j);
					AsyncGpuFliterUtil.filterSetRotation(subFilter);
				}
			}
			filterRenderer = new GPUImageRenderer(filter);

			// Rotations of 270 and 180 get their own cases; every other non-zero rotation is
			// treated as 90.
			if (videoSource.getRotation() == 270) {
				filterRenderer.setRotation(Rotation.ROTATION_270, true, false);
			} else if (videoSource.getRotation() == 180) {
				filterRenderer.setRotation(Rotation.ROTATION_180, false, true);
			} else if (videoSource.getRotation() != 0) {
				filterRenderer.setRotation(Rotation.ROTATION_90, true, false);
			} else {
				filterRenderer.setRotation(Rotation.NORMAL, false, true);
			}

			pixelBuffer = new PixelBuffer(width, height);
			pixelBuffer.setRenderer(filterRenderer);
			result = pixelBuffer.getBitmap();
		} catch (Throwable e) {
		} finally {
			try {
				if (filterRenderer != null) {
					filterRenderer.deleteImage();
				}
				if (pixelBuffer != null) {
					pixelBuffer.destroy();
				}
				if (result != null) {
					return result;
				}
			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}

}
