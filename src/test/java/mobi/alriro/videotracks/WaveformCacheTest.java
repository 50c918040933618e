/*
 * Tests WaveformCache.Builder. Sample chunks of any size go in, and the builder cuts them into
 * fixed windows per channel count, with one loudness sample per window.
 */
package mobi.alriro.videotracks;

import static org.junit.Assert.assertEquals;

import java.nio.ShortBuffer;
import java.util.List;

import org.junit.Test;

public class WaveformCacheTest {
    @Test
    public void oneLoudnessSamplePerWindowAcrossChunksAndChannels() {
        // 1000 Hz stereo: a 50 ms window holds 50 frames, 100 values.
        WaveformCache.Builder builder = new WaveformCache.Builder(1000, 2);
        short[] silence = new short[100];
        short[] loud = new short[130];
        java.util.Arrays.fill(loud, (short) 1000);
        // The two silent chunks, 60 + 40 values, make 50 stereo frames, exactly the first window.
        // This shows a window may span chunks.
        builder.add(ShortBuffer.wrap(silence, 0, 60));
        builder.add(ShortBuffer.wrap(silence, 60, 40));
        // 130 loud values make 65 frames: a full window of 50, then 15 left over.
        builder.add(ShortBuffer.wrap(loud));

        List<WaveformCache.WaveformSample> samples = builder.finish().getSamples();

        assertEquals(3, samples.size());
        assertEquals(0, samples.get(0).time, 1e-9);
        assertEquals(0, samples.get(0).amplitude, 1e-9);
        assertEquals(50, samples.get(1).time, 1e-9);
        assertEquals(60, samples.get(1).amplitude, 1e-6);
        // The last 15 frames make a short window of their own.
        assertEquals(100, samples.get(2).time, 1e-9);
        // The short window reports the same loudness as the full loud one, so loudness is not
        // scaled by window length.
        assertEquals(60, samples.get(2).amplitude, 1e-6);
    }
}
