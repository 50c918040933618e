/*
 * Status moves from NO_READY to READY in initRecorder, to START while a writer thread drains the
 * AudioRecord into the newest segment, to PAUSE once pauseRecording has joined that thread and
 * stopped capture, and to STOP when stopRecording hands the segment list to a merge thread. The
 * volatile status field is the writer loop's only stop signal, so every stop path sets it first
 * and then waits for the thread. recordedBytes spans all segments and drives the elapsed time;
 * stopRecording and deleteSegments reset it. initRecorder must run before startRecording, which
 * refuses without an initialized AudioRecord.
 */
package com.renravo.clipcut.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * Records the microphone as 16-bit mono PCM. Each start-pause run writes one segment file;
 * stopRecording joins the segments into one WAV file and reports its path to the listener.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    /**
     * Mono 16-bit at this rate is 2 bytes per sample, so 88200 bytes per second; both the
     * elapsed-time figure and the WAV header use this.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public enum RecordStatus {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    public interface RecordListener {
        /**
         * Called on the recording thread for each buffer read; recordTime is the length of all
         * segments so far in milliseconds.
         */
        void onAudioData(byte[] data, int length, double recordTime);

        /**
         * Called on a worker thread with the joined file's path, or "" when nothing was recorded.
         */
        void onMergeFinished(String path);
    }

    private AudioRecord audioRecord;
    private int bufferSize;
    private volatile RecordStatus status = RecordStatus.STATUS_NO_READY;
    /**
     * Kept in recording order; mergeSegments concatenates them in this order.
     */
    private final List<File> segments = new ArrayList<>();
    private long recordedBytes;
    private RecordListener listener;
    private Thread recordThread;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public RecordStatus getStatus() {
        return status;
    }

    /**
     * Makes the AudioRecord; a recorder that already has one keeps it.
     */
    public void initRecorder() {
        if (audioRecord != null) {
            return;
        }
        // bufferSize is also the size of every read in writeSegment.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Only NO_READY moves to READY; a PAUSE kept by releaseRecorder survives, so the next
        // startRecording appends to the same segment list.
        if (status == RecordStatus.STATUS_NO_READY) {
            status = RecordStatus.STATUS_READY;
        }
    }

    /**
     * Starts a new segment. Returns false when the microphone can't be opened.
     */
    public boolean startRecording() {
        // Refusing while already started keeps a second writer thread from reading the same status
        // flag.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED
                || status == RecordStatus.STATUS_START) {
            return false;
        }
        // The take's number keeps two takes begun in the same millisecond apart.
        final File segment = new File(recordDir(), "segment_" + System.currentTimeMillis() + "_" + segments.size() + ".pcm");
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.e(TAG, "start failed", e);
            return false;
        }
        // startRecording can return without throwing and still leave capture stopped, so the
        // record state is checked as well.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }
        // The segment is listed only after capture began, so a failed start leaves no entry.
        segments.add(segment);
        status = RecordStatus.STATUS_START;
        final AudioRecord record = audioRecord;
        recordThread = new Thread(() -> writeSegment(record, segment));
        recordThread.start();
        return true;
    }

    private void writeSegment(AudioRecord record, File segment) {
        byte[] buffer = new byte[bufferSize];
        try (FileOutputStream out = new FileOutputStream(segment)) {
            // The loop ends once another thread changes status; the read in progress is still
            // written first.
            while (status == RecordStatus.STATUS_START) {
                int read = record.read(buffer, 0, buffer.length);
                // Zero or negative results (error codes) are skipped, not written.
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                recordedBytes += read;
                if (listener != null) {
                    // Worked example: 44100 bytes so far gives 44100 * 1000 / 88200 = 500 ms.
                    listener.onAudioData(buffer, read, recordedBytes * 1000.0 / (SAMPLE_RATE * 2));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "writing " + segment + " failed", e);
        }
    }

    /**
     * Ends the current segment; a later startRecording adds a new one.
     */
    public void pauseRecording() {
        if (status != RecordStatus.STATUS_START) {
            return;
        }
        // Status changes before the join so the writer loop can see it and end; stop runs only
        // after the thread has finished reading.
        status = RecordStatus.STATUS_PAUSE;
        joinRecordThread();
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    /**
     * Ends recording, then joins all segments into one WAV file on a worker thread.
     */
    public void stopRecording() {
        // pauseRecording returns at once unless recording, so stopping works from START or PAUSE
        // alike.
        pauseRecording();
        status = RecordStatus.STATUS_STOP;
        // The merge thread gets its own copy, so a new take after this can fill the cleared list
        // without touching files being merged.
        final List<File> parts = new ArrayList<>(segments);
        segments.clear();
        recordedBytes = 0;
        new Thread(() -> {
            // With no segments no WAV file is made and "" is reported.
            String path = parts.isEmpty() ? "" : mergeSegments(parts);
            if (listener != null) {
                listener.onMergeFinished(path);
            }
        }).start();
    }

    public void releaseRecorder() {
        pauseRecording();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        // pauseRecording has just turned START into PAUSE, so releasing while recording or paused
        // keeps PAUSE and the segments stay resumable; READY and STOP drop to NO_READY.
        if (status != RecordStatus.STATUS_PAUSE) {
            status = RecordStatus.STATUS_NO_READY;
        }
    }

    /**
     * Removes the segment files recorded so far.
     */
    public void deleteSegments() {
        // Files already handed to a merge by stopRecording are not in this list.
        for (File segment : segments) {
            segment.delete();
        }
        segments.clear();
        recordedBytes = 0;
        status = RecordStatus.STATUS_NO_READY;
    }

    private void joinRecordThread() {
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; recordThread is cleared either way.
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    private String mergeSegments(List<File> parts) {
        File wav = new File(recordDir(), "record_" + System.currentTimeMillis() + ".wav");
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            // 44 zero bytes hold the header's place until the data length is known.
            out.write(new byte[44]);
            byte[] buffer = new byte[8192];
            for (File part : parts) {
                try (FileInputStream in = new FileInputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Worked example: two one-second segments of 88200 bytes give a file of 176444 bytes
            // and 176400 data bytes.
            long dataLength = out.length() - 44;
            out.seek(0);
            out.write(wavHeader(dataLength));
        } catch (IOException e) {
            Log.e(TAG, "merging into " + wav + " failed", e);
            // The partial WAV is removed; the segments are only deleted after a successful merge,
            // so they remain.
            wav.delete();
            return "";
        }
        for (File part : parts) {
            part.delete();
        }
        return wav.getAbsolutePath();
    }

    private static byte[] wavHeader(long dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts all bytes after its first 8: 36 header bytes plus the data, e.g.
        // 176436 for 176400 data bytes.
        putInt(h, 4, (int) (dataLength + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        // fmt chunk size 16, then format 1 (PCM) at 20 and 1 channel at 22; the other bytes of
        // these 2-byte fields stay 0.
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align is 2 bytes (one 16-bit channel), then 16 bits per sample.
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Little-endian as WAV requires: 44100 = 0xAC44 is stored as 44 AC 00 00.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static File recordDir() {
        // The folder sits in the app's internal files directory; mkdirs runs on each call and
        // leaves an existing folder as it is.
        File dir = new File(AppContextHolder.appContext.getFilesDir(), "record");
        dir.mkdirs();
        return dir;
    }
}
