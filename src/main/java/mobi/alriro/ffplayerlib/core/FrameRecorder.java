/*
 * Renders a video project frame by frame off screen, blends an overlay bitmap over each frame and
 * feeds the frames to a MediaEncoder, while a second thread encodes the mixed audio of the same
 * timeline. The constructor runs prepare to pick the output size, sample rate and frame rate and
 * to create the encoder; start then launches the render thread, which starts the audio thread and
 * waits until it is up. The two threads share the running flag, the encoder and the timeline. Each
 * thread marks itself finished and calls finish, which acts only after both are done. Then it
 * rewinds the sources and either deletes the output after a stop or reports the result.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.util.VideoEncoderHelper;
import mobi.alriro.lib.filter.gpu.blend.GPUImageNormalBlendFilter;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.father.GPUImageTwoInputFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

/**
 * 影集录制分析
 * 1.获取视频帧和音频
 * 2.格式转换和过滤处理
 * 3.writer编码写入到文件中
 */
public class FrameRecorder extends AbstractFilterRenderer {

    /**
     * Created by prepare only on API 21 and above, and every use of it sits behind the same
     * version check; finish drops the reference once both threads are done.
     */
    private MediaEncoder recordingWriter;
    /**
     * Set true on the render thread in start and cleared by stop, by a failed encoder start or at
     * the end of finish; both loops poll it between steps so a stop takes effect part way through
     * a frame or audio chunk.
     */
    private boolean running;
    private Handler mainHandler = new Handler();
    private Thread renderThread;
    private Thread audioThread;
    /**
     * Both finish flags start true and each thread sets its own false while it works, so finish
     * returns early until the render and audio threads have both ended.
     */
    private boolean renderFinished = true;
    private boolean audioFinished = true;
    /**
     * Handshake flag guarded by lock: the audio thread sets it and notifies, and startAudioSync
     * waits on it so rendering cannot begin before audio encoding has started.
     */
    private boolean audioStarted = false;
    /**
     * Makes finish run its body at most once, even though both threads call it.
     */
    private boolean finishHandled = false;
    /**
     * True while frames come through a GL surface texture from a hardware-decoded
     * ImageVideoSource; false means frames are copied into yuvPlanes and uploaded from memory.
     */
    private boolean useTexture = true;
    private SurfaceTexture surfaceTexture;

    private VideoPart currentPart;
    private VideoSource currentSource;
    private int sourceChannels;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Texture name and surface texture handed over by the renderer's create-texture callback;
     * startTransition reuses them to show the outgoing part during a hardware transition.
     */
    private int textureId;
    private float frameRate;
    private double frameWaitTime;
    /**
     * Frame interval in ms of the first part's source, fixed in prepare; at speeds above 1 a frame
     * is encoded only once the summed frame intervals exceed it.
     */
    private double maxFrameWait;
    /**
     * Audio clock in microseconds, written only by the audio thread; each encoded audio chunk is
     * stamped with it and then advances it, and dividing by 1000 gives the timeline position in ms
     * used to pick parts and audio tracks.
     */
    private long presentationTimeUs = 0;
    /**
     * Three planes, luma then two quarter-size chroma planes, sized by allocateYuvBuffers and
     * refilled in place for every buffer-mode frame.
     */
    private byte[][] yuvPlanes;
    private GPUImageRenderer renderer;
    private Canvas overlayCanvas;
    private FramebufferTarget framebufferTarget;
    private int sampleRate = 0;
    /**
     * Part that came before the current one while its head transition is playing; non-null means
     * its source must stay alive, so switchSource does not release it.
     */
    private VideoPart headTransitionPart = null;

    /**
     * Monitor for the audioStarted handshake only.
     */
    private final Object lock = new Object();

    CodingListener recordListener;


    /**
     * 离屏渲染编码帧纹理
     */
    private class FramebufferTarget {

        /**
         * Single framebuffer and its colour texture; null until init and set back to null by
         * releaseBuffers so a repeated release does not delete names twice.
         */
        private int [] framebufferIds;
        private int [] textureIds;

        /**
         * 混合滤镜
         */
        GPUImageTwoInputFilter blendFilter = new GPUImageNormalBlendFilter();

        /**
         * 绘图区域
         */
        private final FloatBuffer dRectBuffer;

        /**
         * 图像纹理显示区域
         */
        private FloatBuffer sRectBuffer;

        /**
         * 纹理旋转方向
         */
        private final FloatBuffer rotationBuffer;

        /**
         * Builds the three direct, native-order float buffers that glVertexAttribPointer style
         * drawing needs; each is rewound to position 0 after the put so drawing reads from the
         * first vertex.
         */
        FramebufferTarget(GPUImageRenderer mRender){
            // 初始化绘制区域大小
            dRectBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length* 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) dRectBuffer.put(GPUImageRenderer.CUBE)).position(0);
            // 初始化纹理大小
            sRectBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length* 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) sRectBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);
            // 初始化纹理旋转效果
            float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            // Texture coordinates come from TextureRotationUtil for NORMAL with the last flip
            // argument set, and blending samples the FBO texture through them rather than through
            // sRectBuffer.
            rotationBuffer = ByteBuffer.allocateDirect(flipTexture.length* 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) rotationBuffer.put(flipTexture)).position(0);
        }

        /**
         * Frees the GL names in the current context and clears the arrays, so calling it again
         * does nothing.
         */
        private void releaseBuffers() {
            if (textureIds != null) {
                GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
                textureIds = null;
            }
            if (framebufferIds != null) {
                GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
                framebufferIds = null;
            }
        }

        /**
         * 初始化纹理显示区域
         */
        void init(int width, int height) {
            // Needs a current GL context on the calling thread; runRecording calls it right after
            // the renderer's surface setup, with the canvas size.
            framebufferIds = new int[1];
            textureIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            GLES20.glGenTextures(1, textureIds, 0);
            //---------------------------------
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
            // Passing null data only reserves RGBA storage of width by height; the renderer later
            // fills it by drawing into the attached framebuffer.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            //---------------------------------
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            // Attaching the texture as colour attachment 0 makes everything drawn while this
            // framebuffer is bound land in the texture that draw later blends.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureIds[0], 0);
            //---------------------------------
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // Both bindings are reset to 0 so later GL calls do not write into this texture or
            // framebuffer by accident.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            //---------------------------------
            blendFilter.init();
            // 设置默认滤镜显示大小
            blendFilter.onOutputSizeChanged(width, height);

            // From here the renderer draws its frames into this offscreen framebuffer instead of
            // framebuffer 0, which is what lets draw add the overlay afterwards.
            renderer.setDefaultFrameBuffer(framebufferIds[0]);

        }

        /**
         * 释放资源
         */
        public void destroy() {
            // GL names are freed before the blend filter is destroyed; both need the GL context
            // that created them.
            releaseBuffers();
            blendFilter.destroy();
        }

        /**
         * 加载覆盖层图像
         */
        void loadBitmap(Bitmap bitmap) {
            blendFilter.setBitmap(bitmap);
        }

        /**
         * 渲染编码帧纹理并叠加覆盖层
         */
        void draw() {
            // The renderer draws into the FBO set in init; binding 0 before blending is needed
            // because the blend filter samples that same texture and must write elsewhere, into
            // the surface the encoder reads.
            renderer.onDrawFrame(null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            blendFilter.onDraw(textureIds[0],dRectBuffer,rotationBuffer);
        }

    }

    /**
     * On API levels below 21 prepare is skipped, so no encoder or output size is set and only the
     * version-guarded paths stay inactive.
     */
    public FrameRecorder (VideoProject timeline) {
        this.timeline = timeline;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) prepare();
    }

    /**
     * Falls back to copying frames into memory; called when a hardware source cannot bind to the
     * renderer's surface texture.
     */
    private void useBufferMode () {
        useTexture=false;
        allocateYuvBuffers();
    }

    /**
     * Runs on the render thread and returns only after the audio thread has set audioStarted. The
     * audio thread walks cloned parts so its list does not change under it, and resets the shared
     * clock to 0 before starting.
     */
    private void startAudioSync() {

        final ArrayList<VideoPart> videoParts = new ArrayList<VideoPart>();
        for (VideoPart part : timeline.getVideoParts()) {
            videoParts.add(part.clone());
        }
        presentationTimeUs = 0;
        audioStarted = false;
        // 构建音频量化流
        audioThread =new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception ends audio encoding, but the finally block still closes the audio
                // stream and lets finish run.
                try{
                    audioFinished = false;
                    // 等待视频线程启动为止，大约100ms
                    Thread.sleep(100);
                    // The notify happens while holding lock and the waiter loops on audioStarted,
                    // so a notify that comes before the wait is not lost.
                    synchronized ( lock ) {
                        try{
                            audioStarted = true;
                            lock.notify();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Remembers the previous part's source so a switch to a new source pauses its
                    // audio before it is read.
                    VideoSource prevSource = null;
                    outerloop:
                    for ( int i = 0; i < videoParts.size() && running; i++) {
                        VideoPart part = videoParts.get(i);
                        VideoSource videoSource = part.getVideoSource();
                        // Part start on the audio clock in ms; the inner loop runs while the
                        // elapsed time is at most the part length, so it stops on the first chunk
                        // past the part end.
                        long timelineBase = presentationTimeUs / 1000;
                        int audioOnionSkinRepeat = 0;
                        // Each pass updates the set of active audio tracks, seeks them to the
                        // current clock, and encodes one batch of audio or silence.
                        while ( running && ((presentationTimeUs / 1000) - timelineBase <= part.getLengthInTime())) {
                            long prevTimestamp = presentationTimeUs;
                            // Starts as the source's current tracks; every audio part still
                            // covering the clock is struck from it, so whatever remains after the
                            // scan is no longer wanted and gets removed.
                            List<AudioPlayer> prevAudios = videoSource.getTracks();
                            AudioPart lastAudioPart = null;
                            // 播放音频0 ~ N
                            for (int j = 0; j < timeline.getAudioCount(); j++) {
                                AudioPart audioPart = timeline.getAudioPart(j);
                                // An audio part is active when its range contains the clock in ms;
                                // before it is kept or added, its volume, speed and main-audio
                                // settings are synced for this part.
                                if (audioPart != null && audioPart.contains(presentationTimeUs / 1000)) {
                                    audioPart.syncAudioVolume();
                                    audioPart.syncAudioSpeed();
                                    audioPart.syncMainMaxAudio(part);
                                    AudioPlayer audio = audioPart.getAudioSource();
                                    // A track that is already attached is kept as is instead of
                                    // added again, so no track is added twice.
                                    if (prevAudios.contains(audio) ) {
                                        prevAudios.remove(audio);
                                    } else {
                                        videoSource.addTrack(audio);
                                    }
                                    lastAudioPart = audioPart;
                                }
                            }
                            if (running) {
                                // Tracks that no longer cover the current time are detached from
                                // the source here.
                                for (AudioPlayer staleAudio : prevAudios) {
                                    videoSource.removeTrack(staleAudio);
                                }
                                // 同步主音源的音量,速度
                                part.syncAudioVolume();
                                part.syncAudioSpeed();
                                // Applied after adding and removing tracks so the mix uses the
                                // updated volumes and speeds.
                                videoSource.syncAudioTracks();

                                if (running) {
                                    // 重置音频偏移
                                    for (int j = 0; j < timeline.getAudioCount(); j++) {
                                        AudioPart audioPart = timeline.getAudioPart(j);
                                        if (audioPart != null && audioPart.contains(presentationTimeUs / 1000)) {
                                            // Every active audio part is moved to the clock
                                            // position so added tracks start in step with the
                                            // video time.
                                            audioPart.seekAudioByTime(presentationTimeUs / 1000);
                                        }
                                    }
                                    if (running) {
                                        // The part's own audio is seeked to the same clock before
                                        // anything is read.
                                        part.seekAudioByTime(presentationTimeUs / 1000);
                                        // A newly reached source is paused first, and so is the
                                        // current one when the part's audio settings have changed
                                        // and its filters are rebuilt.
                                        if ( videoSource != prevSource ) videoSource.pauseAudio();
                                        if ( part.checkAudioStatusChanges() ) {
                                            part.configureAudioFilters();
                                            videoSource.pauseAudio();
                                        }
                                        // 没有可用音频时写入静音
                                        if (videoSource.isMultiTrack() && lastAudioPart == null) {
                                            // A multi-track source with no active audio part gets
                                            // one silent chunk so the audio clock still advances.
                                            advanceSilence();
                                        } else {
                                            // Reads from the source's decoder and advances the
                                            // clock by what was encoded.
                                            feedAudioFrames((AudioDecoder)videoSource);
                                        }
                                        if(running){
                                            // 检测时间戳是否停滞
                                            if (prevTimestamp == presentationTimeUs) {
                                                // Counts passes in a row in which the clock did not
                                                // move, for example when the decoder returns no
                                                // data.
                                                audioOnionSkinRepeat++;
                                            } else {
                                                audioOnionSkinRepeat = 0;
                                            }
                                            // After more than 20 such passes the clock is moved
                                            // forward by the same step advanceSilence uses, 1024
                                            // times the constant, about 23220 µs, so the loop
                                            // cannot stall on a part forever.
                                            if (audioOnionSkinRepeat > 20) {
                                                // 时间戳长时间未变化，手动推进
                                                presentationTimeUs += (22.675736961451246 * 1024);
                                                audioOnionSkinRepeat=0;
                                            }
                                            prevSource = videoSource;
                                        }else{
                                            prevSource = videoSource;
                                            break outerloop;
                                        }
                                    }else{
                                        prevSource = videoSource;
                                        break outerloop;
                                    }

                                }else{
                                    break outerloop;
                                }
                            }else{
                                break outerloop;
                            }

                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The audio stream is closed whether the loop finished, was stopped or failed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        recordingWriter.endAudio();
                    Log.i("MyData", " finishAudioRecord ");

                    // Marked finished before finish is called, so if the render thread is already
                    // done this call does the cleanup.
                    audioFinished = true;
                    finish();
                }

            }
        });
        // The join is on the render thread; the wait below holds rendering back until the audio
        // thread has slept about 100 ms and signalled.
        audioThread.start();
        synchronized ( lock ) {
            try{
                // An interrupt ends the wait early; rendering then proceeds without the handshake.
                while (!audioStarted) {
                    lock.wait();
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 同步视频参数到播放器
     */
    private void pushVideoParams(){
        // Does nothing while player is null; otherwise it pushes the current source size, canvas
        // size, source rotation and the part's rotate, mirror and flip flags.
        if(player!=null){
            player.setVideoInfo(currentSource.getWidth(),currentSource.getHeight(),
                    canvasWidth,canvasHeight,currentPart.getVideoSource().getRotation(),
                    currentPart.getRotate(),currentPart.isMirror(),currentPart.isFlip());
        }
    }

    /**
     * 渲染视频录制帧,编码数据
     */
    private void runRecording() {

        // Render-thread body. It starts audio, opens the output file, sets up the GL pipeline,
        // then for each part switches source and settings and encodes partFrameCount frames. At
        // the end it releases the GL objects, ends the video input and calls finish.
        if (VideoProject.activityRef != null) {
            VideoProject.activityRef.logEvent("Share", "recorder thread 2", "iniData");
        }

        // Listener callbacks are posted to mainHandler so they run on the thread that built the
        // handler, not on the render thread.
        if(recordListener!=null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordListener.start();
                }
            });
        }
        // Cleared before audio starts so finish cannot complete while rendering is still pending;
        // the inherited playTime field restarts at 0 for waitForFrame.
        renderFinished = false;
        playTime=0;

        // Blocks until the audio thread is running; audio is then encoding while the file is
        // opened below.
        startAudioSync();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If the output cannot be opened, running is cleared so the audio loop stops, the
            // audio thread is joined so both threads are done, and finish deletes any partial file
            // before onError is posted 300 ms later.
            if (!recordingWriter.start(timeline.getSaveVideoPath())) {
                running = false;
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recordingWriter.release();
                renderFinished = true;
                finish();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recordListener.onError();
                    }
                },300);
                return;
            }
        }
        // Renderer, framebuffer target and player are all created on this thread, so the GL calls
        // here and in the frame loop share one context.
        renderer=new GPUImageRenderer(new GPUImageNoFilter());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, canvasWidth, canvasHeight);
        // Must follow onSurfaceChanged, because init points the renderer's default framebuffer at
        // the new FBO.
        framebufferTarget = new FramebufferTarget(renderer);
        framebufferTarget.init(canvasWidth, canvasHeight);
        // When the renderer creates its surface texture, the ids are stored for transitions; a
        // hardware image source is bound to it and seeked to the part's first frame, and a failed
        // bind switches to buffer mode.
        renderer.setCreateTextureListener(
                new GPUImageRenderer.CreateTextureListener() {
                    @Override
                    public void onCreate(int textureId, SurfaceTexture st) {
                        FrameRecorder.this.textureId=textureId;
                        FrameRecorder.this.surfaceTexture=st;
                        if (currentSource instanceof ImageVideoSource) {
                            ImageVideoSource srcImg = (ImageVideoSource) currentSource;
                            if (srcImg.bindTexture(st,textureId)) {
                                srcImg.seekToFrame(currentPart.getStartFrameIndex(), false);
                            }else{
                                useBufferMode();
                            }
                        }
                    }
                });
        // Filter changes made through the player are forwarded to the renderer so the next draw
        // uses them.
        player = new FilterPlayer(renderer, false, new FilterPlayer.FilterListener() {
            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                renderer.setFilter(filter);
            }
        });
        // The player's geometry is set from the first part's video size and rotation before any
        // part is processed.
        int videoWidth = currentPart.getVideoWidth();
        int videoHeight = currentPart.getVideoHeight();
        // A blur background is made from the video itself; any other background resource is drawn
        // from its local bitmap.
        if(timeline.getBackgroundRes() instanceof BlurBackgroundRes){
            player.setBlurBackground(true);
        }else{
            player.setBlurBackground(false);
            player.setBackgroundBitmap(timeline.getBackgroundRes().getLocalImageBitmap());
        }
        player.setVideoInfo(videoWidth, videoHeight,
                canvasWidth, canvasHeight, currentPart.getVideoSource().getRotation(), currentPart.getRotate(),currentPart.isMirror(),currentPart.isFlip());
        // Creating the surface texture fires the create-texture listener, which binds the first
        // source; the two draws then flush the first frame and settings through the pipeline.
        renderer.createSurfaceTexture();
        player.resetTexture();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Local copy passed as the encoder's video time; the field this.playTime advances by the
        // same amount and is what waitForFrame reads.
        double playTime = 0;
        int iterations = 0;
        // Parts are read from the live timeline here, while the audio thread uses its clones.
        for (int i = 0; running && i < timeline.getVideoCount(); i++) {
            // 获取当前片段
            VideoPart part = timeline.getVideoPart(i);
            VideoPart prevPart = currentPart;
            currentPart = part;

            // For every part but the first with a head transition, the previous part becomes the
            // transition source, and if it has an end transition that transition is started;
            // headTransitionPart stays set until the transition time runs out.
            int currentPartIndex=timeline.indexOfVideoPart(currentPart);
            if(currentPartIndex>0){
                VideoPart tempPart=timeline.getVideoPart(currentPartIndex-1);
                if (currentPart.getHeadTransition() != null) {
                    if(headTransitionPart==null){
                        headTransitionPart=tempPart;
                        VideoTransition endTransition=tempPart.getEndTransition();
                        if(endTransition!=null){
                            startTransition(endTransition,headTransitionPart);
                        }
                    }
                }
            }
            //--------------------------------------------
            if (!running)
                break;

            // A different source is switched in and, in texture mode, given a fresh surface
            // texture, which re-runs the create-texture listener for it.
            if (currentSource != currentPart.getVideoSource()) {
                switchSource(currentPart.getVideoSource());
                pushVideoParams();
                if(useTexture){
                    renderer.createSurfaceTexture();
                }
            } else {
                // With the same source, a change in rotate, flip or mirror needs new video
                // parameters and a new surface texture, and a hardware decoder is released first
                // so it is rebuilt against that texture.
                if (useTexture) {
                    if(prevPart != null){
                        if (prevPart.getRotate() != currentPart.getRotate() || prevPart.isFlip() != currentPart.isFlip()
                                || prevPart.isMirror() != currentPart.isMirror()) {
                            if (currentSource instanceof ImageVideoSource && !currentSource.isSoftDecoding()) {
                                ((ImageVideoSource) currentSource).releaseDecoder();
                            }
                            pushVideoParams();
                            renderer.createSurfaceTexture();
                        }
                    }
                }
            }
            if (!running)
                break;
            // Crop and transform are re-read for each part; the refresh flag is on for one draw
            // only so the new geometry is applied once.
            player.setCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(),
                    currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
            player.setVideoTransform(currentPart.getTranslateXVideo(),
                    currentPart.getTranslateYVideo(),
                    currentPart.getScaleVideo(), currentPart.getRotateVideo());
            player.updateCrop();
            player.updateTransform();
            player.setRefresh(true);
            // 渲染画面
            renderer.onDrawFrame(null);
            player.setRefresh(false);

            if (!running) break;
            //--------------------------------------------------
            VideoPartFilters videoPartFilters = currentPart.getVideoPartFilters();
            // Filters are rebuilt per part so each part renders with its own filter group.
            videoPartFilters.buildFilters();
            GPUImageFilterGroup filter = videoPartFilters.getVideoFilter();
            setFilterGroup(filter);
            //--------------------------------------------------
            frameWaitTime = currentPart.getFrameWaitTime();
            if (!running)
                break;
            // Positions the source at the part's first frame; hardware image sources are seeked
            // again below with a callback that draws each ready frame.
            currentSource.seekToFrame(part.getStartFrameIndex());
            if (!running)
                break;
            if (useTexture) {
                if (currentSource instanceof ImageVideoSource && !currentSource.isSoftDecoding()) {
                    final ImageVideoSource imgSource = (ImageVideoSource) currentSource;

                    imgSource.seekToFrame(currentPart.getStartFrameIndex(), true, new ImageVideoSource.FrameCallback() {


                        @Override
                        public void onFrameReady() {
                            renderer.onDrawFrame(null);
                        }
                    });

                    // Only before the very first encoded frame: six decode and draw rounds with 50
                    // ms pauses, about 300 ms, to fill the hardware decoder before encoding
                    // starts.
                    if (iterations == 0) {
                        for (int t = 0; t < 6; t++) {
                            imgSource.decodeFrame(0);
                            renderer.onDrawFrame(null);

                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
            if (!running)
                break;
            // Total frames across all parts, used only as the denominator of the progress value.
            int frameCount = timeline.getTotalFrameCount();
            int partFrameCount = currentPart.getFrameLength();
            // 倍速播放时累计的等待时间
            double speedWaitTime = 0;
            // One pass per output frame of the part; the finally block advances time and progress
            // even when the body breaks out or throws.
            for (int j = 0; running && j < partFrameCount; j++) {
                try {
                    if (useTexture
                            && currentSource instanceof ImageVideoSource
                            && !currentSource.isSoftDecoding()) {
                        // Blocks until the decoder has drawn a frame at or near the target time.
                        // If texture mode was dropped meanwhile, when binding failed and the
                        // listener switched to buffer mode, this frame is skipped.
                        waitForFrame((ImageVideoSource) currentSource, currentPart.getStartFrameIndex() + j);
                        if (!useTexture) {
                            continue;
                        }
                    }

                    if (!running) {
                        break;
                    }
                    // Buffer mode copies the decoded frame into yuvPlanes and hands the planes to
                    // the player with the size fields that switchSource recorded.
                    if (!useTexture && yuvPlanes != null) {
                        // buffer取帧
                        currentSource.feedVideoData(yuvPlanes);
                        ByteBuffer buffer0 = ByteBuffer.wrap(yuvPlanes[0]);
                        ByteBuffer buffer1 = ByteBuffer.wrap(yuvPlanes[1]);
                        ByteBuffer buffer2 = ByteBuffer.wrap(yuvPlanes[2]);
                        player.setYuvData(new ByteBuffer[]{buffer0, buffer1, buffer2}, currentSource.getVideoPosition(), sourceChannels, sourceHeight);
                    }
                    if(!running) {
                        break;
                    }
                    // 增加转场
                    VideoTransition headTransition=currentPart.getHeadTransition();
                    // Frame offset into the part in ms; for example, with a wait of 33.33 ms and a
                    // 500 ms transition, frames 0 to 14 give 0 to 467 and keep the transition, and
                    // frame 15 gives 500 and ends it.
                    long mTimeLine= Math.round(j*currentPart.getFrameWaitTime());
                    if(headTransition!=null) {
                        if (mTimeLine < headTransition.getDuration()) {
                            if (headTransitionPart != null) {
                                VideoSource source=headTransitionPart.getVideoSource();
                                // In hardware mode the previous part keeps decoding from its end
                                // frame index plus j, so the outgoing side of the transition moves
                                // as well.
                                if (timeline.isHardwareSizeSupported() && (source instanceof ImageVideoSource) && !(source.isSoftDecoding())) {
                                    //尾帧开始
                                    int endFrameIndex=headTransitionPart.getEndFrameIndex();
                                    int currFrame=endFrameIndex+j;
                                    ((ImageVideoSource) source).decodeFrame(currFrame);
                                }
                                //进行渲染头部过度效果
                                long timeToSet = (long) (j * currentPart.getFrameWaitTime());
                                // The transition filter gets the elapsed ms, truncated rather than
                                // rounded.
                                setTransitionTime(timeToSet);
                            }
                        } else {
                            //去除过度效果
                            if(headTransitionPart!=null){
                                // At the first frame past the duration the transition filter is
                                // removed, and the previous part's hardware decoder is released
                                // unless the current part uses the same source.
                                endTransition(headTransition);
                                VideoSource source=headTransitionPart.getVideoSource();
                                if(currentSource!=source) {
                                    if(source instanceof ImageVideoSource && !(source.isSoftDecoding())){
                                        ((ImageVideoSource)source).releaseDecoder();
                                    }
                                }
                                // Clearing this lets the next part start its own head transition
                                // and lets switchSource release sources again.
                                headTransitionPart=null;
                            }
                        }
                    }

                    if(!running) {
                        break;
                    }
                    // 执行编码操作,并执行绘制
                    // 在当前纹理基础上添加overlay
                    // 同时进行编码显示出来
                    if (part.isUseAnimators()) {
                        // For animated parts the animation is set to the frame time, and crop and
                        // transform are applied again on every frame.
                        currentPart.setCurrentPlayTime((long) (j * currentPart.getFrameWaitTime()));
                        player.setCrop(currentPart.getScaleCrop(), currentPart.getTranslateXCrop(),
                                currentPart.getTranslateYCrop(), currentPart.getRotateZCrop(), currentPart.getRotateXCrop(), currentPart.getRotateYCrop());
                        player.setVideoTransform(currentPart.getTranslateXVideo(),
                                currentPart.getTranslateYVideo(),
                                currentPart.getScaleVideo(), currentPart.getRotateVideo());
                        player.updateCrop();
                        player.updateTransform();

                    }
                    // Applies any filter changes due at this point before the frame is drawn.
                    updateFilter();

                    //-----------------------------------------------------
                    drawOverlay();
                    //-----------------------------------------------------
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Above normal speed, frames are thinned: with a frame wait of 20 ms and a
                        // maxFrameWait of 33.3 ms, the sums run 20 then 40, so every second frame
                        // is encoded and the sum resets to 0.
                        float playRate=currentPart.getPlaySpeedMultiple();
                        if(playRate>1){
                            speedWaitTime+=frameWaitTime;
                            if(speedWaitTime>maxFrameWait){
                                // 编码
                                if(!recordingWriter.setVideoTime((long) playTime)){
                                    if (VideoProject.activityRef != null) {
                                        VideoProject.activityRef.logEvent("share", "recorder error", "record image error");
                                    }
                                }
                                speedWaitTime=0;
                            }
                        }else{
                            // At speed 1 or below every frame is encoded, stamped with the local
                            // play time in ms.
                            if(!recordingWriter.setVideoTime((long) playTime)){
                                if (VideoProject.activityRef != null) {
                                    VideoProject.activityRef.logEvent("share", "recorder error", "record image error");
                                }
                            }
                        }
                    }
                    if(!running) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Counts every pass, including skipped or failed frames, so progress and time
                    // keep moving.
                    iterations++;
                    // The local and the field play times advance together; waitForFrame reads the
                    // field.
                    playTime += frameWaitTime;
                    this.playTime += frameWaitTime;
                    // 显示处理进度
                    if (recordListener != null) {
                        // Values are copied into finals for the posted runnable; progress is in
                        // thousandths, for example 150 of 600 frames gives 250.
                        final int tmpIterations = iterations;
                        final int tmpFrameCount = frameCount;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                recordListener.codingProgress(Math.round(tmpIterations / (float) tmpFrameCount * 1000));
                            }
                        });
                    }
                }


            }
        }
        // 释放资源
        releaseResources();
        // 终止编码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Closes the video input after the GL objects are released; the audio side is closed
            // by its own thread.
            recordingWriter.signalEndOfInput();
        }
        // If the audio thread has already finished, this call to finish does the cleanup;
        // otherwise the audio thread's call will.
        renderFinished = true;
        finish();
    }

    /**
     * Sizes three planes from sourceWidth and sourceHeight as set by switchSource: a full plane
     * and two quarter planes, for example 640 by 480 gives 307200, 76800 and 76800 bytes. Previous
     * arrays are replaced, not reused.
     */
    private void allocateYuvBuffers () {
        if(yuvPlanes != null) yuvPlanes = null;
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[sourceWidth * sourceHeight];
        // Math.round on the quarter size rounds odd products to the nearest byte count, for
        // example 15 divided by 4 gives 4.
        yuvPlanes[1] = new byte[Math.round((sourceWidth * sourceHeight) / 4f)];
        yuvPlanes[2] = new byte[Math.round((sourceWidth * sourceHeight) / 4f)];
    }

    /**
     * Runs on the render thread after the last frame, while its GL context is still current,
     * releasing renderer images, surface texture, player filters and the offscreen framebuffer.
     */
    private void releaseResources() {
        if (renderer != null) {
            // 释放缓存
            renderer.deleteImage();
            // 释放视频纹理
            renderer.releaseSurfaceTexture();
        }
        // 释放滤镜
        player.releaseFilters();
        // 释放渲染图像资源
        player.release();
        // 释放
        if(framebufferTarget!=null){
            framebufferTarget.destroy();
        }

    }

    /**
     * 渲染FBO贴字
     */
    private void drawOverlay () {

        // The overlay bitmap is made once at canvas size and rebuilt only if it has been recycled;
        // the canvas is rebuilt with it.
        if (frameBitmap == null || frameBitmap.isRecycled()) {
            frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            overlayCanvas = new Canvas(frameBitmap);
        }
        // 清理画布
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // 执行绘制覆盖层
        drawOverlays(overlayCanvas);
        //------------------------------------------
        framebufferTarget.loadBitmap(frameBitmap);
        // The overlay is cleared, redrawn, uploaded and blended over the current frame for every
        // encoded frame, so overlays from earlier frames do not stay behind.
        framebufferTarget.draw();
    }

    /**
     * Runs in the constructor on API 21 and above. It sizes the canvas, rewinds every distinct
     * source, pauses spotlight filters, sets frame timing, applies the first part's source and
     * filters, and creates the encoder.
     */
    private void prepare () {
        //**********************************************
        //主要进行编码设置
        timeline.prepareVideoFile();
        // The first part sets the starting source and frame interval, so the timeline must hold at
        // least one part.
        currentPart = timeline.getVideoPart(0);
        //**********************************************
        /**
         * 编码器不支持该尺寸时降低分辨率
         */
        DpiLevel petitionedResolution = timeline.getResolution();
        // If the encoder cannot take this size, the level list is scanned from its last entry
        // down, and the first level with a lower dpi than requested is used instead.
        computeOutputSize(petitionedResolution, timeline.getVideoScale());
        VideoEncoderHelper evh = new VideoEncoderHelper();
        if (!evh.isSizeSupported2(canvasWidth, canvasHeight)) {
            //计算最大重新设置的尺寸但不大于当前的尺寸
            int currentDPI = timeline.getResolution().dpi;
            out:
            for (int l = DpiLevel.values().length, i = 0; i < l; i++) {
                // Index runs from the end of DpiLevel.values() back to 0.
                int idx = l - 1 - i;
                DpiLevel petition = DpiLevel.values()[idx];
                if (petition.dpi < currentDPI) {
                    computeOutputSize(petition, timeline.getVideoScale());
                    break out;
                }
            }
        }
        // The helper is used only for the size test and is released straight away.
        evh.release();
        //**********************************************
        //收集视频源
        ArrayList<VideoSource> sources = new ArrayList<VideoSource>();
        // Distinct sources only, compared by equals through indexOf, so a source shared by several
        // parts is reset once.
        for (VideoPart part : timeline.getVideoParts()) {
            if (sources.indexOf(part.getVideoSource()) < 0) {
                sources.add(part.getVideoSource());
            }
        }
        // 44100 is kept only when no source has audio channels; otherwise the value from the last
        // source with audio in the list is used.
        sampleRate = 44100;// 默认音频采样率
        for (VideoSource source : sources) {
            source.seekToFrame(0); // 跳转到第一帧位置
            source.seekVideo(0l);// 设置视频时间位置为0
            // Hardware image sources are seeked to frame 0 and their decoders released, so
            // decoding restarts when a part first uses them.
            if (useTexture) {
                if (source instanceof ImageVideoSource && !source.isSoftDecoding()) {
                    ((ImageVideoSource) source).seekToFrame(0, true);
                    ((ImageVideoSource) source).releaseDecoder();
                }
            }
            if(source instanceof ImageFrameSource){
                ImageFrameSource src = (ImageFrameSource) source;
                src.resetDecoder();
            }
            // getAudioBufferSize is what fills the sample rate passed to the encoder.
            if (source.getAudioChannelCount() > 0) {
                sampleRate = source.getAudioBufferSize();
            }
        }
        // Spotlight filter parts are paused during recording; finish sets them back.
        List<FilterPart> filterParts = timeline.getFilterParts();
        if (filterParts != null) {
            for (FilterPart filterPart : filterParts) {
                if (filterPart instanceof SpotlightFilterPart) {
                    ((SpotlightFilterPart) filterPart).setPased(true);
                }
            }
        }
        //帧率
        currentSource = currentPart.getVideoSource();
        frameRate = currentSource.getFrameRate();
        // Milliseconds per frame of the first source, for example 1000 divided by 25 fps gives 40;
        // runRecording later replaces it with each part's own value.
        frameWaitTime = (1000.0 / frameRate);
        maxFrameWait=frameWaitTime;

        // The encoder frame rate is the highest rate of the first source or any part, while
        // maxFrameWait stays at the first source's interval.
        for (VideoPart part : timeline.getVideoParts()) {
            if (frameRate < part.getFrameRate()) {
                frameRate = part.getFrameRate();
            }
        }
        Math.round(timeline.getTotalFrameCount() * frameWaitTime);
        int fps = timeline.getFrameRate();
        // Width times height times timeline fps, for example 1280 times 720 times 30 gives
        // 27648000, passed as the encoder's last argument.
        int estimatedSize = canvasWidth * canvasHeight * fps;
        //**********************************************
        switchSource(currentSource);
        // Runs while the player may not exist yet, and then has no effect.
        pushVideoParams();
        // 构建出滤镜
        VideoPartFilters videoPartFilters = timeline.getVideoPart(0).getVideoPartFilters();
        // The first part's filters are built up front; runRecording builds them again for each
        // part.
        videoPartFilters.buildFilters();
        GPUImageFilterGroup videoFilter = videoPartFilters.getVideoFilter();
        setFilterGroup(videoFilter);

        // Encoder size, rounded frame rate and sample rate all come from the values fixed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recordingWriter = new MediaEncoder(canvasWidth, canvasHeight,
                    Math.round(frameRate), sampleRate, estimatedSize);
        }
    }

    /**
     * Encodes one zeroed 2048-byte chunk at the current audio clock and then advances the clock
     * whether or not encoding succeeded.
     */
    private void advanceSilence () {
        byte[] silence = new byte[2048]; // 1024个16位静音采样
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(!recordingWriter.encodeAudio(silence,presentationTimeUs)){
                if (VideoProject.activityRef != null) {
                    VideoProject.activityRef.logEvent("share", "recorder error", "sample image error");
                }
            }
        }
        // 1024 times the constant is about 23220 µs, the same step the stall check uses.
        presentationTimeUs += 1024 * (22.675736961451246); // have added 1024 samples, so add this to the timestamp
    }

    /**
     * Synchronized because both threads call it; the flag test makes it a no-op until both are
     * finished and after the first full run.
     */
    public synchronized void finish () {
        if (!renderFinished || !audioFinished || finishHandled) {
            return;
        }
        finishHandled = true;
        if (VideoProject.activityRef != null) {
            VideoProject.activityRef.logEvent("Share", "recorder thread 2", "finish");
        }
        if (recordingWriter != null) {
            recordingWriter = null;
        }
        // Every distinct source is rewound to frame 0 after recording, and a hardware current
        // source also has its decoder released.
        ArrayList<VideoSource> sources = new ArrayList<VideoSource>();
        for (VideoPart part : timeline.getVideoParts()) {
            if (sources.indexOf(part.getVideoSource()) < 0) {
                sources.add(part.getVideoSource());
            }
        }
        for (VideoSource source : sources) {
            source.seekToFrame(0);
        }
        if (useTexture) {
            if (currentSource instanceof ImageVideoSource
                    && !currentSource.isSoftDecoding()) {
                ((ImageVideoSource) currentSource).seekToFrame(0, false);
                ((ImageVideoSource) currentSource).releaseDecoder();
            }
        }
        // Undoes the pause set in prepare so spotlight parts run again after recording.
        List<FilterPart> filterParts = timeline.getFilterParts();
        if (filterParts != null) {
            for (FilterPart filterPart : filterParts) {
                if (filterPart instanceof  SpotlightFilterPart) {
                    ((SpotlightFilterPart) filterPart).setPased(false);
                }
            }
        }
        // running is false here after stop or a failed encoder start, so the partial output file
        // is removed and no listener callback is posted.
        if (!running) {
            // 取消录制时删除输出文件
            String path = timeline.getSaveVideoPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } else if (recordListener != null) {
            // An encoder or muxer that wrote nothing readable is a failure, so the caller can try another.
            final boolean written = VideoEncoderHelper.hasVideoTrack(timeline.getSaveVideoPath());
            // The track check runs on this thread and only the callback choice is posted: stop
            // when the file has a video track, onError otherwise.
            mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (written) {
                                recordListener.stop();
                            } else {
                                recordListener.onError();
                            }
                        }
                    });
        }
        // Cleared last, so the check above still sees whether recording was stopped.
        running = false;
    }

    /**
     * Sets the canvas from a dpi level and aspect ratio, with dpi as the short side. For example,
     * dpi 720 and scale 1.7778 give 1280 by 720, and scale 0.5625 gives 720 by 1280.
     */
    private void computeOutputSize(DpiLevel pettyDPI, float videoScale) {
        if (videoScale > 1) {
            int DPI = pettyDPI.dpi;
            canvasWidth = (int) (DPI * videoScale);
            canvasHeight = DPI;
        } else {
            int DPI = pettyDPI.dpi;
            canvasHeight = (int) (DPI / videoScale);
            canvasWidth = DPI;
        }
        // Each side is rounded down to a multiple of 16, for example 1000 becomes 992; sides
        // already divisible by 16 are left alone.
        if(canvasWidth % 16 > 0) canvasWidth = (int) Math.abs(canvasWidth / 16f) * 16;
        if(canvasHeight % 16 > 0) canvasHeight = (int) Math.abs(canvasHeight / 16f) * 16;
    }

    /**
     * The listener is stored before the thread starts, because the render thread posts to it right
     * away.
     */
    @Override
    public void start(CodingListener listener) {
        this.recordListener = listener;
        renderThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // running is set on the new thread just before the work begins; stop
                        // clears it.
                        running = true;
                        runRecording();
                    }
                });
        // Maximum priority for the render thread only; the audio thread keeps the default.
        renderThread.setPriority(Thread.MAX_PRIORITY);
        renderThread.start();
    }

    /**
     * Makes newSource current, rewinds and frees the previous one when needed, records the new
     * source's size fields, picks texture or buffer mode, and allocates YUV planes for buffer
     * mode.
     */
    private void switchSource(final VideoSource newSource) {
        VideoSource prevSource = currentSource;
        // The outgoing source goes back to frame 0 only when it differs from the new one.
        if (currentSource != null && currentSource != newSource)
            currentSource.seekToFrame(0); // 还原切换画面的播放跳转到第一帧
        if (currentSource != null) {
            // Without hardware size support the previous decoder is always released or reset; with
            // it, only when no head transition still needs that source.
            if (!timeline.isHardwareSizeSupported()) {
                if (currentSource instanceof  ImageVideoSource
                        && !currentSource.isSoftDecoding()) {
                    ((ImageVideoSource) currentSource).seekToFrame(0, false);
                    ((ImageVideoSource) currentSource).releaseDecoder();
                }else{
                    if(currentSource instanceof ImageFrameSource){
                        ((ImageFrameSource) currentSource).resetDecoder();
                    }
                }
            } else {
                if (headTransitionPart == null) {
                    if (currentSource instanceof ImageVideoSource && !currentSource.isSoftDecoding()) {
                        ((ImageVideoSource) currentSource).seekToFrame(0, false);
                        ((ImageVideoSource) currentSource).releaseDecoder();
                    }else{
                        if(currentSource instanceof ImageFrameSource){
                            ((ImageFrameSource) currentSource).resetDecoder();
                        }
                    }

                }
            }
        }
        // After this, sourceChannels holds getWidth, sourceHeight holds getHeight and sourceWidth
        // holds getVideoPosition, and the buffer-mode upload and allocateYuvBuffers read these
        // fields.
        currentSource = newSource;
        sourceChannels = currentSource.getWidth();
        sourceHeight = currentSource.getHeight();
        sourceWidth = currentSource.getVideoPosition();

        // Texture mode is chosen only for hardware-decoded image sources; the player's texture is
        // reset when the previous source was not one.
        if (currentSource instanceof ImageVideoSource && !currentSource.isSoftDecoding()) {
            useTexture = true;
            if(prevSource!=null){
                if (!(prevSource instanceof ImageVideoSource) || prevSource.isSoftDecoding()) {
                    if(player!=null){
                        player.resetTexture();
                    }
                }
            }
        } else {
            useTexture = false;
        }
        // True exactly when texture mode is off, so planes are allocated for every buffer-mode
        // source and re-sized on each switch.
        if (!useTexture || !(currentSource instanceof ImageVideoSource)
                || currentSource.isSoftDecoding())
            allocateYuvBuffers();
    }

    /**
     * Sets up a transition from partStart to the current part. A clone of the player renders
     * partStart with its own filters; a frame-source part has one frame copied into yuvPlanes,
     * which must already be allocated.
     */
    public void startTransition(final VideoTransition transition, final VideoPart partStart) {

        // Cloning leaves the main player and its filters for the current part untouched while the
        // clone builds the outgoing group.
        FilterPlayer mplayer = player.clone();
        VideoPartFilters filters = partStart.getVideoPartFilters();
        filters.buildFilters();
        mplayer.setVideoFilter(filters.getVideoFilter());
        mplayer.buildFilterGroup();
        GPUImageFilterGroup group=mplayer.getFilterGroup();
        VideoSource source=partStart.getVideoSource();
        mplayer.resetTexture();
        if(source instanceof ImageFrameSource){
            ImageFrameSource imageFrameSource=(ImageFrameSource)source;
            // The shared yuvPlanes are reused, so this frame is overwritten by the next
            // buffer-mode frame of the current part.
            imageFrameSource.feedVideoData(yuvPlanes);
            ByteBuffer buffer0 = ByteBuffer.wrap(yuvPlanes[0]);
            ByteBuffer buffer1 = ByteBuffer.wrap(yuvPlanes[1]);
            ByteBuffer buffer2 = ByteBuffer.wrap(yuvPlanes[2]);
            mplayer.setYuvData(new ByteBuffer[]{buffer0, buffer1, buffer2}, imageFrameSource.getWidth(), imageFrameSource.getWidth(),
                    imageFrameSource.getHeight());
        }
        // 设置过度效果
        GPUImageTransitionFilter removeTransitionFilter=transition.getTransitionFilter();
        // Save state 1 is set while the transition is active; endTransition sets it back to 0.
        removeTransitionFilter.setSaveState(1);
        renderer.setTransition(removeTransitionFilter, group);
        // With hardware size support the renderer takes the stored surface texture and texture id
        // for the outgoing side; otherwise two draws push the uploaded buffer frame through.
        if(timeline.isHardwareSizeSupported()) {
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }else{
            // 如果使用YUV格式则需要进行下面操作
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);
        }

    }

    /**
     * Undoes startTransition: clears the save state, drops the filter and the shared surface
     * texture, and draws once so the next frame shows only the current part.
     */
    public void endTransition(final VideoTransition transition) {
        transition.getTransitionFilter().setSaveState(0);
        renderer.releaseTransition();
        renderer.releaseFromSurfaceTexture();
        renderer.onDrawFrame(null);
    }

    /**
     * Has no effect when no transition is set on the renderer; seekValue is ms into the
     * transition.
     */
    public void setTransitionTime(final long seekValue) {
        GPUImageTransitionFilter removeTransitionFilter=renderer.getTransitionFilter();
        if(removeTransitionFilter!=null){
            removeTransitionFilter.setTime(seekValue);
        }
    }

    @Override
    public void stop () {
        running = false;
    }

    /**
     * Reads and encodes audio in chunks stamped with the audio clock, advancing the clock per
     * chunk. The channel layout value decides whether to read another chunk, and a null read with
     * layout -2 writes silence instead.
     */
    private boolean feedAudioFrames(AudioDecoder audioDecoder) {
        while (true) {
            // 每次读取1024个采样
            byte[] buffer = audioDecoder.readAudioData(1024);
            if (buffer!=null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Chunks over 4096 bytes are cut to their first 4096 before encoding.
                    if (buffer.length > 4096) {
                        byte[] correctedBuffer= Arrays.copyOf(buffer,4096);
                        buffer=correctedBuffer;
                    }
                    if(!recordingWriter.encodeAudio(buffer,presentationTimeUs)){
                        if (VideoProject.activityRef != null) {
                            VideoProject.activityRef.logEvent("share", "recorder error", "sample image error");
                        }
                    }
                }
                // The clock advances by the decoder's sample rate times one million over its
                // buffer size, for example 2048 and 48000 give about 42667 µs.
                presentationTimeUs += audioDecoder.getAudioSampleRate() * (1000000.0 / audioDecoder.getAudioBufferSize());
                // Layouts 3, 1, 4 and -1 leave the switch and reach the break below, so one chunk
                // is read; any other layout continues and reads again until a null chunk.
                switch (audioDecoder.getAudioChannelLayout()) {
                    case 3:
                    case 1:
                    case 4:
                    case -1:
                        break;
                    default:
                        continue;
                }
            } else if (audioDecoder.getAudioChannelLayout() == -2) {
                // A null chunk with layout -2 still moves the clock through a silent chunk; other
                // null results leave the clock unchanged.
                advanceSilence();
            }
            break;
        }
        // False only when the layout is 4; the caller in the audio loop does not use the result.
        return audioDecoder.getAudioChannelLayout() != 4;
    }

    /**
     * Decodes frameIndex repeatedly until the decoded time is close enough to the current play
     * time, or the decoder reports -1, or running is cleared.
     */
    private void waitForFrame (ImageVideoSource videoSource, int frameIndex) {
        // One frame interval in ms of the current part, scaled by speed below to give how far
        // behind the target may lag.
        double timeNormal = currentPart.getFrameWaitTime();
        // Counts failed attempts; with the post-increment test the loop gives up after 92 failed
        // decodes.
        int skip = 0;
        // 等待解码到目标时间的帧，最多重试约90次
        while (running) {
            // Maps elapsed time within the part, the play-time field minus the part start, to a
            // time in the source.
            long playTime_ = currentPart.getSourceTime((long) (this.playTime - currentPart.getStartTime()));
            // A positive result means a frame was produced, so it is drawn at once to keep the
            // surface texture moving.
            long timeCallBack = videoSource.decodeFrame(frameIndex);
            if (timeCallBack > 0) {
                renderer.onDrawFrame(null);
            }
            // Target is one scaled interval before the mapped time; for example, 1000 ms with 33.3
            // ms at speed 2 gives about 933.
            double target = playTime_ - (timeNormal * currentPart.getPlaySpeedMultiple());
            // Stops when both the returned time and the decoder's last frame time reach the
            // target, or at once on -1.
            if ((timeCallBack >= target && videoSource.getLastFrameTime() >= target) || timeCallBack == -1) {
                break;
            } else {
                if (skip++ > 90) {
                    break;
                }
            }
        }
    }

}
