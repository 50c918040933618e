/*
 * Base type for touch-driven sticker animations that sit on a time range of a timeline. Each call
 * to touch() records the point and its time in touchDataList and passes it to the subclass's
 * onTouch, which adds images to animImages; onDraw later draws the images whose own window covers
 * the current part-local time, scaled to the canvas width. A static factory builds a concrete part
 * from a TouchStickerAnimType and getTouchAnimType maps a class back, and both clone and
 * createMemento depend on those two chains agreeing. A static per-class table counts the parts
 * sharing a class's bitmaps, so callers can tell the first registration and the last removal apart
 * from the rest. Mementos store the range, canvas size and touch list, and restoring replays the
 * saved touches through onTouch to rebuild the images.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.BlackFramePart;
import mobi.alriro.ffplayerlib.frame.CDGoldSnowFramePart;
import mobi.alriro.ffplayerlib.frame.CDSnowflakeFramePart;
import mobi.alriro.ffplayerlib.frame.CDSocksFramePart;
import mobi.alriro.ffplayerlib.frame.CameraFramePart;
import mobi.alriro.ffplayerlib.frame.Christmas2020_02FramePart;
import mobi.alriro.ffplayerlib.frame.Christmas2020_03FramePart;
import mobi.alriro.ffplayerlib.frame.Christmas2020_04FramePart;
import mobi.alriro.ffplayerlib.frame.CloseLeftRightFramePart;
import mobi.alriro.ffplayerlib.frame.CloseUpDownFramePart;
import mobi.alriro.ffplayerlib.frame.ColorfulLoveFramePart;
import mobi.alriro.ffplayerlib.frame.ColourEdgeFramePart;
import mobi.alriro.ffplayerlib.frame.Easter01FramePart;
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.EasterEggFramePart;
import mobi.alriro.ffplayerlib.frame.EasterFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.FilmFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.HWCandyFramePart;
import mobi.alriro.ffplayerlib.frame.HWGhostFramePart;
import mobi.alriro.ffplayerlib.frame.HWNightFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.HWPumpkinPart;
import mobi.alriro.ffplayerlib.frame.HWSpiderFramePart;
import mobi.alriro.ffplayerlib.frame.JellyfishFramePart;
import mobi.alriro.ffplayerlib.frame.LightningFramePart;
import mobi.alriro.ffplayerlib.frame.MOMLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MoMFlowerFramePart;
import mobi.alriro.ffplayerlib.frame.MosaicFramePart;
import mobi.alriro.ffplayerlib.frame.MotherLoveFramePart;
import mobi.alriro.ffplayerlib.frame.MothersDayFramePart;
import mobi.alriro.ffplayerlib.frame.MovieSenseFramePart;
import mobi.alriro.ffplayerlib.frame.NewYearsDay2020_Frame03FramePart;
import mobi.alriro.ffplayerlib.frame.NyBallsFramePart;
import mobi.alriro.ffplayerlib.frame.NyDataFramePart;
import mobi.alriro.ffplayerlib.frame.OpenLeftRightFramePart;
import mobi.alriro.ffplayerlib.frame.OpenUpDownFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PetalFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidFourFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidThreeFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidTwoFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowLight02FramePart;
import mobi.alriro.ffplayerlib.frame.RainbowLightFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowNewFramePart;
import mobi.alriro.ffplayerlib.frame.SnowmanFramePart;
import mobi.alriro.ffplayerlib.frame.StarryFramePart;
import mobi.alriro.ffplayerlib.frame.SunLightFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.SwayingLightsFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalElementsFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.TksFilbertFramePart;
import mobi.alriro.ffplayerlib.frame.TksLeaves01FramePart;
import mobi.alriro.ffplayerlib.frame.TksLeavesFramePart;
import mobi.alriro.ffplayerlib.frame.TksShatterFramePart;
import mobi.alriro.ffplayerlib.frame.TksTurkeyFramePart;
import mobi.alriro.ffplayerlib.frame.TksVideotapeFramePart;
import mobi.alriro.ffplayerlib.frame.TurkeyFramePart;
import mobi.alriro.ffplayerlib.frame.VDCandyFramePart;
import mobi.alriro.ffplayerlib.frame.VDHeartFramePart;
import mobi.alriro.ffplayerlib.frame.VDPinkLoveFramePart;
import mobi.alriro.ffplayerlib.frame.VDRoseFramePart;
import mobi.alriro.ffplayerlib.frame.Valentines2020_02FramePart;
import mobi.alriro.ffplayerlib.frame.Valentines2020_03FramePart;
import mobi.alriro.ffplayerlib.frame.Valentines2020_04FramePart;
import mobi.alriro.ffplayerlib.frame.Valentines2020_05FramePart;
import mobi.alriro.ffplayerlib.frame.WhiteCloudFramePart;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchStickerAnimType;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.sysutillib.DisplayUtil;

/**
 * Subclasses supply onTouch, which turns one touch into animation images, and onRelease, which
 * frees what they hold. The TimedItem methods here work on the half-open range [startTime,
 * endTime), and the ObjectOriginator methods snapshot a part and rebuild it by replaying its
 * touches.
 */
public abstract class AbsTouchAnimPart implements TimedItem, ObjectOriginator {
    protected Context context;
    /**
     * Starts true, and clearAnimTouchData sets it back to true; no code in this class sets it to
     * false, so any false value is written by subclass or package code and read back through
     * isFirst().
     */
    protected boolean isFirst=true;
    /**
     * Screen width read once in the constructor. Both relative-size helpers scale against it, and
     * createMemento stores it, but restoreFromMemento does not read it back, so a restored part
     * keeps the width of the device it was built on.
     */
    private float screenWidth;
    /**
     * Start of the part on the timeline, in the same units as the times given to touch and onDraw;
     * onDraw subtracts it to get a time local to the part.
     */
    protected long startTime;
    /**
     * Exclusive end of the range, so contains is true for startTime <= t < endTime. The
     * constructor sets it to startTime + 1000 until something moves it.
     */
    protected long endTime;
    /**
     * Width the touches were recorded against; onDraw divides the real canvas width by it to get
     * the horizontal draw scale, so it has to be set to a non-zero value before the first draw, as
     * a float division by zero gives an infinite or NaN scale.
     */
    protected float canvasWidth;
    /**
     * Height counterpart, copied by clone and carried through the memento; onDraw here does not
     * use it, so any use is in subclasses.
     */
    protected float canvasHeight;
    /**
     * One generator per part, created in the constructor and neither copied by clone nor saved in
     * the memento, so if subclasses draw values from it a rebuilt or cloned part gets new ones.
     */
    protected Random random;
    /**
     * Set through setDuration; the factory gives HEART_ANIM 600 and every other type keeps the
     * default 0 unless set later. Copied by clone and saved in the memento, but not read anywhere
     * else in this class.
     */
    protected long duration;
    /**
     * Carried through the memento next to the touch list; nothing in this class writes it except
     * restoreFromMemento, so its meaning and updates come from subclasses.
     */
    protected long lastAddTime;
    /**
     * Not saved in the memento and not copied by clone, so a restored or cloned part starts with 0
     * here.
     */
    protected long lastAddTime2;
    /**
     * Images built by subclasses in onTouch; onDraw draws those whose window holds the part-local
     * time. Cleared by clearAnimTouchData and release, but not by restoreFromMemento.
     */
    protected List<AnimImage> animImages=new ArrayList<>();
    /**
     * Every touch passed to touch(), in arrival order, with absolute timeline times. This is what
     * createMemento hands to the memento and what restoreFromMemento replays; restore replaces the
     * list with the one from the memento.
     */
    protected List<TouchData> touchDataList;
    // Per part class, the parts currently sharing that class's loaded bitmaps
    private static HashMap<Class<? extends AbsTouchAnimPart>, BitmapUseTable> bitmapUseTable = new HashMap<>();

    /**
     * Registration list for one part class. Duplicates are kept, so a part registered twice must
     * be removed twice before the table empties. As a non-static inner class each table also holds
     * a reference to the part whose call created it, for as long as the static map keeps the
     * table.
     */
    public class BitmapUseTable {
        private List<AbsTouchAnimPart> useList = new ArrayList<>();

        /**
         * Appends without checking whether the part is already present.
         */
        public void addUsePart(AbsTouchAnimPart part) {
            useList.add(part);
        }

        /**
         * Removes one occurrence matched by equals and returns how many entries remain; removing a
         * part that is absent leaves the count unchanged.
         */
        public int delUsePart(AbsTouchAnimPart part) {
            useList.remove(part);
            return useList.size();
        }

        public int size() {
            return useList.size();
        }
    }

    /**
     * Registers this part as a user of the bitmaps kept for the given class and returns true when
     * it is the first user, meaning no table existed or the table was empty; later users get
     * false. The key is the class passed in, not getClass(), so parts share an entry under
     * whatever class they pass. Example: parts A then B register under one class; A gets true, B
     * gets false, and the table holds [A, B].
     */
    public boolean addCreateObjectRecord(Class<? extends AbsTouchAnimPart> absTouchAnimPartClass) {
        BitmapUseTable bitmapUseTable1 = bitmapUseTable.get(absTouchAnimPartClass);

        // First registration for this class: the new table starts with this part and is stored
        // under the class key.
        if (bitmapUseTable1 == null) {
            bitmapUseTable1 = new BitmapUseTable();
            bitmapUseTable1.addUsePart(this);
            bitmapUseTable.put(absTouchAnimPartClass, bitmapUseTable1);
            return true;
        } else {
            // An empty table left in the map counts as having no users, so this part is again
            // reported as the first.
            if (bitmapUseTable1.size() == 0) {
                bitmapUseTable1.addUsePart(this);
                return true;
            } else {
                // Another part already uses the bitmaps; this one is still counted so the table
                // only empties once it also leaves.
                bitmapUseTable1.addUsePart(this);
            }
        }

        // Reached only from the branch where the table already had users.
        return false;
    }

    /**
     * Removes one registration of this part and returns true only when that leaves no users, after
     * dropping the class entry from the map. Continuing the example: A leaves while B remains,
     * giving false; then B leaves, the table empties, the entry is removed and B gets true. With
     * no table for the class nothing changes and the result is false.
     */
    public boolean delCreateObjectRecord(Class<? extends AbsTouchAnimPart> absTouchAnimPartClass) {
        BitmapUseTable bitmapUseTable1 = bitmapUseTable.get(absTouchAnimPartClass);
        if (bitmapUseTable1 != null) {
            int size = bitmapUseTable1.delUsePart(this);
            // Dropping the entry means the next addCreateObjectRecord for this class builds a
            // fresh table and reports true again.
            if (size == 0) {
                bitmapUseTable.remove(absTouchAnimPartClass);
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the screen width once and sets a default range of 1000 after startTime; animImages is
     * already set by its field initializer and the touch list starts empty.
     */
    public AbsTouchAnimPart(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
        // Default length of 1000 until setEndTime, move, clone or restoreFromMemento changes it;
        // for example startTime 0 gives the range [0, 1000).
        this.endTime = startTime + 1000;
        random = new Random();
        // Read once, so later changes in screen width do not reach the relative-size helpers of a
        // part that already exists.
        screenWidth = DisplayUtil.getScreenWidth(context);
        touchDataList =new ArrayList<>();
    }

    /**
     * Builds a new part for an animation type; every branch passes startTime 0, so the part covers
     * [0, 1000) until the caller sets its times. Types with no branch fall to the final else and
     * return null. Each class built here also needs an entry in getTouchAnimType, because clone
     * and createMemento look the type up from the class and clone passes that type straight back
     * into this method.
     */
    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, TouchStickerAnimType touchAnimType) {
        // Enum constants are compared by identity with ==, so a null type matches no branch and
        // ends at the final null.
        if (touchAnimType == TouchStickerAnimType.BALLOON_ANIM) {
            BalloonAnimPart balloonAnimPart = new BalloonAnimPart(context, 0);
            return balloonAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.HEART_ANIM) {
            HeartAnimPart heartAnimPart = new HeartAnimPart(context, 0);
            // The only branch that sets a duration; every other part built here keeps duration 0
            // from construction.
            heartAnimPart.setDuration(600);
            return heartAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.FIRE_ANIM) {
            FireAnimPart fireAnimPart = new FireAnimPart(context, 0);
            return fireAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.BLUE_FIREANIM) {
            BlueFireAnimPart blueFireAnimPart = new BlueFireAnimPart(context, 0);
            return blueFireAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.PURPLE_FIRE_ANIM) {
            PurpleFireAnimPart purpleFireAnimPart = new PurpleFireAnimPart(context, 0);
            return purpleFireAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.PETAL_ANIM) {
            PetalAnimPart petalAnimPart = new PetalAnimPart(context, 0);
            return petalAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.TICKER_TAPE_ANIM) {
            TickerTapeAnimPart tickerTapeAnimPart = new TickerTapeAnimPart(context, 0);
            return tickerTapeAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.BUBBLE_ANIM) {
            BubbleAnimPart bubbleAnimPart = new BubbleAnimPart(context, 0);
            return bubbleAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.MOUTH_ANIM) {
            MouthAnimPart mouthAnimPart = new MouthAnimPart(context, 0);
            return mouthAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.STAR_ANIM) {
            StarAnimPart starAnimPart = new StarAnimPart(context, 0);
            return starAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.BONE_ANIM) {
            BoneAnimPart boneAnimPart = new BoneAnimPart(context, 0);
            return boneAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.COLOR_HEART_ANIM) {
            ColorHeartAnimPart colorHeartAnimPart = new ColorHeartAnimPart(context, 0);
            return colorHeartAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.GLASS_ANIM) {
            GlassAnimPart glassAnimPart = new GlassAnimPart(context, 0);
            return glassAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.FEATHER_ANIM) {
            FeatherAnimPart featherAnimPart = new FeatherAnimPart(context, 0);
            return featherAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.HAZELNUT_ANIM) {
            HazelnutAnimPart hazelnutAnimPart = new HazelnutAnimPart(context, 0);
            return hazelnutAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.LEAF_ANIM) {
            LeafAnimPart leafAnimPart = new LeafAnimPart(context, 0);
            return leafAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.RED_HEART_ANIM) {
            RedHeartAnimPart redHeartAnimPart = new RedHeartAnimPart(context, 0);
            return redHeartAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.COLOR_STAR_ANIM) {
            ColorStarAnimPart colorStarAnimPart = new ColorStarAnimPart(context, 0);
            return colorStarAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.GOLD_SNOW_ANIM) {
            GoldSnowAnimPart goldSnowAnimPart = new GoldSnowAnimPart(context, 0);
            return goldSnowAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.GOLD_DOT_ANIM) {
            GoldDotAnimPart goldDotAnimPart = new GoldDotAnimPart(context, 0);
            return goldDotAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.ROSE_ANIM) {
            RoseAnimPart roseAnimPart = new RoseAnimPart(context, 0);
            return roseAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.MOUTH_COLOR_ANIM) {
            MouthColorAnimPart mouthColorAnimPart = new MouthColorAnimPart(context, 0);
            return mouthColorAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.GIFT_ANIM) {
            GiftAnimPart giftAnimPart = new GiftAnimPart(context, 0);
            return giftAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.EMOJIS_ANIM) {
            EmojisAnimPart emojisAnimPart = new EmojisAnimPart(context, 0);
            return emojisAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.CARROT_ANIM) {
            CarrotAnimPart carrotAnimPart = new CarrotAnimPart(context, 0);
            return carrotAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.COLOR_EGGANIM) {
            ColorEggAnimPart colorEggAnimPart = new ColorEggAnimPart(context, 0);
            return colorEggAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.FLOWER_ANIM) {
            FlowerAnimPart flowerAnimPart = new FlowerAnimPart(context, 0);
            return flowerAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.GOOD_ANIM) {
            GoodAnimPart goodAnimPart = new GoodAnimPart(context, 0);
            return goodAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.PINK_STAR_ANIM) {
            PinkStarAnimPart pinkStarAnimPart = new PinkStarAnimPart(context, 0);
            return pinkStarAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.MUSIC_NOTE_ANIM) {
            MusicNoteAnimPart musicNoteAnimPart = new MusicNoteAnimPart(context, 0);
            return musicNoteAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.MOTHER_LOVE_FRAME) {
            MotherLoveFramePart motherLoveFramePart = new MotherLoveFramePart(context, 0);
            return motherLoveFramePart;
        } else if (touchAnimType == TouchStickerAnimType.EGG_FRAME) {
            EggFramePart eggFramePart = new EggFramePart(context, 0);
            return eggFramePart;
        } else if (touchAnimType == TouchStickerAnimType.GOLD_HEART_FRAME) {
            GoldHeartFramePart goldHeartFramePart = new GoldHeartFramePart(context, 0);
            return goldHeartFramePart;
        } else if (touchAnimType == TouchStickerAnimType.PURPLE_HEART_FRAME) {
            PurpleHeartFramePart purpleHeartFramePart = new PurpleHeartFramePart(context, 0);
            return purpleHeartFramePart;
        } else if (touchAnimType == TouchStickerAnimType.GOLD_FRAME) {
            GoldFramePart goldFramePart = new GoldFramePart(context, 0);
            return goldFramePart;
        } else if (touchAnimType == TouchStickerAnimType.MOSAIC_FRAME) {
            MosaicFramePart mosaicFramePart = new MosaicFramePart(context, 0);
            return mosaicFramePart;
        } else if (touchAnimType == TouchStickerAnimType.COLOR_ROSE) {
            // COLOR_ROSE builds ColorBrushAnimPart, and getTouchAnimType maps that class back to
            // COLOR_ROSE; the enum and class names differ, so search by class when changing either
            // side.
            ColorBrushAnimPart colorBrushAnimPart = new ColorBrushAnimPart(context, 0);
            return colorBrushAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.HA_SYMBOLS) {
            HaSymbolsAnimPart haSymbolsAnimPart = new HaSymbolsAnimPart(context, 0);
            return haSymbolsAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.SNOW_FRAME) {
            SnowNewFramePart snowNewFramePart = new SnowNewFramePart(context, 0);
            return snowNewFramePart;
        } else if (touchAnimType == TouchStickerAnimType.FIREWORKS) {
            FireworksAnimPart fireworksAnimPart = new FireworksAnimPart(context, 0);
            return fireworksAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.LEAFAGE) {
            LeafageAnimPart leafageAnimPart = new LeafageAnimPart(context, 0);
            return leafageAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.EASTER_TOUCH_01) {
            Easter_01_AnimPart easter_01_AnimPart = new Easter_01_AnimPart(context, 0);
            return easter_01_AnimPart;
        } else if (touchAnimType == TouchStickerAnimType.PARTICLE_TEXTURE_ANIM) {
            ParticleTextureAnimPart particleTextureAnimPart = new ParticleTextureAnimPart(context, 0);
            return particleTextureAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.STARRY_FRAME) {
            StarryFramePart starryFramePart = new StarryFramePart(context, 0);
            return starryFramePart;
        } else if (touchAnimType == TouchStickerAnimType.SOUL_ANIM) {
            SoulAnimPart soulAnimPart = new SoulAnimPart(context, 0);
            return soulAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.SKULL_ANIM) {
            SkullAnimPart skullAnimPart = new SkullAnimPart(context, 0);
            return skullAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.BAT_ANIM) {
            BatAnimPart batAnimPart = new BatAnimPart(context, 0);
            return batAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.HW_PUMP) {
            HWPumpkinFramePart hwPumpkinFramePart = new HWPumpkinFramePart(context, 0);
            return hwPumpkinFramePart;
        } else if (touchAnimType == TouchStickerAnimType.HW_GHOST) {
            HWGhostFramePart hwGhostFramePart = new HWGhostFramePart(context, 0);
            return hwGhostFramePart;
        } else if (touchAnimType == TouchStickerAnimType.HW_SPIDER) {
            HWSpiderFramePart hwSpiderFramePart = new HWSpiderFramePart(context, 0);
            return hwSpiderFramePart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_LEAF_ANIM) {
            TksDayLeafAnimPart tksDayLeafAnimPart = new TksDayLeafAnimPart(context, 0);
            return tksDayLeafAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_FLOWER_ANIM) {
            TksDayFlowerAnimPart tksDayFlowerAnimPart = new TksDayFlowerAnimPart(context, 0);
            return tksDayFlowerAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_LOVE_ANIM) {
            TksDayLoveAnimPart tksDayLoveAnimPart = new TksDayLoveAnimPart(context, 0);
            return tksDayLoveAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_FILBERT_FRAME) {
            TksFilbertFramePart tksFilbertFramePart = new TksFilbertFramePart(context, 0);
            return tksFilbertFramePart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_SHATTER_FRAME) {
            TksShatterFramePart tksShatterFramePart = new TksShatterFramePart(context, 0);
            return tksShatterFramePart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_LEAVES_FRAME) {
            TksLeavesFramePart tksLeavesFramePart = new TksLeavesFramePart(context, 0);
            return tksLeavesFramePart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DAY_VIDEOTAPE_FRAME) {
            TksVideotapeFramePart tksVideotapeFramePart = new TksVideotapeFramePart(context, 0);
            return tksVideotapeFramePart;
        } else if (touchAnimType == TouchStickerAnimType.TKS_DOG_FRAME) {
            TksDogFramePart tksDogFramePart = new TksDogFramePart(context, 0);
            return tksDogFramePart;
        } else if (touchAnimType == TouchStickerAnimType.CD_SNOWFLAKE_FRAME) {
            CDSnowflakeFramePart cdSnowflakeFramePart = new CDSnowflakeFramePart(context, 0);
            return cdSnowflakeFramePart;
        } else if (touchAnimType == TouchStickerAnimType.CD_GOLDSNOW_FRAME) {
            CDGoldSnowFramePart cdGoldSnowFramePart = new CDGoldSnowFramePart(context, 0);
            return cdGoldSnowFramePart;
        } else if (touchAnimType == TouchStickerAnimType.CD_STAR_ANIM) {
            CDStarAnimPart cdStarAnimPart = new CDStarAnimPart(context, 0);
            return cdStarAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.CD_COOKIES_ANIM) {
            CDCookiesAnimPart cdCookiesAnimPart = new CDCookiesAnimPart(context, 0);
            return cdCookiesAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.CD_GIFT_ANIM) {
            CDGiftAnimPart cdGiftAnimPart = new CDGiftAnimPart(context, 0);
            return cdGiftAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.CD_SPEW_ANIM) {
            CDSpewAnimPart cdSpewAnimPart = new CDSpewAnimPart(context, 0);
            return cdSpewAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.CD_SOCKS_FRAME) {
            CDSocksFramePart cdSocksFramePart = new CDSocksFramePart(context, 0);
            return cdSocksFramePart;
        } else if (touchAnimType == TouchStickerAnimType.CD_CUSTAR_ANIM) {
            CDClustersStarAnimPart cdClustersStarAnimPart = new CDClustersStarAnimPart(context, 0);
            return cdClustersStarAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.NY_BALLOON_ANIM) {
            NyBalloonAnimPart nyBalloonAnimPart = new NyBalloonAnimPart(context, 0);
            return nyBalloonAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.NY_COOKIES_ANIM) {
            NyCookiesAnimPart nyCookiesAnimPart = new NyCookiesAnimPart(context, 0);
            return nyCookiesAnimPart;
        } else if (touchAnimType == TouchStickerAnimType.NY_BALLS_FRAME) {
            NyBallsFramePart nyBallsFramePart = new NyBallsFramePart(context, 0);
            return nyBallsFramePart;
        } else if(touchAnimType==TouchStickerAnimType.NY_DATA_FRAME){
            NyDataFramePart nyDataFramePart = new NyDataFramePart(context, 0);
            return nyDataFramePart;
        }else if(touchAnimType==TouchStickerAnimType.COLORFUL_LOVE){
            ColorfulLoveFramePart colorfulLoveFramePart = new ColorfulLoveFramePart(context, 0);
            return colorfulLoveFramePart;
        }else if(touchAnimType==TouchStickerAnimType.ROSE){
            // ROSE, a separate constant from ROSE_ANIM above, builds VDRoseFramePart, and the
            // reverse chain maps that class back to ROSE.
            VDRoseFramePart vdRoseFramePart = new VDRoseFramePart(context, 0);
            return vdRoseFramePart;
        }else if(touchAnimType==TouchStickerAnimType.VD_HEART_ONE){
            VDHeartOneAnimPart vdHeartOneAnimPart = new VDHeartOneAnimPart(context, 0);
            return vdHeartOneAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.VD_HEART_TWO){
            VDHeartBlueAnimPart vdHeartBlueAnimPart = new VDHeartBlueAnimPart(context, 0);
            return vdHeartBlueAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.VD_HEART_THREE){
            VDHeartThreeAnimPart vdHeartThreeAnimPart = new VDHeartThreeAnimPart(context, 0);
            return vdHeartThreeAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.WHITE_CLOUD){
            WhiteCloudFramePart vdWhiteCloudFramePart = new WhiteCloudFramePart(context, 0);
            return vdWhiteCloudFramePart;
        }else if(touchAnimType==TouchStickerAnimType.VD_LOVE){
            VDLoveAnimPart vdLoveAnimPart = new VDLoveAnimPart(context, 0);
            return vdLoveAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.VD_HEART_HIT){
            VDHeartHitAnimPart vdHeartHitAnimPart = new VDHeartHitAnimPart(context, 0);
            return vdHeartHitAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.VD_GOLD_LOVE){
            VDGoldLoveAnimPart vdGoldLoveAnimPart = new VDGoldLoveAnimPart(context, 0);
            return vdGoldLoveAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.VD_CANDY){
            VDCandyFramePart vdCandyFramePart = new VDCandyFramePart(context, 0);
            return vdCandyFramePart;
        }else if(touchAnimType==TouchStickerAnimType.VD_HEART){
            VDHeartFramePart vdHeartFramePart = new VDHeartFramePart(context, 0);
            return vdHeartFramePart;
        }else if(touchAnimType==TouchStickerAnimType.VD_PINK_LOVE){
            VDPinkLoveFramePart vdPinkLoveFramePart = new VDPinkLoveFramePart(context, 0);
            return vdPinkLoveFramePart;
        }else if(touchAnimType==TouchStickerAnimType.PETAL){
            PetalFramePart petalFramePart = new PetalFramePart(context, 0);
            return petalFramePart;
        }else if(touchAnimType==TouchStickerAnimType.JELLYFISH){
            JellyfishFramePart jellyfishFramePart = new JellyfishFramePart(context, 0);
            return jellyfishFramePart;
        }else if(touchAnimType==TouchStickerAnimType.LIGHTNING){
            LightningFramePart lightningFramePart = new LightningFramePart(context, 0);
            return lightningFramePart;
        }else if(touchAnimType==TouchStickerAnimType.COLOURS){
            ColoursStarAnimPart coloursStarAnimPart = new ColoursStarAnimPart(context, 0);
            return coloursStarAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.SANTACLAUS){
            SantaclausFramePart santaclausFramePart = new SantaclausFramePart(context, 0);
            return santaclausFramePart;
        }else if(touchAnimType==TouchStickerAnimType.EASTER_EGG){
            EasterEggFramePart easterEggFramePart = new EasterEggFramePart(context, 0);
            return easterEggFramePart;
        }else if(touchAnimType==TouchStickerAnimType.EASTER_FLOWER){
            EasterFlowerFramePart easterFlowerFramePart = new EasterFlowerFramePart(context, 0);
            return easterFlowerFramePart;
        }else if(touchAnimType==TouchStickerAnimType.EASTER_EGG_ANIM){
            EasterEggAnimPart easterEggAnimPart = new EasterEggAnimPart(context, 0);
            return easterEggAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.MOTHERSDAY){
            MothersDayFramePart mothersDayFramePart = new MothersDayFramePart(context, 0);
            return mothersDayFramePart;
        }else if(touchAnimType==TouchStickerAnimType.MOM_LOVE){
            MOMLoveFramePart momLoveFramePart = new MOMLoveFramePart(context, 0);
            return momLoveFramePart;
        }else if(touchAnimType==TouchStickerAnimType.MOM_FLOWER){
            MoMFlowerFramePart moMFlowerFramePart = new MoMFlowerFramePart(context, 0);
            return moMFlowerFramePart;
        }else if(touchAnimType==TouchStickerAnimType.MOM_TOUCH_HEART){
            MOMHeartAnimPart momHeartAnimPart = new MOMHeartAnimPart(context, 0);
            return momHeartAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.TEXTMOM){
            TextMOMAnimPart textMOMAnimPart = new TextMOMAnimPart(context, 0);
            return textMOMAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.BEACH){
            BeachFramePart beachFramePart = new BeachFramePart(context, 0);
            return beachFramePart;
        }else if(touchAnimType==TouchStickerAnimType.SURFING){
            SurfingFramePart surfingFramePart = new SurfingFramePart(context, 0);
            return surfingFramePart;
        }else if(touchAnimType==TouchStickerAnimType.PASSTHROUGH){
            PassThroughFramePart passThroughFramePart = new PassThroughFramePart(context, 0);
            return passThroughFramePart;
        }else if(touchAnimType==TouchStickerAnimType.TECHNOLOGICAL){
            TechnologicalElementsFramePart technologicalElementsFramePart = new TechnologicalElementsFramePart(context, 0);
            return technologicalElementsFramePart;
        }else if(touchAnimType==TouchStickerAnimType.OPEN){
            OpenUpDownFramePart openUpDownFramePart = new OpenUpDownFramePart(context, 0);
            return openUpDownFramePart;
        }else if(touchAnimType==TouchStickerAnimType.OPEN_LEFT_RIGHT){
            OpenLeftRightFramePart openLeftRightFramePart = new OpenLeftRightFramePart(context, 0);
            return openLeftRightFramePart;
        }else if(touchAnimType==TouchStickerAnimType.CLOSE_LEFT_RIGHT){
            CloseLeftRightFramePart closeLeftRightFramePart = new CloseLeftRightFramePart(context, 0);
            return closeLeftRightFramePart;
        }else if(touchAnimType==TouchStickerAnimType.CLOSE_UP_DOWN){
            CloseUpDownFramePart closeUpDownFramePart = new CloseUpDownFramePart(context, 0);
            return closeUpDownFramePart;
        }else if(touchAnimType==TouchStickerAnimType.MOVIE_SENSE){
            MovieSenseFramePart movieSenseFramePart = new MovieSenseFramePart(context, 0);
            return movieSenseFramePart;
        }else if(touchAnimType==TouchStickerAnimType.BEACH_NEW){
            // BEACH_NEW builds BlackFramePart; the reverse chain pairs them the same way.
            BlackFramePart blackFramePart = new BlackFramePart(context, 0);
            return blackFramePart;
        }else if(touchAnimType==TouchStickerAnimType.RAINBOW_LIGHT){
            RainbowLightFramePart rainbowLightFramePart = new RainbowLightFramePart(context, 0);
            return rainbowLightFramePart;
        }else if(touchAnimType==TouchStickerAnimType.SUN_LIGHT){
            SunLightFramePart sunLightFramePart = new SunLightFramePart(context, 0);
            return sunLightFramePart;
        }else if(touchAnimType==TouchStickerAnimType.RAINBOW_LIGHT_02){
            RainbowLight02FramePart rainbowLight02FramePart = new RainbowLight02FramePart(context, 0);
            return rainbowLight02FramePart;
        }else if(touchAnimType==TouchStickerAnimType.POLAROID_TWO){
            PolaroidTwoFramePart polaroidTwoFramePart = new PolaroidTwoFramePart(context, 0);
            return polaroidTwoFramePart;
        }else if(touchAnimType==TouchStickerAnimType.POLAROID_THREE){
            PolaroidThreeFramePart polaroidThreeFramePart = new PolaroidThreeFramePart(context, 0);
            return polaroidThreeFramePart;
        }else if(touchAnimType==TouchStickerAnimType.POLAROID_FOUR){
            PolaroidFourFramePart polaroidFourFramePart = new PolaroidFourFramePart(context, 0);
            return polaroidFourFramePart;
        }else if(touchAnimType==TouchStickerAnimType.COLOR_EDGE){
            ColourEdgeFramePart colourEdgeFramePart = new ColourEdgeFramePart(context, 0);
            return colourEdgeFramePart;
        }else if(touchAnimType==TouchStickerAnimType.CAMERA_FRAME){
            CameraFramePart cameraFramePart = new CameraFramePart(context, 0);
            return cameraFramePart;
        }else if(touchAnimType==TouchStickerAnimType.FILM_FRAME){
            FilmFramePart filmFramePart = new FilmFramePart(context, 0);
            return filmFramePart;
        }else if(touchAnimType==TouchStickerAnimType.HW_CANDY){
            HWCandyFramePart framePart = new HWCandyFramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.HW_PUMPKIN){
            HWPumpkinPart framePart = new HWPumpkinPart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.HW_NIGHT){
            HWNightFramePart framePart = new HWNightFramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.HW_SKELETON){
            HumanSkeletonAnimPart framePart = new HumanSkeletonAnimPart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.HW_FINGERPRINT){
            FingerprintAnimPart framePart = new FingerprintAnimPart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.SUGAR){
            SugarAnimPart sugarAnimPart = new SugarAnimPart(context, 0);
            return sugarAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.TOUCH_PUMPKIN){
            PumpkinAnimPart pumpkinAnimPart = new PumpkinAnimPart(context, 0);
            return pumpkinAnimPart;
        }else if(touchAnimType==TouchStickerAnimType.TKS_TURKEY){
            TksTurkeyFramePart framePart = new TksTurkeyFramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.TKS_LEAVES){
            TksLeaves01FramePart framePart = new TksLeaves01FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.TOUCH_TKS_PUMPKIN){
            TksDayPumpkinAnimPart animPart = new TksDayPumpkinAnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.TOUCH_TKS_TURKEY){
            TksDayTurkeyAnimPart animPart = new TksDayTurkeyAnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.TOUCH_TKS_LEAF){
            TksDayLeaf01AnimPart animPart = new TksDayLeaf01AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.TOUCH_TKS_LEAF_A){
            TksDayLeaf02AnimPart animPart = new TksDayLeaf02AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.SWAYING_LIGHTS){
            SwayingLightsFramePart animPart = new SwayingLightsFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.CHRISTMAS2020_02){
            Christmas2020_02FramePart animPart = new Christmas2020_02FramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.CHRISTMAS2020_03){
            Christmas2020_03FramePart animPart = new Christmas2020_03FramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.CHRISTMAS2020_04){
            Christmas2020_04FramePart animPart = new Christmas2020_04FramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.CHRISTMAS2020_01_TOUCH){
            Christmas2020_01AnimPart animPart = new Christmas2020_01AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.CHRISTMAS2020_04_TOUCH){
            Christmas2020_04AnimPart animPart = new Christmas2020_04AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.NEW_YEARS_DAY_2020_01_FRAME){
            NewYearsDay2020_Frame03FramePart animPart = new NewYearsDay2020_Frame03FramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.NEW_YEARS_DAY_2020_01_TOUCH){
            NewYearsDay2020_Touch01AnimPart animPart = new NewYearsDay2020_Touch01AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.NEW_YEARS_DAY_2020_02_TOUCH){
            NewYearsDay2020_Touch02AnimPart animPart = new NewYearsDay2020_Touch02AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_03FRAME_PART){
            Valentines2020_03FramePart framePart = new Valentines2020_03FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_04FRAME_PART){
            Valentines2020_04FramePart framePart = new Valentines2020_04FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_05FRAME_PART){
            Valentines2020_05FramePart framePart = new Valentines2020_05FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_02FRAME_PART){
            Valentines2020_02FramePart framePart = new Valentines2020_02FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_01FRAME_PART){
            // This class is written with its full package name from the frame package; the reverse
            // lookup in getTouchAnimType compares against the same fully named class.
            mobi.alriro.ffplayerlib.frame.ValentinedayOneAnimPart framePart = new mobi.alriro.ffplayerlib.frame.ValentinedayOneAnimPart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.EASTER_01){
            Easter01FramePart framePart = new Easter01FramePart(context, 0);
            return framePart;
        }else if(touchAnimType==TouchStickerAnimType.DEER_FRAME){
            DeerFramePart animPart = new DeerFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.BARRAGE_FRAME){
            BarrageFramePart animPart = new BarrageFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.TURKEY_FRAME){
            TurkeyFramePart animPart = new TurkeyFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.SNOWMAN_FRAME){
            SnowmanFramePart animPart = new SnowmanFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.GRASS_FRAME){
            GrassFramePart animPart = new GrassFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.PUMPKIN_FRAME){
            PumpkinFramePart animPart = new PumpkinFramePart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.MOTHER_FLOWER_ANIM){
            MotherFlowerAnimPart animPart = new MotherFlowerAnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_01_ANIM_PART){
            Valentines2020_01AnimPart animPart = new Valentines2020_01AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_02_ANIM_PART){
            Valentines2020_02AnimPart animPart = new Valentines2020_02AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_03_ANIM_PART){
            Valentines2020_03AnimPart animPart = new Valentines2020_03AnimPart(context, 0);
            return animPart;
        }else if(touchAnimType==TouchStickerAnimType.VALENTINES2020_04_ANIM_PART){
            Valentines2020_04AnimPart animPart = new Valentines2020_04AnimPart(context, 0);
            return animPart;
        }else {
            // clone uses this method's result without a null check, so a type that reaches this
            // branch from clone makes it throw NullPointerException.
            return null;
        }
    }

    /**
     * Converts a size given for a 1080-wide reference screen into pixels on this screen, rounded
     * to the nearest int. Example: screenWidth 720 and 100 give 720 * 100 / 1080 = 66.67, returned
     * as 67.
     */
    public int getIValueFromRelative(float relativeValue){
        return Math.round((screenWidth*(relativeValue/1080f)));
    }

    /**
     * Same scaling without rounding: the 720-wide example returns about 66.67, and on a 1080-wide
     * screen the input comes back unchanged.
     */
    public float getFValueFromRelative(float relativeValue){
        return (screenWidth*(relativeValue/1080f));
    }

    /**
     * Loads an asset bitmap; on low phones it is decoded at half size (sample size 2).
     */
    public Bitmap getImageFromAssets(String path){
        // The low-phone flag is read on each call, so parts that load before and after it changes
        // can hold bitmaps of different sizes for the same path.
        if(AppContextHolder.isLowPhone)
            return AssetBitmapLoader.loadBitmap(context.getResources(),path,2);
        else
            return AssetBitmapLoader.loadBitmap(context.getResources(),path);
    }

    /**
     * Half-open range: with startTime 0 and endTime 1000, time 999 is inside and 1000 is not; when
     * endTime <= startTime no time is inside.
     */
    @Override
    public boolean contains(long time) {
        return startTime <= time && time < endTime;
    }

    @Override
    public void move(long moveTime) {
        // Both ends shift through the setters, so any subclass overrides of them run; a negative
        // moveTime moves the part earlier and nothing here stops startTime going below zero.
        // Images keep their part-local windows, so they move with the part.
        setStartTime(startTime + moveTime);
        setEndTime(endTime + moveTime);
    }

    /**
     * Called once per touch from touch() and once per saved touch during restoreFromMemento, with
     * an absolute timeline time. Implementations add to animImages and must not call touch(),
     * which would append to touchDataList while restoreFromMemento is iterating it.
     */
    protected abstract void onTouch(float x, float y, long moveTime);

    /**
     * Returns the part to an untouched state without changing its time range, duration or canvas
     * size, and without touching the shared bitmap table.
     */
    public void clearAnimTouchData() {
        isFirst=true;
        touchDataList.clear();
        animImages.clear();
    }

    /**
     * Records the touch before handing it to onTouch, so the saved list holds every touch whatever
     * onTouch does with it, and a memento or restore sees the same sequence.
     */
    public void touch(float x, float y, long moveTime) {
        TouchData touchData=new TouchData();
        touchData.time=moveTime;
        touchData.x=x;
        touchData.y=y;
        touchDataList.add(touchData);

        onTouch(x, y, moveTime);
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * No check against startTime; splitByTime and move both go through this setter.
     */
    @Override
    public void setEndTime(long t) {
        endTime = t;
    }
    /**
     * No check against endTime; move and splitByTime use this setter, while restoreFromMemento and
     * clone write the field directly.
     */
    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The value set here is the divisor onDraw uses for its scale, so it needs to be non-zero
     * before drawing.
     */
    public void setCanvasWidth(float canvasWidth) {
        this.canvasWidth = canvasWidth;
    }

    /**
     * Builds a fresh part of the same type through the factory, copies the range, duration and
     * canvas size, then feeds synthetic touches instead of copying touchDataList. lastAddTime,
     * lastAddTime2, isFirst and the original touch positions are not carried over, and the new
     * part is not registered in the bitmap table here.
     */
    @Override
    public AbsTouchAnimPart clone() {
        // The class is turned into its type and back; a class missing from either chain yields
        // null here and the field writes below throw.
        AbsTouchAnimPart absTouchAnimPart = CreateTouchAnimPartFromType(context,getTouchAnimType(getClass()));
        // The factory part starts at [0, 1000) with its default duration (600 for HEART_ANIM);
        // these writes replace that with this part's values, directly on the fields.
        absTouchAnimPart.startTime=startTime;
        absTouchAnimPart.endTime=endTime;
        absTouchAnimPart.duration=duration;
        absTouchAnimPart.canvasWidth=canvasWidth;
        absTouchAnimPart.canvasHeight=canvasHeight;
       // Touches at (0, 0) every 20 units with inclusive bounds: for range [0, 100] they land at
       // 0, 20, 40, 60, 80 and 100, six in all. Each goes through touch(), so it is recorded in
       // the clone's touchDataList and also reaches its onTouch.
       for(long i=startTime;i<=endTime;i=i+20) {
           absTouchAnimPart.touch(0, 0, i);
       }
        return absTouchAnimPart;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Turns the absolute time into a time local to the part, then draws each image at its own
     * local time. Example: startTime 2000 and moveTime 2500 give checkTime 500; an image starting
     * at 300 whose window holds 500 is drawn at 200.
     */
    public void onDraw(Canvas canvas, long moveTime){
        long checkTime=moveTime-startTime;
        // Images are drawn in list order, so later ones paint over earlier ones on the same
        // canvas.
        for(AnimImage animImage:animImages){
            // The image is tested with the part-local time, so image windows are relative to
            // startTime.
            if(!animImage.contains(checkTime)){
                continue;
            }

            // Horizontal scale from the recorded width to the drawing canvas: 540 recorded and a
            // 1080-wide canvas give 2.0. The value is the same for every image in the loop.
            float scaleX=canvas.getWidth()/canvasWidth;
            animImage.onDraw(canvas,checkTime-animImage.getStartTime(),scaleX);
        }
    }

    /**
     * Subclass hook for freeing what they hold; release() has already cleared animImages when it
     * runs.
     */
    public abstract void onRelease();

    /**
     * Clears the images before calling onRelease, so a draw afterwards finds nothing unless
     * onRelease adds more; touchDataList and the time range are kept.
     */
    public void release(){
        animImages.clear();
        onRelease();
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    /**
     * Cuts the part at splitTime and returns the later half, or null when splitTime is outside
     * [startTime, endTime). Example: a part [0, 1000) split at 400 leaves this part as [0, 400)
     * and returns a clone covering [401, 1000).
     */
    @Override
    public AbsTouchAnimPart splitByTime(long splitTime) {
        if (contains(splitTime)) {
            // The clone must be made before setEndTime below, since clone copies endTime; its
            // synthetic touches are generated over the full original range before its start is
            // moved to splitTime + 1.
            AbsTouchAnimPart newItem = clone();
            newItem.setStartTime(splitTime + 1);
            // This part keeps its start and now ends at splitTime, which becomes its exclusive
            // end.
            setEndTime(splitTime);
            return newItem;
        }
        return null;
    }

    @Override
    public String toString() {
        return "name: " + this.getClass().getSimpleName() + " startTime: " + startTime + " endTime " + endTime;
    }

    @Override
    public TouchAnimPartMemento createMemento() {
        TouchAnimPartMemento touchAnimPartMemento=new TouchAnimPartMemento();
        touchAnimPartMemento.setCanvasWidth(canvasWidth);
        touchAnimPartMemento.setCanvasHeight(canvasHeight);
        touchAnimPartMemento.setDuration(duration);
        touchAnimPartMemento.setStartTime(startTime);
        touchAnimPartMemento.setEndTime(endTime);
        touchAnimPartMemento.setScreenWidth(screenWidth);
        touchAnimPartMemento.setTouchDataList(touchDataList);
        touchAnimPartMemento.setLastAddTime(lastAddTime);
        // The type comes from the class lookup, so a class missing from getTouchAnimType stores a
        // null type.
        touchAnimPartMemento.setTouchStickerAnimType(getTouchAnimType(getClass()));
        return touchAnimPartMemento;
    }

    /**
     * Reverse of the factory, matched by exact class identity, so a subclass of a listed class is
     * not matched and gets null; a null argument also gets null. It reads only its argument, not
     * this part. Each class the factory builds needs an entry here for clone and createMemento to
     * work.
     */
    public TouchStickerAnimType getTouchAnimType(Class absTouchAnimPartClass){
        if (absTouchAnimPartClass == BalloonAnimPart.class) {
            return TouchStickerAnimType.BALLOON_ANIM;
        } else if (absTouchAnimPartClass == HeartAnimPart.class) {
            return TouchStickerAnimType.HEART_ANIM;
        } else if (absTouchAnimPartClass == FireAnimPart.class) {
            return TouchStickerAnimType.FIRE_ANIM;
        } else if (absTouchAnimPartClass == BlueFireAnimPart.class) {
            return TouchStickerAnimType.BLUE_FIREANIM;
        } else if (absTouchAnimPartClass == PurpleFireAnimPart.class) {
            return TouchStickerAnimType.PURPLE_FIRE_ANIM;
        } else if (absTouchAnimPartClass == PetalAnimPart.class) {
            return TouchStickerAnimType.PETAL_ANIM;
        } else if (absTouchAnimPartClass == TickerTapeAnimPart.class) {
            return TouchStickerAnimType.TICKER_TAPE_ANIM;
        } else if (absTouchAnimPartClass == BubbleAnimPart.class) {
            return TouchStickerAnimType.BUBBLE_ANIM;
        } else if (absTouchAnimPartClass == MouthAnimPart.class) {
            return TouchStickerAnimType.MOUTH_ANIM;
        } else if (absTouchAnimPartClass == StarAnimPart.class) {
            return TouchStickerAnimType.STAR_ANIM;
        } else if (absTouchAnimPartClass == BoneAnimPart.class) {
            return TouchStickerAnimType.BONE_ANIM;
        } else if (absTouchAnimPartClass == ColorHeartAnimPart.class) {
            return TouchStickerAnimType.COLOR_HEART_ANIM;
        } else if (absTouchAnimPartClass == GlassAnimPart.class) {
            return TouchStickerAnimType.GLASS_ANIM;
        } else if (absTouchAnimPartClass == FeatherAnimPart.class) {
            return TouchStickerAnimType.FEATHER_ANIM;
        } else if (absTouchAnimPartClass == HazelnutAnimPart.class) {
            return TouchStickerAnimType.HAZELNUT_ANIM;
        } else if (absTouchAnimPartClass == LeafAnimPart.class) {
            return TouchStickerAnimType.LEAF_ANIM;
        } else if (absTouchAnimPartClass == RedHeartAnimPart.class) {
            return TouchStickerAnimType.RED_HEART_ANIM;
        } else if (absTouchAnimPartClass == ColorStarAnimPart.class) {
            return TouchStickerAnimType.COLOR_STAR_ANIM;
        } else if (absTouchAnimPartClass == GoldSnowAnimPart.class) {
            return TouchStickerAnimType.GOLD_SNOW_ANIM;
        } else if (absTouchAnimPartClass == GoldDotAnimPart.class) {
            return TouchStickerAnimType.GOLD_DOT_ANIM;
        } else if (absTouchAnimPartClass == RoseAnimPart.class) {
            return TouchStickerAnimType.ROSE_ANIM;
        } else if (absTouchAnimPartClass == MouthColorAnimPart.class) {
            return TouchStickerAnimType.MOUTH_COLOR_ANIM;
        } else if (absTouchAnimPartClass == GiftAnimPart.class) {
            return TouchStickerAnimType.GIFT_ANIM;
        } else if (absTouchAnimPartClass == EmojisAnimPart.class) {
            return TouchStickerAnimType.EMOJIS_ANIM;
        } else if (absTouchAnimPartClass == CarrotAnimPart.class) {
            return TouchStickerAnimType.CARROT_ANIM;
        } else if (absTouchAnimPartClass == ColorEggAnimPart.class) {
            return TouchStickerAnimType.COLOR_EGGANIM;
        } else if (absTouchAnimPartClass == FlowerAnimPart.class) {
            return TouchStickerAnimType.FLOWER_ANIM;
        } else if (absTouchAnimPartClass == GoodAnimPart.class) {
            return TouchStickerAnimType.GOOD_ANIM;
        } else if (absTouchAnimPartClass == PinkStarAnimPart.class) {
            return TouchStickerAnimType.PINK_STAR_ANIM;
        } else if (absTouchAnimPartClass == MusicNoteAnimPart.class) {
            return TouchStickerAnimType.MUSIC_NOTE_ANIM;
        } else if (absTouchAnimPartClass == MotherLoveFramePart.class) {
            return TouchStickerAnimType.MOTHER_LOVE_FRAME;
        } else if (absTouchAnimPartClass == EggFramePart.class) {
            return TouchStickerAnimType.EGG_FRAME;
        } else if (absTouchAnimPartClass == GoldHeartFramePart.class) {
            return TouchStickerAnimType.GOLD_HEART_FRAME;
        } else if (absTouchAnimPartClass == PurpleHeartFramePart.class) {
            return TouchStickerAnimType.PURPLE_HEART_FRAME;
        } else if (absTouchAnimPartClass == GoldFramePart.class) {
            return TouchStickerAnimType.GOLD_FRAME;
        } else if (absTouchAnimPartClass == MosaicFramePart.class) {
            return TouchStickerAnimType.MOSAIC_FRAME;
        }  else if (absTouchAnimPartClass == ParticleTextureAnimPart.class) {
            return TouchStickerAnimType.PARTICLE_TEXTURE_ANIM;
        } else if (absTouchAnimPartClass == ColorBrushAnimPart.class) {
            return TouchStickerAnimType.COLOR_ROSE;
        } else if (absTouchAnimPartClass == HaSymbolsAnimPart.class) {
            return TouchStickerAnimType.HA_SYMBOLS;
        } else if (absTouchAnimPartClass == SnowNewFramePart.class) {
            return TouchStickerAnimType.SNOW_FRAME;
        }  else if (absTouchAnimPartClass == StarryFramePart.class) {
            return TouchStickerAnimType.STARRY_FRAME;
        } else if (absTouchAnimPartClass == SoulAnimPart.class) {
            return TouchStickerAnimType.SOUL_ANIM;
        } else if (absTouchAnimPartClass == SkullAnimPart.class) {
            return TouchStickerAnimType.SKULL_ANIM;
        } else if (absTouchAnimPartClass == BatAnimPart.class) {
            return TouchStickerAnimType.BAT_ANIM;
        }else if (absTouchAnimPartClass == HWGhostFramePart.class) {
            return TouchStickerAnimType.HW_GHOST;
        }else if (absTouchAnimPartClass == HWPumpkinFramePart.class) {
            return TouchStickerAnimType.HW_PUMP;
        }  else if (absTouchAnimPartClass == HWSpiderFramePart.class) {
            return TouchStickerAnimType.HW_SPIDER;
        } else if (absTouchAnimPartClass == TksDayLeafAnimPart.class) {
            return TouchStickerAnimType.TKS_DAY_LEAF_ANIM;
        } else if (absTouchAnimPartClass == TksDayFlowerAnimPart.class) {
            return TouchStickerAnimType.TKS_DAY_FLOWER_ANIM;
        } else if (absTouchAnimPartClass == TksDayLoveAnimPart.class) {
            return TouchStickerAnimType.TKS_DAY_LOVE_ANIM;
        } else if (absTouchAnimPartClass == TksFilbertFramePart.class) {
            return TouchStickerAnimType.TKS_DAY_FILBERT_FRAME;
        } else if (absTouchAnimPartClass == TksShatterFramePart.class) {
            return TouchStickerAnimType.TKS_DAY_SHATTER_FRAME;
        } else if (absTouchAnimPartClass == TksLeavesFramePart.class) {
            return TouchStickerAnimType.TKS_DAY_LEAVES_FRAME;
        } else if (absTouchAnimPartClass == TksVideotapeFramePart.class) {
            return TouchStickerAnimType.TKS_DAY_VIDEOTAPE_FRAME;
        } else if (absTouchAnimPartClass == TksDogFramePart.class) {
            return TouchStickerAnimType.TKS_DOG_FRAME;
        } else if (absTouchAnimPartClass == CDSnowflakeFramePart.class) {
            return TouchStickerAnimType.CD_SNOWFLAKE_FRAME;
        } else if (absTouchAnimPartClass == CDGoldSnowFramePart.class) {
            return TouchStickerAnimType.CD_GOLDSNOW_FRAME;
        } else if (absTouchAnimPartClass == CDStarAnimPart.class) {
            return TouchStickerAnimType.CD_STAR_ANIM;
        } else if (absTouchAnimPartClass == CDCookiesAnimPart.class) {
            return TouchStickerAnimType.CD_COOKIES_ANIM;
        } else if (absTouchAnimPartClass == CDGiftAnimPart.class) {
            return TouchStickerAnimType.CD_GIFT_ANIM;
        } else if (absTouchAnimPartClass == CDSpewAnimPart.class) {
            return TouchStickerAnimType.CD_SPEW_ANIM;
        } else if (absTouchAnimPartClass == CDSocksFramePart.class) {
            return TouchStickerAnimType.CD_SOCKS_FRAME;
        } else if (absTouchAnimPartClass == CDClustersStarAnimPart.class) {
            return TouchStickerAnimType.CD_CUSTAR_ANIM;
        } else if (absTouchAnimPartClass == NyBalloonAnimPart.class) {
            return TouchStickerAnimType.NY_BALLOON_ANIM;
        }else if (absTouchAnimPartClass == NyCookiesAnimPart.class) {
            return TouchStickerAnimType.NY_COOKIES_ANIM;
        } else if (absTouchAnimPartClass == NyBallsFramePart.class) {
            return TouchStickerAnimType.NY_BALLS_FRAME;
        } else if (absTouchAnimPartClass == NyDataFramePart.class) {
            return TouchStickerAnimType.NY_DATA_FRAME;
        }else if (absTouchAnimPartClass == ColorfulLoveFramePart.class){
            return TouchStickerAnimType.COLORFUL_LOVE;
        }else if(absTouchAnimPartClass==VDRoseFramePart.class){
            return TouchStickerAnimType.ROSE;
        }else if(absTouchAnimPartClass==VDHeartOneAnimPart.class){
            return TouchStickerAnimType.VD_HEART_ONE;
        }else if(absTouchAnimPartClass==VDHeartBlueAnimPart.class){
            return TouchStickerAnimType.VD_HEART_TWO;
        }else if(absTouchAnimPartClass==VDHeartThreeAnimPart.class){
            return TouchStickerAnimType.VD_HEART_THREE;
        }else if(absTouchAnimPartClass==WhiteCloudFramePart.class){
            return TouchStickerAnimType.WHITE_CLOUD;
        }else if(absTouchAnimPartClass==VDLoveAnimPart.class){
            return TouchStickerAnimType.VD_LOVE;
        }else if(absTouchAnimPartClass==VDHeartHitAnimPart.class){
            return TouchStickerAnimType.VD_HEART_HIT;
        }else if(absTouchAnimPartClass==VDGoldLoveAnimPart.class){
            return TouchStickerAnimType.VD_GOLD_LOVE;
        }else if(absTouchAnimPartClass==VDCandyFramePart.class){
            return TouchStickerAnimType.VD_CANDY;
        }else if(absTouchAnimPartClass==VDHeartFramePart.class){
            return TouchStickerAnimType.VD_HEART;
        }else if(absTouchAnimPartClass==VDPinkLoveFramePart.class){
            return TouchStickerAnimType.VD_PINK_LOVE;
        }else if(absTouchAnimPartClass==PetalFramePart.class){
            return TouchStickerAnimType.PETAL;
        }else if(absTouchAnimPartClass==JellyfishFramePart.class){
            return TouchStickerAnimType.JELLYFISH;
        }else if(absTouchAnimPartClass==LightningFramePart.class){
            return TouchStickerAnimType.LIGHTNING;
        }else if(absTouchAnimPartClass==ColoursStarAnimPart.class){
            return TouchStickerAnimType.COLOURS;
        }else if(absTouchAnimPartClass==SantaclausFramePart.class){
            return TouchStickerAnimType.SANTACLAUS;
        }else if(absTouchAnimPartClass==EasterEggFramePart.class){
            return TouchStickerAnimType.EASTER_EGG;
        }else if(absTouchAnimPartClass==EasterFlowerFramePart.class){
            return TouchStickerAnimType.EASTER_FLOWER;
        }else if(absTouchAnimPartClass==EasterEggAnimPart.class){
            return TouchStickerAnimType.EASTER_EGG_ANIM;
        }else if(absTouchAnimPartClass==MothersDayFramePart.class){
            return TouchStickerAnimType.MOTHERSDAY;
        }else if(absTouchAnimPartClass==MOMLoveFramePart.class){
            return TouchStickerAnimType.MOM_LOVE;
        }else if(absTouchAnimPartClass==MoMFlowerFramePart.class){
            return TouchStickerAnimType.MOM_FLOWER;
        }else if(absTouchAnimPartClass==MOMHeartAnimPart.class){
            return TouchStickerAnimType.MOM_TOUCH_HEART;
        }else if(absTouchAnimPartClass==TextMOMAnimPart.class){
            return TouchStickerAnimType.TEXTMOM;
        }else if (absTouchAnimPartClass == FireworksAnimPart.class) {
            return TouchStickerAnimType.FIREWORKS;
        } else if (absTouchAnimPartClass == LeafageAnimPart.class) {
            return TouchStickerAnimType.LEAFAGE;
        } else if (absTouchAnimPartClass == TechnologicalElementsFramePart.class) {
            return TouchStickerAnimType.TECHNOLOGICAL;
        }else if(absTouchAnimPartClass==BeachFramePart.class){
            return TouchStickerAnimType.BEACH;
        }else if(absTouchAnimPartClass==SurfingFramePart.class){
            return TouchStickerAnimType.SURFING;
        }else if(absTouchAnimPartClass==PassThroughFramePart.class){
            return TouchStickerAnimType.PASSTHROUGH;
        }else if(absTouchAnimPartClass==OpenUpDownFramePart.class){
            return TouchStickerAnimType.OPEN;
        }else if(absTouchAnimPartClass==OpenLeftRightFramePart.class){
            return TouchStickerAnimType.OPEN_LEFT_RIGHT;
        }else if(absTouchAnimPartClass==CloseLeftRightFramePart.class){
            return TouchStickerAnimType.CLOSE_LEFT_RIGHT;
        }else if(absTouchAnimPartClass==CloseUpDownFramePart.class){
            return TouchStickerAnimType.CLOSE_UP_DOWN;
        }else if(absTouchAnimPartClass==MovieSenseFramePart.class){
            return TouchStickerAnimType.MOVIE_SENSE;
        }else if(absTouchAnimPartClass==BlackFramePart.class){
            // BlackFramePart maps back to BEACH_NEW, matching the factory branch.
            return TouchStickerAnimType.BEACH_NEW;
        }else if(absTouchAnimPartClass== RainbowLightFramePart.class){
            return TouchStickerAnimType.RAINBOW_LIGHT;
        }else if(absTouchAnimPartClass== SunLightFramePart.class){
            return TouchStickerAnimType.SUN_LIGHT;
        }else if(absTouchAnimPartClass== RainbowLight02FramePart.class){
            return TouchStickerAnimType.RAINBOW_LIGHT_02;
        }else if(absTouchAnimPartClass== PolaroidTwoFramePart.class){
            return TouchStickerAnimType.POLAROID_TWO;
        }else if(absTouchAnimPartClass== PolaroidThreeFramePart.class){
            return TouchStickerAnimType.POLAROID_THREE;
        }else if(absTouchAnimPartClass== PolaroidFourFramePart.class){
            return TouchStickerAnimType.POLAROID_FOUR;
        }else if(absTouchAnimPartClass== ColourEdgeFramePart.class){
            return TouchStickerAnimType.COLOR_EDGE;
        }else if(absTouchAnimPartClass== CameraFramePart.class){
            return TouchStickerAnimType.CAMERA_FRAME;
        }else if(absTouchAnimPartClass== FilmFramePart.class){
            return TouchStickerAnimType.FILM_FRAME;
        }else if(absTouchAnimPartClass== HWCandyFramePart.class){
            return TouchStickerAnimType.HW_CANDY;
        }else if(absTouchAnimPartClass== HWPumpkinPart.class){
            return TouchStickerAnimType.HW_PUMPKIN;
        }else if(absTouchAnimPartClass== HWNightFramePart.class){
            return TouchStickerAnimType.HW_NIGHT;
        }else if(absTouchAnimPartClass== HumanSkeletonAnimPart.class){
            return TouchStickerAnimType.HW_SKELETON;
        }else if(absTouchAnimPartClass== FingerprintAnimPart.class){
            return TouchStickerAnimType.HW_FINGERPRINT;
        }else if(absTouchAnimPartClass== SugarAnimPart.class){
            return TouchStickerAnimType.SUGAR;
        }else if(absTouchAnimPartClass== PumpkinAnimPart.class){
            return TouchStickerAnimType.TOUCH_PUMPKIN;
        }else if(absTouchAnimPartClass== TksTurkeyFramePart.class){
            return TouchStickerAnimType.TKS_TURKEY;
        }else if(absTouchAnimPartClass== TksLeaves01FramePart.class){
            return TouchStickerAnimType.TKS_LEAVES;
        }else if(absTouchAnimPartClass== TksDayPumpkinAnimPart.class){
            return TouchStickerAnimType.TOUCH_TKS_PUMPKIN;
        }else if(absTouchAnimPartClass== TksDayTurkeyAnimPart.class){
            return TouchStickerAnimType.TOUCH_TKS_TURKEY;
        }else if(absTouchAnimPartClass== TksDayLeaf01AnimPart.class){
            return TouchStickerAnimType.TOUCH_TKS_LEAF;
        }else if(absTouchAnimPartClass== TksDayLeaf02AnimPart.class){
            return TouchStickerAnimType.TOUCH_TKS_LEAF_A;
        }else if(absTouchAnimPartClass == SwayingLightsFramePart.class){
            return TouchStickerAnimType.SWAYING_LIGHTS;
        }else if(absTouchAnimPartClass == Christmas2020_02FramePart.class){
            return TouchStickerAnimType.CHRISTMAS2020_02;
        }else if(absTouchAnimPartClass == Christmas2020_03FramePart.class){
            return TouchStickerAnimType.CHRISTMAS2020_03;
        }else if(absTouchAnimPartClass == Christmas2020_04FramePart.class){
            return TouchStickerAnimType.CHRISTMAS2020_04;
        }else if(absTouchAnimPartClass == Christmas2020_01AnimPart.class){
            return TouchStickerAnimType.CHRISTMAS2020_01_TOUCH;
        }else if(absTouchAnimPartClass == Christmas2020_04AnimPart.class){
            return TouchStickerAnimType.CHRISTMAS2020_04_TOUCH;
        }else if(absTouchAnimPartClass == NewYearsDay2020_Frame03FramePart.class){
            return TouchStickerAnimType.NEW_YEARS_DAY_2020_01_FRAME;
        }else if(absTouchAnimPartClass == NewYearsDay2020_Touch01AnimPart.class){
            return TouchStickerAnimType.NEW_YEARS_DAY_2020_01_TOUCH;
        }else if(absTouchAnimPartClass == NewYearsDay2020_Touch02AnimPart.class){
            return TouchStickerAnimType.NEW_YEARS_DAY_2020_02_TOUCH;
        }else if(absTouchAnimPartClass == mobi.alriro.ffplayerlib.frame.ValentinedayOneAnimPart.class){
            return TouchStickerAnimType.VALENTINES2020_01FRAME_PART;
        }else if(absTouchAnimPartClass == Valentines2020_02FramePart.class){
            return TouchStickerAnimType.VALENTINES2020_02FRAME_PART;
        }else if(absTouchAnimPartClass == Valentines2020_03FramePart.class){
            return TouchStickerAnimType.VALENTINES2020_03FRAME_PART;
        }else if(absTouchAnimPartClass == Valentines2020_04FramePart.class){
            return TouchStickerAnimType.VALENTINES2020_04FRAME_PART;
        }else if(absTouchAnimPartClass == Valentines2020_05FramePart.class){
            return TouchStickerAnimType.VALENTINES2020_05FRAME_PART;
        }else if(absTouchAnimPartClass == Easter01FramePart.class){
            return TouchStickerAnimType.EASTER_01;
        }else if(absTouchAnimPartClass == Easter_01_AnimPart.class){
            return TouchStickerAnimType.EASTER_TOUCH_01;
        }else if(absTouchAnimPartClass == DeerFramePart.class){
            return TouchStickerAnimType.DEER_FRAME;
        }else if(absTouchAnimPartClass == BarrageFramePart.class){
            return TouchStickerAnimType.BARRAGE_FRAME;
        }else if(absTouchAnimPartClass == TurkeyFramePart.class){
            return TouchStickerAnimType.TURKEY_FRAME;
        }else if(absTouchAnimPartClass == SnowmanFramePart.class){
            return TouchStickerAnimType.SNOWMAN_FRAME;
        }else if(absTouchAnimPartClass == GrassFramePart.class){
            return TouchStickerAnimType.GRASS_FRAME;
        }else if(absTouchAnimPartClass == PumpkinFramePart.class){
            return TouchStickerAnimType.PUMPKIN_FRAME;
        }else if(absTouchAnimPartClass == MotherFlowerAnimPart.class){
            return TouchStickerAnimType.MOTHER_FLOWER_ANIM;
        }else if(absTouchAnimPartClass == Valentines2020_01AnimPart.class){
            return TouchStickerAnimType.VALENTINES2020_01_ANIM_PART;
        }else if(absTouchAnimPartClass == Valentines2020_02AnimPart.class){
            return TouchStickerAnimType.VALENTINES2020_02_ANIM_PART;
        }else if(absTouchAnimPartClass == Valentines2020_03AnimPart.class){
            return TouchStickerAnimType.VALENTINES2020_03_ANIM_PART;
        }else if(absTouchAnimPartClass == Valentines2020_04AnimPart.class){
            return TouchStickerAnimType.VALENTINES2020_04_ANIM_PART;
        }else {
            return null;
        }
    }

    /**
     * Returns 0 for every part, so the mark does not tell parts apart.
     */
    @Override
    public long getOriginatorMark() {
        return 0;
    }

    /**
     * Accepts only a TouchAnimPartMemento and ignores any other memento. Range, duration and
     * canvas size are set first so they are in place when the replayed touches reach onTouch, then
     * the saved touches are replayed in order. Existing animImages are not cleared, so the replay
     * adds to whatever is already there.
     */
    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof TouchAnimPartMemento){
            TouchAnimPartMemento touchAnimPartMemento= (TouchAnimPartMemento) memento;
            // The range is written to the fields directly, so subclass overrides of setStartTime
            // and setEndTime do not run here, unlike in move.
            startTime=touchAnimPartMemento.getStartTime();
            endTime=touchAnimPartMemento.getEndTime();
            setDuration(touchAnimPartMemento.getDuration());
            setCanvasWidth(touchAnimPartMemento.getCanvasWidth());
            setCanvasHeight(touchAnimPartMemento.getCanvasHeight());
            lastAddTime=touchAnimPartMemento.getLastAddTime();
            // touchDataList becomes the list returned by the memento, and later touch() calls
            // append to that list.
            touchDataList=touchAnimPartMemento.getTouchDataList();
            // Replay calls onTouch rather than touch, so the list being iterated is not appended
            // to; touch would add each entry again and the loop would fail with
            // ConcurrentModificationException.
            for (TouchData touchData:touchDataList){
                onTouch(touchData.x,touchData.y,touchData.time);
            }
        }
    }

    /**
     * Returns the same constant for every part regardless of state; equals is not overridden here,
     * so hash-based collections put every part in one bucket and still tell them apart by equals.
     */
    @Override
    public int hashCode() {
        int code=65618;
        return code;
    }
}
