/*
 * Renders every video part of a project through the GPU filter pipeline frame by frame, and hands
 * the frames and the mixed audio to a hardware encoder that writes the save path. Two threads
 * share one blocking queue of capacity one. The render thread (runRecording) pushes image, audio,
 * source-refresh and end messages; the writer thread started by start() pulls them and feeds the
 * encoder. The constructor must run configure() before start(), and start() must run before any
 * message can be produced. When the end message arrives, finishRecording() resets sources and
 * filters, then either deletes the output (stopped) or reports completion.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.part.VideoPartFilters;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.lib.activity.ShareLogger;
import mobi.alriro.lib.filter.gpu.core.GPUImageRenderer;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageYUV420PFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.util.ReusablePixelBuffer;

/**
 * Encoder that drives the inherited timeline, player, canvas size and play time through the shared
 * rendering code, adding transitions, audio sync and the two-thread hand-off to the encoder.
 */
public class VideoEncoder2 extends AbstractFilterRenderer {

	/**
	 * Created in configure(), started and fed by the writer thread, then finished and cleared in
	 * finishRecording().
	 */
	private MediaEncoder2 encoder;
	private Canvas canvas;
	/**
	 * Milliseconds per output frame; recomputed per part from getFrameWaitTime() and added to
	 * playTime after every frame.
	 */
	private double frameInterval;
    private Handler mainHandler = new Handler();
    /**
     * True while the current source decodes into a GPU texture; false means frames go through the
     * CPU YUV planes instead.
     */
    private boolean useTexture=true;
	private int sourceWidth;
	private int sourceHeight;
    private Thread renderThread;
    private Thread writerThread;
    private float frameRate;
    /**
     * Audio clock in microseconds: compared as audioPosition/1000 against millisecond times, and
     * stamped on every audio message.
     */
    private long audioPosition = 0;
    /**
     * Set by startRenderThread(), cleared by stop() or finishRecording(); the render loops and
     * syncAudioTo() exit when it is false.
     */
    private boolean running;
    private int sampleRate = 0;
	/**
	 * Non-null only while a head transition is playing; holds the previous part whose frames blend
	 * into the current one.
	 */
	private VideoPart transitionPart =null;
	/**
	 * Source seen on the previous audio sync pass, so the audio is paused once whenever the source
	 * changes.
	 */
	private VideoSource lastSource = null;

	CodingListener listener;

	/**
	 * configure() only runs on API 18 and above, so on older versions encoder stays null and
	 * start() skips all encoding.
	 */
	public VideoEncoder2(VideoProject path) {
		timeline = path;
        if(Build.VERSION.SDK_INT >= 18){
            configure();
        }

        // Capacity one means every put() blocks until the writer thread has taken the previous
        // message, keeping rendering in step with encoding.
        messageQueue = new LinkedBlockingDeque(1);

	}

	/**
	 * Sizes the output canvas, rewinds every source, picks the audio sample rate and builds the
	 * encoder; it must finish before start() uses encoder.
	 */
	private void configure() {

		timeline.prepareVideoFile();

        new GPUImageYUV420PFilter(33989, 33990, 33991, 5, 6, 7);

        currentPart = timeline.getVideoPart(0);
		DpiLevel dpi = timeline.getResolution();
		float ratio = timeline.getVideoScale();
		// The short side equals the resolution value and the long side scales by the aspect ratio,
		// e.g. 720 with ratio 1.85 gives 1332x720.
		if(ratio>1){
			canvasWidth = (int)(dpi.dpi * ratio);
			canvasHeight = dpi.dpi;
		}else{
			canvasHeight = (int)(dpi.dpi / ratio);
			canvasWidth = dpi.dpi;
		}
		// Encoders want sides that are multiples of 16, so each side is rounded to the nearest
		// one: 1332/16 = 83.25 rounds to 83, giving 1328.
		if(canvasWidth%16>0){
			canvasWidth = Math.round(canvasWidth / 16f) * 16;
		}
		if(canvasHeight%16>0){
			canvasHeight = Math.round(canvasHeight / 16f) * 16;
		}
		
        // Several parts can share one source, so duplicates (by equals) are dropped to rewind each
        // source once.
        List<VideoSource> sourceList  = new ArrayList<VideoSource>();
        for(VideoPart stepPart : timeline.getVideoParts()){
            if(sourceList.indexOf(stepPart.getVideoSource())<0)
                sourceList.add(stepPart.getVideoSource());
        }


        // Defaults to 44100 when no source has audio; otherwise the value from the last source
        // with audio channels wins.
        sampleRate = 44100;
        for(VideoSource source : sourceList){
            source.seekToFrame(0);
            source.seekToFrame(0);

            if(useTexture){
                if(source instanceof ImageVideoSource){
                    ImageVideoSource src = (ImageVideoSource)source;
                    src.seekToFrame(0,true);
                    src.releaseDecoder();
                }
            }

            if(source instanceof ImageFrameSource){
                ((ImageFrameSource) source).resetDecoder();
            }

            if(source.getAudioChannelCount() > 0){
                sampleRate = source.getAudioBufferSize();
            }


        }

        // Spotlight filter parts are switched to paused for the export; finishRecording() switches
        // them back.
        List<FilterPart> fl = timeline.getFilterParts();
        if (fl != null) {
            for(FilterPart p:fl){
                if(p instanceof SpotlightFilterPart){
                    ((SpotlightFilterPart)p).setPased(true);
                }
            }
        }
        
        currentSource = currentPart.getVideoSource();
        frameRate = currentSource.getFrameRate();
        // The first part's frame rate sets the encoder rate, e.g. 25 fps gives 40 ms per frame.
        frameInterval = 1000.0 / frameRate;
        long totalLength = Math.round(timeline.getTotalFrameCount() * frameInterval);

        int quality=timeline.getFrameRate();
        Log.i("MyData"," quality "+quality);
        // Bit rate scales with pixel count times the timeline frame rate value, e.g. 1280x720 with
        // a value of 4 gives 3,686,400.
        int bitRate=canvasWidth * canvasHeight*quality;

        switchSource(currentSource);

        pushVideoInfo();

		setFilterGroup(timeline.getVideoPart(0).getVideoPartFilters().getVideoFilter());
		// API 21 and above use the surface-based recorder; older versions use MediaEncoder2
		// directly.
		if(Build.VERSION.SDK_INT >= 21){
			encoder = new SurfaceFrameRecorder(canvasWidth, canvasHeight, Math.round(frameRate),sampleRate,bitRate);
		}else{
			encoder = new MediaEncoder2(canvasWidth, canvasHeight, Math.round(frameRate),sampleRate,bitRate);
		}
				
	}



    /**
     * Queues 1024 zero samples at two bytes each (2048 bytes) so the audio timeline keeps moving
     * when a source has nothing to give.
     */
    private void enqueueSilentAudio() {
        int sampleSize;
        sampleSize = 1024;
        byte[] data = new byte[sampleSize * 2];
        RecordMessage message = new RecordMessage();
        message.type = RecordMessage.TYPE_AUDIO;
        message.data = data;
        message.timestamp = audioPosition;
        try {
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 1024 samples at 44100 Hz add about 23219.9 microseconds; the compound assignment
        // truncates this to 23219 in the long field.
        audioPosition += sampleSize * (1000000 / 44100.0);

    }


    private SurfaceTexture surfaceTexture;
    private int textureId;

    /**
     * Fallback taken when a texture cannot be bound: drops the GPU texture path, frees the
     * renderer, player and decoder, and switches to CPU YUV planes with a fresh pixel buffer.
     */
    private void prepareSurface(){
        useTexture = false;
        releasePixelBuffer();
        releaseRenderer();

        if(currentSource instanceof ImageVideoSource){
            ImageVideoSource src = (ImageVideoSource)currentSource;
            src.releaseDecoder();
        }

        allocateYuvPlanes();

        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
    }

    /**
     * Starts the producer side; called from the writer thread only after the encoder has started.
     */
    private void startRenderThread() {


		running = true;

		renderThread = new Thread(new Runnable() {

			public void run() {
				// A negative Android thread priority is more urgent than the default of zero;
				// frame decoding only runs on API 18 and above.
				android.os.Process.setThreadPriority(-8);
				try {
					if(Build.VERSION.SDK_INT >= 18)
						runRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "VideoCodeingThread");
        renderThread.setPriority(Thread.MAX_PRIORITY);
		renderThread.start();
	}
	/**
	 * Pulls audio from the current source until the audio clock passes sourceTime (milliseconds),
	 * first matching the source's track list to the audio parts that cover the current position.
	 */
	private void syncAudioTo(long sourceTime) throws InterruptedException {
        int stepCount = 0;
        long lastAudioPosition = 0;
        // gives up after 20 passes in a row that did not advance the audio position
        while (running && audioPosition/1000 <= sourceTime && stepCount < 20){
            lastAudioPosition = audioPosition;
            // A part already in the track list is removed from this list to mark it as kept; a
            // missing one is added to the source.
            List<AudioPlayer> audios = currentSource.getTracks();
            for (int c2 = 0; c2 < timeline.getAudioCount(); c2++) {
                AudioPart stepPart = timeline.getAudioPart(c2);
                if(stepPart == null) continue;
                if (stepPart.contains(audioPosition / 1000)) {
                    stepPart.syncAudioVolume();
                    stepPart.syncAudioSpeed();
                    stepPart.syncMainMaxAudio(currentPart);
                    AudioPlayer newAudio = stepPart.getAudioSource();
                    if (audios.contains(newAudio)) {
                        audios.remove(newAudio);
                    } else {
                        currentSource.addTrack(newAudio);
                    }
                }
            }
            // Entries still in the list belong to no covering part at this position, so they are
            // removed from the source.
            for (AudioPlayer lostAudio : audios) {
                currentSource.removeTrack(lostAudio);
            }

            currentPart.syncAudioVolume();
            currentPart.syncAudioSpeed();

            currentSource.syncAudioTracks();

            for (int c2 = 0; c2 < timeline.getAudioCount(); c2++) {
                AudioPart stepPart = timeline.getAudioPart(c2);
                if(stepPart == null) continue;
                if (stepPart.contains(audioPosition / 1000))
                    stepPart.seekAudioByTime(audioPosition / 1000);
            }
            currentPart.seekAudioByTime(audioPosition / 1000);
            // Pauses audio once whenever a different source has taken over since the last pass.
            if(currentSource!=lastSource){
                currentSource.pauseAudio();
            }
            lastSource=currentSource;
            // A status change posts a refresh message, which the writer thread answers by pausing
            // the current source's audio.
            if (currentPart.checkAudioStatusChanges()) {
                requestSourceRefresh();
            }
            // The cast requires the current source to also be an AudioDecoder; otherwise the
            // ClassCastException reaches the caller's catch block.
            feedFrames((AudioDecoder) currentSource);

            // A pass that produced no audio counts toward the limit of 20; any progress resets the
            // count.
            if(lastAudioPosition == audioPosition){
                stepCount ++;
            } else {
                stepCount = 0;
            }
        }
	}
	/**
	 * Does nothing until runRecording() has created the player, so the call from configure() has
	 * no effect if player is still unset.
	 */
	private void pushVideoInfo(){
        if (player != null) {
            player.setVideoInfo(currentSource.getWidth(), currentSource.getHeight(), canvasWidth,
                    canvasHeight, currentPart.getVideoSource().getRotation(), currentPart.getRotate(), currentPart.isMirror(), currentPart.isFlip());
        }
	}

	/**
	 * Render-thread body: builds the renderer, player and pixel buffer, renders every part frame
	 * by frame into messages, and finally queues the end message.
	 */
	private void runRecording() {
        ShareLogger logger = VideoProject.activityRef;
        if (logger != null) {
            logger.logEvent("Share", "recorder thread 2", "iniData");
        }
		if (listener != null)
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.start();
				}
			});
		// playTime runs in milliseconds and feeds both image timestamps and the audio clock at
		// each part start.
		playTime = 0f;
		audioPosition = 0+0;
		VideoPart lastPart=null;
		int fTime = 0;

        // The pixel buffer is the offscreen target that every renderInBuffer() call draws into and
        // reads back from.
        pixelBuffer = new ReusablePixelBuffer(canvasWidth, canvasHeight);
        GPUImageRenderer currentRenderer = new GPUImageRenderer(new GPUImageNoFilter());

        renderer=currentRenderer;

        // When the renderer makes a surface texture it is kept for transitions and bound to an
        // image-video source; if binding fails the encoder falls back to the YUV path.
        renderer.setCreateTextureListener(new GPUImageRenderer.CreateTextureListener() {
            @Override
            public void onCreate(int textId, SurfaceTexture texture) {
                textureId = textId;
                surfaceTexture = texture;
                if(currentSource instanceof ImageVideoSource){
                    ImageVideoSource src = (ImageVideoSource)currentSource;
                    if(src.bindTexture(texture,textId)) {
                        src.seekToFrame(currentPart.getStartFrameIndex(), false);
                    }else {
						prepareSurface();
					}
				}
            }
        });

		// Filter changes coming from the player are applied straight to the renderer.
		player = new FilterPlayer(renderer,true,new FilterPlayer.FilterListener(){
			@Override
			public void onFilterChanged(GPUImageFilter filter) {
				renderer.setFilter(filter);
			}
		});
		pixelBuffer.setRenderer(currentRenderer);

        int imageWidth=currentPart.getVideoWidth();
        int imageHeight=currentPart.getVideoHeight();

		// A blur background needs no bitmap; any other background resource supplies its local
		// image.
		if(timeline.getBackgroundRes() instanceof BlurBackgroundRes){
			player.setBlurBackground(true);
		}else{
			player.setBlurBackground(false);
			player.setBackgroundBitmap(timeline.getBackgroundRes().getLocalImageBitmap());
		}

		// Uses the part's video size rather than the source size, unlike pushVideoInfo().
		player.setVideoInfo(imageWidth, imageHeight, canvasWidth, canvasHeight, (currentPart.getVideoSource()).getRotation(), currentPart.getRotate(), currentPart.isMirror(), currentPart.isFlip());
        currentRenderer.createSurfaceTexture();



		player.resetTexture();
        pixelBuffer.renderInBuffer();

        for (VideoPart stepPart : timeline.getVideoParts()) {

            lastPart=currentPart;
            currentPart = stepPart;


            // A transition starts only when the current part has a head transition and none is
            // running; it then plays the previous part's end transition.
            int clipIndex = timeline.indexOfVideoPart(stepPart);
            if(clipIndex>0){
                VideoPart formerPart = timeline.getVideoPart(clipIndex-1);
                if(this.currentPart.getHeadTransition()!=null&&transitionPart==null){
                    transitionPart = formerPart;

                    VideoTransition transition = transitionPart.getEndTransition();
                    if (transition != null) {
                        runTransition(transition, transitionPart);
                    }
                }
            }

            // A new source gets its own texture; with the same source, a new texture is made only
            // when rotation, flip or mirror differ from the previous part.
            if(currentSource!=currentPart.getVideoSource()){
                switchSource(currentPart.getVideoSource());
                pushVideoInfo();
                if(useTexture){
                    currentRenderer.createSurfaceTexture();
                }
            }else {
                if(useTexture){
					Log.i("MyData","codeing 4 ");
                    if(lastPart !=null && (lastPart.getRotate()!=currentPart.getRotate() || lastPart.isFlip()!=currentPart.isFlip() || lastPart.isMirror() !=currentPart.isMirror())){
                        if(currentSource instanceof ImageVideoSource){
                            ((ImageVideoSource)currentSource).releaseDecoder();
                        }
                        pushVideoInfo();
                        currentRenderer.createSurfaceTexture();
                    }
                }
            }

            // Crop and transform are applied once per part, and a single refresh render pushes
            // them through before frames are captured.
            player.setCrop(currentPart.getScaleCrop(),currentPart.getTranslateXCrop(),currentPart.getTranslateYCrop(),currentPart.getRotateZCrop(),currentPart.getRotateXCrop(),currentPart.getRotateYCrop());
            player.setVideoTransform(currentPart.getTranslateXVideo(),currentPart.getTranslateYVideo(),currentPart.getScaleVideo(),currentPart.getRotateVideo());
            player.updateCrop();
            player.updateTransform();

            player.setRefresh(true);
            pixelBuffer.renderInBuffer();
            player.setRefresh(false);

			VideoPartFilters vpf = currentPart.getVideoPartFilters();
			setFilterGroup(vpf.getVideoFilter());

            // From here on each frame advances playTime by this part's wait time.
            frameInterval = currentPart.getFrameWaitTime();
            currentSource.seekToFrame(stepPart.getStartFrameIndex());
            currentSource.seekToFrame(stepPart.getStartFrameIndex());
            // For the texture path the seek renders once its frame is ready; the very first part
            // (fTime 0) also gets six extra renders before capture starts.
            if(useTexture){
                if(currentSource instanceof ImageVideoSource){
                    ImageVideoSource src = (ImageVideoSource)currentSource;
                    src.seekToFrame(currentPart.getStartFrameIndex(),true
                            ,new ImageVideoSource.FrameCallback(){

                                @Override
                                public void onFrameReady() {
                                    pixelBuffer.renderInBuffer();
                                }
                            });
                    if (fTime == 0) {
                        for (int c = 0; c < 6; c++) {
                            pixelBuffer.renderInBuffer();
                        }
                    }
                }
            }

			// fTime counts frames across all parts and fTotal is the grand total, used for
			// progress.
			int fTotal = timeline.getTotalFrameCount();
			int partFrameIndex = 0;
			int frameNum = currentPart.getFrameLength();
			double startSourceTime=playTime;
			long startSourceTime2=(long)startSourceTime;
			// Audio clock is reset to the part's start in microseconds, e.g. playTime 2000 ms
			// gives 2,000,000.
			audioPosition =Math.round(1000 * startSourceTime);
			while (running && partFrameIndex < frameNum) {

				try {

					// Decoding can trigger the texture listener's fallback, which clears
					// useTexture; that frame is then skipped but still counted.
					if (useTexture&&(currentSource instanceof ImageVideoSource)){
                        ImageVideoSource currentSourceT = (ImageVideoSource)currentSource;
                        currentSourceT.decodeFrame(currentPart.getStartFrameIndex() + partFrameIndex);

                        if(!useTexture) {
                            fTime++;
                            partFrameIndex++;
                            continue;
                        }
					}
					// In the YUV path the source fills the three planes, which the player uploads
					// with the source's own size.
					if(!useTexture){
						if(yuvPlanes!=null){
                            currentSource.feedVideoData(yuvPlanes);
                            ByteBuffer buffers = ByteBuffer.wrap(yuvPlanes[0]);
                            ByteBuffer buffers2 = ByteBuffer.wrap(yuvPlanes[1]);
                            ByteBuffer buffers3 = ByteBuffer.wrap(yuvPlanes[2]);
                            player.setYuvData(new ByteBuffer[]{buffers, buffers2, buffers3}, currentSource.getVideoPosition(), sourceWidth, sourceHeight);

						}
					}

		            VideoTransition transition = currentPart.getHeadTransition();
					// Elapsed time into the part, e.g. 40 ms frames: frames 0 to 24 fall inside a
					// 1000 ms transition, since 24*40=960 but 25*40=1000 is not below it.
					long standardFreamTime = Math.round(currentPart.getFrameWaitTime()*partFrameIndex);
		            if (transition != null) {
		            	// While inside the transition, the previous part keeps decoding past its
		            	// end frame, one frame per current frame, and the blend time follows.
		            	if(standardFreamTime < transition.getDuration()){
                            if(transitionPart!=null) {
                                VideoSource transSource = transitionPart.getVideoSource();
                                if (transSource instanceof ImageVideoSource) {
                                    ImageVideoSource src = (ImageVideoSource)transSource;
                                    src.decodeFrame(transitionPart.getEndFrameIndex() + partFrameIndex);
                                }
                                long tF = (long)(currentPart.getFrameWaitTime()*partFrameIndex);
                                setTransitionTime(tF);
                            }
		            	}else{
                            // The first frame past the duration ends the transition once, frees
                            // the old decoder unless it is the current source, and clears
                            // transitionPart.
                            if(transitionPart!=null) {
                                endTransition(transition);
                                VideoSource transSource = transitionPart.getVideoSource();
                                if(transSource!=currentSource){
                                    if (transSource instanceof ImageVideoSource) {
                                        ImageVideoSource src = (ImageVideoSource)transSource;
                                        src.releaseDecoder();
                                    }

								}
                                transitionPart=null;
                            }
		            	}
		            }

		            // Animated parts recompute crop and transform for every frame's play time
		            // instead of keeping the per-part values.
		            if(stepPart.isUseAnimators()){
						currentPart.setCurrentPlayTime((long)(currentPart.getFrameWaitTime()*partFrameIndex));
                        player.setCrop(currentPart.getScaleCrop(),currentPart.getTranslateXCrop(),currentPart.getTranslateYCrop(),currentPart.getRotateZCrop(),currentPart.getRotateXCrop(),currentPart.getRotateYCrop());
                        player.setVideoTransform(currentPart.getTranslateXVideo(),currentPart.getTranslateYVideo(),currentPart.getScaleVideo(),currentPart.getRotateVideo());
                        player.updateCrop();
                        player.updateTransform();
                    }
                    updateFilter();

                    // Renders and reads back the frame, then draws overlays on top.
                    captureFrameBitmap();

                        RecordMessage message = new RecordMessage();
                        message.type = RecordMessage.TYPE_IMAGE;
                        // An immutable copy is queued so the shared frameBitmap can be overwritten
                        // by the next frame while the writer encodes this one.
                        message.bitmap = frameBitmap.copy(frameBitmap.getConfig(), false);
                        message.timestamp = playTime;
                        messageQueue.put(message);

					// Audio is topped up every 300 frames, starting with frame 0, up to this
					// frame's time.
					if(partFrameIndex%300 == 0){
						long thisTime = Math.round(startSourceTime2+partFrameIndex*currentPart.getFrameWaitTime());
						syncAudioTo(thisTime);
					}
					// Progress is in thousandths, e.g. 150 of 600 frames posts 250.
					if(listener != null) {
                        final int progress = fTime;
                        final int total = fTotal;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.codingProgress(Math.round(progress*1f / total * 1000f));
                            }
                        });

                    }
                    fTime++;
                    partFrameIndex++;
                } catch (Exception e) {
                	e.printStackTrace();
					fTime++;
					partFrameIndex++;
					continue;
                }finally {
					playTime += frameInterval;
				}
            }
			// After the part, audio is drained up to its end time.
			try {
				syncAudioTo(Math.round(startSourceTime2+currentPart.getLengthInTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		// Cleanup runs whether the loop ended normally or by stop(); the end message then makes
		// the writer thread call finishRecording().
		releasePixelBuffer();
		releaseRenderer();

        try {
            RecordMessage message = new RecordMessage();
            message.type = RecordMessage.TYPE_END;
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

	}
    private byte[][] yuvPlanes;


	/**
	 * Sizes planes for 4:2:0 YUV: a full-size luma plane and two quarter-size chroma planes, e.g.
	 * 1920x1080 gives 2,073,600 and 518,400 bytes.
	 */
	private void allocateYuvPlanes() {
	    if(yuvPlanes!=null){
	        yuvPlanes=null;
        }
        byte[][] newYuvPlanes=new byte[3][];
        yuvPlanes=newYuvPlanes;

		newYuvPlanes[0] = new byte[sourceWidth * sourceHeight];
		newYuvPlanes[1] = new byte[Math.round((sourceWidth * sourceHeight) / 4f)];
		newYuvPlanes[2] = new byte[Math.round((sourceWidth * sourceHeight) / 4f)];
	}

    private ReusablePixelBuffer pixelBuffer = null;
    private GPUImageRenderer renderer;
    /**
     * Also releases the player, so player must already exist when this is called.
     */
    private void releaseRenderer() {
        GPUImageRenderer currentRenderer=renderer;

        if(currentRenderer!=null) {
			currentRenderer.deleteImage();
			currentRenderer.releaseSurfaceTexture();
		}

		player.releaseFilters();
		player.release();


    }
	private void releasePixelBuffer() {
        if(pixelBuffer!=null) {
            pixelBuffer.destroy();
			pixelBuffer = null;
        }
    }

	
	/**
	 * Creates the ARGB_8888 bitmap lazily and again after it has been recycled.
	 */
	private void captureFrameBitmap() {
		if (frameBitmap == null||frameBitmap.isRecycled()) {
			frameBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
					Bitmap.Config.ARGB_8888);
		}
		synchronized (frameBitmap) {
			IntBuffer intBuffer=pixelBuffer.renderInBuffer();

			frameBitmap.copyPixelsFromBuffer(intBuffer);
			// A new Canvas wraps the bitmap each frame so overlays are drawn onto the freshly
			// copied pixels.
			canvas = new Canvas(frameBitmap);
			drawOverlays(canvas);
		}
	}


    /**
     * Blocks while the queue is full; the writer thread handles the message by pausing audio.
     */
    public void requestSourceRefresh() {
        RecordMessage message = new RecordMessage();
        message.type = RecordMessage.TYPE_SOURCE_REFRESH;

        try {
            messageQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Runs on the writer thread after the end message; the running flag tells a user stop (output
	 * deleted) from a normal finish (listener told).
	 */
	public void finishRecording() {
        ShareLogger logger = VideoProject.activityRef;
        if (logger != null) {
            logger.logEvent("Share", "recorder thread 2", "finish");
        }
        // On versions below 18 encoder was never built, so finish() is only called from 18 up.
        if (Build.VERSION.SDK_INT >= 18) {
            encoder.finish();
        }
        if (encoder != null){
			encoder = null;
		}


        // Every distinct source is rewound so the project can be played or exported again.
        List<VideoSource> sourceList  = new ArrayList<VideoSource>();
        for(VideoPart stepPart : timeline.getVideoParts()){
            if(sourceList.indexOf(stepPart.getVideoSource())<0)
                sourceList.add(stepPart.getVideoSource());
        }
        for(VideoSource source : sourceList){
            source.seekToFrame(0);
            source.seekToFrame(0);
        }

        if(useTexture){
            if(currentSource instanceof ImageVideoSource){
                ImageVideoSource src = (ImageVideoSource)currentSource;
                src.seekToFrame(0,false);
                src.releaseDecoder();
            }
        }

		// Undoes the pause set on spotlight filter parts in configure().
		List<FilterPart> fl = timeline.getFilterParts();
		if (fl != null) {
			for(FilterPart p:fl){
				if(p instanceof SpotlightFilterPart){
					((SpotlightFilterPart)p).setPased(false);
				}
			}
		}

		// Rewinds the first audio part of each music track.
		if(timeline.getMusicCount() > 0)
		for(AudioTrack music :timeline.getMusicParts()){
			if(music.getAudioParts()!=null && music.getAudioParts().size()>0){
				AudioPart tpart = (AudioPart) music.getAudioParts().get(0);
				AudioPlayer asource = tpart.getAudioSource();
				asource.seekTo(0L);
			}
		}
		// stop() clears running before this point, so a stopped export deletes the partial file.
		if (!running) {
			String f = timeline.getSaveVideoPath();
			File file = new File(f);
			if (file.exists()) {
				file.delete();
			}
		} else {
			// The listener is told of completion after a 3000 ms delay.
			if (listener != null)
				mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listener.stop();
					}
				}, 3000);
		}

		running = false;

	}

    /**
     * Runs the writer thread: starts the encoder, then the render thread, then consumes messages
     * until the end message or an interrupt.
     */
    @Override
    public void start(final CodingListener listener) {

        this.listener = listener;
        writerThread= new Thread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= 18){
                    // If the encoder cannot start, it is released, onError is posted after 300 ms,
                    // and no rendering starts.
                    if(!encoder.start(timeline.getSaveVideoPath())){
                        encoder.release();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        },300);
                        return;
                    }
                }
                startRenderThread();
                long bTime = 0;
                boolean videoErrorWaining = false;
                boolean audioErrorWaining = false;
                while (true) {
                    RecordMessage message = null;
                    try {
                        // An interrupt leaves the loop without calling finishRecording().
                        message = messageQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                    if (message.type == RecordMessage.TYPE_END) {
                        finishRecording();
                        return;
                    } else if (message.type == RecordMessage.TYPE_IMAGE) {
                        if(Build.VERSION.SDK_INT >= 18){
                            // bTime keeps the last image time in milliseconds; audio is checked
                            // against it.
                            bTime = (long)message.timestamp;
                            if(!encoder.renderFrame(message.bitmap,(long)message.timestamp)){
                                if(!videoErrorWaining) {
                                    ShareLogger logger = VideoProject.activityRef;
                                    if (logger != null) {
                                        logger.logEvent("share", "recorder error", "record image error");
                                        videoErrorWaining = true;
                                    }
                                }
                                // A failed frame is logged only once per export, and only when a
                                // logger is present.
                                message.bitmap = null;
                            }
                        }

                    }else if(message.type == RecordMessage.TYPE_AUDIO){
                        if(Build.VERSION.SDK_INT >= 18){
                            if(message.data != null){
                                // Audio chunks are capped at 4096 bytes.
                                if(message.data.length>1024*4)
                                    message.data = Arrays.copyOf(message.data,1024*4);
                                // Audio is encoded only if it lies before the last image time;
                                // otherwise encodeAudio is not called, e.g. bTime 1000 ms drops
                                // audio stamped 1,000,500 microseconds.
                                if(message.timestamp/1000.0 < bTime
										&& !encoder.encodeAudio(message.data,(long)message.timestamp))
                                {
                                    if(!audioErrorWaining) {
                                        ShareLogger logger = VideoProject.activityRef;
                                        if (logger != null) {
                                            logger.logEvent("share", "recorder error", "sample image error");
                                            audioErrorWaining = true;
                                        }
                                    }
                                }
                            }
                        }

                    }else if(message.type == RecordMessage.TYPE_SOURCE_REFRESH){
                        // Pausing happens while holding the encoder's lock.
                        synchronized (encoder) {
                            currentSource.pauseAudio();
							currentSource.pauseAudio();
                        }
                    }
                }
            }
        });
        writerThread.setPriority(Thread.MAX_PRIORITY);
        writerThread.start();
	}

	/**
	 * Makes newSource current: rewinds the old source and frees its decoder, then picks the
	 * texture or YUV path for the new one.
	 */
	private void switchSource(VideoSource newSource) {
		VideoSource previousSource = currentSource;
		// Only a source being replaced is rewound to frame 0.
		if(currentSource!=null && currentSource!=newSource)
		{
			currentSource.seekToFrame(0);
		}
		// Without hardware size support the old decoder is always freed; with it, a running
		// transition keeps the old decoder alive because the transition still reads its frames.
		if (currentSource != null) {
			if(!timeline.isHardwareSizeSupported()){
                if(currentSource instanceof ImageVideoSource){
                    ImageVideoSource src = (ImageVideoSource)currentSource;
                    src.seekToFrame(0,false);
                    src.releaseDecoder();
                }else if(currentSource instanceof ImageFrameSource){
                    ((ImageFrameSource) currentSource).resetDecoder();
                }
			}else{
				if(transitionPart==null) {
					if (currentSource instanceof ImageVideoSource) {
						ImageVideoSource src = (ImageVideoSource)currentSource;
						src.seekToFrame(0,false);
						src.releaseDecoder();
					} else if (currentSource instanceof ImageFrameSource) {
						((ImageFrameSource) currentSource).resetDecoder();
					}
				}
			}
		}
		
		// Source size sets the YUV plane size and the size given to setYuvData.
		currentSource = newSource;
		VideoSource src = currentSource;

		sourceWidth = src.getWidth();
		sourceHeight = src.getHeight();
		
		// Only image-video sources use the texture path; switching to one from an image-frame
		// source resets the player's texture.
		if(src instanceof ImageVideoSource){
		    useTexture = true;
		    if(previousSource instanceof ImageFrameSource){
		        player.resetTexture();
            }
			
		}else{
			useTexture = false;
		}
		
		// Equivalent to !useTexture after the branch above, so planes are allocated only for the
		// YUV path.
		if(!useTexture || !(src instanceof ImageVideoSource)){
			allocateYuvPlanes();
		}
	}

	/**
	 * Sets up the renderer to blend the previous part into the current one, using a cloned player
	 * with the previous part's filters.
	 */
	public void runTransition(VideoTransition transition, final VideoPart transitionPart) {
		FilterPlayer tPlayer = player.clone();
        VideoPartFilters vpft = transitionPart.getVideoPartFilters();
        vpft.buildFilters();
        tPlayer.setVideoFilter(vpft.getVideoFilter());
		tPlayer.buildFilterGroup();
		GPUImageFilterGroup group = tPlayer.getFilterGroup();
		VideoSource src = transitionPart.getVideoSource();
		// Image-frame sources give their frame through the YUV planes.
		if(src instanceof ImageFrameSource) {
			ImageFrameSource frameSource = (ImageFrameSource)src;
			frameSource.feedVideoData(yuvPlanes);
			tPlayer.setYuvData(new ByteBuffer[]{ByteBuffer.wrap(yuvPlanes[0]),
					ByteBuffer.wrap(yuvPlanes[1]), ByteBuffer.wrap(yuvPlanes[2])}
					,frameSource.getWidth()
					,frameSource.getWidth(),frameSource.getHeight());
		}
		GPUImageTransitionFilter tFilter = transition.getTransitionFilter();
		// Save state 1 is set here and set back to 0 in endTransition().
		tFilter.setSaveState(1);
		renderer.setTransition(tFilter,group);

		// With hardware size support the transition reads the shared surface texture kept by the
		// texture listener.
		if(timeline.isHardwareSizeSupported()){
            renderer.setTransTextureId(textureId);
            renderer.setTransSurfaceTexture(surfaceTexture);
        }

		// Two renders push the new transition setup into the buffer before frames are captured.
		pixelBuffer.renderInBuffer();
		pixelBuffer.renderInBuffer();


	}
	/**
	 * Clears the transition and renders once so the next captured frame shows only the current
	 * part.
	 */
	public void endTransition(VideoTransition transition){
		GPUImageTransitionFilter tFilter = transition.getTransitionFilter();
		tFilter.setSaveState(0);
		renderer.releaseTransition();

		renderer.releaseFromSurfaceTexture();

		pixelBuffer.renderInBuffer();

	}
	/**
	 * Time is in milliseconds from the part start; nothing happens when no transition filter is
	 * set.
	 */
	public void setTransitionTime(long time) {
		GPUImageTransitionFilter tFilter = renderer.getTransitionFilter();
		if(tFilter != null) {
			tFilter.setTime(time);
		}
	}
	/**
	 * Only clears the flag; the render loop notices it, queues the end message, and
	 * finishRecording() deletes the output.
	 */
	@Override
	public void stop() {
		running = false;

	}

	/**
	 * Reads 1024-unit chunks and queues them at the audio clock, stopping after one chunk for
	 * layout states 3, 1, 4 or -1 and continuing otherwise.
	 */
	private boolean feedFrames(AudioDecoder source) throws InterruptedException {
         do {
             byte[] frameData = source.readAudioData(1024);

             if (frameData != null) {

                 RecordMessage message = new RecordMessage();
                 message.type = RecordMessage.TYPE_AUDIO;
                 message.data = frameData;
                 // The chunk is stamped before the clock advances, so the stamp marks its start.
                 message.timestamp = audioPosition;
                 messageQueue.put(message);
                 int len = source.getAudioSampleRate();
                 // The clock advances by getAudioSampleRate() times 1e6 over getAudioBufferSize(),
                 // e.g. 1024 and 44100 give 23219 microseconds after truncation.
                 audioPosition += len * (1000000.0 / source.getAudioBufferSize());
                 int state = source.getAudioChannelLayout();
                 if (state == 3
                         || state == 1
                         || state == 4
                         || state == -1){
                     break;
                 }
             } else {
                 // With no data, state -2 queues silence so the clock still moves; any other state
                 // just stops.
                 if(source.getAudioChannelLayout() == -2){
                     enqueueSilentAudio();
                 }
                 break;
             }
         } while (true);
         return source.getAudioChannelLayout() != 4;
     }

    private VideoPart currentPart;
    /**
     * Shared by the render and writer threads; created with capacity one in the constructor.
     */
    private BlockingQueue<RecordMessage> messageQueue;
    private VideoSource currentSource;

    /**
     * One item passed from the render thread to the writer thread; only the fields matching type
     * are set.
     */
    public static class RecordMessage {

        public static final int TYPE_END = 3;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_AUDIO = 2;
        public static final int TYPE_SOURCE_REFRESH = 4;
        public Bitmap bitmap;
		public byte[] data;
        /**
         * A message left at its default type ends the writer thread and triggers
         * finishRecording().
         */
        public int type = TYPE_END;
        /**
         * Milliseconds for image messages (playTime), microseconds for audio messages
         * (audioPosition).
         */
        public double timestamp;
    }
}
