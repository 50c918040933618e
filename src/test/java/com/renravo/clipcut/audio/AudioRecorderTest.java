/*
 * Runs AudioRecorder against Robolectric's ShadowAudioRecord. Each microphone source hands out a
 * fixed number of 882-byte chunks filled with one value, then returns 0 and releases a latch.
 * record() starts a take and waits on that latch; the test then pauses it, or releases and stops
 * it. The listener built by recorder() keeps the last reported time and merged path, and counts
 * merges down so the test can wait for the background merge. The first test checks the joined WAV
 * header and data byte by byte. The second checks that the reported time restarts with each
 * stopped take.
 */
package com.renravo.clipcut.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRecorderTest {
    /**
     * 882 bytes are 441 16-bit mono samples, which is 10 ms at 44100 Hz, so a 3-chunk take lasts
     * 30 ms and two such takes last 60 ms.
     */
    private static final int CHUNK = 882;

    /** Hands out `chunks` buffers of `value`, then nothing. */
    private static ShadowAudioRecord.AudioRecordSource source(byte value, int chunks, CountDownLatch done) {
        AtomicInteger left = new AtomicInteger(chunks);
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // getAndDecrement tests the count before lowering it, so with chunks = 3 the first
                // three reads return a chunk and the fourth is the first to count the latch down;
                // later reads also return 0, and extra countDowns on a spent latch do nothing.
                if (left.getAndDecrement() <= 0) {
                    done.countDown();
                    return 0;
                }
                // Every read fills and reports exactly CHUNK bytes starting at offset, whatever
                // size was asked for.
                Arrays.fill(data, offset, offset + CHUNK, value);
                return CHUNK;
            }
        };
    }

    /** A recorder whose listener keeps the last time and merged file it reports and counts the merges down. */
    private static AudioRecorder recorder(AtomicReference<Double> lastTime, AtomicReference<String> merged, CountDownLatch merges) {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setListener(new AudioRecorder.RecordListener() {
            @Override
            public void onAudioData(byte[] data, int length, double recordTime) {
                lastTime.set(recordTime);
            }

            @Override
            public void onMergeFinished(String path) {
                merged.set(path);
                merges.countDown();
            }
        });
        return recorder;
    }

    /** Starts a take and waits until the microphone has handed out its 3 chunks of `value`. */
    private static void record(AudioRecorder recorder, byte value) throws InterruptedException {
        // Each take gets a fresh latch and source, because the previous source's counter is used
        // up after three chunks.
        CountDownLatch drained = new CountDownLatch(1);
        ShadowAudioRecord.setSource(source(value, 3, drained));
        // initRecorder is called again before every startRecording, including the take that
        // follows a pause.
        recorder.initRecorder();
        assertTrue(recorder.startRecording());
        assertTrue(drained.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void pausedTakesAreJoinedInOrderIntoOneWavFile() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        AtomicReference<Double> lastTime = new AtomicReference<>(0.0);
        AtomicReference<String> merged = new AtomicReference<>();
        CountDownLatch mergeDone = new CountDownLatch(1);
        AudioRecorder recorder = recorder(lastTime, merged, mergeDone);
        for (byte take = 1; take <= 2; take++) {
            record(recorder, take);
            recorder.pauseRecording();
            // After each take, pausing must leave the recorder in STATUS_PAUSE before the next
            // take starts.
            assertEquals(AudioRecorder.RecordStatus.STATUS_PAUSE, recorder.getStatus());
        }
        // releaseRecorder comes before stopRecording in both tests; the merge started after the
        // stop is awaited through onMergeFinished below.
        recorder.releaseRecorder();
        recorder.stopRecording();
        assertTrue(mergeDone.await(5, TimeUnit.SECONDS));

        byte[] wav = Files.readAllBytes(new File(merged.get()).toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The file is a 44-byte header plus both takes: 6 * 882 = 5292 data bytes.
        assertEquals(6 * CHUNK, wav.length - 44);
        // Bytes 40 to 43 hold the little-endian data size; 5292 fits in the low three bytes, so
        // the top one is not read.
        assertEquals(6 * CHUNK, (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16);
        byte[] expected = new byte[6 * CHUNK];
        Arrays.fill(expected, 0, 3 * CHUNK, (byte) 1);
        Arrays.fill(expected, 3 * CHUNK, 6 * CHUNK, (byte) 2);
        // Take 1's value fills the first 2646 data bytes and take 2's the next 2646, so the takes
        // are joined in recording order.
        assertArrayEquals(expected, Arrays.copyOfRange(wav, 44, wav.length));
        // 6 * 882 bytes of 16-bit mono at 44100 Hz last 60 ms.
        assertEquals(60.0, lastTime.get(), 0.001);
    }

    @Test
    public void aTakeAfterAStoppedOneCountsOnlyItsOwnLength() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        AtomicReference<Double> lastTime = new AtomicReference<>(0.0);
        // Each stopped take triggers its own merge, so two onMergeFinished calls are awaited after
        // the loop.
        CountDownLatch mergesDone = new CountDownLatch(2);
        AudioRecorder recorder = recorder(lastTime, new AtomicReference<>(), mergesDone);
        for (byte take = 1; take <= 2; take++) {
            record(recorder, take);
            recorder.releaseRecorder();
            recorder.stopRecording();
            // Each take is 3 * 882 bytes: 30 ms, counted from its own start.
            assertEquals("take " + take, 30.0, lastTime.get(), 0.001);
        }
        assertTrue(mergesDone.await(5, TimeUnit.SECONDS));
    }
}
