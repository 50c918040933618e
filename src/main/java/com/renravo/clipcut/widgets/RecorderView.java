/*
 * Lets the user record voice over a video project: a record button switches an AudioRecorder
 * between recording and paused, and a tracks view shows the recorded part growing along the
 * timeline. bindPlayer supplies the project and the start time. setProgress is fed playback time
 * and stretches the part while recording. The RecorderListener is told to pause, start or lock
 * playback around each change. A stop before minRecordTime discards the take and its recorder,
 * while a longer take is only paused, so the next tap continues the same part.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.audio.AudioRecorder;
import com.renravo.clipcut.tracks.RecorderMultipleTracksView;
import com.renravo.clipcut.utils.MicrophoneProbe;
import com.renravo.clipcut.view.VoiceLineView;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.videotracks.MultipleTracksView;

public class RecorderView extends FrameLayout {
    private TextView hintView;
    private ImageView recordButton;
    /**
     * True only between a successful start and the next stop; setProgress reads it to decide
     * whether to extend the recorded part.
     */
    private boolean recording=false;
    RecorderMultipleTracksView tracksView;
    RecorderAudioPart currentPart;
    VoiceLineView voiceLineView;
    /**
     * Set by the first successful start and not cleared in this class, so after that setProgress
     * no longer moves playNowTime.
     */
    private boolean started=false;
    private VideoProject player;
    /**
     * Timeline position where a new recorded part begins; bindPlayer, setPlayNowTime and idle
     * progress updates set it.
     */
    private long playNowTime;
    //-2：尚未检测，-1：无录音权限
    private int permissionState= -2;

    /**
     * Callbacks the host implements; the record button ignores taps while no listener is set.
     */
    public interface RecorderListener{
        void onPausePlay();
        void onStartPlay();
        void onLockPlay(boolean lock);
        void onRecordSaved(RecorderAudioPart audioPart,String name,String path);
        void onBack();
        void moveFrameNumber(int currentFrameNumber);
        void noPermissions();
    }

    /**
     * Shortest take that is kept, in the same units as the player's duration. It is also the least
     * time that must remain after playNowTime before recording may begin.
     */
    private double minRecordTime=500;
    double recordedDuration = 0;
    private AudioRecorder recorder;
    Handler handler=new Handler();
    RecorderListener listener;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setPlayNowTime(long time){
        this.playNowTime=time;
    }

    public RecorderView(Context context) {
        super(context);
        initViews();
    }

    public RecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * While recording, the part's end follows the playback time; before any recording has started,
     * that time also becomes the next start point.
     */
    public void setProgress(long nowTime) {
        tracksView.setProgress(nowTime);
        if(this.recording){
            tracksView.setTrackEndTime(nowTime);
        }
        else{
            if(!started){
                playNowTime=nowTime;
            }
        }
    }

    private void initViews(){
        LayoutInflater inflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_recorder_view,this,true);
        recordButton=findViewById(R.id.img_recorder);
        tracksView=findViewById(R.id.multiple_tracks_view);
        voiceLineView=findViewById(R.id.voicLine);
        voiceLineView.setVisibility(GONE);
        tracksView.refreshTracks();
        hintView=findViewById(R.id.text_hint);
        hintView.setTypeface(ClippingApplication.TextFont);
        findViewById(R.id.layout_select_music).setOnClickListener(null);
        findViewById(R.id.img_back).setOnClickListener(v -> {
            if(recorder!=null){
                recorder.releaseRecorder();
                recorder.stopRecording();
            }else{
                listener.onBack();
            }
        });
        recordButton.setOnClickListener(v -> {
            // Probes again while the state is unknown or denied, so a permission granted since the
            // last tap is picked up.
            if(permissionState==-2||permissionState==-1){
                permissionState= MicrophoneProbe.probe();
            }
            if(permissionState==-1){//无权限
                Toast.makeText(getContext(), getResources().getString(R.string.no_record_audio), Toast.LENGTH_SHORT).show();
                if(listener!=null){
                    listener.noPermissions();
                }
            }else{
                // Created lazily on the first permitted tap, and again after a too-short take has
                // set it to null.
                if(recorder==null){
                    recorder=new AudioRecorder();
                    recorder.setListener(new RecorderViewCallback(this));
                }
                // A not-ready or paused recorder starts or resumes, and a started one stops; any
                // other status leaves the tap ignored.
                if(recorder.getStatus()== AudioRecorder.RecordStatus.STATUS_NO_READY||recorder.getStatus()== AudioRecorder.RecordStatus.STATUS_PAUSE){
                    if(listener==null){
                        return;
                    }
                    startRecording();

                }else if(recorder.getStatus()== AudioRecorder.RecordStatus.STATUS_START){
                    if(listener==null){
                        return;
                    }
                    stopRecording();
                }
            }
        });

        tracksView.setTracksListener(new MultipleTracksView.TracksListener(){
            @Override
            public void onPausePlay() {

            }

            @Override
            public void changePartTime(long deltaTime) {
                tracksView.setProgress(deltaTime);
            }

            @Override
            public void onClickTransition(VideoPart part) {
                tracksView.cancelSelectPart();
            }

            @Override
            public void onClickVideoPart(VideoPart part) {
                tracksView.cancelSelectPart();
            }

            @Override
            public void moveToTime(long deltaTime) {

            }

            @Override
            public void changeCutEnable(boolean enableCut) {

            }

            @Override
            public void onCancelSelect() {
                tracksView.cancelSelectPart();
            }

            @Override
            public void onAddVideoClick() {
                tracksView.cancelSelectPart();
            }

            @Override
            public void onClickPart(TimedItem part) {

            }

            @Override
            public void moveFrameNumber(int currentFrameNumber) {
                listener.moveFrameNumber(currentFrameNumber);
            }
        });

        // Probes the microphone once on a background thread at construction, so the first tap may
        // already know the state.
        if(permissionState==-2||permissionState== -1){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    permissionState= MicrophoneProbe.probe();
                }
            }).start();
        }

    }

    /**
     * Clears the timeline and the recorded segments but keeps the recorder object, released, so
     * the next tap starts a fresh part with it.
     */
    public void resetRecording(){
        if (tracksView != null) {
            tracksView.setEnabled(true);
        }
        if(currentPart!=null){
            currentPart=null;
        }
        if(tracksView!=null){
            tracksView.reset();
        }
        if(recorder!=null){
            recorder.pauseRecording();
            recorder.deleteSegments();
            recorder.releaseRecorder();
        }
    }


    /**
     * bindPlayer must have been called first, since player is read below. Returns false without
     * changing the view unless the recorder is not ready or paused.
     */
    public boolean startRecording() {
        if(listener!=null){
            listener.onPausePlay();
        }
        if(recorder==null){
            return false;
        }
        if(recorder.getStatus()!= AudioRecorder.RecordStatus.STATUS_NO_READY&&recorder.getStatus()!=AudioRecorder.RecordStatus.STATUS_PAUSE){
            return false;
        }
        // Example: with duration 10000 and minRecordTime 500, any playNowTime above 9500 is
        // refused.
        if(playNowTime>player.getDuration()-minRecordTime){
            Toast.makeText(getContext(), getResources().getString(R.string.record_audio_short_time), Toast.LENGTH_SHORT).show();
            return false;
        }
        findViewById(R.id.img_back).setVisibility(View.GONE);
        hintView.setText(R.string.recording);
        // Starting from not ready creates a new part; resuming from pause keeps extending
        // currentPart.
        boolean freshPart=recorder.getStatus()!=AudioRecorder.RecordStatus.STATUS_PAUSE;
        if(freshPart){
            // The part begins at playNowTime with a short initial length, and setProgress then
            // moves its end while recording.
            currentPart=new RecorderAudioPart(new AudioPlayer(),playNowTime, playNowTime +10);
            tracksView.addRecorderPart(currentPart);
            // Track editing stays disabled during a take and is enabled again on failure, discard
            // or reset.
            tracksView.setEnabled(false);
        }
        recording =true;
        started=true;

        recordButton.setImageResource(R.drawable.btn_music_recording_select);
        recorder.initRecorder();
        // If the recorder fails to start, the recording flag is cleared. A part added above is
        // removed and the panel returns to its idle state.
        if ( !recorder.startRecording()) {
            recording =false;
            if(freshPart){
                tracksView.removeRecorderPart(currentPart);
                currentPart=null;
                tracksView.setEnabled(true);
                // initRecorder left the recorder READY, which a tap ignores; releasing it sets it
                // back to not ready, so the next tap can try again.
                recorder.releaseRecorder();
            }
            findViewById(R.id.img_back).setVisibility(View.VISIBLE);
            hintView.setText(R.string.click_to_record);
            recordButton.setImageResource(R.drawable.btn_music_recording);
            Toast.makeText(getContext(), getResources().getString(R.string.no_record_audio)+" codec=-1", Toast.LENGTH_LONG).show();
            if(listener!=null){
                listener.onPausePlay();
            }
            return false;
        }
        // Playback is unlocked and resumed only after the recorder has started, so the audio and
        // the timeline advance together.
        if(listener!=null){
            listener.onLockPlay(false);
            listener.onStartPlay();
        }
        voiceLineView.setVisibility(VISIBLE);
        voiceLineView.resume();

        return true;

    }

    /**
     * Ends a take; recordedDuration decides whether the take is kept for a later resume or
     * discarded.
     */
    public void stopRecording() {
        if (recorder == null) {
            return;
        }
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        // Example: with minRecordTime 500, a take of 300 is dropped. Its part leaves the timeline,
        // its segments are deleted, and the recorder is set to null so that the next tap builds a
        // new one.
        if(recordedDuration<minRecordTime){
            Toast.makeText(getContext(), getResources().getString(R.string.record_audio_no_time), Toast.LENGTH_SHORT).show();
            if(currentPart!=null){
                tracksView.removeRecorderPart(currentPart);
            }
            tracksView.setEnabled(true);
            recorder.pauseRecording();
            recorder.deleteSegments();
            recorder.releaseRecorder();
            recorder=null;
            listener.onLockPlay(true);

        }else{
            // Only pauses, keeping currentPart and the segments for a later resume.
            recorder.pauseRecording();
        }
        hintView.setText(R.string.click_to_record);
        recording =false;

        recordButton.setImageResource(R.drawable.btn_music_recording);
        voiceLineView.pause();
        voiceLineView.setVisibility(View.GONE);
        if(listener!=null){
            listener.onPausePlay();
        }
    }

    /**
     * Call before recording. The tracks view is refreshed so the project's parts show, and
     * playNowTime becomes the first recording start.
     */
    public void bindPlayer(VideoProject player, long playNowTime){
        this.player=player;
        tracksView.setVideoProject(player);
        tracksView.refreshTracks();
        this.playNowTime=playNowTime;
    }

    //根据PCM数据计算分贝值
    public double calculateVolumeDb( byte[] buffer, int readSize) {

        // Reads the buffer as 16-bit little-endian PCM and returns 20·log10 of the mean absolute
        // sample. Example: samples 100 and -300 (readSize 4) give a sum of 400, a mean of 200, and
        // about 46 dB. Silence or a readSize of 0 returns 0. readSize should be even and within
        // the buffer, since each step reads two bytes.
        double sum = 0.0;
        double amplitude = 0.0;
        int num = 0;
        for (int i = 0; i < readSize; i+=2) {
            num = bytesToShort(buffer[i], buffer[i+1]);
            sum += (double)Math.abs(num);

        }
        if(readSize > 0 && sum > 0) {
            amplitude = sum/(readSize/2.0);
            return Math.log10(amplitude) * 20;
        }
        return amplitude;
    }

    /**
     * a is the low byte and b the high byte; masking a with 0xff stops sign extension, so a = -1
     * with b = 0 gives 255, not -1.
     */
    public short bytesToShort(byte a, byte b) {
        return (short) ((b << 8) | (a & 0xff));
    }
}
