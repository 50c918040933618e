/*
 * Holds an audio part's state: the file path in auidoPath, a start and end within the source, a
 * start and end on the timeline, a sample count, and volume and speed, which both default to 1.0.
 * AudioEffectPartMemento extends it and AddMusicPartMemento nests one. The setters store any value
 * unchecked.
 */
package mobi.alriro.ffplayerlib.mementos;

public class AudioPartMemento extends ObjectMemento {

	private static final long serialVersionUID = 1L;
	private String auidoPath;
	private long startSourceTime;
	private long endSourceTime;
	private long startTime;
	private long endTime;
	private int samplesLength;
	//音量 默认为1.0
	private float audioVolume=1.0f;
	//播放倍速,默认为1.0
	private float audioSpeed=1.0f;
	
	public String getAuidoPath() {
		return auidoPath;
	}
	public void setAuidoPath(String auidoPath) {
		this.auidoPath = auidoPath;
	}
	public long getStartSourceTime() {
		return startSourceTime;
	}
	public void setStartSourceTime(long sourceStartTime) {
		this.startSourceTime = sourceStartTime;
	}
	public long getEndSourceTime() {
		return endSourceTime;
	}
	public void setEndSourceTime(long sourceEndTime) {
		this.endSourceTime = sourceEndTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public int getSamplesLength() {
		return samplesLength;
	}
	public void setSamplesLength(int samplesLength) {
		this.samplesLength = samplesLength;
	}
	public float getAudioVolume() {
		return audioVolume;
	}
	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}
	public float getAudioSpeed() {
		return audioSpeed;
	}
	public void setAudioSpeed(float audioSpeed) {
		this.audioSpeed = audioSpeed;
	}
	
}
