/*
 * Stand-in for android-gif-drawable's GifDrawable, with the members the code calls: the served
 * library decodes with native code built for Android devices, which this JVM cannot load. Frames
 * come from the rastermill FrameSequence stand-in, that is from Android's BitmapFactory.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The real GifDrawable is an animatable Drawable. This stub is not a Drawable, so it cannot be
 * drawn or shown in a view.
 */
public class GifDrawable {
    private FrameSequence sequence;
    private final int frameCount;
    private final int duration;

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    private GifDrawable(InputStream in) throws IOException {
        try {
            sequence = FrameSequence.decodeStream(in);
        } finally {
            in.close();
        }
        if (sequence == null) {
            throw new IOException("not a decodable image");
        }
        frameCount = sequence.getFrameCount();
        int total = 0;
        for (int i = 0; i < frameCount; i++) {
            total += sequence.getFrameDelay(i);
        }
        duration = total;
    }

    public int getNumberOfFrames() {
        return frameCount;
    }

    /** Total duration of one loop in ms. */
    public int getDuration() {
        return duration;
    }

    /** A new bitmap holding frame frameIndex; the caller owns it. */
    public Bitmap seekToFrameAndGet(int frameIndex) {
        Bitmap frame = Bitmap.createBitmap(sequence.getWidth(), sequence.getHeight(), Bitmap.Config.ARGB_8888);
        sequence.getFrame(frameIndex, frame, frameIndex - 1);
        return frame;
    }

    public boolean isRecycled() {
        return sequence == null;
    }

    public void recycle() {
        if (sequence != null) {
            sequence.release();
            sequence = null;
        }
    }
}
