/*
 * Contract for setting and reading an audio volume level.
 */
package mobi.alriro.ffplayerlib.core;

/**定义音量控制接口
 *
 */
public interface VolumeControl {
    void setAudioVolume(float volume);

    float getAudioVolume();
}
