package mobi.alriro.ffplayerlib.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * A video file whose frames a hardware decoder (MediaCodec) renders into a SurfaceTexture, while
 * the native grabbers of VideoSource read its audio and its metadata. When no hardware decoder can
 * be set up the source decodes in software, through VideoSource, into byte planes.
 */
public class ImageVideoSource extends VideoSource {
    private static final long TIMEOUT_US = 10000;

    /**
     * Called when the frame a seek looked for has been rendered into the surface.
     */
    public interface FrameCallback {
        void onFrameReady();
    }

    private boolean highQuality;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private Surface surface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private boolean inputDone;
    private boolean outputDone;
    /**
     * Presentation time in ms of the last frame rendered into the surface.
     */
    private long lastFrameTime = -1;

    public ImageVideoSource() {
        softDecoding = false;
    }

    /**
     * With high quality off, videos whose longer side exceeds 1920 px are decoded in software.
     */
    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    @Override
    public void setDataSource(String dataSource) {
        super.setDataSource(dataSource);
        softDecoding = !highQuality && Math.max(width, height) > 1920;
    }

    /**
     * Starts a hardware decoder that renders into the given texture; returns false, and switches
     * the source to software decoding, when none can be set up.
     */
    public synchronized boolean bindTexture(SurfaceTexture surfaceTexture, int textureId) {
        releaseDecoder();
        if (softDecoding || surfaceTexture == null || dataSource == null) {
            return false;
        }
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(dataSource);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IllegalStateException("no video track in " + dataSource);
            }
            surface = new Surface(surfaceTexture);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
            inputDone = false;
            outputDone = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseDecoder();
            softDecoding = true;
            return false;
        }
    }

    public synchronized void releaseDecoder() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        lastFrameTime = -1;
    }

    public boolean seekToFrame(int frameIndex, boolean render) {
        return seekToFrame(frameIndex, render, null);
    }

    /**
     * Moves the decoder to the given frame: it seeks to the key frame before it and decodes up to
     * it, rendering only that frame (when render is set) and then calling the callback.
     */
    public synchronized boolean seekToFrame(int frameIndex, boolean render, FrameCallback callback) {
        if (decoder == null) {
            return false;
        }
        long targetUs = Math.round(frameIndex * frameDurationMs * 1000);
        extractor.seekTo(targetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        decoder.flush();
        inputDone = false;
        outputDone = false;
        int waits = 0;
        while (!outputDone) {
            int index = nextOutput();
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Gives up after about three seconds without output.
                if (++waits > 300) {
                    return false;
                }
                continue;
            }
            if (index < 0) {
                continue;
            }
            boolean reached = info.presentationTimeUs >= targetUs || outputDone;
            decoder.releaseOutputBuffer(index, reached && render);
            if (reached) {
                lastFrameTime = info.presentationTimeUs / 1000;
                if (callback != null) {
                    callback.onFrameReady();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes toward the given frame and renders the next frame that is no more than one frame
     * before it. Returns the frame's time in ms (at least 1), 0 when the decoder gave no frame
     * yet, or -1 at the end of the video.
     */
    public synchronized long decodeFrame(int frameIndex) {
        if (decoder == null || outputDone) {
            return -1;
        }
        long targetUs = Math.round((frameIndex - 1) * frameDurationMs * 1000);
        while (!outputDone) {
            int index = nextOutput();
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return 0;
            }
            if (index < 0) {
                continue;
            }
            boolean show = info.presentationTimeUs >= targetUs;
            decoder.releaseOutputBuffer(index, show);
            if (show) {
                lastFrameTime = info.presentationTimeUs / 1000;
                return Math.max(lastFrameTime, 1);
            }
        }
        return -1;
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    /**
     * Feeds the decoder and returns its next output buffer index, or a negative INFO value.
     */
    private int nextOutput() {
        if (!inputDone) {
            int in = decoder.dequeueInputBuffer(TIMEOUT_US);
            if (in >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(in);
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
        if (out >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputDone = true;
        }
        return out;
    }

    @Override
    public synchronized void release() {
        releaseDecoder();
        super.release();
    }

    /**
     * A second source on the same file, with its own decoder and play position.
     */
    @Override
    public ImageVideoSource clone() {
        ImageVideoSource source = new ImageVideoSource();
        source.setHighQuality(highQuality);
        source.setDataSource(dataSource);
        return source;
    }
}
