/*
 * Plays a VideoProject timeline of consecutive video parts using two worker threads that share
 * this object's fields. The video thread walks the parts in order and picks the decoding source
 * for each one. It renders frames through one of three paths: texture decode, YUV planes, or an
 * RGB_565 bitmap. It passes results to frame listeners and paces itself against the wall clock.
 * The audio thread reads the shared playTime, attaches the audio parts that cover it, and writes
 * decoded PCM into an AudioSink until audio leads by about 100 ms. prepare must run first, because
 * it binds the source, creates both threads and sets prepared; stop, resume and pause do nothing
 * until then. Seeks arrive either through seekRequested and seekFrame, or through seekQueue while
 * scrubbing, and UI callbacks go out through a Handler.
 */
package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Process;

import java.nio.ByteBuffer;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.AudioDecoder;
import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioSink;
import mobi.alriro.ffplayerlib.core.ImageFrameSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.PlayerBase;
import mobi.alriro.ffplayerlib.core.PlayerListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ChangePartListener;
import mobi.alriro.ffplayerlib.part.VideoPart;

public class VideoPlayer extends PlayerBase {
    /**
     * Supplies the parts, the audio parts, frame and time lengths, and the time formatting used
     * for callbacks.
     */
    private VideoProject timeline;
    /**
     * Part being played; the video thread, the audio thread, renderFrame and seekFrame all read
     * it.
     */
    private VideoPart currentPart;
    /**
     * Previous part kept alive while the current part's head transition plays, so its decoder can
     * still produce frames for the overlap.
     */
    private VideoPart pendingPart;
    /**
     * Frames requested while scrubbing; every access synchronizes on the deque itself, and
     * addFirst puts the newest request at the head.
     */
    private Deque<Integer> seekQueue;
    private VideoThread videoThread;
    private AudioThread audioThread;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private boolean seekRequested;
    /**
     * Frame index across the whole timeline; locateCurrentPart turns it into a frame local to the
     * part that contains it.
     */
    private int seekFrame;
    private ChangePartListener partListener;
    private PlayCallback playCallback;
    private boolean countingDown;
    /**
     * When countingDown is set, one is subtracted per played frame, and playback pauses once this
     * drops below zero.
     */
    private int countdownFrames;
    private boolean prepared = false;
    private List<FrameListener> frameListeners;
    private VideoSource videoSource;
    /**
     * Target for the bitmap output path; it is recreated at frame size if it has been recycled.
     */
    private Bitmap cachedBitmap;
    private ByteBuffer rawBuffer;
    private int frameWidth;
    private int frameHeight;
    private int frameStride;
    private byte[] rawBytes;
    /**
     * Y, U and V planes, reallocated on every source switch and reused for every frame of that
     * source.
     */
    private byte[][] yuvPlanes;
    /**
     * new Handler() binds to the looper of the thread that constructs the player, so every posted
     * callback runs there.
     */
    private Handler handler = new Handler();
    /**
     * Selects the YUV path over the bitmap path in renderFrame for sources that are not
     * texture-decoded.
     */
    private boolean yuvOutput = true;
    /**
     * Timeline position in the same units as frameWaitTime, milliseconds: local frame times frame
     * wait, plus timeOffset.
     */
    private double playTime;
    /**
     * Position up to which audio has been written; the audio thread compares it with playTime to
     * decide how much more to feed.
     */
    private double audioTime;
    /**
     * Summed time length of all parts before the current one.
     */
    private double timeOffset;
    /**
     * Together with started, makes the video loop poll seekQueue instead of playing frames.
     */
    private boolean syncVideo = true;
    private double frameWaitTime;
    private int sampleRate;
    private int bufferSize;
    /**
     * Texture-decoded source currently bound to surfaceTexture; it is released before another
     * source of the same kind takes the binding.
     */
    private ImageVideoSource seekableSource;
    /**
     * One-shot flag that pauses playback once the local frame index reaches the range 6 to 12.
     */
    private boolean pauseAfterFirst = false;
    /**
     * Scrub mode, set by the first seekToFrame or seekMs and cleared by resume.
     */
    private boolean started;

    public VideoPlayer(VideoProject project, List<FrameListener> listeners) {
        timeline = project;
        frameListeners = listeners;
        seekQueue = new LinkedList<>();
    }

    /**
     * Copies the current part's per-frame duration; frameIntervalMs is its rounded form used for
     * sleeps, e.g. 33.33 ms becomes 33.
     */
    private void updateFrameWait(){
        frameWaitTime = currentPart.getFrameWaitTime();
        currentPart.getFrameRate();
        frameIntervalMs = Math.round(frameWaitTime);
    }

    /**
     * Stops any previous pair before creating new ones, so at most one video and one audio thread
     * belong to the player. stopThread only clears the running flag (and releases the audio sink),
     * so an old thread ends on its next check. The new threads are not started here: resume or
     * setSeekFrame starts the video thread, and the video thread starts the audio thread.
     */
    private void setupThreads() {
        if (videoThread != null) {
            videoThread.stopThread();
            videoThread = null;
        }

        if (audioThread != null) {
            audioThread.stopThread();
            audioThread = null;
        }

        videoThread = new VideoThread();
        videoThread.setName("video");
        videoThread.setPriority(Thread.MAX_PRIORITY);
        audioThread = new AudioThread();
        audioThread.setName("audio");

        sampleRate = videoSource.getAudioBufferSize();
        if (bufferSize == -1) {
            bufferSize = videoSource.getAudioSampleRate();
        }

        // The sink is created with two channels, and the audio thread writes every decoded chunk
        // into it.
        audioThread.createAudioSink(sampleRate, 2);
    }

    /**
     * Frees the outgoing part's decoder only when it is texture-decoded and is not the active
     * source, then forgets the pending part either way.
     */
    private void releasePendingPart() {
        if (pendingPart != null) {
            VideoSource src = pendingPart.getVideoSource();
            boolean shouldRelease = videoSource != src && src instanceof ImageVideoSource && !src.isSoftDecoding();
            if (shouldRelease) {
                ImageVideoSource imgSrc = (ImageVideoSource) src;
                imgSrc.releaseDecoder();
            }
        }
        pendingPart = null;
    }

    /**
     * Runs once per frame while the current part starts with a transition. It returns true only
     * when it has requested a seek, which tells the caller to leave its frame loop. mappedTime is
     * the local position, e.g. frame 15 at 40 ms per frame gives 600 ms, and it counts as inside
     * the transition while it is below the transition's duration.
     */
    private boolean handleTransition() {
        VideoTransition transition = currentPart.getHeadTransition();
        PlayerListener playerListener = partListener instanceof PlayerListener ? (PlayerListener) partListener : null;
        long mappedTime = Math.round(frameIndex * currentPart.getFrameWaitTime());

        if (transition != null) {
            if (mappedTime < transition.getDuration()) {
                // No outgoing part is held (for example after landing here by a seek). The target
                // is 100 ms before this part's start: playTime 5600 and mappedTime 600 give 4900.
                if (pendingPart == null) {
                    long nudge = (long) (playTime - mappedTime - 100.0);
                    seekTime(nudge);
                    return true;
                } else {
                    VideoSource pendingSrc = pendingPart.getVideoSource();
                    // During the overlap, the outgoing part's source decodes the frame past its
                    // end index that matches the current local frame, so both parts advance
                    // together.
                    if (timeline.isHardwareSizeSupported()) {
                        if ((pendingSrc instanceof ImageVideoSource && !pendingSrc.isSoftDecoding())) {
                            ImageVideoSource imgSrc = (ImageVideoSource) pendingSrc;
                            imgSrc.decodeFrame(pendingPart.getEndFrameIndex() + frameIndex);
                        }
                    }
                    if (playerListener != null) {
                        playerListener.onSeek((long) (frameIndex * currentPart.getFrameWaitTime()));
                    }
                }
            } else if (pendingPart != null) {
                if (playerListener != null) {
                    playerListener.onPartUpdated(transition);
                }
                releasePendingPart();
            }
        }
        return false;
    }

    private class VideoThread extends ControlledThread {
        /**
         * Wall-clock start of the current pacing run; frameDebt is the ideal time, in ms, that the
         * frames played since then should have taken.
         */
        private long lastFrameTime = 0;
        private double frameDebt = 0;

        /**
         * Resolves seekFrame to a part by subtracting each earlier part's frame length. For
         * example, with parts of 100 and 150 frames, frame 130 fails part 0, then lands in part 1
         * at local frame 30, and timeOffset holds part 0's time length. If no part contains the
         * frame, index 0 is returned and currentPart is left as it was. The returned index becomes
         * the caller's partIdx.
         */
        protected int locateCurrentPart() {
            seekRequested = false;
            timeOffset = 0.0;
            int trackIndex = 0;
            int cumulativeFrames = 0;
            while (true) {
                if (trackIndex >= timeline.getVideoCount()) {
                    trackIndex = 0;
                    break;
                }
                VideoPart candidate = timeline.getVideoPart(trackIndex);
                int localFrame = seekFrame - cumulativeFrames;
                if (!candidate.containsByFrame(candidate.getStartFrameIndex() + localFrame)) {
                    cumulativeFrames += candidate.getFrameLength();
                    timeOffset += candidate.getLengthInTime();
                    trackIndex++;
                    continue;
                }
                currentPart = candidate;
                endPendingPart();
                VideoSource newSource = candidate.getVideoSource();
                // Same source but not the bound texture source: the old binding's decoder is
                // released and this source takes the texture.
                if (videoSource != newSource) {
                    switchSource(newSource);
                } else if (newSource instanceof ImageVideoSource && seekableSource != newSource) {
                    if (seekableSource != null) {
                        seekableSource.releaseDecoder();
                    }
                    seekableSource = (ImageVideoSource) videoSource;
                    ((ImageVideoSource) videoSource).bindTexture(surfaceTexture, textureId);
                }
                seekFrame = localFrame;
                if (partListener != null) {
                    partListener.onChange(trackIndex != 0
                            ? timeline.getVideoPart(trackIndex - 1) : null,
                            currentPart);
                }
                break;
            }
            // The frame wait must be updated before seeking and computing playTime, because both
            // depend on the new part's rate.
            updateFrameWait();
            seekFrame(seekFrame);
            seekFrame = 0;
            setPlayTime((double) frameIndex * frameWaitTime + timeOffset);
            sleepMillis(frameIntervalMs);
            return trackIndex;
        }

        /**
         * Ends an interrupted transition when a seek lands on a part. It frees the outgoing
         * decoder unless that decoder is the active source, and reports the outgoing part's end
         * transition before dropping it.
         */
        protected void endPendingPart() {
            if (pendingPart == null) {
                return;
            }
            VideoSource src = pendingPart.getVideoSource();
            if (src instanceof ImageVideoSource && !src.isSoftDecoding() && src != videoSource) {
                ((ImageVideoSource) src).releaseDecoder();
            }
            PlayerListener pl = partListener instanceof PlayerListener ? (PlayerListener) partListener : null;
            if (pl != null) {
                pl.onPartUpdated(pendingPart.getEndTransition());
            }
            pendingPart = null;
        }

        @Override
        public void run() {
            // Urgent-display priority is set from inside the thread, because it applies to the
            // calling thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
            // Sets running to true; every later loop exits as soon as stopThread clears it.
            super.run();
            if (timeline == null) {
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playCallback != null) {
                        playCallback.start();
                    }
                }
            });
            frameIndex = 0;
            double traversed = 0.0;
            timeOffset = traversed;
            setPlayTime(traversed);
            // The audio thread is started only once; a second start on a Thread throws, which is
            // caught and printed.
            if (audioThread != null && !audioThread.isRunning()) {
                try {
                    audioThread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            int partIdx = 0;
            // Outer loop: one pass per part, with partIdx advanced at the bottom of each pass.
            while (running && partIdx < timeline.getVideoCount()) {
                VideoPart previous = currentPart;
                // handleTransition makes the bottom step leave partIdx at minus one when it fires
                // in part 0, so the index is clamped here.
                if (partIdx < 0) {
                    partIdx = 0;
                }
                if (!running) {
                    return;
                }

                currentPart = timeline.getVideoPart(partIdx);
                // Normal entry into a part; after a seek, locateCurrentPart has already chosen the
                // part and source, so this setup is skipped.
                if (!seekRequested) {
                    if (partIdx > 0) {
                        VideoPart upstream = timeline.getVideoPart(partIdx - 1);
                        // A part with a head transition keeps the previous part as pendingPart, so
                        // the transition can blend from it.
                        if (currentPart.getHeadTransition() != null && pendingPart == null) {
                            pendingPart = upstream;
                            VideoTransition outgoing = upstream.getEndTransition();
                            if (outgoing != null && partListener instanceof PlayerListener) {
                                ((PlayerListener) partListener).onPartSelected(outgoing, pendingPart);
                            }
                        }
                    }

                    if (!running) {
                        return;
                    }

                    // A different source is switched in. A new part more than 5 frames away from
                    // where the previous one ended on the same source needs a seek to its start.
                    // Otherwise decoding simply continues, e.g. end 300 and start 303, and only
                    // the pacing is reset.
                    if (videoSource != currentPart.getVideoSource()) {
                        switchSource(currentPart.getVideoSource());
                    } else if (Math.abs(previous.getEndFrameIndex() -
                            currentPart.getStartFrameIndex()) > 5) {
                        seekFrame(0);
                    } else if (videoThread != null) {
                        videoThread.lastFrameTime = System.currentTimeMillis();
                        videoThread.frameDebt = 0.0;
                    }

                    if (!running) {
                        return;
                    }

                    updateFrameWait();
                    if (partListener != null) {
                        partListener.onChange(partIdx != 0
                                ? timeline.getVideoPart(partIdx - 1) : null,
                                currentPart);
                    }
                }

                // Resets the pacing baseline and the local frame so timing starts fresh for this
                // part.
                lastFrameTime = System.currentTimeMillis();
                frameIndex = 0;
                if (!running) {
                    return;
                }

                // In scrub mode, the loop stays alive past the part's end to keep serving seek
                // requests.
                while (running && (frameIndex < currentPart.getFrameLength() || syncVideo && started)) {
                    if (syncVideo && started) {
                        int seekTarget = 0;
                        boolean hasQueued = false;
                        // Takes the newest request and discards older ones, so only the latest
                        // scrub position is decoded.
                        synchronized (seekQueue) {
                            if (!seekQueue.isEmpty()) {
                                seekTarget = seekQueue.removeFirst();
                                if (!seekQueue.isEmpty()) {
                                    seekQueue.clear();
                                }
                                hasQueued = true;
                            }
                        }
                        if (hasQueued) {
                            seekRequested = true;
                            VideoPlayer.this.seekFrame = seekTarget;
                            timeOffset = 0.0;
                            VideoPart topPart = currentPart;
                            int counter = 0;
                            int lookupFrame = 0;
                            // Finds the part holding the target, as locateCurrentPart does. If no
                            // part matches, currentPart and partIdx stay unchanged and seekTarget
                            // keeps the timeline frame.
                            while (counter < timeline.getVideoCount()) {
                                VideoPart testPart = timeline.getVideoPart(counter);
                                int offset = seekTarget - lookupFrame;
                                if (!testPart.containsByFrame(testPart.getStartFrameIndex() + offset)) {
                                    if (!running) {
                                        return;
                                    }
                                    if (counter != timeline.getVideoCount() - 1) {
                                        lookupFrame += testPart.getFrameLength();
                                        timeOffset += testPart.getLengthInTime();
                                    }
                                    counter++;
                                    continue;
                                }

                                currentPart = testPart;
                                endPendingPart();
                                if (videoSource != currentPart.getVideoSource()) {
                                    switchVideoSource(currentPart.getVideoSource());
                                }
                                updateFrameWait();
                                partIdx = counter;
                                seekTarget = offset;
                                break;
                            }

                            if (!running) {
                                return;
                            }
                            // Seeks the source directly, then decodes one frame into the planes
                            // and sends it to listeners, giving a still preview while paused.
                            videoSource.seekToFrame(currentPart.getStartFrameIndex() + seekTarget);
                            frameIndex = seekTarget;
                            setPlayTime((double) seekTarget * frameWaitTime + timeOffset);

                            if (yuvPlanes != null && yuvPlanes[0] != null &&
                                    yuvPlanes[1] != null && yuvPlanes[2] != null) {
                                videoSource.feedVideoData(yuvPlanes);
                                deliverPlanes(yuvPlanes);
                            }
                            if (!running) {
                                return;
                            }

                            // Listeners hear about a part change only when the seek moved to a
                            // different part.
                            if (topPart != currentPart && partListener != null) {
                                partListener.onChange(partIdx != 0
                                        ? timeline.getVideoPart(partIdx - 1) : null,
                                        currentPart);
                            }

                            if (playCallback != null) {
                                // Posts the time only if it does not exceed the project duration.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        double secs = playTime;
                                        if (secs <= timeline.getDuration()) {
                                            String tc = timeline.formatTime(secs);
                                            playCallback.playTime(Math.round(secs), tc);
                                        }
                                    }
                                });
                            }

                            if (!running) {
                                return;
                            }
                        }
                        // Polls the queue once per frame interval.
                        sleepMillis(frameIntervalMs);
                    } else {
                        // While paused, the pacing baseline keeps moving, so time spent paused is
                        // not treated as lag on resume.
                        if (!playing) {
                            sleepMillis(frameIntervalMs);
                            lastFrameTime = System.currentTimeMillis();
                            frameDebt = 0.0;
                        } else if (seekRequested) {
                            // A seek set by setSeekFrame or seekTime is resolved here, and the
                            // returned index replaces partIdx.
                            partIdx = locateCurrentPart();
                        } else {
                            if (!running) {
                                return;
                            }

                            long frameStartTime = System.currentTimeMillis();
                            if (!playing) {
                                continue;
                            }

                            // The bottom step adds 1 after this subtraction, so partIdx ends one
                            // lower, and the next pass sees seekRequested and lets
                            // locateCurrentPart choose the part.
                            if (handleTransition()) {
                                partIdx -= 2;
                                break;
                            }

                            if (currentPart != null && currentPart.isUseAnimators()) {
                                // Animated parts get their local time in ms before the frame is
                                // rendered.
                                currentPart.setCurrentPlayTime((long) (frameIndex * frameWaitTime));
                                if (playCallback != null) {
                                    playCallback.updatePartAnims(currentPart);
                                }
                            }

                            boolean didRender = renderFrame(videoSource);
                            playTime = (double) frameIndex * frameWaitTime + timeOffset;
                            // Pauses once within a window, not at one exact frame, because frame
                            // skipping can jump past any single index.
                            if (pauseAfterFirst && frameIndex >= 6
                                    && frameIndex <= 12) {
                                pauseAfterFirst = false;
                                pause();
                            }

                            if (didRender) {
                                double localMs = (double) frameIndex * frameWaitTime;
                                int checkPart = partIdx;
                                // Captures the part index and local time now, because frameIndex
                                // and partIdx change before the post runs. Progress is in
                                // thousandths: 30000 of 60000 gives 500.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!seekRequested && playCallback != null) {
                                            double secs = playTime;
                                            playCallback.playTimeInPart(checkPart, localMs);
                                            playCallback.playProgress((int) (1000.0 * (secs / timeline.getDuration())));
                                            String tc = timeline.formatTime(secs);
                                            playCallback.playTime(Math.round(secs), tc);
                                        }
                                    }
                                });

                                frameIndex++;
                                frameDebt += frameWaitTime;
                                // Time left in this frame's interval after rendering, e.g. 40 − 15
                                // = 25 ms.
                                long waitMs = frameIntervalMs - System.currentTimeMillis() + frameStartTime;
                                if (waitMs < 0L) {
                                    waitMs = 0L;
                                }
                                long elapsed = System.currentTimeMillis() - lastFrameTime;
                                // Lateness against the ideal schedule: elapsed wall time minus the
                                // time the played frames should have taken.
                                long delta = elapsed - (long) frameDebt;
                                if (delta <= 0L || delta > frameWaitTime) {
                                    // More than one frame behind: the loop body runs missed + 2
                                    // times and advances frames without waiting. With a 40 ms
                                    // frame and delta 130, missed is 3, so 5 frames pass.
                                    if (delta > frameWaitTime) {
                                        // We've fallen behind — skip ahead to catch up
                                        int missed = Math.round((float) (delta / frameWaitTime));
                                        int skip = 0;
                                        do {
                                            videoSource.startVideo();
                                            frameDebt += frameWaitTime;
                                            frameIndex++;
                                        } while (++skip <= missed + 1);
                                        waitMs = 0L;
                                    } else if (delta < 0L) {
                                        // Ahead of schedule — delay next frame
                                        waitMs += Math.abs(delta);
                                    }
                                } else {
                                    // Late by up to one frame, so the wait shrinks: 25 ms left
                                    // with delta 30 gives −5, clamped to 0.
                                    waitMs -= delta;
                                    if (waitMs < 0L) {
                                        waitMs = 0L;
                                    }
                                }
                                if (waitMs != 0L) {
                                    sleepMillis(waitMs);
                                }
                            } else {
                                // Nothing was rendered, so the source is moved on to the next
                                // frame by an explicit seek.
                                frameIndex++;
                                seekFrame(frameIndex);
                            }

                            if (countingDown) {
                                countdownFrames--;
                                if (countdownFrames < 0) {
                                    countingDown = false;
                                    pause();
                                }
                            }
                        }
                    }
                }
                // The part is done, so its length joins the offset used for the next part's
                // playTime.
                timeOffset += currentPart.getLengthInTime();
                partIdx++;
            }
            // The end of the project ends play: a later seek's new thread waits for a resume.
            playing = false;
            // The stop callback is posted 200 ms later on the handler's looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playCallback != null) {
                        playCallback.stop();
                    }
                }
            }, 200L);
            // Clears the audio thread's flag too, so its loop exits once video has reached the
            // end.
            running = false;
            if (audioThread != null) {
                audioThread.running = false;
            }
        }
    }

    /**
     * Base for both workers: run sets running, stopThread clears it, and loops must poll the flag
     * to exit. sleepMillis skips non-positive waits and prints, without rethrowing, an interrupt.
     */
    private class ControlledThread extends Thread {
        protected boolean running = false;

        protected void sleepMillis(long ms) {
            if (ms <= 0) {
                return;
            }
            try {
                sleep(ms);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        public void stopThread() {
            running = false;
        }

        /**
         * Subclasses call this first so running is true before their loops test it.
         */
        @Override
        public void run() {
            super.run();
            running = true;
        }

        public boolean isRunning() {
            return running;
        }
    }

    private class AudioThread extends ControlledThread {
        private AudioSink audioSink;
        private VideoSource lastSource;

        public AudioThread() {
            new LinkedList<>();
        }

        public void createAudioSink(int sampleRate, int channels) {
            audioSink = new AudioSink(sampleRate, channels);
        }

        /**
         * Also releases the sink, so nothing more is played through it.
         */
        @Override
        public void stopThread() {
            super.stopThread();
            if (audioSink != null) {
                audioSink.release();
            }
        }

        /**
         * Resyncs only when the rounded playTime has changed since the last pass; otherwise it
         * sleeps 10 ms.
         */
        @Override
        public void run() {
            super.run();
            sleepMillis(frameIntervalMs);

            long lastSyncMs = -1L;
            while (running) {
                if (!playing) {
                    sleepMillis(frameIntervalMs);
                } else {
                    long currentMs = Math.round(playTime);
                    if (lastSyncMs != currentMs) {
                        if (currentPart != null) {
                            VideoSource vs = currentPart.getVideoSource();
                            // The list starts as the tracks to detach. Each audio part covering
                            // currentMs is either struck from it, because it is already attached,
                            // or added to the source. Whatever is left is removed next.
                            List<AudioPlayer> targets = vs.getTracks();

                            int si = 0;
                            while (si < timeline.getAudioCount()) {
                                AudioPart ap = timeline.getAudioPart(si);
                                if (ap != null && ap.contains(currentMs)) {
                                    ap.syncAudioVolume();
                                    ap.syncAudioSpeed();
                                    ap.syncMainMaxAudio(currentPart);
                                    AudioPlayer player = ap.getAudioSource();
                                    if (targets.contains(player)) {
                                        targets.remove(player);
                                    } else {
                                        // otherwise (new audio part) add the player to this part
                                        vs.addTrack(player);
                                    }
                                }
                                si++;
                            }

                            for (AudioPlayer player : targets) {
                                vs.removeTrack(player);
                            }

                            currentPart.syncAudioVolume();
                            currentPart.syncAudioSpeed();
                            vs.syncAudioTracks();

                            // Seeks each covering audio part to currentMs. A successful seek on an
                            // opened source restarts audioTime at that point, so the fill below
                            // feeds from there.
                            for (int i1 = 0; i1 < timeline.getAudioCount(); i1++) {
                                AudioPart ap = timeline.getAudioPart(i1);
                                if (ap != null && ap.contains(currentMs) &&
                                        ap.seekAudioByTime(currentMs) &&
                                        vs.isOpened()) {
                                    audioTime = currentMs;
                                }
                            }

                            // If the main part reports that a seek is needed, the thread waits 100
                            // ms and reads playTime again, so the seek uses a fresher position.
                            if (currentPart.testSeekAudioByTime(currentMs)) {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                }
                                currentMs = Math.round(playTime);
                            }

                            if (currentPart.seekAudioByTime(currentMs)) {
                                audioTime = currentMs;
                            }

                            // Pauses audio when the part's source differs from the last pass, and
                            // again when audio filters are rebuilt.
                            if (vs != lastSource) {
                                vs.pauseAudio();
                            }
                            lastSource = vs;
                            if (currentPart.checkAudioStatusChanges()) {
                                currentPart.configureAudioFilters();
                                vs.pauseAudio();
                            }

                            try {
                                int consecutiveNulls = 0;
                                // Writes decoded audio until it leads currentMs by 100 ms, e.g. up
                                // to 5100 for currentMs 5000. An empty read ends the fill unless
                                // gain exceeds 1; with gain above 1, the eleventh empty read in
                                // the same fill ends it.
                                while (playing && audioTime <= (double) (currentMs + 100L)) {
                                    double produced = feedAudioFrames(vs);
                                    audioTime += produced;
                                    if (produced == 0.0 && (!(vs.getAudioGain() > 1.0F) || ++consecutiveNulls > 10)) {
                                        break;
                                    }
                                }
                                Thread.sleep(10L);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        lastSyncMs = currentMs;
                    } else {
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Reads 1024-byte requests until one returns null or the decoder's layout value becomes 3,
         * 1 or −1. Each chunk is written to the sink and its duration in ms is summed: count ×
         * 1000 / getAudioBufferSize, e.g. 1024 and 44100 give about 23.2 ms.
         */
        private double feedAudioFrames(AudioDecoder decoder) {
            double msWritten = 0.0;
            int state;
            do {
                byte[] pcm = decoder.readAudioData(1024);
                if (pcm == null) {
                    return msWritten;
                }
                audioSink.writeAudio(pcm);
                int nSamples = decoder.getAudioSampleRate();
                double ms = nSamples >= 1 ? (double) nSamples * (1000000.0 / decoder.getAudioBufferSize()) / 1000.0 : 0.0;
                msWritten += ms;
                state = decoder.getAudioChannelLayout();
            } while (state != 3 && state != 1 && state != -1);
            return msWritten;
        }
    }

    /**
     * Moves both clocks together, so audio filling restarts from the new position instead of an
     * old lead.
     */
    private void setPlayTime(double seconds) {
        audioTime = seconds;
        playTime = seconds;
    }

    /**
     * The first call enters scrub mode and pauses. Later calls only queue the frame at the head,
     * where the video thread takes the newest.
     */
    public void seekToFrame(int frame) {
        if (!started) {
            started = true;
            pause();
        }

        synchronized (seekQueue) {
            seekQueue.addFirst(frame);
        }
    }

    public VideoPart getPendingPart() {
        return pendingPart;
    }

    /**
     * Synchronized with switchSource, so a frame never renders while the source and planes are
     * being swapped.
     */
    private synchronized boolean renderFrame(VideoSource source) {
        if (source instanceof ImageVideoSource && !source.isSoftDecoding()) {
            ImageVideoSource imgSrc = (ImageVideoSource) source;
            // Let the decoder catch up with the current play time
            long frameTime = -1L;
            double waitNs = currentPart.getFrameWaitTime();
            int retries = 0;
            while (videoThread != null) {
                if (!videoThread.running) {
                    return true;
                }
                long targetTime = currentPart.getSourceTime((long) (playTime - currentPart.getStartTime()));
                frameTime = imgSrc.decodeFrame(currentPart.getStartFrameIndex() + frameIndex);
                if (frameTime > 0L) {
                    // Listeners are told each time the decoder reports a positive frame time.
                    for (FrameListener listener : frameListeners) {
                        listener.finish();
                    }
                }
                double deficit = targetTime - currentPart.getPlaySpeedMultiple() * waitNs;
                if (frameTime >= deficit && imgSrc.getLastFrameTime() >= deficit || frameTime == -1L) {
                    return true;
                }
                if (retries > 90) {
                    return true;
                }
                retries++;
            }
            return true;
        } else if (yuvOutput) {
            // After release the planes are null, so the frame is skipped but still counts as
            // rendered.
            if (yuvPlanes == null || yuvPlanes[0] == null ||
                    yuvPlanes[1] == null || yuvPlanes[2] == null) {
                return true;
            }
            source.feedVideoData(yuvPlanes);
            return deliverPlanes(yuvPlanes);
        } else {
            if (rawBytes != null) {
                source.feedVideoData(rawBytes);
                // The wrapped buffer shares rawBytes rather than copying it, so the bitmap
                // receives the bytes just fed.
                rawBuffer = ByteBuffer.wrap(rawBytes);
            }
            if (cachedBitmap == null) {
                return true;
            }
            // The copy and the delivery run under the bitmap's lock, so the pixels are not
            // replaced while listeners read them.
            synchronized (cachedBitmap) {
                if (cachedBitmap.isRecycled()) {
                    cachedBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
                }
                cachedBitmap.copyPixelsFromBuffer(rawBuffer);
                return deliverBitmap(cachedBitmap);
            }
        }
    }

    private boolean deliverBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        if (frameListeners != null) {
            for (FrameListener listener : frameListeners) {
                listener.onSnapshot(bitmap);
            }
        }
        return true;
    }

    /**
     * ByteBuffer.wrap shares the plane arrays, so listeners see data that the next frame will
     * overwrite. Stride is passed as the frame width.
     */
    private boolean deliverPlanes(byte[][] planes) {
        if (frameListeners != null && planes != null &&
                planes[0] != null && planes[1] != null && planes[2] != null) {
            synchronized (planes) {
                ByteBuffer[] buffers = new ByteBuffer[]{ByteBuffer.wrap(planes[0]), ByteBuffer.wrap(planes[1]), ByteBuffer.wrap(planes[2])};
                Iterator<FrameListener> iterator = frameListeners.iterator();
                while (iterator.hasNext()) {
                    FrameListener listener = iterator.next();
                    listener.onFrame(buffers, frameStride, frameWidth, frameHeight);
                }
            }
        }
        return true;
    }

    /**
     * The old source is freed or reset unless hardware size is supported and a transition holds
     * pendingPart, because the outgoing part still decodes during the overlap. Texture-decoded
     * sources are bound to the texture, and the new source is seeked to frame 0. The planes are
     * sized for 4:2:0: 1280×720 gives 921600 Y bytes and 230400 each for U and V.
     */
    private synchronized void switchSource(VideoSource source) {
        if (videoSource != null) {
            boolean preloaded = timeline.isHardwareSizeSupported();
            if (!preloaded) {
                if (videoSource instanceof ImageVideoSource && !videoSource.isSoftDecoding()) {
                    ImageVideoSource imgSrc = (ImageVideoSource) videoSource;
                    imgSrc.releaseDecoder();
                } else if (videoSource instanceof ImageFrameSource) {
                    ((ImageFrameSource) videoSource).resetDecoder();
                }
            } else if (pendingPart == null) {
                if (videoSource instanceof ImageVideoSource && !videoSource.isSoftDecoding()) {
                    ImageVideoSource imgSrc = (ImageVideoSource) videoSource;
                    imgSrc.releaseDecoder();
                } else if (videoSource instanceof ImageFrameSource) {
                    ((ImageFrameSource) videoSource).resetDecoder();
                }
            }
        }
        videoSource = source;
        if (videoSource instanceof ImageVideoSource && !source.isSoftDecoding()) {
            seekableSource = (ImageVideoSource) videoSource;
            ((ImageVideoSource) videoSource).bindTexture(surfaceTexture, textureId);
        }
        seekFrame(0);

        frameWidth = videoSource.getWidth();
        frameHeight = videoSource.getHeight();
        frameStride = videoSource.getWidth();
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[frameStride * frameHeight];
        yuvPlanes[1] = new byte[Math.round((float) (frameStride * frameHeight) / 4)];
        yuvPlanes[2] = new byte[Math.round((float) (frameStride * frameHeight) / 4)];
    }

    /**
     * Same as switchSource but without seeking to frame 0, because the seek path right after it
     * seeks to the target frame itself.
     */
    private void switchVideoSource(VideoSource source) {
        if (videoSource != null) {
            boolean preloaded = timeline.isHardwareSizeSupported();
            if (!preloaded) {
                if (videoSource instanceof ImageVideoSource && !videoSource.isSoftDecoding()) {
                    ImageVideoSource imgSrc = (ImageVideoSource) videoSource;
                    imgSrc.releaseDecoder();
                } else if (videoSource instanceof ImageFrameSource) {
                    ((ImageFrameSource) videoSource).resetDecoder();
                }
            } else if (pendingPart == null) {
                if (videoSource instanceof ImageVideoSource && !videoSource.isSoftDecoding()) {
                    ImageVideoSource imgSrc = (ImageVideoSource) videoSource;
                    imgSrc.releaseDecoder();
                } else if (videoSource instanceof ImageFrameSource) {
                    ((ImageFrameSource) videoSource).resetDecoder();
                }
            }
        }
        videoSource = source;
        if (videoSource instanceof ImageVideoSource && !source.isSoftDecoding()) {
            seekableSource = (ImageVideoSource) videoSource;
            ((ImageVideoSource) videoSource).bindTexture(surfaceTexture, textureId);
        }
        frameWidth = videoSource.getWidth();
        frameHeight = videoSource.getHeight();
        frameStride = videoSource.getWidth();
        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[frameStride * frameHeight];
        yuvPlanes[1] = new byte[Math.round((float) (frameStride * frameHeight) / 4)];
        yuvPlanes[2] = new byte[Math.round((float) (frameStride * frameHeight) / 4)];
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void setSurface(int id, SurfaceTexture texture) {
        textureId = id;
        surfaceTexture = texture;
    }

    /**
     * Needs a first part. The surface and source are bound before setupThreads, which reads the
     * source's audio settings. resume starts the video thread only if output was enabled
     * beforehand.
     */
    public void prepare(int id, SurfaceTexture texture) {
        currentPart = timeline.getVideoPart(0);
        if (currentPart != null) {
            bindSurface(id, texture);
            setupThreads();
            prepared = true;
            if (isRendering()) {
                resume();
            }
        }
    }


    /**
     * Returns to the first part and rebinds its source to the stored texture.
     */
    public void reloadCurrentPart() {
        currentPart = timeline.getVideoPart(0);
        if (currentPart == null) {
            return;
        }
        bindSurface(textureId, surfaceTexture);
    }

    /**
     * Drops the frame buffers; renderFrame finds them null and skips output.
     */
    public void release() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        rawBytes = null;
        yuvPlanes = null;
        rawBuffer = null;
    }

    /**
     * Releases the old texture-decoded source without checking transitions, then binds the current
     * part's source. It seeks to the current local frame and pushes that frame to listeners at
     * once, so a newly attached surface shows an image.
     */
    public void bindVideoSource(int id, SurfaceTexture texture) {
        textureId = id;
        surfaceTexture = texture;
        if (currentPart == null) {
            return;
        }

        if (videoSource != null && videoSource instanceof ImageVideoSource &&
                !videoSource.isSoftDecoding()) {
            ImageVideoSource oldImg = (ImageVideoSource) videoSource;
            oldImg.releaseDecoder();
        }

        videoSource = currentPart.getVideoSource();
        if (videoSource instanceof ImageVideoSource && !videoSource.isSoftDecoding()) {
            seekableSource = (ImageVideoSource) videoSource;
            ((ImageVideoSource) videoSource).bindTexture(texture, id);
        }

        frameWidth = videoSource.getWidth();
        frameHeight = videoSource.getHeight();
        frameStride = videoSource.getWidth();

        yuvPlanes = new byte[3][];
        yuvPlanes[0] = new byte[frameStride * frameHeight];
        yuvPlanes[1] = new byte[Math.round(frameStride * frameHeight / 4f)];
        yuvPlanes[2] = new byte[Math.round(frameStride * frameHeight / 4f)];
        seekFrame(frameIndex);
        videoSource.feedVideoData(yuvPlanes);

        ByteBuffer[] buffers = new ByteBuffer[]{ByteBuffer.wrap(yuvPlanes[0]),
                ByteBuffer.wrap(yuvPlanes[1]), ByteBuffer.wrap(yuvPlanes[2])};
        for (FrameListener listener : frameListeners) {
            listener.onFrame(buffers, frameStride, frameWidth, frameHeight);
        }
    }

    /**
     * Stores the surface, then binds the current part's source through switchSource.
     */
    public void bindSurface(int id, SurfaceTexture texture) {
        textureId = id;
        surfaceTexture = texture;
        if (currentPart == null) {
            return;
        }
        switchSource(currentPart.getVideoSource());
    }

    public boolean isRendering() {
        return rendering;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Does nothing before prepare. It clears both threads' flags, so their loops end, then pauses
     * video decoding on the active source.
     */
    @Override
    public void stop() {
        if (!prepared) {
            return;
        }

        super.stop();
        videoThread.stopThread();
        audioThread.stopThread();
        if (videoSource != null) {
            videoSource.pauseVideo();
        }
    }

    /**
     * A live video thread gets a fresh pacing baseline, so paused time is not counted as lag. A
     * thread not yet started is started; starting a finished one throws, which is caught and
     * printed. Resuming leaves scrub mode and drops any queued seeks.
     */
    @Override
    public void resume() {
        if (!prepared) {
            return;
        }

        super.resume();
        if (videoThread != null && videoThread.running) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playCallback != null) {
                        playCallback.resumePlay();
                    }
                }
            });
        } else if (videoThread != null && !videoThread.isRunning()) {
            try {
                videoThread.start();
            } catch (IllegalThreadStateException ex) {
                ex.printStackTrace();
            }
        }

        if (started) {
            started = false;
            synchronized (seekQueue) {
                seekQueue.clear();
            }
        }
    }

    @Override
    public void pause() {
        if (!prepared) {
            return;
        }
        super.pause();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playCallback != null) {
                    playCallback.pause();
                }
            }
        });
    }

    /**
     * Takes a frame local to the current part and adds the part's start index: start 500 plus
     * local 20 seeks the source to 520. Texture-decoded sources get an extra seek call with the
     * flag set, and pacing restarts from now.
     */
    @Override
    public void seekFrame(int frame) {
        if (videoSource == null) {
            return;
        }

        super.seekFrame(frame);
        int clamped = frame + currentPart.getStartFrameIndex();
        VideoSource src = videoSource;
        if (src instanceof ImageVideoSource && !src.isSoftDecoding()) {
            ((ImageVideoSource) src).seekToFrame(clamped, true);
        }
        src.seekToFrame(clamped);
        if (videoThread != null) {
            videoThread.lastFrameTime = System.currentTimeMillis();
            videoThread.frameDebt = 0.0;
        }
    }

    public VideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * Treats the value as thousandths of the whole project, matching the 0 to 1000 range posted by
     * playProgress: 250 of 4000 frames gives frame 1000.
     */
    public void seekByMs(int ms) {
        if (timeline == null || videoThread == null) {
            return;
        }
        setSeekFrame((int) (timeline.getTotalFrameCount() * (ms / 1000.0F)));
    }

    /**
     * Queues the same thousandths-based frame as seekByMs, but through the scrub queue.
     */
    public void seekMs(int ms) {
        if (!started) {
            started = true;
            pause();
        }
        int frame = (int) (timeline.getTotalFrameCount() * (ms / 1000.0F));
        synchronized (seekQueue) {
            seekQueue.addFirst(frame);
        }
    }

    /**
     * If the video thread has ended, a new pair of threads is created and started. The new thread
     * resolves seekFrame through locateCurrentPart once playback is playing.
     */
    public void setSeekFrame(int frame) {
        if (timeline == null || videoThread == null) {
            return;
        }
        if (!videoThread.running) {
            setupThreads();
            videoThread.start();
        }
        seekFrame = frame;
        seekRequested = true;
    }

    public void seekTime(long millis) {
        // The timeline turns the time into a frame index across the project.
        setSeekFrame(timeline.frameIndexAtTime(millis));
    }

    public void setPartListener(ChangePartListener listener) {
        partListener = listener;
    }

    /**
     * Read by prepare to decide whether to start playback right away.
     */
    public void setOutputEnabled(boolean enabled) {
        rendering = enabled;
    }

    public void setPlayCallback(PlayCallback callback) {
        playCallback = callback;
    }

    /**
     * Returns the live plane arrays that each rendered frame overwrites.
     */
    public byte[][] getYuvPlanes() {
        return yuvPlanes;
    }

    public VideoPart getCurrentPart() {
        return currentPart;
    }

    public int getFrame() {
        return frameIndex;
    }

    public int getTotalFrames() {
        return videoSource != null ? videoSource.getWidth() : 0;
    }

    public int getFrameCount() {
        return videoSource != null ? videoSource.getHeight() : 0;
    }

    public String getCurrentTimeText() {
        return timeline.formatTime((double) timeline.getDuration());
    }
}
