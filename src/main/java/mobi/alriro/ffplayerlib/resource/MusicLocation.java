/*
 * Plain holder for a start and an end time on the video timeline; nothing checks that the start
 * comes before the end.
 */
package mobi.alriro.ffplayerlib.resource;

public class MusicLocation {
    private long startVideoTime;
    private long endVideoTime;

    public long getStartVideoTime() {
        return startVideoTime;
    }

    public void setStartVideoTime(long startVideoTime) {
        this.startVideoTime = startVideoTime;
    }

    public long getEndVideoTime() {
        return endVideoTime;
    }

    public void setEndVideoTime(long endVideoTime) {
        this.endVideoTime = endVideoTime;
    }
}
