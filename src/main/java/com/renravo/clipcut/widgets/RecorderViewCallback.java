/*
 * Receives audio recorder events for a RecorderView. Live chunks update its recorded time and
 * volume meter, and the merged result is reported through the view's listener, posted to the
 * view's handler.
 */
package com.renravo.clipcut.widgets;

import android.text.TextUtils;

import com.renravo.clipcut.audio.AudioRecorder;

import java.io.File;

class RecorderViewCallback implements AudioRecorder.RecordListener {
    final RecorderView recorderView;

    RecorderViewCallback(RecorderView recorderView) {
        this.recorderView = recorderView;
    }

    @Override
    public void onAudioData(byte[] data, int length, double recordTime) {
        if (recorderView.tracksView != null) {
            recorderView.recordedDuration = recordTime;
            // The computed level is truncated to an int before the meter sees it.
            recorderView.voiceLineView.setVolume((int)recorderView.calculateVolumeDb(data, length));
        }
    }

    @Override
    public void onMergeFinished(final String path) {
        // Both an empty path and a path to a file that does not exist count as failure and send
        // the user back through onBack.
        if ((!TextUtils.isEmpty(path)) && (new File(path)).exists()) {
            recorderView.handler.post(new Runnable() {
                @Override
                public void run() {
                    recorderView.listener.onLockPlay(true);
                    recorderView.listener.onRecordSaved(recorderView.currentPart, path, (new File(path)).getName());
                }
            });
        } else {
            recorderView.handler.post(new Runnable() {
                @Override
                public void run() {
                    recorderView.listener.onBack();
                }
            });
        }

    }
}
