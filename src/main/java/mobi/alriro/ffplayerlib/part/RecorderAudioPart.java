/*
 * Audio part for a recording that saves and restores its timing, source range, volume and speed
 * through a RecorderAudioPartMemento, and clones itself over a copy of its audio source.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.RecorderAudioPartMemento;

public class RecorderAudioPart extends AudioPart {
    public RecorderAudioPart(AudioPlayer audioSource, long startTimeInSource, long endTimeInSource) {
        super(audioSource, startTimeInSource, endTimeInSource);
    }

    public RecorderAudioPart(AudioPlayer audioSource) {
        super(audioSource);
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Fields are written directly rather than through the setters, and the length is derived
        // from the restored times, e.g. 1000 to 4000 gives 3000; the source path stored in the
        // memento is not read here.
        if (memento instanceof AudioPartMemento) {
            AudioPartMemento m = (RecorderAudioPartMemento) memento;
            startTime = m.getStartTime();
            endTime = m.getEndTime();
            samplesLength = m.getSamplesLength();
            lengthInTime = endTime - startTime;
            startSourceTime = m.getStartSourceTime();
            endSourceTime = m.getEndSourceTime();
            audioVolume = m.getAudioVolume();
            audioSpeed = m.getAudioSpeed();
        }
    }

    @Override
    public RecorderAudioPartMemento createMemento() {
        RecorderAudioPartMemento memento = new RecorderAudioPartMemento();
        // With no audio source the memento is returned with no path, times or volume set.
        if (audioSource != null) {
            memento.setAuidoPath(audioSource.getPath());
            memento.setStartTime(startTime);
            memento.setEndTime(endTime);
            memento.setSamplesLength(samplesLength);

            memento.setStartSourceTime(startSourceTime);
            memento.setEndSourceTime(endSourceTime);
            memento.setAudioVolume(audioVolume);
            memento.setAudioSpeed(audioSpeed);
        }
        return memento;
    }

    @Override
    public RecorderAudioPart clone() {
        // The source is cloned rather than shared, and start, end, source range, volume and speed
        // are copied through the setters.
        RecorderAudioPart audioPart = new RecorderAudioPart(this.audioSource.clone());
        audioPart.setStartTime(this.startTime);
        audioPart.setEndTime(this.endTime);
        audioPart.setStartSourceTime(this.startSourceTime);
        audioPart.setEndSourceTime(this.endSourceTime);
        audioPart.setAudioVolume(this.audioVolume);
        audioPart.setAudioSpeed(this.audioSpeed);
        return audioPart;
    }
}
