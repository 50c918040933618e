/*
 * A single shared instance maps paths to waveforms. get decodes on a miss and keeps only
 * successful results, so a file that fails is tried again on each call. Decoding runs the file's
 * first audio track through MediaExtractor and a MediaCodec decoder and streams every output
 * buffer into a Builder, which sums squared samples per window. has and get hold the instance
 * lock, so while one file decodes, any other call waits.
 */
package mobi.alriro.videotracks;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Waveforms of audio files, keyed by path. A waveform is worked out from the decoded 16-bit PCM
 * the first time it is asked for: one sample per window of WINDOW_MS, holding the window's loudness
 * in decibels of its RMS level (0 for silence, about 90 at full scale).
 */
public class WaveformCache {
    public static final int WINDOW_MS = 50;

    public static class WaveformSample {
        /** Start of the window in the source, in ms. */
        public final double time;
        /**
         * Loudness in dB of the window's RMS level; 0 when that level is 1 or less.
         */
        public final double amplitude;

        public WaveformSample(double time, double amplitude) {
            this.time = time;
            this.amplitude = amplitude;
        }
    }

    public static class WaveformData {
        private final List<WaveformSample> samples;

        public WaveformData(List<WaveformSample> samples) {
            this.samples = samples;
        }

        public List<WaveformSample> getSamples() {
            return samples;
        }
    }

    /** Turns interleaved PCM into windows; feed it in chunks, then call finish. */
    public static class Builder {
        private final int sampleRate;
        private final int channels;
        /**
         * At 44100 Hz a window is 44100 × 50 / 1000 = 2205 frames; rates so low that the product
         * truncates to 0 still get 1.
         */
        private final long framesPerWindow;
        private final List<WaveformSample> samples = new ArrayList<>();
        private long frame;
        private long windowStart;
        private double sumSquares;
        /**
         * Position within the current interleaved frame. Like frame and sumSquares, it carries
         * across add calls, so a chunk may end mid-frame.
         */
        private int channel;

        public Builder(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = Math.max(1, channels);
            this.framesPerWindow = Math.max(1, (long) sampleRate * WINDOW_MS / 1000);
        }

        public void add(ShortBuffer pcm) {
            while (pcm.hasRemaining()) {
                // Every channel's square goes into the same sum. A frame counts once its last
                // channel is read, and the window closes as soon as it holds framesPerWindow
                // frames.
                double v = pcm.get();
                sumSquares += v * v;
                if (++channel == channels) {
                    channel = 0;
                    frame++;
                    if (frame - windowStart == framesPerWindow) {
                        closeWindow();
                    }
                }
            }
        }

        private void closeWindow() {
            long frames = frame - windowStart;
            if (frames > 0) {
                // Mean over all samples of all channels. Example: RMS 1000 gives 20 × 3 = 60 dB,
                // and a window starting at frame 2205 at 44100 Hz is stamped 50 ms.
                double rms = Math.sqrt(sumSquares / (frames * channels));
                double db = rms > 1 ? 20 * Math.log10(rms) : 0;
                samples.add(new WaveformSample(windowStart * 1000d / sampleRate, db));
            }
            // Resets for the next window; with no frames, it only resets, so an empty final window
            // adds nothing.
            windowStart = frame;
            sumSquares = 0;
        }

        public WaveformData finish() {
            // Closes the last window, which may be shorter than the rest.
            closeWindow();
            return new WaveformData(samples);
        }
    }

    private static WaveformCache instance;
    private final Map<String, WaveformData> cache = new HashMap<>();

    public static synchronized WaveformCache getInstance() {
        if (instance == null) {
            instance = new WaveformCache();
        }
        return instance;
    }

    /** True when the waveform is cached or the file is there to work it out from. */
    public synchronized boolean has(String path) {
        // Does not decode; a file that later fails to decode still counts here.
        return cache.containsKey(path) || (path != null && new File(path).isFile());
    }

    /** The waveform of the file, worked out and kept on first use; null if it can't be decoded. */
    public synchronized WaveformData get(String path) {
        WaveformData data = cache.get(path);
        if (data == null && path != null) {
            // Decoding runs on the calling thread while the lock is held.
            data = decode(path);
            if (data != null) {
                cache.put(path, data);
            }
        }
        return data;
    }

    private static WaveformData decode(String path) {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            MediaFormat format = null;
            // The first track whose MIME type starts with audio/ is used; after the break, format
            // keeps that track's format.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) {
                return null;
            }
            extractor.selectTrack(track);
            // The decoder is made for that track's MIME type and configured with no surface, no
            // crypto and no encoder flag.
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            Builder builder = null;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits up to 10 ms (the timeout is in microseconds) for a free input buffer;
                    // when none is free, it moves straight on to draining output.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            // An empty buffer flagged end of stream tells the decoder no more
                            // input follows; after it, only output is drained.
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results, such as a timeout or a format change notice, are ignored and
                // the loop goes round again.
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    if (builder == null) {
                        // The decoder's output format holds the real rate and channel count.
                        MediaFormat pcm = codec.getOutputFormat();
                        builder = new Builder(pcm.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                pcm.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    }
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Limits the view to the valid bytes, which are then read as little-endian
                    // 16-bit samples.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    builder.add(buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
                    // Returned to the decoder after reading, without rendering.
                    codec.releaseOutputBuffer(out, false);
                    // The loop ends only when an output buffer carries the end-of-stream flag.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // No output at all gives null.
            return builder == null ? null : builder.finish();
        } catch (Exception e) {
            // Any failure, from opening the file to decoding, gives null.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, so the decoder and extractor are released after success, failure
            // or a file with no audio track.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }
}
