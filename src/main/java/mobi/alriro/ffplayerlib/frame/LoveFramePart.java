/*
 * Plays an animated image from assets as a frame overlay, decoding through a FrameSequenceHolder
 * shared by all parts with the same path. The static gifUseTable maps each path to a list of the
 * parts using it. The constructor joins or creates that entry; release leaves it and frees the
 * holder once the last user goes. Each part decodes the frame for the current time into its own
 * frameBmp and draws it as a square centred on the canvas.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * 爱心动图
 */
public class LoveFramePart extends FramePart {
    protected FrameSequenceHolder frameSequenceHolder;
    protected int gifNumber;
    protected long gifDuration;
    protected double waitGifFrameTime;
    protected String gifPath;
    protected int gifCurrentIndex = 0;
    protected Context context;

    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<>();

    public LoveFramePart(Context c) {
        this(0, c, "frame/gif/15.webp", 0, 0, 0, 0);
    }

    public LoveFramePart(int phoneWidth, Context c, String gifPath, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        GifUseTable gifUse = gifUseTable.get(gifPath);
        this.context = c;
        this.gifPath = gifPath;
        if (gifUse == null) {
            // The first user of a path decodes with the caller's context and registers the new
            // holder.
            frameSequenceHolder = new FrameSequenceHolder(c, gifPath);
            frameSequenceHolder.createFrameSequence();
            gifUse = new GifUseTable(frameSequenceHolder);
            gifUse.addUsePart(this);
            gifUseTable.put(gifPath, gifUse);
        } else {
            // An entry left with no users gets a fresh holder built from the application context.
            if (gifUse.size() == 0) {
                frameSequenceHolder = new FrameSequenceHolder(AppContextHolder.appContext, gifPath);
                frameSequenceHolder.createFrameSequence();
                gifUse.setFrameSequenceHolder(frameSequenceHolder);
                gifUse.addUsePart(this);
            } else {
                gifUse.addUsePart(this);
                frameSequenceHolder = gifUse.getFrameSequenceHolder();
            }
        }
        if (frameSequenceHolder != null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            // Rounding the total and dividing in long arithmetic makes the frame delay whole
            // milliseconds. For example, 66.7 ms x 30 frames gives 2001, and 2001 / 30 = 66. A
            // frame count of 0 throws here.
            gifDuration = Math.round(waitGifFrameTime * gifNumber);
            waitGifFrameTime = gifDuration / gifNumber;
            // A per-part target sized to the animation, so parts sharing a holder keep separate
            // frames.
            frameBmp = Bitmap.createBitmap((int) frameSequenceHolder.getWidth(), (int) frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if (startTime > currentTime || currentTime > endTime) {
            return;
        }

        // Elapsed ms divided by the frame delay, wrapped by the frame count so the animation
        // loops; 1000 ms at 66 ms per frame gives frame 15.
        int gifIndex = (int) ((currentTime - startTime) / Math.round(waitGifFrameTime));
        gifIndex = gifIndex % gifNumber;
        if (frameSequenceHolder == null) return;
        // Decoding happens only when the index changes. Clearing first keeps old pixels from
        // showing through transparent areas of the new frame.
        if (gifIndex != gifCurrentIndex) {
            gifCurrentIndex = gifIndex;
            new Canvas(frameBmp).drawColor(0, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex, gifCurrentIndex - 3);
        }

        if (frameBmp == null || frameBmp.isRecycled()) return;
        Rect src = null;
        float w, h;
        float l, t;
        RectF dst = null;

        // Fits a square of the shorter canvas side, centred: a 1080 x 1920 canvas gives 1080 x
        // 1080 with top 420.
        if (canvas.getWidth() < canvas.getHeight()) {
            w = canvas.getWidth();
            h = canvas.getWidth();
        } else {
            w = canvas.getHeight();
            h = canvas.getHeight();
        }

        l = (canvas.getWidth() - w) / 2;
        t = (canvas.getHeight() - h) / 2;

        src = new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight());
        dst = new RectF(l, t, l + w, t + h);
        canvas.drawBitmap(frameBmp, src, dst, mPaint);
    }

    @Override
    public FramePart copy() {
        // Each copy registers as another user of the shared holder.
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new LoveFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }

    @Override
    public void release() {
        super.release();
        GifUseTable gifUse = gifUseTable.get(gifPath);
        if (gifUse != null) {
            // delUsePart removes the first entry equal to this part. At zero users the entry is
            // dropped and the holder released.
            int size = gifUse.delUsePart(this);
            if (size == 0) {
                gifUseTable.remove(gifPath);
                gifUse.release();
            }
        }
        frameSequenceHolder = null;
    }

    /**
     * Being a non-static inner class, each table also holds a reference to the part that created
     * it.
     */
    public class GifUseTable {
        private List<LoveFramePart> useList;
        private FrameSequenceHolder holder;

        public GifUseTable(FrameSequenceHolder holder) {
            useList = new ArrayList<>();
            this.holder = holder;
        }

        public void addUsePart(LoveFramePart part) {
            useList.add(part);
        }

        public int delUsePart(LoveFramePart part) {
            useList.remove(part);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void release() {
            if (holder != null) {
                holder.release();
            }
            holder = null;

        }
    }
}
