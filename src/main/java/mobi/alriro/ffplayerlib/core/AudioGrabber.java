/*
 * Wraps a native audio grabber addressed by the int handle that jniCreateDefault returns for a
 * file path, loading the FFmpeg libraries and ffplayer once when the class loads. Every public
 * method is synchronized and checks released before touching native code, so after release each
 * returns a neutral value (0, -1, null or false) or does nothing, and the handle is not used
 * again. Other grabbers join this one by handle through addMixGrabber and compareMixAudios.
 * Samples are read either whole through readSample or by count through readSampleFromFifo.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.List;

public class AudioGrabber {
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

	/**
	 * The handle is stored without any check of the native result.
	 */
	public AudioGrabber(String filePath) {
		handle = jniCreateDefault(filePath);
	}

	public synchronized void addMixGrabber(AudioGrabber agb) { // 将提供音频数据的AudioGrabber添加进来
		if (released)
			return;
		if (null == agb)
			return;
		jniAddMixGrabber(handle, agb.getHandle());
	}

	public synchronized void configureFilters() {
		if (released)
			return;
		jniConfigureFilters(handle);
	}

	public synchronized int getAudioChannels() {// 通道数目
		if (released)
			return 0;
		return jniGetAudioChannels(handle);
	}

	public synchronized float getAudioSpeed() {
		if (released)
			return 0;
		return jniGetAudioSpeed(handle);
	}

	/**
	 * Returns 0 once released, and that 0 is what mixing and comparison calls then pass for this
	 * grabber.
	 */
	public synchronized int getHandle() {
		if (released)
			return 0;
		return handle;
	}

	public synchronized int getLengthInSamples() {
		if (released)
			return 0;
		return jniGetLengthInSamples(handle);
	}

	public synchronized long getLengthInTime() {
		if (released)
			return 0;
		return jniGetLengthInTime(handle);
	}

	public synchronized double getNowPlayTime() {
		if (released)
			return 0;
		return jniGetNowPlayTime(handle);
	}

	public synchronized int getOutBuffSize() {
		if (released)
			return 0;
		return jniGetOutBuffSize(handle);
	}

	/**
	 * Returns -1 rather than 0 after release, as getReadSampleFifoFlag does.
	 */
	public synchronized int getReadFifoSampleSize() {
		if (released)
			return -1;
		return jniGetReadFifoSampleSize(handle);
	}

	public synchronized int getReadSampleFifoFlag() {
		if (released)
			return -1;
		return jniGetReadSampleFifoFlag(handle);
	}

	public synchronized int getSampleRate() {
		if (released)
			return 0;
		return jniGetSampleRate(handle);
	}

	public synchronized float getVolume() {
		if (released)
			return 0;
		return jniGetVolume(handle);
	}

	public synchronized byte[] readSample() {
		if (released)
			return null;
		return jniReadSample(handle);
	}

	/**
	 * A second call is harmless: jniRelease runs at most once.
	 */
	public synchronized void release() {
		if (!released)
			jniRelease(handle);
		released = true;
	}

	public synchronized void resetSysReadSamplesTime() {
		if (released)
			return;
		jniResetSysReadSamplesTime(handle);
	}

	/**
	 * Same as startGrabbing; both guard on released.
	 */
	public synchronized void start() {
		if (released)
			return;
		startGrabbing();
	}

	public synchronized void startGrabbing() {
		if (released)
			return;
		jniStartUnsafe(handle);
	}

	public synchronized void clearMixGrabbers() {
		if (released)
			return;
		jniClearMixGrabber(handle);
	}

	public synchronized void setTimestamp(long value) {
		if (released)
			return;
		jniSetTimestamp(handle, value);
	}

	/**
	 * Collects the handles into an array sized to the list; a null entry leaves 0 in its slot, as
	 * does a released grabber. An empty list passes null with length 0, and a null list returns
	 * false without calling native code.
	 */
	public synchronized boolean compareMixAudios(List<AudioGrabber> audios) {// 对比两个音频是否一致
		if (released)
			return false;
		if (null == audios)
			return false;
		if (audios.size() > 0) {
			int[] audiosArray = new int[audios.size()];
			for (int i = 0; i < audios.size(); i++) {
				if (null == audios.get(i))
					continue;
				audiosArray[i] = audios.get(i).getHandle();
			}
			return jniComparisonMixAudios(handle, audiosArray, audios.size());
		} else {
			return jniComparisonMixAudios(handle, null, 0);
		}
	}

	public synchronized void setVolume(float value) {
		if (released)
			return;
		jniSetVolume(handle, value);
	}

	public synchronized byte[] readSampleFromFifo(int sampleSize) {
		if (released)
			return null;
		return jniReadSampleFromFifo(handle, sampleSize);
	}

	public synchronized void setAudioSpeed(float value) {
		if (released)
			return;
		jniSetAudioSpeed(handle, value);
	}

	public synchronized void setPlayAudioTime(long value) {

		if (released)
			return;
		jniSetPlayAudioTime(handle, value);
	}

	private native void jniAddMixGrabber(int handler, int agb);// 添加混合音频
	
	private native void jniClearMixGrabber(int handler);

	private native void jniConfigureFilters(int handler);

	private native int jniCreateDefault(String filePath);

	private native int jniGetAudioChannels(int handler);

	private native float jniGetAudioSpeed(int handler);

	private native int jniGetLengthInSamples(int handler);

	private native long jniGetLengthInTime(int handler);

	private native double jniGetNowPlayTime(int handler);

	private native int jniGetOutBuffSize(int handler);

	private native int jniGetReadFifoSampleSize(int handler);

	private native int jniGetReadSampleFifoFlag(int handler);

	private native int jniGetSampleRate(int handler);

	private native float jniGetVolume(int handler);

	private native byte[] jniReadSample(int handler);

	private native void jniRelease(int handler);

	private native void jniResetSysReadSamplesTime(int handler);

	private native void jniSetAudioSpeed(int handler, float speed);

	private native boolean jniSetPlayAudioTime(int handler, long value);

	private native void jniSetTimestamp(int handler, long timestamp);

	private native void jniSetVolume(int handler, float volume);

	private native void jniStartUnsafe(int handler);

	private native byte[] jniReadSampleFromFifo(int handle, int sampleSize);

	private native boolean jniComparisonMixAudios(int handle, int[] audios,
			int length);// 对比两个音频是否一样

	private int handle;// 对应c++ audiograbber的指针
	/**
	 * Set by release and checked by every guarded method; nothing clears it.
	 */
	private boolean released;
}
