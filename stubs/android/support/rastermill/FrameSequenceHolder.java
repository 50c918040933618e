/*
 * Stand-in for the holder of a rastermill FrameSequence that the code uses (rastermill is not on
 * Maven Central): it loads an animated image from a file path, or else from the app's assets, and
 * hands out its frames, which FrameSequence decodes through Android's BitmapFactory.
 */
package android.support.rastermill;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FrameSequenceHolder {
    private final Context context;
    private final String path;
    private FrameSequence sequence;

    public FrameSequenceHolder(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    /** Returns false when the image cannot be read or decoded. */
    public boolean createFrameSequence() {
        File file = new File(path);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path)) {
            sequence = FrameSequence.decodeStream(in);
        } catch (IOException e) {
            sequence = null;
        }
        return sequence != null;
    }

    public int getFrameCount() {
        return sequence == null ? 0 : sequence.getFrameCount();
    }

    public int getWidth() {
        return sequence == null ? 0 : sequence.getWidth();
    }

    public int getHeight() {
        return sequence == null ? 0 : sequence.getHeight();
    }

    /** Mean frame delay in ms; 0 when nothing is loaded. */
    public double getWaitGifFrameTime() {
        int count = getFrameCount();
        if (count == 0) {
            return 0;
        }
        long total = 0;
        for (int i = 0; i < count; i++) {
            total += sequence.getFrameDelay(i);
        }
        return (double) total / count;
    }

    public void getFrame(Bitmap output, int frameNr) {
        getFrame(output, frameNr, frameNr - 1);
    }

    /** Draws frame frameNr into output; previousFrameNr is the frame output may hold already. */
    public void getFrame(Bitmap output, int frameNr, int previousFrameNr) {
        FrameSequence current = sequence;
        if (current != null && frameNr >= 0 && frameNr < current.getFrameCount()) {
            current.getFrame(frameNr, output, previousFrameNr);
        }
    }

    public void release() {
        if (sequence != null) {
            sequence.release();
            sequence = null;
        }
    }
}
