/*
 * Places one audio clip on a timeline span and tiles that span with copies of the clip.
 * setTimeRange clones the template AudioPart into audioParts until their summed lengths cover
 * startTime to endTime, and both restoreFromMemento and clone rebuild the list through it. State
 * round-trips through AddMusicPartMemento, which carries the music resource, range, length,
 * originator mark and the template part's own memento.
 */
package mobi.alriro.ffplayerlib.core;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;

/**音频轨道
 *
 */
@Deprecated
public class AudioTrack implements TimedItem,ObjectOriginator {
    /**
     * 音乐资源
     */
    private MusicRes musicRes;
    /**
     * 重新编辑音频剪时，复制用
     */
    private AudioPart audioPart;
    /**
     * 放在cliplist中的开始时间
     */
    private long startTime;
    /**
     * 在cliplist占用的时间结束
     */
    private long endTime;
    /**
     * 在cliplist的长度
     */
    private long duration;
    /**
     * 在clipList中的段落
     */
    private List<AudioPart> audioParts;

    private long sampleCount;

    private long originatorMark;


    /**
     * Leaves the range at zero and audioParts empty until setTimeRange is called; sampleCount and
     * originatorMark stay 0.
     */
    public AudioTrack(AudioPart audioPart) {
        this.audioPart = audioPart;
        audioParts = new ArrayList<AudioPart>();
    }

    public AudioTrack(AudioPart audioPart,long startTime,long endTime) {
        this.audioPart = audioPart;
        audioParts = new ArrayList<AudioPart>();
        setTimeRange(startTime,endTime);
        // A source with no audio channels gives 0. Example: 10000 ms in stereo gives 5000.
        int channels = audioPart.getAudioSource().getAudioChannelCount();
        sampleCount = channels > 0 ? (endTime - startTime) / channels : 0;
        originatorMark = System.currentTimeMillis();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Half-open interval: startTime is inside, endTime is not.
     */
    @Override
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    public AudioPart getAudioPart() {
        return audioPart;
    }

    public MusicRes getMusicRes() {
        return musicRes;
    }

    public void setMusicRes(MusicRes musicRes) {
        this.musicRes = musicRes;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(long endTime) {

    }

    @Override
    public void move(long newStartTime) {

    }

    @Override
    public TimedItem splitByTime(long timeMs) {
        return null;
    }

    @Override
    public long getOriginatorMark() {
        return originatorMark;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(long startTime) {

    }

    /**
     * Each call discards the previous copies and recomputes duration from the two ends, so a
     * duration set elsewhere is overwritten. Example: a 10000 ms span with a 3000 ms part adds
     * copies at 0, 3000, 6000 and 9000, four in all, the last running past the end. A span of zero
     * or less adds none.
     */
    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        duration = endTime - startTime;

        audioParts.clear();

        long time = 0;
        AudioPart audioPart1;
        while (time < duration) {
            audioPart1 = (AudioPart) audioPart.clone();


            audioParts.add(audioPart1);
            // A copy with no positive length is still kept once, then the loop stops, since adding
            // zero would never reach duration.
            if(audioPart1.getLengthInTime() <= 0){
                break;
            }
            time += audioPart1.getLengthInTime();
        }
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other type leave the track unchanged.
        if(memento instanceof AddMusicPartMemento){
            AddMusicPartMemento partMemento = (AddMusicPartMemento) memento;
            musicRes = partMemento.getMusicRes();
            startTime = partMemento.getStartVideoTime();
            endTime = partMemento.getEndVideoTime();
            duration = partMemento.getLengthInTime();
            originatorMark = partMemento.getOriginatorMark();
            // The template is restored before setTimeRange so the rebuilt copies take its restored
            // length.
            if(audioPart != null){
                audioPart.restoreFromMemento(partMemento.getAudioPartMemento());
            }

            setTimeRange(startTime,endTime);
        }
    }

    @Override
    public AddMusicPartMemento createMemento() {
        // The template part must be non-null here, unlike in restoreFromMemento, which checks it.
        AddMusicPartMemento partMemento = new AddMusicPartMemento();
        partMemento.setMusicRes(musicRes);
        partMemento.setStartVideoTime(startTime);
        partMemento.setEndVideoTime(endTime);
        partMemento.setLengthInTime(duration);
        partMemento.setAudioPartMemento(audioPart.createMemento());
        partMemento.setOriginatorMark(originatorMark);
        return partMemento;
    }

    @Override
    public AudioTrack clone(){
        // The copy starts from a clone of the template, and setTimeRange then fills the copy's own
        // list with new clones rather than reusing this track's list.
        AudioTrack track = new AudioTrack((AudioPart) audioPart.clone());
        track.setMusicRes(musicRes);
        track.sampleCount = sampleCount;
        // A new mark, as VideoPart.clone gives, so mementos of this track do not match the copy.
        track.originatorMark = System.currentTimeMillis();
        track.setTimeRange(startTime,endTime);
        return track;
    }

    public List<AudioPart> getAudioParts() {
        return audioParts;
    }

    /**
     * Narrowed from long, so counts above Integer.MAX_VALUE wrap.
     */
    public int getSampleCount() {
        return (int) sampleCount;
    }
}
