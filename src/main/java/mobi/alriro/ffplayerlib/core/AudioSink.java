/*
 * Plays raw PCM bytes through an Android AudioTrack in stream mode, fixed to mono 16-bit output.
 * The constructor builds the track and starts playback at once. writeAudio pushes each byte array
 * to the track, and release stops and frees it; after release, writes are silently skipped because
 * the track is null.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioSink {

    //默认类型
    private int streamType = AudioManager.STREAM_MUSIC;
    //默认采样率
    private int sampleRate = 44100;

    //音频通道(单声道)
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    //配置量化位数
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //最小缓冲区
    private int minBufSize = 0;

    //STREAM的意思是由用户在应用程序通过write方式把数据一次一次得写到audiotrack中。
    // 这个和我们在socket中发送数据一样，
    // 应用层从某个地方获取数据，例如通过编解码得到PCM数据，然后write到audiotrack。
    private int mode = AudioTrack.MODE_STREAM;

    private AudioTrack track;

    private boolean started;

    public AudioSink(int sampleRateArg, int channelCount) {
        // A rate of 0 keeps the 44100 Hz default.
        if(sampleRateArg != 0)
            sampleRate = sampleRateArg;
        int sdkInt = Build.VERSION.SDK_INT;

        audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        //获取最小缓冲区
        minBufSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize reports invalid parameters with a negative error code, so any
        // non-positive result falls back to a 1024-byte buffer.
        if(minBufSize <=0){
            minBufSize = 1024;
        }
        track = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, minBufSize, mode);

        // If play fails, started stays false and every later writeAudio call drops its data.
        try {
            track.play();
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
            started = false;
        }
    }

    /**
     * In stream mode this write blocks until the bytes are queued to the track, and data must not
     * be null. An IllegalStateException from the track is printed and the data dropped.
     */
    public void writeAudio(byte[] data){
        if(!started){
            return;
        }

        try {
            if(track != null)
                track.write(data, 0, data.length);
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "AudioDevice{" +
                "streamType=" + streamType +
                ", sampleRateInHz=" + sampleRate +
                ", channelConfig=" + channelConfig +
                ", audioFormat=" + audioFormat +
                ", minBufSize=" + minBufSize +
                ", mode=" + mode +
                '}';
    }

    /**
     * Stop comes before release, and a failure in either is only printed. Clearing the field makes
     * a second call do nothing and turns later writes into no-ops.
     */
    public void release() {
        if(track != null){
            try {
                track.stop();
                track.release();
            } catch (Exception e){
                e.printStackTrace();
            }
            track = null;
        }

    }
}
