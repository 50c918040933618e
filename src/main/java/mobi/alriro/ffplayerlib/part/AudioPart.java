/*
 * Places a clip of an audio source on a timeline. Timeline times in [startTime, endTime) map to
 * source times offset from startSourceTime. The part wraps an AudioPlayer, keeps its own volume
 * and speed, and pushes them to the player only through the sync methods. Every start or end
 * change runs changeDuration, which recomputes the timeline length and samplesLength. Split, clone
 * and memento methods copy or rebuild the timing and source window.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.core.AudioPlayer;
import mobi.alriro.ffplayerlib.core.AudioTimeline;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.AudioPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/**
 * 音频片段类
 * 
 */
public class AudioPart extends MediaPart implements AudioTimeline {

	/**
	 * Volume and speed reach the player only when syncAudioVolume or syncAudioSpeed is called.
	 */
	protected float audioVolume = 1f;
	
	protected float audioSpeed=1f;

	/**
	 * The source window defaults to the whole source from resetSourceTime. Only the end is
	 * clamped, to the source duration, by setEndSourceTime.
	 */
	protected long startSourceTime;

	protected long endSourceTime;

	/**
	 * Holds how many whole source durations fit in the timeline length, computed in
	 * changeDuration. It stays 0 until a start or end is set.
	 */
	protected int samplesLength;

	protected AudioPlayer audioSource;

	/**
	 * Holds the creation time in milliseconds, so a clone, which is built with a constructor, gets
	 * its own new mark.
	 */
	private long originatorMark = 0;

	/**
	 * Instantiates a new audio part.
	 *
	 * @param audioSource
	 *            the audio source
	 */
	public AudioPart(AudioPlayer audioSource) {
		// The start and end are not set here, so samplesLength stays 0 until setStartTime or
		// setEndTime runs changeDuration.
		this.audioSource = audioSource;
		this.originatorMark = System.currentTimeMillis();
		// Calls getDuration on the source, so passing a null source throws a NullPointerException
		// here.
		resetSourceTime();
	}

	/**
	 * Instantiates a new audio part.
	 *
	 * @param audioSource
	 *            the audio source
	 * @param startTime
	 *            the start time
	 * @param endTime
	 *            the end time
	 */
	public AudioPart(AudioPlayer audioSource, long startTime, long endTime) {
		this.audioSource = audioSource;
		this.originatorMark = System.currentTimeMillis();
		// The fields are assigned directly, not through the setters, and changeDuration then
		// derives the length from both at once.
		this.startTime = startTime;
		this.endTime = endTime;
		changeDuration();
		resetSourceTime();
	}

	private void changeDuration(){
		// Every route that changes the start or end through the setters or the second constructor
		// passes through here, keeping lengthInTime equal to endTime - startTime.
		lengthInTime = endTime -startTime;
		// Integer division after a long division; a source of duration 0 (no readable audio)
		// gives 0. Example: length 1000, duration 250 gives 4.
		long sourceDuration = this.audioSource.getDuration();
		samplesLength = sourceDuration > 0 ? (int)(lengthInTime / sourceDuration) : 0;
	}
	/**
	 * Example: a source duration of 5000 gives the source window [0, 5000].
	 */
	private void resetSourceTime(){
		this.startSourceTime = 0;
		this.endSourceTime = this.audioSource.getDuration();
	}

	/**
	 * Reads the player's dirty flag, which configureAudioFilters clears through markClean.
	 */
	public boolean checkAudioStatusChanges() {
		return audioSource.isDirty();
	}

	public void configureAudioFilters() {
		audioSource.markClean();
	}

	@Override
	public boolean containsByFrame(long frame) {
		// The range is half-open: the start is included and the end is excluded.
		return startTime <= frame && frame < endTime;
	}

	public AudioPlayer getAudioSource() {
		return audioSource;
	}

	public float getAudioSpeed(){
		return audioSpeed;
	}

	@Override
	public float getAudioVolume() {
		return audioVolume;
	}

	public long getEndSourceTime() {
		return endSourceTime;
	}

	@Override
	public long getEndTime() {
		return super.getEndTime();
	}

	/**
	 * Gets the length in samples, such that data samples can be properly accessed.
	 *
	 * @return the length in samples
	 */
	public int getLengthInSamples() {
		return samplesLength;
	}

	public String getMusicAuthor() {
		return this.audioSource.getTag();
	}

	public String getMusicName() {
		return this.audioSource.getLabel();
	}

	@Override
	public long getOriginatorMark() {
		return this.originatorMark;
	}

	/**
	 * This is the length of the source window, which can differ from the timeline length.
	 */
	public long getSourceLengthInTime() {
		return endSourceTime - startSourceTime;
	}

	public long getStartSourceTime() {
		return startSourceTime;
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {
		if (memento instanceof AudioPartMemento) {
			AudioPartMemento mem = (AudioPartMemento) memento;
			this.startTime = mem.getStartTime();
			this.endTime = mem.getEndTime();
			samplesLength = mem.getSamplesLength();
			lengthInTime = endTime - startTime;
			this.startSourceTime = mem.getStartSourceTime();
			this.endSourceTime = mem.getEndSourceTime();
			this.audioVolume = mem.getAudioVolume();
			this.audioSpeed = mem.getAudioSpeed();
		}
	}

	@Override
	public boolean seekAudioByTime(long time) {
		// Example: a start of 1000, a startSourceTime of 500 and a time of 1600 give pts 600 and a
		// seek to 1100 when lengthInTime exceeds 600. A time outside the range returns false
		// without seeking.
		long pts = time - startTime;
		boolean result = false;
		if (0 <= pts && pts < lengthInTime) {
			result = this.audioSource.seekIfMoved(startSourceTime + pts);
		}
		return result;
	}

	@Override
	public boolean seekFrameByTime(long time) {

		// Always returns false, because this part does no frame seeking.
		return false;
	}

	public void setAudioSource(AudioPlayer audioSource) {
		this.audioSource = audioSource;
	}

	public void setAudioSpeed(float audioSpeed){
		this.audioSpeed = audioSpeed;
	}

	@Override
	public void setAudioVolume(float audioVolume) {
		this.audioVolume = audioVolume;
	}

	public void setEndSourceTime(long endSourceTime) {
		// Example: a source duration of 5000 and a request of 6000 store 5000. There is no lower
		// bound.
		if(endSourceTime > this.audioSource.getDuration()){
			this.endSourceTime = this.audioSource.getDuration();
		}else{
			this.endSourceTime = endSourceTime;
		}
	}

	@Override
	public void setEndTime(long endTime) {
		// The end is stored first so that changeDuration sees the new value.
		super.setEndTime(endTime);
		changeDuration();
	}

	/**
	 * The method is synchronized, so concurrent calls on the same part run one at a time. Example:
	 * start 1000, startSourceTime 500 and time 1600 give a workPosition of 1100, and the grabber
	 * receives 1400.
	 */
	public synchronized void setPlayAudioTime(long time) {
		long pts = time - startTime;
		if (0 <= pts && pts < lengthInTime) {
			long workPosition = startSourceTime + pts;
			this.audioSource.getGrabber().setPlayAudioTime(workPosition + 300);
		}
	}

	public void setStartSourceTime(long startSourceTime) {
		this.startSourceTime = startSourceTime;
	}

	@Override
	public void setStartTime(long startTime) {
		// The start is stored before changeDuration for the same reason as in setEndTime.
		super.setStartTime(startTime);
		changeDuration();
	}

	/**
	 * Split by time.
	 *
	 * @param time
	 *            the time
	 * @return the audio part
	 */
	@Override
	public TimedItem splitByTime(long time) {
		AudioPart part = null;

		// Splits only strictly inside the range. The clone is taken before this part changes, so
		// it keeps the original end and source end. Example: for [0,1000] with source [0,1000]
		// split at 400, this part becomes [0,400] with source end 400, and the clone becomes
		// [401,1000] with length 599 and source start 1000 - 599 = 401. A time outside the range
		// returns null.
		if (this.startTime < time && time < this.endTime) {
			part = this.clone();
			this.setEndTime(time);
			this.setEndSourceTime((long) (this.startSourceTime
					+ this.getLengthInTime()));
			part.setStartTime(time + 1);
			part.setStartSourceTime((long) (part.getEndSourceTime()

					- part.getLengthInTime()));
		}

		return part;
	}

	public void syncAudioSpeed(){
		this.audioSource.setAudioSpeed(this.audioSpeed);
	}

	public void syncAudioVolume() {
		this.audioSource.setAudioVolume(this.audioVolume);
	}

	public void syncMainMaxAudio(VideoPart mainPart) {
		// Gives the player the main video part's current audio grabber as its pending grabber.
		audioSource.setPendingGrabber(mainPart.getVideoSource().getCurrentAudioGrabber());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(" path ");
		builder.append(this.getMusicName());
		builder.append(" start ");
		builder.append(this.getStartTime());
		builder.append(" end ");
		builder.append(this.getEndTime());
		builder.append(" length time ");
		builder.append(this.getLengthInTime());

		return builder.toString();
	}

	@Override
	public AudioPartMemento createMemento(){
		// When there is no audio source, this returns a memento holding only its own defaults.
		AudioPartMemento mem = new AudioPartMemento();
		if (audioSource != null) {
			mem.setAuidoPath(audioSource.getPath());
			mem.setStartTime(startTime);
			mem.setEndTime(endTime);
			mem.setSamplesLength(samplesLength);
			mem.setStartSourceTime(startSourceTime);
			mem.setEndSourceTime(endSourceTime);
			mem.setAudioVolume(audioVolume);
			mem.setAudioSpeed(audioSpeed);
		}
		return mem;
	}

	@Override
	public AudioPart clone(){
		// The clone gets a cloned source, so it shares no player with this part. setEndSourceTime
		// clamps the copied source end to the clone's source duration.
		AudioPart audioPart = new AudioPart(this.audioSource.clone());
		audioPart.setStartTime(this.startTime);
		audioPart.setEndTime(this.endTime);
		audioPart.setStartSourceTime(this.startSourceTime);
		audioPart.setEndSourceTime(this.endSourceTime);
		audioPart.setAudioVolume(this.audioVolume);
		audioPart.setAudioSpeed(this.audioSpeed);
		return audioPart;
	}
}
