/*
 * Holds the state of an added music part: its MusicRes, a start and end on the video timeline, its
 * length in time and in frames, and a nested AudioPartMemento. Every member is a plain getter or
 * setter, and nothing is checked.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class AddMusicPartMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private MusicRes musicRes;
	/**
	 * The setters take parameters named startTime and endTime but store them into these video-time
	 * fields.
	 */
	private long startVideoTime;
	private long endVideoTime;
	private long lengthInTime;
	private long lengthInFrame;
	/**
	 * Kept by reference, and null until it is set.
	 */
	private AudioPartMemento audioPartMemento;
	public MusicRes getMusicRes() {
		return musicRes;
	}
	public void setMusicRes(MusicRes musicRes) {
		this.musicRes = musicRes;
	}
	public long getStartVideoTime() {
		return startVideoTime;
	}
	public void setStartVideoTime(long startTime) {
		this.startVideoTime = startTime;
	}
	public long getEndVideoTime() {
		return endVideoTime;
	}
	public void setEndVideoTime(long endTime) {
		this.endVideoTime = endTime;
	}
	public long getLengthInTime() {
		return lengthInTime;
	}
	public void setLengthInTime(long lengthInTime) {
		this.lengthInTime = lengthInTime;
	}
	public long getLengthInFrame() {
		return lengthInFrame;
	}
	public void setLengthInFrame(long lengthInFrame) {
		this.lengthInFrame = lengthInFrame;
	}
	public AudioPartMemento getAudioPartMemento() {
		return audioPartMemento;
	}
	public void setAudioPartMemento(AudioPartMemento audioPartMemento) {
		this.audioPartMemento = audioPartMemento;
	}
	
}
