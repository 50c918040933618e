/*
 * Base class for timed frame overlays on a video canvas. Each part holds a bitmap and an inclusive
 * time range, and draw crops the middle of that bitmap and stretches it over the whole canvas, but
 * only inside the range. move and splitByTime change the range, and subclasses supply copy so that
 * a split can return a second part for the tail. createMemento saves times, sizes, phone width,
 * path and a type worked out from the concrete class; CreateFramePartFromType can build an empty
 * part from such a type, which restoreFromMemento then fills.
 */
package mobi.alriro.ffplayerlib.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import lib.bitmap.asset.util.AssetBitmapLoader;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public abstract class FramePart implements TimedItem, ObjectOriginator {
    protected Bitmap frameBmp;
    protected long startTime, endTime;
    protected float frameWidth, frameHeight;
    protected int phoneWidth;

    protected String path = "";

    protected Paint mPaint;

    /**
     * Stores the range and target size and creates the paint. frameBmp stays null until a subclass
     * or setFrameBmp sets it, and until then draw paints nothing.
     */
    public FramePart(int phoneWidth, long startTime, long endTime, float frameWidth, float frameHeight) {
        this.phoneWidth = phoneWidth;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean contains(long time) {
        // Both ends count: a part from 1000 to 2000 contains both 1000 and 2000.
        return startTime <= time && time <= endTime;
    }

    public void draw(Canvas c, long time) {
        // Outside the inclusive range nothing is drawn. A null or recycled bitmap is skipped too,
        // so draw can still be called after release.
        if (startTime <= time && time <= endTime) {
        } else
            return;
        if (frameBmp == null || frameBmp.isRecycled())
            return;

        int fx, fy, lx, ly;

        // Crop the bitmap centrally to the frame size when it is larger
        if (frameBmp.getWidth() > frameWidth) {
            // Example: a 1200-wide bitmap with frameWidth 1000 gives fx 100 and lx 1100, so the
            // middle 1000 columns are used. An odd excess is rounded down by the integer division.
            fx = (int) (frameBmp.getWidth() - frameWidth) / 2;
            lx = (int) frameWidth + fx;
        } else {
            // A bitmap no wider than the frame is used at its full width, so it is stretched, not
            // cropped.
            fx = 0;
            lx = frameBmp.getWidth();
        }

        if (frameBmp.getHeight() > frameHeight) {
            fy = (int) (frameBmp.getHeight() - frameHeight) / 2;
            ly = (int) frameHeight + fy;
        } else {
            fy = 0;
            ly = frameBmp.getHeight();
        }

        Rect rect = new Rect(fx, fy, lx, ly);
        // The chosen region is scaled to fill the whole canvas, whatever its aspect ratio.
        // frameWidth and frameHeight choose only what is cut out, not where it lands.
        RectF rectF = new RectF(0, 0, c.getWidth(), c.getHeight());
        c.drawBitmap(frameBmp, rect, rectF, mPaint);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public Bitmap getFrameBmp() {
        return frameBmp;
    }

    public void setFrameBmp(Bitmap frameBmp) {
        this.frameBmp = frameBmp;
    }

    public void setFrameWidth(float frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(float frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setFrameSize(float frameWidth, float frameHeight) {
        setFrameWidth(frameWidth);
        setFrameHeight(frameHeight);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void move(long offsetTime) {
        // Both ends shift by the same offset, so the length stays the same; a negative offset
        // moves the part earlier.
        setStartTime(startTime + offsetTime);
        setEndTime(endTime + offsetTime);

    }

    /**
     * Recycles the bitmap and drops the reference, so later draw calls return early. A second call
     * finds null and does nothing more.
     */
    public void release() {
        if (frameBmp != null && !frameBmp.isRecycled()) {
            frameBmp.recycle();
        }
        frameBmp = null;
    }

    @Override
    public void setEndTime(long time) {
        this.endTime = time;
    }

    @Override
    public void setStartTime(long time) {
        this.startTime = time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public TimedItem splitByTime(long time) {
        // Example: a part from 0 to 5000 split at 2000 becomes 0 to 2000, and the returned copy
        // covers 2001 to 5000, so the inclusive ranges don't overlap. The copy is made before
        // endTime is cut because it reads the old end. For a time outside the range, null is
        // returned and nothing changes.
        if (contains(time)) {
            FramePart framePart = copy(time + 1, endTime);
            setEndTime(time);
            return framePart;
        }
        return null;
    }

    public abstract FramePart copy(long startTime, long endTime);

    public abstract FramePart copy();

    @Override
    public String toString() {
        return "FramePart{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }

    /**
     * Turns a saved type into a new empty part; the GIF and love types are built with the shared
     * application context. Any type without a branch here, including the HALLOWEEN types that
     * getFramePartType can return, gives null, so callers must check for it.
     */
    public static FramePart CreateFramePartFromType(FramePartType type){
        if (type == FramePartType.RAIN_FRAME) {
            return new RainFramePart();
        } else if (type == FramePartType.STAR_FRAME) {
            return new StarFramePart();
        } else if (type == FramePartType.LIGHT_FRAME) {
            return new LightFramePart();
        } else if (type == FramePartType.HAT_FRAME) {
            return new HatFramePart();
        } else if (type == FramePartType.MOM_FRAME) {
            return new MOMFramePart();
        } else if (type == FramePartType.GIF_FRAME) {
            return new GifFramePart(AppContextHolder.appContext);
        } else if (type == FramePartType.MONOCH_GIF_FRAME) {
            return new MonochGifFramePart(AppContextHolder.appContext);
        } else if (type == FramePartType.DROP_GIF_FRAME) {
            return new DropGifFramePart(AppContextHolder.appContext);
        } else if (type == FramePartType.RAINBOW_BIG_FRAME) {
            return new RainbowBIgFramePart();
        } else if (type == FramePartType.RAIN_BOW_SMALL_FRAME) {
            return new RainbowSmallFramePart();
        } else if (type == FramePartType.WATER_FRAME) {
            return new WaterFramePart();
        } else if (type == FramePartType.LOVIE_FRAME) {
            return new LoveFramePart(AppContextHolder.appContext);
        } else if(type == FramePartType.CLOSE_SCREEN) {
            return new CloseScreenFramePart();
        } else if(type == FramePartType.FILM_SCREEN) {
            return new FilmScreenFramePart();
        } else if(type == FramePartType.CLOSE2_SCREEN) {
            return new Close2ScreenFramePart();
        } else if(type == FramePartType.OPEN_SCREEN) {
            return new OpenScreenFramePart();
        } else if(type == FramePartType.OPEN2_SCREEN) {
            return new Open2ScreenFramePart();
        } else if(type == FramePartType.EASTER02) {
            return new Easter02FramePart();
        } else if(type == FramePartType.EASTER03) {
            return new Easter03FramePart();
        } else if(type == FramePartType.EASTER04) {
            return new Easter04FramePart();
        } else if(type == FramePartType.EASTER05) {
            return new Easter05FramePart();
        }
        return null;
    }

    @Override
    public TimedItem clone() {
        FramePart framePart = copy();
        framePart.setPath(path);
        return framePart;
    }

    @Override
    public long getOriginatorMark() {
        // Every part returns the same mark, 0.
        return 0;
    }

    @Override
    public FramePartMemento createMemento() {
        FramePartMemento memento = new FramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);
        memento.setPath(path);
        // The type comes from the runtime class, so a class with no entry in getFramePartType is
        // saved with a null type.
        memento.setFramePartType(getFramePartType(getClass()));
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of other kinds are ignored. The times go through the setters, so a subclass
        // override of setStartTime or setEndTime runs; the other fields are assigned directly, and
        // the bitmap is not restored here.
        if(memento instanceof FramePartMemento) {
            FramePartMemento framePartMemento = (FramePartMemento) memento;
            phoneWidth = framePartMemento.getPhoneWidth();
            setStartTime(framePartMemento.getStartTime());
            setEndTime(framePartMemento.getEndTime());
            frameWidth = framePartMemento.getFrameWidth();
            frameHeight = framePartMemento.getFrameHeight();
            path = framePartMemento.getPath();
        }
    }

    /**
     * Matches only exact classes, so a further subclass of any listed class gives null.
     */
    public FramePartType getFramePartType(Class frameClass){
        if (frameClass == RainFramePart.class) {
            return FramePartType.RAIN_FRAME;
        } else if (frameClass == StarFramePart.class) {
            return FramePartType.STAR_FRAME;
        } else if (frameClass == LightFramePart.class) {
            return FramePartType.LIGHT_FRAME;
        } else if (frameClass == HatFramePart.class) {
            return FramePartType.HAT_FRAME;
        } else if (frameClass == MOMFramePart.class) {
            return FramePartType.MOM_FRAME;
        } else if (frameClass == RainbowBIgFramePart.class) {
            return FramePartType.RAINBOW_BIG_FRAME;
        } else if (frameClass == RainbowSmallFramePart.class) {
            return FramePartType.RAIN_BOW_SMALL_FRAME;
        } else if (frameClass == WaterFramePart.class) {
            return FramePartType.WATER_FRAME;
        } else if (frameClass == LoveFramePart.class) {
            return FramePartType.LOVIE_FRAME;
        } else if (frameClass == CloseScreenFramePart.class) {
            return FramePartType.CLOSE_SCREEN;
        } else if (frameClass == FilmScreenFramePart.class) {
            return FramePartType.FILM_SCREEN;
        } else if (frameClass == Close2ScreenFramePart.class) {
            return FramePartType.CLOSE2_SCREEN;
        } else if (frameClass == OpenScreenFramePart.class) {
            return FramePartType.OPEN_SCREEN;
        } else if (frameClass == Open2ScreenFramePart.class) {
            return FramePartType.OPEN2_SCREEN;

        } else if (frameClass == HWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_01;
        } else if (frameClass == BatHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_02;
        } else if (frameClass == SkullHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_03;
        } else if (frameClass == SpiderHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_04;
        } else if (frameClass == PumpkinHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_05;
        } else if (frameClass == BoneHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_06;
        } else if (frameClass == SpiderMoveHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_07;
        } else if (frameClass == AntMoveHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_08;
        } else if (frameClass == WitchHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_09;
        } else if (frameClass == GhostHWMaskFramePart.class) {
            return FramePartType.HALLOWEEN_10;
        } else if(frameClass == Easter02FramePart.class) {
            return FramePartType.EASTER02;
        } else if(frameClass == Easter03FramePart.class) {
            return FramePartType.EASTER03;
        } else if(frameClass == Easter04FramePart.class) {
            return FramePartType.EASTER04;
        } else if(frameClass == Easter05FramePart.class) {
            return FramePartType.EASTER05;
        }
        return null;
    }

    public Bitmap getImageFromAssets(String path) {
        // On phones flagged as low-end, the loader gets an extra argument of 2; otherwise the
        // plain overload is used.
        if (AppContextHolder.isLowPhone){
            return AssetBitmapLoader.loadBitmap(AppContextHolder.appContext.getResources(), path, 2);
        }
        return AssetBitmapLoader.loadBitmap(AppContextHolder.appContext.getResources(), path);
    }
}
