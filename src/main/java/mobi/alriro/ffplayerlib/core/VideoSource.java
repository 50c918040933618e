package mobi.alriro.ffplayerlib.core;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * Opens one media file through a VideoGrabber, an optional second VideoGrabber and an
 * AudioGrabber, caches its size, rotation, frame rate and lengths, and serves frames, seeks and
 * audio reads from them. setDataSource must run first; before it, the grabber-backed methods
 * return their defaults. When the file has no audio channels the source runs in multi-track mode
 * and audio reads go to the first AudioPlayer in trackList; otherwise they go to its own grabber.
 * Adding, removing or retuning tracks sets audioChanged, consumeAudioChanged reports it together
 * with dirty players, and syncAudioTracks rebuilds the mix and clears the flags.
 */
public class VideoSource extends AudioSourceBase implements VolumeControl, AudioDecoder {
    protected VideoGrabber videoGrabber, subVideoGrabber;

    /**
     * True when the opened file itself reports no audio channels; chosen in setDataSource.
     */
    protected boolean multiTrack;
    protected double durationSec;
    protected float frameRate;
    /**
     * Replaced by updateDecodeParams once the frame duration is known.
     */
    protected float frameStep = 1.0f;
    protected double frameDurationMs;
    protected String dataSource;

    protected List<AudioPlayer> trackList = new ArrayList<AudioPlayer>();
    protected AudioGrabber audioGrabber;
    public int decodeThreads = 6;
    protected boolean opened;
    protected int width, height;
    protected float aspectRatio;

    /**
     * -1 means not read yet; the getters fetch and keep the value on first use.
     */
    protected long cachedDuration = -1;
    protected int cachedFrameCount = -1;

    protected int rotation;

    /**
     * 1 means no padding; setDataSource shrinks them for sizes not divisible by 16.
     */
    protected float paddingScaleX = 1, paddingScaleY = 1;
    /**
     * Set by track, volume, gain or mix changes; cleared only by syncAudioTracks.
     */
    protected boolean audioChanged = false;

    protected boolean prepared = false;

    /**
     * On SDK 23 and below the values are fixed at 10 threads and a step of 2. Otherwise the step
     * is the frame duration divided by the thread count, truncated, and at least 1: at 30 fps,
     * 33.3 ms over 12 threads gives 2, and over 6 threads gives 5. It needs frameDurationMs, so it
     * runs at the end of setDataSource.
     */
    protected void updateDecodeParams() {
        if (Build.VERSION.SDK_INT <= 23) {
            decodeThreads = 10;
            frameStep = 2.0f;
        } else {
            if (AppContextHolder.ready || AppContextHolder.debugEnabled) {
                decodeThreads = 12;
            } else {
                decodeThreads = 6;
            }
            frameStep = (int) (frameDurationMs / decodeThreads);
            if (frameStep < 1.0f) {
                frameStep = 1.0f;
            }
        }
    }

    /**
     * Read only by setDataSource, so setSecondaryEnabled must come before it to take effect.
     */
    protected boolean useSecondaryGrabber;

    public boolean isOpened() {
        return opened;
    }

    public boolean isMultiTrack() {
        return multiTrack;
    }

    /**
     * Only the grabbers are dropped: opened and the cached frame count and duration are kept.
     * Methods that need a grabber check it for null and fall back to their defaults.
     */
    public synchronized void release() {
        if (videoGrabber != null) {
            videoGrabber.release();
        }
        if (audioGrabber != null) {
            audioGrabber.release();
        }
        if (subVideoGrabber != null) {
            subVideoGrabber.release();
        }
        videoGrabber = null;
        audioGrabber = null;
        subVideoGrabber = null;
    }

    /**
     * Picks the main audio grabber the same way getCurrentAudioGrabber does and resets its system
     * read-samples time; with no grabber nothing happens.
     */
    public synchronized void pauseAudio() {
        AudioGrabber grabber1 = null;
        if (multiTrack) {
            if (trackList.size() > 0)
                grabber1 = trackList.get(0).getGrabber();
        } else {
            if (audioGrabber != null) {
                grabber1 = audioGrabber;
            }
        }
        if (grabber1 != null) {
            grabber1.resetSysReadSamplesTime();
        }
    }

    public synchronized void startVideo() {
        if (videoGrabber != null) {
            if (isOpened())
                videoGrabber.skipFrame();
        }
    }

    /**
     * Copies the field first so a concurrent release or setDataSource cannot null it between the
     * check and the call, and locks the grabber instead of this source.
     */
    public void pauseVideo() {
        VideoGrabber grabber = videoGrabber;
        if (grabber != null) {
            if (isOpened()) {
                synchronized (grabber) {
                    grabber.placeholder();
                }
            }
        }
    }

    /**
     * Collects the grabber of every track except the main one, compared by identity, and asks the
     * main grabber whether that matches its current mix. A mismatch only sets audioChanged;
     * syncAudioTracks does the rebuild.
     */
    public synchronized void mixAudioTracks() {
        AudioGrabber grabber1 = null;
        if (multiTrack) {
            if (trackList.size() > 0)
                grabber1 = trackList.get(0).getGrabber();
        } else {
            if (audioGrabber != null) {
                grabber1 = audioGrabber;
            }
        }
        if (grabber1 != null) {
            List<AudioGrabber> list = new ArrayList<AudioGrabber>();
            for (AudioPlayer player : trackList) {
                AudioGrabber grabber = player.getGrabber();
                if (grabber1 != grabber) {
                    list.add(grabber);
                }
            }
            if (!grabber1.compareMixAudios(list)) {
                audioChanged = true;
            }
        }
    }

    /**
     * Releases any grabbers from a previous source before opening new ones on the path, then reads
     * format data from them.
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
        opened = false;
        cachedDuration = -1;

        if (videoGrabber != null) {
            videoGrabber.placeholder();
            videoGrabber.release();
            videoGrabber = null;
        }
        if (audioGrabber != null) {
            audioGrabber.release();
            audioGrabber = null;
        }
        if (subVideoGrabber != null) {
            subVideoGrabber.release();
            subVideoGrabber = null;
        }

        videoGrabber = new VideoGrabber(dataSource);
        if (useSecondaryGrabber) {
            subVideoGrabber = new VideoGrabber(dataSource);
        }
        audioGrabber = new AudioGrabber(dataSource);

        videoGrabber.start();
        if (subVideoGrabber != null) {
            subVideoGrabber.start();
        }
        // Example: 25 fps gives a 40 ms frame duration; a rate of 0 gives infinity.
        double rate = videoGrabber.getFrameRate();
        frameRate = (float) rate;

        frameDurationMs = 1000.0 / rate;
        audioGrabber.startGrabbing();
        // opened must be true before getAudioChannelCount below, which returns 0 otherwise and
        // would force multi-track mode.
        opened = true;
        width = videoGrabber.getImageWidth();
        height = videoGrabber.getImageHeight();
        cachedFrameCount = videoGrabber.getFrameCount();

        rotation = videoGrabber.getVideoRotate();

        // Quarter-turn rotations swap the sides: 1920x1080 at 90 degrees gives 1080/1920 = 0.5625.
        if (getRotation() == 0 || getRotation() == 180) {
            aspectRatio = (float) width / height;
        } else {
            aspectRatio = (float) height / width;
        }

        if (getAudioChannelCount() > 0) {
            multiTrack = false;
            // Example: a length of 20000 with 2 channels gives 10.
            durationSec = audioGrabber.getLengthInTime() / 1000 / audioGrabber.getAudioChannels();
        } else {
            // With no audio in the file itself, reads will come from the first track in trackList.
            multiTrack = true;
        }


        // Example: width 1080 leaves 8 over a multiple of 16; the next multiple is 1088, so 1088 -
        // 1080 + 1 = 9 pixels are cut and the scale is 1071/1080, about 0.9917. Multiples of 16
        // keep the previous value.
        if (width % 16 != 0) {
            paddingScaleX = (width - (((int) (width / 16f) + 1) * 16 - width + 1)) / (float) width;
        }
        if (height % 16 != 0) {
            paddingScaleY = (height - (((int) (height / 16f) + 1) * 16 - height + 1)) / (float) height;
        }

        // Must follow the frame rate being read, as it divides frameDurationMs.
        updateDecodeParams();
    }

    /**
     * Accepts only times below the video length; returns whether a seek was issued.
     */
    public boolean seekVideo(long timeLocal) {
        if (videoGrabber != null) {
            if (isOpened()) {
                if (timeLocal < videoGrabber.getLengthInTime()) {
                    videoGrabber.setTimestamp(timeLocal);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only in single-track mode: true when the time lies within the audio length and is more than
     * 200 ms from the grabber's play time. Example: 5000 against 4700 differs by 300, so it
     * returns true.
     */
    public boolean needsAudioSync(long timeLocal) {
        if (!multiTrack && audioGrabber != null) {
            if (timeLocal < audioGrabber.getLengthInTime()) {
                long duration = (long) Math.abs(timeLocal - audioGrabber.getNowPlayTime());
                if (duration > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The bound is inclusive, so frameNumber may equal the frame count; seekAudioFrame uses a
     * strict bound.
     */
    public synchronized boolean seekToFrame(int frameNumber) {
        if (videoGrabber != null) {
            if (isOpened()) {
                if (frameNumber <= videoGrabber.getFrameCount()) {
                    videoGrabber.setFrameNumber(frameNumber);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In multi-track mode the first player's grabber becomes the main one and loses its pending
     * grabber; otherwise the source's own grabber does. Each other player's grabber has its mixes
     * cleared, gets the main grabber as pending, and is added to the main grabber's mix list.
     * Afterwards every player is marked clean and audioChanged is cleared, so consumeAudioChanged
     * reports false until the next change.
     */
    public synchronized void syncAudioTracks() {
        AudioGrabber mainGrabber = null;
        if (multiTrack) {
            if (trackList.size() > 0) {
                AudioPlayer player = trackList.get(0);
                player.setPendingGrabber(null);
                mainGrabber = player.getGrabber();
            }
        } else {
            if (audioGrabber != null) {
                mainGrabber = audioGrabber;
            }
        }
        if (mainGrabber != null) {
            mainGrabber.clearMixGrabbers();
        }
        for (AudioPlayer player : trackList) {
            AudioGrabber grabber = player.getGrabber();
            if (grabber == mainGrabber) {
                continue;
            }
            grabber.clearMixGrabbers();
            player.setPendingGrabber(mainGrabber);
            if (mainGrabber != null) {
                mainGrabber.addMixGrabber(grabber);
            }
        }
        for (AudioPlayer player : trackList) {
            if (player.isDirty()) {
                player.markClean();
            }
        }
        // Filters are configured only after all mix grabbers are attached.
        if (mainGrabber != null) {
            mainGrabber.configureFilters();
        }
        audioChanged = false;
    }

    /**
     * Reports the grabber's length in samples, or 0 before opening.
     */
    public int getAudioPosition() {
        if (audioGrabber != null) {
            if (isOpened())
                return audioGrabber.getLengthInSamples();
        }
        return 0;
    }

    /**
     * Same main-grabber rule used by pauseAudio, mixAudioTracks and syncAudioTracks; null when
     * none exists.
     */
    public AudioGrabber getCurrentAudioGrabber() {
        if (multiTrack) {
            if (trackList.size() > 0)
                return trackList.get(0).getGrabber();
        } else {
            if (audioGrabber != null)
                return audioGrabber;
        }
        return null;
    }

    @Override
    public float getAudioVolume() {
        // Without a grabber, a neutral 1.0 is reported.
        if (audioGrabber != null) {
            return audioGrabber.getVolume();
        }
        return 1.0f;
    }


    /**
     * Reads the grabber's audio speed; 0 without a grabber.
     */
    public float getAudioGain() {
        if (audioGrabber != null) {
            return audioGrabber.getAudioSpeed();
        }
        return 0.0f;
    }

    /**
     * Returns a copy so callers can iterate while tracks are added or removed.
     */
    public synchronized List<AudioPlayer> getTracks() {
        synchronized (trackList) {
            List<AudioPlayer> newList = new ArrayList<AudioPlayer>();
            newList.addAll(trackList);
            return newList;
        }
    }

    public float getFrameRate() {
        return frameRate;
    }

    public double getFrameDurationMs() {
        return frameDurationMs;
    }

    /**
     * setDataSource fills the cache directly; this only re-reads it while it is still negative.
     */
    public int getFrameCount() {
        if (cachedFrameCount < 0 && videoGrabber != null) {
            if (isOpened())
                cachedFrameCount = videoGrabber.getFrameCount();
        }
        return cachedFrameCount;
    }

    public int getAudioChannelCount() {
        if (audioGrabber != null) {
            if (isOpened()) {
                return audioGrabber.getAudioChannels();
            }
        }
        return 0;
    }

    public long getVideoDuration() {
        // setDataSource resets the cache to -1 so the first call after it reads the new length;
        // before opening -1 is returned.
        if (cachedDuration < 0 && videoGrabber != null) {
            if (isOpened()) {
                cachedDuration = videoGrabber.getLengthInTime();
            }
        }
        return cachedDuration;
    }

    /**
     * Returns the grabber's line size width, or the stored width without a grabber.
     */
    public int getVideoPosition() {
        if (videoGrabber != null) {
            return videoGrabber.getLineSizeWidth();
        }
        return width;
    }


    public float getFrameStep() {
        return frameStep;
    }

    /**
     * Prefers the second grabber when setSecondaryEnabled was on at the last setDataSource.
     */
    public VideoGrabber getActiveVideoGrabber() {
        return subVideoGrabber != null ? subVideoGrabber : videoGrabber;
    }

    public int getRotation() {
        return rotation;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public void setAudioVolume(float volume) {
        if (audioGrabber != null) {
            float old = audioGrabber.getVolume();
            audioGrabber.setVolume(volume);
            // Only an actual change marks the audio for resync; without a grabber the volume is
            // ignored.
            if (old != volume) {
                audioChanged = true;
            }
        }
    }

    public float getPaddingScaleY() {
        return paddingScaleY;
    }

    public float getPaddingScaleX() {
        return paddingScaleX;
    }

    public int getHeight() {
        return height;
    }

    public String getDataSource() {
        return dataSource;
    }

    public int getWidth() {
        return width;
    }

    public AudioGrabber getAudioGrabber() {
        return audioGrabber;
    }

    public VideoGrabber getMainVideoGrabber() {
        return videoGrabber;
    }

    /**
     * Same inclusive bound and behaviour as seekToFrame.
     */
    public synchronized boolean seekVideoFrame(int frameNumber) {
        if (videoGrabber != null) {
            if (isOpened()) {
                if (frameNumber <= videoGrabber.getFrameCount()) {
                    videoGrabber.setFrameNumber(frameNumber);
                    return true;
                }
            }
        }
        return false;
    }

    @Deprecated
    public synchronized boolean seekAudioFrame(int frameNumber) {
        if (!multiTrack && audioGrabber != null) {
            // Needs the video grabber present for the frame count; here the bound is strict.
            if (frameNumber < videoGrabber.getFrameCount()) {
                // Converts the frame to milliseconds: frame 90 at 30 fps gives 3000. The seek
                // happens only when this is more than 100 ms from the play time, or always for
                // frame 0.
                long timeStamp = Math.round(frameNumber * (1000f / getFrameRate()));
                if (Math.abs(timeStamp - audioGrabber.getNowPlayTime()) > 100 || frameNumber == 0) {
                    audioGrabber.setTimestamp(timeStamp);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads without resetting: true if the source's own flag is set or any player is dirty. Only
     * syncAudioTracks clears both.
     */
    public synchronized boolean consumeAudioChanged() {
        boolean changed = false;
        synchronized (trackList) {
            changed = audioChanged;
            if (changed) {
                Log.w("MyData", " main audioStateChange  " + changed + " name " + dataSource);
            }
            for (AudioPlayer player : trackList) {
                if (player.isDirty()) {
                    Log.w("MyData", " c audioStateChange  " + changed + " name " + player.path);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Marks the audio for resync whenever a track is given, even one not in the list.
     */
    public synchronized void removeTrack(AudioPlayer track) {
        if (track != null && trackList != null) {
            trackList.remove(track);
            audioChanged = true;
        }
    }

    @Override
    public int getAudioChannelLayout() {
        // -2 when no source is available, from either branch.
        if (multiTrack) {
            if (trackList.size() > 0) {
                AudioPlayer track = trackList.get(0);
                if (track != null) {
                    return track.getAudioChannelLayout();
                }
            }
            return -2;
        } else {
            if (audioGrabber != null) {
                if (isOpened()) {
                    return audioGrabber.getReadSampleFifoFlag();
                }
            }
        }
        return -2;
    }


    /**
     * In multi-track mode this returns the first track's read sample count, otherwise the FIFO sample
     * size. Returns -1 when no source is available.
     */
    @Override
    public int getAudioSampleRate() {
        if (multiTrack) {
            if (trackList.size() > 0) {
                AudioPlayer track = trackList.get(0);
                if (track != null) {
                    return track.getAudioSampleRate();
                }
            }
            return -1;
        } else {
            if (audioGrabber != null) {
                if (isOpened()) {
                    return audioGrabber.getReadFifoSampleSize();
                }
            }
        }
        return -1;
    }

    @Override
    public int getAudioBufferSize() {
        if (multiTrack) {
            if (trackList.size() > 0) {
                AudioGrabber audioGrabber = trackList.get(0).getGrabber();
                if (audioGrabber != null) {
                    return audioGrabber.getSampleRate();
                }
            }
            return 0;
        } else {
            if (audioGrabber != null) {
                if (isOpened()) {
                    return audioGrabber.getSampleRate();
                }
            }
        }
        return 0;
    }

    @Override
    public byte[] readAudioData(int bufferSize) {
        // Null when no source is available in either mode.
        if (multiTrack) {
            if (trackList.size() > 0) {
                AudioPlayer track = trackList.get(0);
                if (track != null) {
                    return track.readAudioData(bufferSize);
                }
            }
            return null;
        } else {
            if (audioGrabber != null) {
                if (isOpened()) {
                    return audioGrabber.readSampleFromFifo(bufferSize);
                }
            }
        }
        return null;
    }

    public boolean seekAudio(long timeLocal) {
        // needsAudioSync returning true guarantees a non-null grabber here; times within 200 ms of
        // the play time are not sought.
        if (needsAudioSync(timeLocal)) {
            audioGrabber.setTimestamp(timeLocal);
            return true;
        }
        return false;
    }

    /**
     * Fills the caller's arrays from the grabber; nothing is written before opening.
     */
    public synchronized void feedVideoData(byte[][] yuvData) {
        if (videoGrabber != null) {
            if (isOpened()) {
                videoGrabber.readFrameYuv(yuvData);
            }
        }
    }

    /**
     * Fills the caller's array from the grabber; nothing is written before opening.
     */
    public synchronized void feedVideoData(byte[] rgbBytes) {
        if (videoGrabber != null) {
            if (isOpened()) {
                videoGrabber.readFrameToArray(rgbBytes);
            }
        }
    }

    /**
     * Null tracks are ignored; others mark the audio for resync.
     */
    public synchronized void addTrack(AudioPlayer track) {
        if (track != null) {
            trackList.add(track);
            audioChanged = true;
        }
    }

    public void setAudioGain(float audioGain) {
        if (audioGrabber != null) {
            // Same change rule as setAudioVolume, applied to the grabber's audio speed.
            float old = audioGrabber.getAudioSpeed();
            audioGrabber.setAudioSpeed(audioGain);
            if (old != audioGain) {
                audioChanged = true;
            }
        }
    }

    public void setSecondaryEnabled(boolean useSecondaryGrabber) {
        this.useSecondaryGrabber = useSecondaryGrabber;
    }

    public boolean isPrepared() {
        return prepared;
    }
}
