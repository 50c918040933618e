/*
 * Audio-adding panel: two buttons hand control to the listener (online and local songs), and two
 * open a sub-panel inside contentFl (the effects picker or the recorder). The done button, like
 * onBackPressed, closes the open sub-panel or, when none is open, calls the part-operate
 * listener's onBack. The host must call bindProject before the recorder opens, since the recorder
 * is bound to that project and playPosition, and keeps it in step through setPlayNowTime and
 * setProgress. Opening the recorder mutes the music stream and closing it unmutes it. Sub-panel
 * callbacks are relayed to AddAudioListener and skipped while no listener is set.
 */
package com.renravo.clipcut.widgets;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renravo.clipcut.application.ClippingApplication;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * 添加音频界面
 */
public class AddAudioView extends FrameLayout implements View.OnClickListener {
    private FrameLayout contentFl;
    private View btnDone; //完成
    private View btnOnline; //在线歌曲（网络）
    private View btnLocal; //本地歌曲
    private View btnAudioEffect; //音效
    private View btnRecording; //视频跟随录音

    /**
     * Set only by bindProject and handed to the recorder each time it opens.
     */
    private VideoProject project;

    /**
     * Each panel field is non-null exactly while that panel is shown; the show methods return
     * early when theirs is already set, and the hide methods null it.
     */
    private AudioEffectsView audioEffectsView;
    private RecorderView recorderView;

    /**
     * Start point for the recorder; written by bindProject and setPlayNowTime, and read again 100
     * ms after the recorder opens.
     */
    private long playPosition;

    private PartOperateView.PartOperateListener partOperateListener;

    /**
     * Bound to the looper of the thread that builds the view, so the delayed progress update runs
     * on that thread.
     */
    private Handler handler=new Handler();

    /**
     * Fetched only when the recorder opens and null until then, so every caller of isVolumeMuted
     * checks it first.
     */
    private AudioManager audioManager;
    // 静音时记录之前的音量
    private int savedVolume;

    private AddAudioListener listener;

    public void setOnAddAudioListener(AddAudioListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks. The play, pause and lock calls let the recorder drive the host's player.
     * onGoneMultipleTracksView(true) is sent when the recorder opens and false when it closes.
     */
    public interface AddAudioListener{
        void onStartOnline();
        void onStartLocal();

        void onAddAudioEffect(MusicRes music);

        void onRecorderComplete(RecorderAudioPart part, String recordPath, String compressPath);
        void moveFrameNumber(int framenumber);
        void noPermissions();

        void onStartPlay();
        void onPausePlay();
        void onLockPlay(boolean lock);

        void onGoneMultipleTracksView(boolean gone);
    }


    public AddAudioView(Context context) {
        super(context);
        initView();
    }

    public AddAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public AddAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * The sub-panel that is open, or null; closeCurrentPanel uses null to choose between closing a
     * panel and leaving the whole view.
     */
    private View currentPanel;

    /**
     * Pauses playback, then builds the picker. Picking an effect is forwarded and also closes the
     * picker, so each opening yields at most one pick.
     */
    private void showAudioEffects(){
        if(audioEffectsView!=null){
            return;
        }

        if(listener!=null){
            listener.onPausePlay();
        }

        audioEffectsView=new AudioEffectsView(getContext(), new AudioEffectsView.EffectSelectListener(){
            @Override
            public void onAddAudioEffect(MusicRes music) {
                if(listener!=null){
                    listener.onAddAudioEffect(music);
                }
                closeCurrentPanel();
            }

            @Override
            public void onBack() {
                closeCurrentPanel();
            }
        });

        currentPanel=audioEffectsView;
        setShowAnimToView(currentPanel);
        contentFl.addView(audioEffectsView);
    }

    /**
     * Pauses playback and asks the host to hide its multi-track view before building the recorder
     * on the bound project at playPosition.
     */
    private void showRecorder(){
        if(recorderView!=null){
            return;
        }

        if(listener!=null){
            listener.onPausePlay();
        }

        if(listener!=null){
            listener.onGoneMultipleTracksView(true);
        }

        recorderView=new RecorderView(getContext());
        recorderView.bindPlayer(project,playPosition);
        recorderView.setListener(new RecorderView.RecorderListener(){
            @Override
            public void onRecordSaved(RecorderAudioPart audioPart, String recordPath, String compressPath) {
                if(listener!=null){
                    listener.onRecorderComplete(audioPart,recordPath,compressPath);
                }
            }

            @Override
            public void moveFrameNumber(int framenumber) {
               if(listener!=null){
                   listener.moveFrameNumber(framenumber);
               }
            }

            @Override
            public void noPermissions() {
               if(listener!=null){
                   listener.noPermissions();
               }
            }

            @Override
            public void onBack() {
                if(listener!=null){
                    listener.onPausePlay();
                }
                closeCurrentPanel();
                if(listener!=null){
                    listener.onGoneMultipleTracksView(false);
                }
            }

            @Override
            public void onLockPlay(boolean lock) {
                if(listener!=null){
                    listener.onLockPlay(lock);
                }
            }

            @Override
            public void onStartPlay() {
                if (listener!=null){
                    listener.onStartPlay();
                }
            }

            @Override
            public void onPausePlay() {
                if (listener!=null){
                    listener.onPausePlay();
                }
            }
        });


        currentPanel=recorderView;
        setShowAnimToView(currentPanel);
        contentFl.addView(recorderView);
        // Progress is applied at once and again 100 ms later; the delayed call is skipped if the
        // recorder was closed in between.
        recorderView.setProgress(playPosition);
        handler.postDelayed(() -> {
            if(recorderView!=null){
                recorderView.setProgress(playPosition);
            }
        },100);

        // 打开时静音
        audioManager = (AudioManager) ClippingApplication.context.getSystemService(Context.AUDIO_SERVICE);
        // Read before muting so that the pre-M branch of toggleMute can restore it when the
        // recorder closes.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Mutes only when the stream has volume, so a stream already at 0 is left alone.
        if (!isVolumeMuted()) {
            toggleMute();
        }
    }

    /**
     * Flips the music stream between muted and audible. From Android M it uses the system toggle
     * with no flags, so no volume UI is shown. Below M it sets the volume to 0 if it is above 0,
     * else back to savedVolume; for example, savedVolume 9 with the volume at 0 gives 9.
     * Exceptions from the audio service are printed and swallowed.
     */
    private void toggleMute() {
        if (audioManager == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustSuggestedStreamVolume(
                        AudioManager.ADJUST_TOGGLE_MUTE,
                        AudioManager.STREAM_MUSIC,
                        0);
            } else {
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    // 静音（音量置 0，不改变 RINGER_MODE）
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            0,
                            AudioManager.FLAG_PLAY_SOUND);
                } else {
                    // 恢复原音量
                    audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            savedVolume,
                            AudioManager.FLAG_PLAY_SOUND);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the picker's fragments before clearing contentFl; when the picker is not open it
     * only clears the field.
     */
    private void hideAudioEffects(){
        if(audioEffectsView!=null){
            audioEffectsView.releaseAdapter();
            contentFl.removeAllViews();
        }
        audioEffectsView=null;
    }

    /**
     * Unmutes first if muted, then resets the recorder and clears contentFl. The host
     * notifications at the end run on every call, even with no recorder open, so closing the
     * effects picker also sends onGoneMultipleTracksView(false) and onLockPlay(true).
     */
    private void hideRecorder(){
        if(recorderView!=null){
            if (audioManager != null && isVolumeMuted()) {
                toggleMute();
            }
            recorderView.resetRecording();
            contentFl.removeAllViews();
        }
        recorderView=null;
        if(listener!=null){
            listener.onGoneMultipleTracksView(false);
            listener.onLockPlay(true);
        }
    }

    /**
     * Always pauses first. With a panel open, it starts the hide animation and calls both hide
     * methods, each of which handles its own panel being absent. With none open, the back request
     * passes to partOperateListener.
     */
    private void closeCurrentPanel(){
        if(listener!=null){
            listener.onPausePlay();
        }

        if(currentPanel!=null){
            setHideAnimToView(currentPanel);
            hideAudioEffects();
            hideRecorder();
            currentPanel=null;
        }else{
            if(partOperateListener!=null){
                partOperateListener.onBack();
            }
        }

    }

    /**
     * 初始化View
     */
    private void initView() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_add_audio, this, true);

        contentFl=findViewById(R.id.content_fl);
        btnDone = findViewById(R.id.btn_done);
        btnOnline = findViewById(R.id.btn_online);
        btnLocal = findViewById(R.id.btn_local);
        btnAudioEffect = findViewById(R.id.btn_audio_effect);
        btnRecording = findViewById(R.id.btn_recording);

        ((TextView)findViewById(R.id.text_online)).setTypeface(ClippingApplication.TextFont);
        ((TextView)findViewById(R.id.text_local)).setTypeface(ClippingApplication.TextFont);
        ((TextView)findViewById(R.id.text_audio_effect)).setTypeface(ClippingApplication.TextFont);
        ((TextView)findViewById(R.id.text_recording)).setTypeface(ClippingApplication.TextFont);

        btnDone.setOnClickListener(this);
        btnOnline.setOnClickListener(this);
        btnLocal.setOnClickListener(this);
        btnAudioEffect.setOnClickListener(this);
        btnRecording.setOnClickListener(this);
    }

    /**
     * Needs audioManager to be set.
     */
    private boolean isVolumeMuted() {
        // <=0 认为静音
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
    }


    /**
     * Same rule as setShowAnimToView, with the downward animation.
     */
    private void setHideAnimToView(View view){
        if(view!=null){
            if(ClippingApplication.isHighPhone) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.down_show_anim);
                view.clearAnimation();
                view.setAnimation(anim);
            }
        }
    }

    /**
     * Animates only when ClippingApplication.isHighPhone is set; otherwise the panel appears
     * without animation.
     */
    private void setShowAnimToView(View view){
        if(view!=null){
            if(ClippingApplication.isHighPhone) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_show_anim);
                view.clearAnimation();
                view.setAnimation(anim);
            }
        }
    }

    /**
     * Resets any recording and unmutes the stream if it is muted; does nothing while the recorder
     * is closed.
     */
    public void onPauseRecord(){
        if (recorderView!=null){
            recorderView.resetRecording();

            if (audioManager != null && isVolumeMuted()) {
                toggleMute();
            }
        }
    }

    /**
     * Stops the recorder and unmutes the stream if it is muted; does nothing while the recorder is
     * closed.
     */
    public void onResumeRecord(){
        if (recorderView!=null){
            recorderView.stopRecording();

            if (audioManager != null && isVolumeMuted()) {
                toggleMute();
            }
        }
    }

    /**
     * With the recorder open and the stream audible, mutes it again, returning to the muted state
     * the recorder opened with; has no effect otherwise.
     */
    public void restoreVolumeIfMuted() {
        if (recorderView != null && audioManager != null && !isVolumeMuted()) {
            toggleMute();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the two song buttons only notify the listener and open nothing
        // here.
        switch (v.getId()) {
            case R.id.btn_done: //完成
                closeCurrentPanel();
                break;
            case R.id.btn_local: //本地歌曲
                if(listener!=null){
                    listener.onStartLocal();
                }

                break;
            case R.id.btn_online: //在线歌曲（网络）
                if(listener!=null){
                    listener.onStartOnline();
                }

                break;
            case R.id.btn_audio_effect: //音乐特效
                showAudioEffects();

                break;
            case R.id.btn_recording: //视频跟随录音
                showRecorder();

                break;
        }

    }

    public void setPartOperateListener(PartOperateView.PartOperateListener operateListener){
        partOperateListener=operateListener;
    }

    /**
     * Stores the time for the next recorder opening and forwards it to an open recorder, whereas
     * setProgress below only forwards.
     */
    public void setPlayNowTime(long time) {
        playPosition=time;
        if(recorderView!=null){
            recorderView.setPlayNowTime(time);
        }
    }

    public void setProgress(long time) {
        if(recorderView!=null){
            recorderView.setProgress(time);
        }
    }

    /**
     * Must be called before the recorder opens, which reads both values.
     */
    public void bindProject(VideoProject videoProject,long time){//绑定播放的进度
        project=videoProject;
        playPosition=time;
    }

    /**
     * Takes the same path as the done button.
     */
    public void onBackPressed(){
        closeCurrentPanel();
    }

    //当前是否处于录音状态
    public boolean isRecording(){
        // True while the recorder panel is open, whether or not audio is being captured.
        return recorderView != null;
    }
}
