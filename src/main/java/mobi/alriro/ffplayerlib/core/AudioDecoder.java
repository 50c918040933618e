/*
 * Contract for pulling decoded audio bytes and their format parameters.
 */
package mobi.alriro.ffplayerlib.core;

public interface AudioDecoder {
    int getAudioSampleRate();

    byte[] readAudioData(int bufferSize);

    int getAudioChannelLayout();

    int getAudioBufferSize();

}
