package com.renravo.clipcut.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Probes the availability of the microphone by starting a short audio recording.
 *
 * (-1) recording could not be started, or nothing was read
 * (1) recording state is not RECORDSTATE_RECORDING
 * (0) success
 */
public class MicrophoneProbe {

    public static int probe() {
        final int sampleRate = 44100;
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // The recorder buffer is 100 times this minimum, while the read below asks for only
        // bufferSize shorts.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioEncoding);
        AudioRecord audioRecord = new AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            sampleRate,
            channelConfig,
            audioEncoding,
            100 * bufferSize);
        short[] buffer = new short[bufferSize];
        try {
            audioRecord.startRecording();
        }
        catch (Exception e) {
            // recording could not be started
            audioRecord.release();
            return -1;
        }
        // startRecording can return without throwing yet leave the recorder not recording; this
        // check catches that case.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // recording state is not RECORDSTATE_RECORDING
            audioRecord.stop();
            audioRecord.release();
            return 1;
        }
        // read(short[]) counts shorts, not bytes; negative values are error codes.
        int bytesRead = audioRecord.read(buffer, 0, bufferSize);
        if (bytesRead <= 0) {
            // nothing was read
            audioRecord.stop();
            audioRecord.release();
            return -1;
        }
        // success
        audioRecord.stop();
        audioRecord.release();
        return 0;
    }

}
