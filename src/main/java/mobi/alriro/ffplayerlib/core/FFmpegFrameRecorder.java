/*
 * Drives a native encoder that writes frames and audio to a file. The constructor passes the
 * output path and image size, the setters pass rate, quality and bitrate settings, start begins
 * recording, frames go in with timestamps, audio comes from an attached AudioGrabber, and stop
 * ends it. No handle is kept here, since the native methods take no instance argument. Unlike the
 * grabbers, there is no released guard or synchronization.
 */
package mobi.alriro.ffplayerlib.core;

/**
 * 用ffmpeg写帧的工具
 */
public class FFmpegFrameRecorder {
	static {
		System.loadLibrary("avutil");
		System.loadLibrary("swscale");
		System.loadLibrary("swresample");
		System.loadLibrary("avcodec");
		System.loadLibrary("avformat");
		System.loadLibrary("avfilter");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ffplayer");
	}

	public FFmpegFrameRecorder(String filePath, int imageWidth, int imageHeight) {
		jniSetVideoPath(filePath);
		jniSetImageWidth(imageWidth);
		jniSetImageHeight(imageHeight);
	}

	public void setSampleRate(int sampleRate) {
		jniSetSampleRate(sampleRate);
	}

	public void setFrameRate(double frameRate) {
		jniSetFrameRate(frameRate);
	}

	public void setVideoQuality(double videoQuality) {
		jniSetVideoQuality(videoQuality);
	}

	public void stop() {
		jniStop();
	}

	public void setAudioQuality(double videoQuality) {
		jniSetAudioQuality(videoQuality);
	}

	public void setVideoBitrate(int bitRate) {
		jniSetVideoBitrate(bitRate);
	}

	public void setAudioBitrate(int bitRate) {
		jniSetAudioBitrate(bitRate);
	}

	public void start() {
		jniStartUnsafe();
	}

	/**
	 * Passes the grabber's handle, which is 0 if that grabber was already released; a null grabber
	 * throws NullPointerException.
	 */
	public void setAudioGrabber(AudioGrabber value) {
		jniSetAudioGrabber(value.getHandle());
	}

	public int recordReverseAudio() {
		return jniRecordAudioReverseData();
	}

	/**
	 * The native boolean result is dropped.
	 */
	public void recordImageTimestamp(byte[] array, long timestamp) {
		jniRecordImageTimestamp(array, timestamp);
	}

	public void recordAudioFromGrabber() {
		jniRecordAudioFromAudioGrabber();
	}

	private native void jniRecordAudioFromAudioGrabber();

	private native int jniRecordAudioReverseData();// 录制反转后的音频

	private native boolean jniRecordImageTimestamp(byte[] array, long timestamp);

	private native void jniSetAudioGrabber(int grabberHandle);

	private native void jniSetAudioQuality(double videoQuality);

	private native void jniSetFrameRate(double frameRate);

	private native void jniSetImageHeight(int imageHeight);

	private native void jniSetImageWidth(int imageWidth);

	private native void jniSetSampleRate(int sampleRate);

	private native void jniSetVideoBitrate(int bitRate);

	private native void jniSetAudioBitrate(int bitRate);

	private native void jniSetVideoPath(String jpath);

	private native void jniSetVideoQuality(double videoQuality);

	private native void jniStartUnsafe();

	private native void jniStop();

}
