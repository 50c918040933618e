/*
 * Plays a GIF decoded by a FrameSequenceHolder as a full-canvas overlay between startTime and
 * endTime, cropping the decoded bitmap to the frame's aspect ratio. Parts with the same gifPath
 * share one holder through the static gifUseTable: loadResource registers a part, release
 * deregisters it, and the holder is released when its last user leaves. createMemento and
 * restoreFromMemento save and rebuild timing, size and path, with restore reloading the GIF.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.rastermill.FrameSequenceHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.GifFramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class GifFramePart extends FramePart {
    //记录相同gif的使用列表
    protected static HashMap<String, GifUseTable> gifUseTable = new HashMap<>();

    protected String gifPath;
    protected Context context;
    protected FrameSequenceHolder frameSequenceHolder;
    /**
     * Per-frame delay in whole milliseconds once loadResource has rounded it; 0 means nothing
     * usable was loaded and makes draw return early.
     */
    protected double waitGifFrameTime = 0;
    protected long gifDuration;
    protected int gifNumber;
    /**
     * Index of the GIF frame currently decoded into frameBmp; draw decodes again only when the
     * computed index differs.
     */
    protected int gifCurrentIndex = 0;


    /**
     * Leaves gifPath unset; such a part has no GIF until restoreFromMemento supplies a path, and
     * hashCode throws NullPointerException before then.
     */
    public GifFramePart(Context context) {
        super(0, 0, 0, 0, 0);
        this.context = context;
    }

    public GifFramePart(int phoneWidth, Context context, String path, long startTime, long endTime, float frameWidth, float frameHeight) {
        super(phoneWidth, startTime, endTime, frameWidth, frameHeight);
        this.context = context;
        gifPath = path;
        loadResource();
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        // The copy runs loadResource in its constructor, so it joins the use table for the same
        // path and shares the holder.
        return new GifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas, long playTime) {
        if (startTime > playTime || playTime > endTime) {
            return;
        }
        if(waitGifFrameTime==0||gifNumber==0)return;
        // Frame index from elapsed time: with a 100 ms delay, 10 frames and playTime 1250 ms after
        // startTime, 1250 / 100 = 12 and 12 % 10 = 2.
        int temp =(int)((playTime-startTime)/Math.round(waitGifFrameTime))%gifNumber;

        if (frameSequenceHolder == null) return;
        if(temp!=gifCurrentIndex) {
            gifCurrentIndex = temp;
            Canvas frameCanvas = new Canvas(frameBmp);
            // Clearing first means the new frame is decoded onto an empty bitmap rather than over
            // the previous frame's pixels.
            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp, gifCurrentIndex);
        }
        if (frameBmp == null || frameBmp.isRecycled()) return;
        // Converts the frame size into bitmap pixels by bitmap width / phoneWidth, then takes a
        // centred source rectangle of that size, clamped to the bitmap. Example: a 500×1000
        // bitmap, phoneWidth 1000 and a 1000×1000 frame give radio 0.5 and a 500×500 source, so
        // left 0, right 500, top 250, bottom 750; that square is stretched over the whole canvas.
        float radio = frameBmp.getWidth() / (float) phoneWidth;
        float srcPhoneRectWidth = radio * frameWidth;
        float srcPhoneRectHeight = radio * frameHeight;
        int left = 0, right, top = 0, bottom;
        if (frameBmp.getWidth() > srcPhoneRectWidth) {
            left = (frameBmp.getWidth() - (int) srcPhoneRectWidth) / 2;
            right = left + (int) srcPhoneRectWidth;
        } else {
            right = frameBmp.getWidth();
        }
        if (frameBmp.getHeight() > srcPhoneRectHeight) {
            top = (frameBmp.getHeight() - (int) srcPhoneRectHeight) / 2;
            bottom = top + (int) srcPhoneRectHeight;
        } else {
            bottom = frameBmp.getHeight();
        }
        Rect src = new Rect(left, top, right, bottom);
        RectF dst = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawBitmap(frameBmp, src, dst, mPaint);

    }

    @Override
    public GifFramePartMemento createMemento() {
        GifFramePartMemento framePartMemento = new GifFramePartMemento();
        framePartMemento.setStartTime(startTime);
        framePartMemento.setEndTime(endTime);
        framePartMemento.setFrameWidth(frameWidth);
        framePartMemento.setFrameHeight(frameHeight);
        framePartMemento.setPhoneWidth(phoneWidth);
        FramePartType framePartType;
        // Type is chosen by exact class, so any class not listed here, including a further
        // subclass of these, gets a null type.
        Class<? extends GifFramePart> itemGif=getClass();
        if (itemGif == GifFramePart.class) {
            framePartType = FramePartType.GIF_FRAME;
        } else if (itemGif == MonochGifFramePart.class) {
            framePartType = FramePartType.MONOCH_GIF_FRAME;
        } else if (itemGif == DropGifFramePart.class) {
            framePartType = FramePartType.DROP_GIF_FRAME;
        } else {
            framePartType = null;
        }
        framePartMemento.setFramePartType(framePartType);
        framePartMemento.setGifPath(gifPath);
        return framePartMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other memento type is ignored and leaves the part unchanged.
        if (memento instanceof GifFramePartMemento) {
            GifFramePartMemento framePartMemento = (GifFramePartMemento) memento;
            phoneWidth = framePartMemento.getPhoneWidth();
            setStartTime(framePartMemento.getStartTime());
            setEndTime(framePartMemento.getEndTime());
            frameWidth = framePartMemento.getFrameWidth();
            frameHeight = framePartMemento.getFrameHeight();
            gifPath = framePartMemento.getGifPath();
            // Reloads the GIF for the restored path, which registers this part in gifUseTable.
            loadResource();
        }
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public int hashCode() {
        // Parts with the same gifPath hash alike.
        return gifPath.hashCode();
    }

    @Override
    public FramePart copy() {
        return new GifFramePart(phoneWidth, context, new String(gifPath), startTime, endTime, frameWidth, frameHeight);
    }

    public void loadResource() {
        // Three cases: no entry creates a holder and a table; an entry with no users gets a fresh
        // holder; otherwise the part joins and reuses the existing holder.
        GifUseTable useTable = gifUseTable.get(gifPath);
        if (useTable == null) {
            frameSequenceHolder = new FrameSequenceHolder(context, gifPath);
            frameSequenceHolder.createFrameSequence();
            useTable = new GifUseTable(frameSequenceHolder);
            useTable.addUsePart(this);
            gifUseTable.put(gifPath, useTable);
        } else//存在，要跟没有调用过的区分
        {
            if (useTable.size() == 0) {//没有调用过
                // This branch uses AppContextHolder.appContext, not the context of this part.
                frameSequenceHolder = new FrameSequenceHolder(AppContextHolder.appContext, gifPath);
                frameSequenceHolder.createFrameSequence();
                useTable.setFrameSequenceHolder(frameSequenceHolder);
                useTable.addUsePart(this);
            } else {//有调用过
                useTable.addUsePart(this);
                frameSequenceHolder = useTable.getFrameSequenceHolder();
            }
        }

        if(frameSequenceHolder!=null) {
            waitGifFrameTime = frameSequenceHolder.getWaitGifFrameTime();
            gifNumber = frameSequenceHolder.getFrameCount();
            if(waitGifFrameTime>0&&gifNumber>0){
                // Rounds the total to whole ms, then long division by gifNumber drops the fraction
                // from the per-frame delay: 33.3 ms × 10 frames gives gifDuration 333 and
                // waitGifFrameTime 33.
                gifDuration = Math.round(waitGifFrameTime*gifNumber);
                waitGifFrameTime = gifDuration/gifNumber;
                // frameBmp is allocated only when delay and count are positive; otherwise draw
                // returns before reaching it.
                frameBmp = Bitmap.createBitmap(frameSequenceHolder.getWidth(), frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Removes one entry for this part; when none remain, the path leaves the table and its
        // holder is released, so a later loadResource for that path starts over.
        GifUseTable useTable = gifUseTable.get(gifPath);
        if (useTable != null) {
            int size = useTable.delUsePart(this);
            if (size == 0) {
                gifUseTable.remove(gifPath);
                useTable.release();
            }
        }
        // With the reference cleared, later draw calls for this part return early.
        frameSequenceHolder=null;
    }

    /**
     * 记录使用frameSequenceHolder的GifFramePart
     */
    public class GifUseTable {
        private List<GifFramePart> useList = new ArrayList<>();
        private FrameSequenceHolder holder;

        public GifUseTable(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder holder) {
            this.holder = holder;
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return holder;
        }

        public void addUsePart(GifFramePart framePart) {
            useList.add(framePart);
        }

        public int delUsePart(GifFramePart framePart) {
            useList.remove(framePart);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }


        /**
         * Releases the holder once and clears it, so a second call does nothing.
         */
        public void release() {
            if (holder != null)
                holder.release();
            holder = null;

        }

    }
}
