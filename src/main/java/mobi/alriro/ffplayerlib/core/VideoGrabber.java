/*
 * Wraps a native video decoder addressed by the int handle that jniCreateDefault returns for a
 * file, loading the same native libraries as AudioGrabber. Metadata getters, seeking and frame
 * reads are synchronized, and once release has run they do nothing or return 0. getHandle and
 * placeholder skip both the lock and the check, so getHandle still returns the old handle after
 * release.
 */
package mobi.alriro.ffplayerlib.core;

public class VideoGrabber {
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

	public VideoGrabber(String filePath) {
		handle = jniCreateDefault(filePath);
	}

	public int getHandle() {
		return handle;
	}

	public synchronized double getFrameRate() {
		if(released) return 0;
		return jniGetFrameRate(handle);
	}

	public synchronized int getImageHeight() {
		if(released) return 0;
		return jniGetImageHeight(handle);
	}

	public synchronized int getImageWidth() {
		if(released) return 0;
		return jniGetImageWidth(handle);
	}

	/**
	 * Reports five fewer frames than the native count, so 300 becomes 295; after release it
	 * returns 0, not -5.
	 */
	public synchronized int getFrameCount() {
		if(released) return 0;
		return jniGetLengthInFrames(handle) - 5;
	}

	public synchronized long getLengthInTime() {
		if(released) return 0;
		return jniGetLengthInTime(handle);
	}

	public synchronized int getLineSizeWidth() {
		if(released) return 0;

		return jniGetLineSizeWidth(handle);
	}

	public synchronized int getVideoRotate() {
		if(released) return 0;
		return jniGetVideoRotate(handle);
	}

	public synchronized  void release() {
		// jniRelease runs at most once, however often release is called.
		if(!released)
			jniRelease(handle);
		released = true;
	}

	public synchronized  void skipFrame() {
		if(released) return;
		jniSkipFrame(handle);
	}

	public synchronized  void start() {
		if(released) return;
		startGrabbing();
	}

	public synchronized  void startGrabbing() {
		if(released) return;
		jniStartUnsafe(handle);
	}

	public synchronized  void setFrameNumber(int value) {
		if(released) return;
		jniSetFrameNumber(handle, value);
	}

	public synchronized void setTimestamp(long value) {
		if(released) return;
		jniSetTimestamp(handle, value);
	}

	/**
	 * Unlike readFrameYuv, there is no null check and no exception handling.
	 */
	public synchronized void readFrameToArray(byte[] yuv) {
		if(released) return;

		jniReadFrameToArray(handle, yuv);
	}

	public void placeholder() {
	}

	/**
	 * A null array is skipped, and any Throwable from the native read is swallowed, leaving data
	 * with whatever the native call had written.
	 */
	public synchronized void readFrameYuv(byte[][] data) {
		if(released) return;
		if (data != null) {

			try {
				jniReadFrameYUV(handle, data);
			} catch (Throwable e) {
			}
		}

	}

	private native int jniCreateDefault(String filePath);

	private native double jniGetFrameRate(int handler);

	private native int jniGetImageHeight(int handler);

	private native int jniGetImageWidth(int handler);

	private native int jniGetLengthInFrames(int handler);

	private native long jniGetLengthInTime(int handler);

	private native int jniGetLineSizeWidth(int handler);

	private native int jniGetVideoRotate(int handler);

	private native void jniRelease(int handler);

	private native void jniSkipFrame(int handler);

	private native void jniStartUnsafe(int handler);

	private native void jniSetFrameNumber(int handler, int value);

	private native void jniSetTimestamp(int handler, long value);

	private native void jniReadFrameYUV(int handler, byte[][] data);

	private native void jniReadFrameToArray(int handler, byte[] yuv);

	private int handle;
	private boolean released;
}
