package mobi.alriro.ffplayerlib.mementos;

/**
 *
 * 录音功能
 *
 */

public class RecorderAudioPartMemento extends AudioPartMemento {


}
