package mobi.alriro.ffplayerlib.player;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Receives the frames a VideoPlayer decodes.
 */
public interface FrameListener {
    /**
     * A YUV 4:2:0 frame in three planes.
     */
    void onFrame(ByteBuffer[] planes, int stride, int width, int height);

    /**
     * A frame given as a bitmap.
     */
    void onSnapshot(Bitmap bitmap);

    /**
     * A frame was drawn into the surface texture and is ready to show.
     */
    void finish();
}
