package mobi.alriro.ffplayerlib.core;

/**定义了一个音频时间轴的基本功能
 *
 */
public interface AudioTimeline extends VolumeControl {
}
