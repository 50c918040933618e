package mobi.alriro.ffplayerlib.core;

/**
 * One audio file played through a native AudioGrabber: music, a recording or a sound effect laid
 * over the video, read as an AudioDecoder. Changes that need the audio mix to be rebuilt (volume, speed, the grabber it is
 * mixed into) mark it dirty until VideoSource.syncAudioTracks has rebuilt the mix.
 */
public class AudioPlayer implements AudioDecoder {
    public String path;
    private AudioGrabber grabber;
    /**
     * The grabber this player's audio is mixed into, or null when it is the main one.
     */
    private AudioGrabber mixGrabber;
    private String label;
    private String tag;
    private boolean dirty;

    public synchronized void load(String path) {
        this.path = path;
        if (grabber != null) {
            grabber.release();
        }
        grabber = new AudioGrabber(path);
        grabber.startGrabbing();
        dirty = true;
    }

    public String getPath() {
        return path;
    }

    public AudioGrabber getGrabber() {
        return grabber;
    }

    public int getAudioChannelCount() {
        return grabber != null ? grabber.getAudioChannels() : 0;
    }

    /**
     * Length of the audio in milliseconds; the grabber counts the time of every channel.
     */
    public long getDuration() {
        int channels = getAudioChannelCount();
        if (channels <= 0) {
            return 0;
        }
        return grabber.getLengthInTime() / channels;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTag() {
        return tag;
    }

    public void setAudioVolume(float volume) {
        if (grabber != null && grabber.getVolume() != volume) {
            grabber.setVolume(volume);
            dirty = true;
        }
    }

    public void setAudioSpeed(float speed) {
        if (grabber != null && grabber.getAudioSpeed() != speed) {
            grabber.setAudioSpeed(speed);
            dirty = true;
        }
    }

    /**
     * Sets the grabber this audio is mixed into (its own grabber counts as none); a change marks the mix for rebuilding.
     */
    public synchronized void setPendingGrabber(AudioGrabber main) {
        if (main == grabber) {
            main = null;
        }
        if (mixGrabber != main) {
            mixGrabber = main;
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markClean() {
        dirty = false;
    }

    public void seekTo(long time) {
        if (grabber != null) {
            grabber.setTimestamp(time);
        }
    }

    /**
     * Seeks only when the play position is more than 200 ms away from the given time.
     */
    public boolean seekIfMoved(long time) {
        if (grabber != null && Math.abs(time - grabber.getNowPlayTime()) > 200) {
            grabber.setTimestamp(time);
            return true;
        }
        return false;
    }

    @Override
    public byte[] readAudioData(int sampleSize) {
        return grabber != null ? grabber.readSampleFromFifo(sampleSize) : null;
    }

    /**
     * Number of samples the last read returned.
     */
    @Override
    public int getAudioSampleRate() {
        return grabber != null ? grabber.getReadFifoSampleSize() : -1;
    }

    /**
     * State flag of the last read.
     */
    @Override
    public int getAudioChannelLayout() {
        return grabber != null ? grabber.getReadSampleFifoFlag() : -1;
    }

    /**
     * Sample rate of the audio.
     */
    @Override
    public int getAudioBufferSize() {
        return grabber != null ? grabber.getSampleRate() : 0;
    }

    public synchronized void release() {
        if (grabber != null) {
            grabber.release();
        }
    }

    /**
     * A new player on the same file, with its own play position.
     */
    @Override
    public AudioPlayer clone() {
        AudioPlayer player = new AudioPlayer();
        player.load(path);
        player.label = label;
        player.tag = tag;
        return player;
    }
}
