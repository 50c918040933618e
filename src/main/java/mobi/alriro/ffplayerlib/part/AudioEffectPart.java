/*
 * Extends the audio segment with icon metadata: a location type, a file name and an id that
 * defaults to -1. The memento, restore and clone methods copy the base timing and audio fields
 * plus these three icon fields. Two setters behave differently from the base. setEndTime ignores
 * its argument and sets the end to the start plus the source's duration. setStartTime drops
 * negative values and keeps the previous start.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.mementos.AudioEffectPartMemento;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.lib.resource.WBRes;

public class AudioEffectPart extends AudioPart{
	protected WBRes.LocationType iconType;
	protected String iconFileName;
	/**
	 * Starts at -1 rather than 0, so a part whose icon id is never set reports -1.
	 */
	protected int iconID = -1;

	public AudioEffectPart(AudioPlayer audioSource) {
		super(audioSource);
	}

	public AudioEffectPart(AudioPlayer audioSource, long startTime, long endTime) {
		super(audioSource,startTime,endTime);
	}

	@Override
	public AudioEffectPartMemento createMemento(){
		// When there is no audio source, this returns a memento holding only its own defaults.
		AudioEffectPartMemento mem = new AudioEffectPartMemento();
		if (audioSource != null) {
			mem.setAuidoPath(audioSource.getPath());
			mem.setStartTime(startTime);
			mem.setEndTime(endTime);
			mem.setSamplesLength(samplesLength);
			mem.setStartSourceTime(startSourceTime);
			mem.setEndSourceTime(endSourceTime);
			mem.setAudioVolume(audioVolume);
			mem.setAudioSpeed(audioSpeed);
			mem.setIconType(iconType);
			mem.setIconID(iconID);
			mem.setIconFileName(iconFileName);
		}
		return mem;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento){
		if (memento instanceof AudioPartMemento) {
			AudioEffectPartMemento mem = (AudioEffectPartMemento) memento;
			this.startTime = mem.getStartTime();
			this.endTime = mem.getEndTime();
			samplesLength = mem.getSamplesLength();
			// The length is recomputed from the restored start and end rather than read from the
			// memento, and the audio source itself is left unchanged.
			lengthInTime = endTime - startTime;
			this.startSourceTime = mem.getStartSourceTime();
			this.endSourceTime = mem.getEndSourceTime();
			this.audioVolume = mem.getAudioVolume();
			this.audioSpeed = mem.getAudioSpeed();
			this.iconType = mem.getIconType();
			this.iconID = mem.getIconID();
			this.iconFileName = mem.getIconFileName();
		}
	}

	@Override
	public void setEndTime(long endTime) {
		// Example: a start of 2000 and a source duration of 5000 give an end of 7000, whatever
		// endTime was passed. The super call runs the base duration update, so samplesLength
		// becomes 5000 / 5000 = 1.
		super.setEndTime((long)(startTime + this.audioSource.getDuration()));
	}

	@Override
	public void setStartTime(long startTime) {
		// A negative start is ignored, which leaves the previous start and length in place.
		if(startTime >= 0){
			super.setStartTime(startTime);
		}
	}

	@Override
	public AudioEffectPart clone(){
		// The start must be set before the end, because setEndTime derives the end from the
		// current start. The clone's end therefore equals its start plus the duration of the
		// cloned source, not this part's endTime.
		AudioEffectPart audioPart = new AudioEffectPart(this.audioSource.clone());
		audioPart.setStartTime(this.startTime);
		audioPart.setEndTime(this.endTime);
		audioPart.setStartSourceTime(this.startSourceTime);
		audioPart.setEndSourceTime(this.endSourceTime);
		audioPart.setAudioVolume(this.audioVolume);
		audioPart.setAudioSpeed(this.audioSpeed);
		audioPart.setIconType(this.iconType);
		audioPart.setIconID(this.iconID);
		audioPart.setIconFileName(this.iconFileName);
		return audioPart;
	}

	public WBRes.LocationType getIconType() {
		return iconType;
	}

	public void setIconType(WBRes.LocationType iconType) {
		this.iconType = iconType;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}
}
