/*
 * Draws time-bound animation parts over video playback and creates new ones from touches or from a
 * frame-animation request. The host pushes the playback time through setPlayNowTime, which updates
 * the live part and redraws. onDraw then paints every AbsTouchAnimPart in the caller-supplied list
 * whose time range contains that time. In TOUCH mode a press builds a part of the selected class
 * through createAnimPart, registers it with the VideoProject, appends it to the shared list and
 * feeds it finger positions. In FRAME mode startFrameAnim builds one part that each new playback
 * time stretches forward until stopFrameAnim; a TouchAnimListener is told when parts start, when
 * the finger lifts and when they stop.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import mobi.alriro.ffplayerlib.core.TimedItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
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
import mobi.alriro.ffplayerlib.frame.DeerFramePart;
import mobi.alriro.ffplayerlib.frame.Easter01FramePart;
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
import mobi.alriro.ffplayerlib.frame.PolaroidFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidThreeFramePart;
import mobi.alriro.ffplayerlib.frame.PolaroidTwoFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinFramePart;
import mobi.alriro.ffplayerlib.frame.PurpleHeartFramePart;
import mobi.alriro.ffplayerlib.frame.RainbowLight02FramePart;
import mobi.alriro.ffplayerlib.frame.RainbowLightFramePart;
import mobi.alriro.ffplayerlib.frame.SantaclausFramePart;
import mobi.alriro.ffplayerlib.frame.SnowFramePart;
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

/**
 * A View that holds no animation list of its own: it draws from, and appends to, the list given
 * through setAnimParts, so whoever owns that list sees every part added here.
 */
public class TouchAnimView extends View {
	private VideoProject videoProject;
	/**
	 * Shared with the caller and mutated in place by onTouchEvent and startFrameAnim; while it is
	 * null, touches are ignored and nothing is drawn.
	 */
	private List<TimedItem> animParts;
	/**
	 * The exact Class compared by identity in createAnimPart; null turns touch handling off.
	 */
	private Class selectAnimClass;
	/**
	 * Gate and observer: onStart may refuse a new touch part, onTouchUp reports a lifted finger,
	 * onStop reports that the live part ended or frame mode was stopped.
	 */
	private TouchAnimListener listener;
	/**
	 * The one part still receiving input: finger positions in TOUCH mode, playback times in FRAME
	 * mode. Null means nothing is live.
	 */
	private AbsTouchAnimPart nowAnimPart;
	/**
	 * Current playback position, pushed in by setPlayNowTime; used both as the start time of new
	 * parts and as the time each part is drawn at.
	 */
	private long playNowTime;
	/**
	 * Set to the playback time of the latest press, move or frame start; -1 means none has
	 * happened yet.
	 */
	private long lastTouchTime = -1;
	/**
	 * Starts in TOUCH mode; only startFrameAnim switches to FRAME and only stopFrameAnim switches
	 * back.
	 */
	private AnimType animType = AnimType.TOUCH;

	/**
	 * TOUCH builds a new part on each finger press and follows the finger; FRAME keeps a single
	 * part alive for as long as playback time keeps advancing.
	 */
	public enum AnimType {
		TOUCH, FRAME
	}

	public TouchAnimView(Context context) {
		super(context);
	}

	public TouchAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Paints every part whose range covers playNowTime, in list order, so parts added later are
	 * drawn over earlier ones. Items that are TimedItem but not AbsTouchAnimPart are skipped.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animParts != null) { // 要检查播放到的时间点，在哪些动画片段中显示
			for (TimedItem i : animParts) {
				// The instanceof check is needed because the list is typed as TimedItem and may
				// hold other kinds of item.
				if (i instanceof AbsTouchAnimPart
						&& i.contains(playNowTime)) {
					((AbsTouchAnimPart) i).onDraw(canvas, playNowTime);
				}
			}
		}
	}

	/**
	 * Consumes touches only in TOUCH mode with a selected class and a list attached; otherwise it
	 * returns false, so in FRAME mode touches reach the views behind this one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(animType == AnimType.TOUCH && selectAnimClass!=null){
			if (animParts != null) {
				// A press starts a new part, a move steers the current part, and a lift only
				// informs the listener. Any other action is consumed without further work.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// With no listener, or when onStart returns false, the press is refused.
					// Returning false on ACTION_DOWN also means Android sends no MOVE or UP events
					// for the rest of this gesture.
					if (listener == null || !listener.onStart()) {
						return false;
					}
					// Each press makes a fresh part that starts at the current playback time. An
					// older part stays in the list and keeps drawing until its own range ends.
					nowAnimPart = createAnimPart(selectAnimClass);
					// The first touch is given before the part is added to the list, so it already
					// has a position the next time onDraw runs.
					nowAnimPart.touch(event.getX(), event.getY(), playNowTime);
					animParts.add(nowAnimPart);
					lastTouchTime = playNowTime;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// nowAnimPart can be null here once setPlayNowTime has dropped an expired
					// part; in that case the move is ignored and no new part starts until the next
					// press.
					if (nowAnimPart != null) {
						nowAnimPart.touch(event.getX(), event.getY(), playNowTime);
					}
					lastTouchTime = playNowTime;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(listener!=null){
						listener.onTouchUp();
					}
				}
				// Returning true for every handled action keeps this view receiving the rest of
				// the gesture.
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a part of exactly the given class through an identity comparison on Class objects, so
	 * a subclass or any class not listed falls through and yields null. Each branch passes the
	 * current playback time as the part's start and then sets that class's own duration, in the
	 * same time units as playNowTime. For example, HeartAnimPart created at time 10000 gets a
	 * duration of 600, while GrassFramePart gets 10000. The same chain serves touch parts and
	 * frame parts, so startFrameAnim and onTouchEvent share one list of supported classes.
	 */
	private AbsTouchAnimPart createAnimPart(Class animClass) {
		// Stays null when no branch matches, which skips sizing and registration below.
		AbsTouchAnimPart part = null;
		if (animClass == BalloonAnimPart.class) {
			part = new BalloonAnimPart(getContext(), playNowTime);
			part.setDuration(900L);
		} else if (animClass == HeartAnimPart.class) {
			part = new HeartAnimPart(getContext(), playNowTime);
			part.setDuration(600L);
		} else if (animClass == FireAnimPart.class) {
			part = new FireAnimPart(getContext(), playNowTime);
			part.setDuration(1200L);
		} else if (animClass == BlueFireAnimPart.class) {
			part = new BlueFireAnimPart(getContext(), playNowTime);
			part.setDuration(1200L);
		} else if (animClass == PurpleFireAnimPart.class) {
			part = new PurpleFireAnimPart(getContext(), playNowTime);
			part.setDuration(1200L);
		} else if (animClass == PetalAnimPart.class) {
			part = new PetalAnimPart(getContext(), playNowTime);
			part.setDuration(2400L);
		} else if (animClass == TickerTapeAnimPart.class) {
			part = new TickerTapeAnimPart(getContext(), playNowTime);
			part.setDuration(2400L);
		} else if (animClass == BubbleAnimPart.class) {
			part = new BubbleAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == MouthAnimPart.class) {
			part = new MouthAnimPart(getContext(), playNowTime);
			part.setDuration(600L);
		} else if (animClass == StarAnimPart.class) {
			part = new StarAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == PinkStarAnimPart.class) {
			part = new PinkStarAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == BoneAnimPart.class) {
			part = new BoneAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == ColorHeartAnimPart.class) {
			part = new ColorHeartAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == GlassAnimPart.class) {
			part = new GlassAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == FeatherAnimPart.class) {
			part = new FeatherAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == HazelnutAnimPart.class) {
			part = new HazelnutAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == LeafAnimPart.class) {
			part = new LeafAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == RedHeartAnimPart.class) {
			part = new RedHeartAnimPart(getContext(), playNowTime);
			part.setDuration(300L);
		} else if (animClass == ColorStarAnimPart.class) {
			part = new ColorStarAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == GoldSnowAnimPart.class) {
			part = new GoldSnowAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == GoldDotAnimPart.class) {
			part = new GoldDotAnimPart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == RoseAnimPart.class) {
			part = new RoseAnimPart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == ColorBrushAnimPart.class) {
			part = new ColorBrushAnimPart(getContext(), playNowTime);
			part.setDuration(6000L);
		} else if (animClass == MouthColorAnimPart.class) {
			part = new MouthColorAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == GiftAnimPart.class) {
			part = new GiftAnimPart(getContext(), playNowTime);
			part.setDuration(1600L);
		} else if (animClass == EmojisAnimPart.class) {
			part = new EmojisAnimPart(getContext(), playNowTime);
			part.setDuration(1600L);
		} else if (animClass == CarrotAnimPart.class) {
			part = new CarrotAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == ColorEggAnimPart.class) {
			part = new ColorEggAnimPart(getContext(), playNowTime);
			part.setDuration(1600L);
		} else if (animClass == FlowerAnimPart.class) {
			part = new FlowerAnimPart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == GoodAnimPart.class) {
			part = new GoodAnimPart(getContext(), playNowTime);
			part.setDuration(300L);
		} else if (animClass == ParticleTextureAnimPart.class) {
			part = new ParticleTextureAnimPart(getContext(), playNowTime);
			part.setDuration(900L);
		} else if (animClass == HaSymbolsAnimPart.class) {
			part = new HaSymbolsAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == SoulAnimPart.class) {
			part = new SoulAnimPart(getContext(), playNowTime);
			// Unlike its neighbours, this part gets a very short duration of 50.
			part.setDuration(50L);
		} else if (animClass == SkullAnimPart.class) {
			part = new SkullAnimPart(getContext(), playNowTime);
			part.setDuration(800L);
		} else if (animClass == BatAnimPart.class) {
			part = new BatAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == TksDayLeafAnimPart.class) {
			part = new TksDayLeafAnimPart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == TksDayFlowerAnimPart.class) {
			part = new TksDayFlowerAnimPart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == TksDayLoveAnimPart.class) {
			part = new TksDayLoveAnimPart(getContext(), playNowTime);
			part.setDuration(1700L);
		} else if (animClass == CDStarAnimPart.class) {
			part = new CDStarAnimPart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == CDCookiesAnimPart.class) {
			part = new CDCookiesAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == CDGiftAnimPart.class) {
			part = new CDGiftAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == CDSpewAnimPart.class) {
			part = new CDSpewAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == Valentines2020_04AnimPart.class) {
			part = new Valentines2020_04AnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == Valentines2020_03AnimPart.class) {
			part = new Valentines2020_03AnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == Valentines2020_02AnimPart.class) {
			part = new Valentines2020_02AnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == Valentines2020_01AnimPart.class) {
			part = new Valentines2020_01AnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == CDClustersStarAnimPart.class) {
			part = new CDClustersStarAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == NyBalloonAnimPart.class) {
			part = new NyBalloonAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == NyCookiesAnimPart.class) {
			part = new NyCookiesAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == VDHeartOneAnimPart.class) {
			part = new VDHeartOneAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == VDHeartBlueAnimPart.class) {
			part = new VDHeartBlueAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == VDHeartThreeAnimPart.class) {
			part = new VDHeartThreeAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == VDLoveAnimPart.class) {
			part = new VDLoveAnimPart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == VDHeartHitAnimPart.class) {
			part = new VDHeartHitAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == VDGoldLoveAnimPart.class) {
			part = new VDGoldLoveAnimPart(getContext(), playNowTime);
			part.setDuration(1800L);
		}else if(animClass == ColoursStarAnimPart.class){
            part = new ColoursStarAnimPart(getContext(), playNowTime);
            part.setDuration(1000L);
        }else if(animClass == FireworksAnimPart.class){
            part = new FireworksAnimPart(getContext(), playNowTime);
            part.setDuration(1000L);
        }else if(animClass == LeafageAnimPart.class){
            part = new LeafageAnimPart(getContext(), playNowTime);
            part.setDuration(1000L);
        } else if (animClass == HumanSkeletonAnimPart.class) {
            part = new HumanSkeletonAnimPart(getContext(), playNowTime);
            part.setDuration(2400L);
        } else if (animClass == FingerprintAnimPart.class) {
            part = new FingerprintAnimPart(getContext(), playNowTime);
            part.setDuration(2000L);
        } else if (animClass == SugarAnimPart.class) {
            part = new SugarAnimPart(getContext(), playNowTime);
            part.setDuration(1500L);
        } else if (animClass == PumpkinAnimPart.class) {
            part = new PumpkinAnimPart(getContext(), playNowTime);
            part.setDuration(1500L);
        } else if (animClass == TksDayPumpkinAnimPart.class) {
            part = new TksDayPumpkinAnimPart(getContext(), playNowTime);
            part.setDuration(4000L);
        } else if (animClass == TksDayTurkeyAnimPart.class) {
            part = new TksDayTurkeyAnimPart(getContext(), playNowTime);
            part.setDuration(4000L);
        }else if(animClass == TksDayLeaf01AnimPart.class){
            part = new TksDayLeaf01AnimPart(getContext(), playNowTime);
            part.setDuration(4000L);
        }else if(animClass== TksDayLeaf02AnimPart.class){
            part = new TksDayLeaf02AnimPart(getContext(), playNowTime);
            part.setDuration(5000L);
        }else if (animClass == Christmas2020_01AnimPart.class) {
            part = new Christmas2020_01AnimPart(getContext(), playNowTime);
            part.setDuration(4000L);
        } else if (animClass == Christmas2020_04AnimPart.class) {
            part = new Christmas2020_04AnimPart(getContext(), playNowTime);
            part.setDuration(4000L);
        } else if (animClass == NewYearsDay2020_Touch01AnimPart.class) {		//新年touch01
            part = new NewYearsDay2020_Touch01AnimPart(getContext(), playNowTime);
            part.setDuration(1000L);
        } else if (animClass == NewYearsDay2020_Touch02AnimPart.class) {		//新年touch02
            part = new NewYearsDay2020_Touch02AnimPart(getContext(), playNowTime);
            part.setDuration(3000L);
        } else if (animClass == Easter_01_AnimPart.class) {
            part = new Easter_01_AnimPart(getContext(), playNowTime);
            part.setDuration(2400L);
        } else if (animClass == Easter_02_AnimPart.class) {
            part = new Easter_02_AnimPart(getContext(), playNowTime);
            part.setDuration(3500L);
        } else if (animClass == GoldFramePart.class){
			part = new GoldFramePart(getContext(), playNowTime);
			part.setDuration(2100L);
		} else if (animClass == PumpkinFramePart.class){
			part = new PumpkinFramePart(getContext(), playNowTime);
			part.setDuration(4800L);
		} else if (animClass == SantaclausFramePart.class){
			part = new SantaclausFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == DeerFramePart.class){
			part = new DeerFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == SnowFramePart.class){
			part = new SnowFramePart(getContext(), playNowTime);
			part.setDuration(4200L);
		} else if (animClass == MosaicFramePart.class){
			part = new MosaicFramePart(getContext(), playNowTime);
			part.setDuration(4200L);
		} else if (animClass == BarrageFramePart.class){
			part = new BarrageFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == TurkeyFramePart.class){
			part = new TurkeyFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == SnowmanFramePart.class){
			part = new SnowmanFramePart(getContext(), playNowTime);
			part.setDuration(6000L);
		} else if (animClass == GoldHeartFramePart.class){
			part = new GoldHeartFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == PurpleHeartFramePart.class){
			part = new PurpleHeartFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == EggFramePart.class){
			part = new EggFramePart(getContext(), playNowTime);
			part.setDuration(4200L);
		} else if (animClass == GrassFramePart.class){
			part = new GrassFramePart(getContext(), playNowTime);
			part.setDuration(10000L);
		} else if (animClass == MotherLoveFramePart.class) {
			part = new MotherLoveFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == MotherFlowerAnimPart.class) {
			part = new MotherFlowerAnimPart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == MusicNoteAnimPart.class) {
			part = new MusicNoteAnimPart(getContext(), playNowTime);
			part.setDuration(600L);
		} else if (animClass == TextMOMAnimPart.class) {
			part = new TextMOMAnimPart(getContext(), playNowTime);
			part.setDuration(1200L);
		} else if(animClass == StarryFramePart.class){
			part = new StarryFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == SnowNewFramePart.class){
			part = new SnowNewFramePart(getContext(), playNowTime);
			part.setDuration(300L);
		} else if (animClass == HWGhostFramePart.class){  //万圣节类-鬼影
			part = new HWGhostFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == HWSpiderFramePart.class){  //万圣节类-蜘蛛
			part = new HWSpiderFramePart(getContext(), playNowTime);
			part.setDuration(4600L);
		} else if (animClass == TksFilbertFramePart.class){
			part = new TksFilbertFramePart(getContext(), playNowTime);
			part.setDuration(6000L);
		} else if (animClass == TksShatterFramePart.class){
			part = new TksShatterFramePart(getContext(), playNowTime);
			part.setDuration(10000L);
		} else if (animClass == TksLeavesFramePart.class){
			part = new TksLeavesFramePart(getContext(), playNowTime);
			part.setDuration(6000L);
		} else if (animClass == TksVideotapeFramePart.class){
			part = new TksVideotapeFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == TksDogFramePart.class){
			part = new TksDogFramePart(getContext(), playNowTime);
			part.setDuration(3500L);
		} else if(animClass == CDSnowflakeFramePart.class){
			part = new CDSnowflakeFramePart(getContext(), playNowTime);
			part.setDuration(15000L);
		} else if(animClass == CDGoldSnowFramePart.class){
			part = new CDGoldSnowFramePart(getContext(), playNowTime);
			part.setDuration(15000L);
		} else if(animClass == CDSocksFramePart.class){
			part = new CDSocksFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if(animClass == NyBallsFramePart.class){
            part = new NyBallsFramePart(getContext(), playNowTime);
            part.setDuration(3000L);
		}else if(animClass == NyDataFramePart.class){
            part = new NyDataFramePart(getContext(), playNowTime);
            part.setDuration(3000L);
		} else if (animClass == ColorfulLoveFramePart.class){
			part = new ColorfulLoveFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == VDRoseFramePart.class){
			part = new VDRoseFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == HWPumpkinFramePart.class){
			part = new HWPumpkinFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == VDCandyFramePart.class){
			part = new VDCandyFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == VDHeartFramePart.class){
			part = new VDHeartFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == WhiteCloudFramePart.class){
			part = new WhiteCloudFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == VDPinkLoveFramePart.class){
			part = new VDPinkLoveFramePart(getContext(), playNowTime);
			part.setDuration(2500L);
		} else if (animClass == PetalFramePart.class){
			part = new PetalFramePart(getContext(), playNowTime);
			part.setDuration(3500L);
		} else if (animClass == LightningFramePart.class){
			part = new LightningFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == JellyfishFramePart.class){
			part = new JellyfishFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == EasterEggFramePart.class){
			part = new EasterEggFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == EasterFlowerFramePart.class){
			part = new EasterFlowerFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == EasterEggAnimPart.class){
			part = new EasterEggAnimPart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if(animClass == MothersDayFramePart.class){
			part = new MothersDayFramePart(getContext(), playNowTime);
			part.setDuration(10000L);
		} else if (animClass == MOMLoveFramePart.class){
			part = new MOMLoveFramePart(getContext(), playNowTime);
			part.setDuration(4000L);
		} else if (animClass == MoMFlowerFramePart.class){
			part = new MoMFlowerFramePart(getContext(), playNowTime);
			part.setDuration(3600L);
		} else if (animClass == MOMHeartAnimPart.class){
			part = new MOMHeartAnimPart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == BeachFramePart.class){
			part = new BeachFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == SurfingFramePart.class){
			part = new SurfingFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == PassThroughFramePart.class){
			part = new PassThroughFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == TechnologicalElementsFramePart.class){
			part = new TechnologicalElementsFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == OpenUpDownFramePart.class){
			part = new OpenUpDownFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == OpenLeftRightFramePart.class){
			part = new OpenLeftRightFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == CloseLeftRightFramePart.class){
			part = new CloseLeftRightFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == CloseUpDownFramePart.class){
			part = new CloseUpDownFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == MovieSenseFramePart.class){
			part = new MovieSenseFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == BlackFramePart.class){
			part = new BlackFramePart(getContext(), playNowTime);
			part.setDuration(1000L);
		} else if (animClass == RainbowLightFramePart.class){
			part = new RainbowLightFramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == RainbowLight02FramePart.class){
			part = new RainbowLight02FramePart(getContext(), playNowTime);
			part.setDuration(3000L);
		} else if (animClass == SunLightFramePart.class){
			part = new SunLightFramePart(getContext(), playNowTime);
			part.setDuration(2000L);
		} else if (animClass == PolaroidFramePart.class){
			part = new PolaroidFramePart(getContext(), playNowTime);
			part.setDuration(2500L);
		} else if (animClass == PolaroidTwoFramePart.class){
			part = new PolaroidTwoFramePart(getContext(), playNowTime);
			part.setDuration(2500L);
		} else if (animClass == PolaroidThreeFramePart.class){
			part = new PolaroidThreeFramePart(getContext(), playNowTime);
			part.setDuration(2500L);
		} else if (animClass == PolaroidFourFramePart.class){
			part = new PolaroidFourFramePart(getContext(), playNowTime);
			part.setDuration(2500L);
		} else if (animClass == ColourEdgeFramePart.class){
			part = new ColourEdgeFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == CameraFramePart.class){
			part = new CameraFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		} else if (animClass == FilmFramePart.class){
			part = new FilmFramePart(getContext(), playNowTime);
			part.setDuration(1500L);
		}else if (animClass == HWCandyFramePart.class){
            part = new HWCandyFramePart(getContext(), playNowTime);
            part.setDuration(2100L);
        }else if (animClass == HWPumpkinPart.class){
            part = new HWPumpkinPart(getContext(), playNowTime);
            part.setDuration(10000L);
        }else if (animClass == HWNightFramePart.class){
            part = new HWNightFramePart(getContext(), playNowTime);
            part.setDuration(2500L);
        }else if (animClass == TksTurkeyFramePart.class){
            part = new TksTurkeyFramePart(getContext(), playNowTime);
            part.setDuration(2500L);
        }else if (animClass == TksLeaves01FramePart.class){
            part = new TksLeaves01FramePart(getContext(), playNowTime);
            part.setDuration(6000L);
        }else if (animClass == SwayingLightsFramePart.class){
            part = new SwayingLightsFramePart(getContext(), playNowTime);
            part.setDuration(6000L);
        }else if (animClass == Christmas2020_02FramePart.class) {
            part = new Christmas2020_02FramePart(getContext(), playNowTime);
            part.setDuration(2000L);
        }else if (animClass == Christmas2020_03FramePart.class) {
            part = new Christmas2020_03FramePart(getContext(), playNowTime);
            part.setDuration(9000L);
        }else if (animClass == Valentines2020_03FramePart.class) {//情人节_帧_03
            part = new Valentines2020_03FramePart(getContext(), playNowTime);
            part.setDuration(6000L);
        }else if (animClass == Christmas2020_04FramePart.class) {
            part = new Christmas2020_04FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
        }else if (animClass == NewYearsDay2020_Frame03FramePart.class) {		//新年Frame03
            part = new NewYearsDay2020_Frame03FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
        }  else if (animClass == Valentines2020_04FramePart.class) {//情人节_帧_04
            part = new Valentines2020_04FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
        }  else if (animClass == Valentines2020_05FramePart.class) {//情人节_帧_05
            part = new Valentines2020_05FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
        }  else if(animClass == Valentines2020_02FramePart.class){//情人节_帧_02
            part = new Valentines2020_02FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
        } else if (animClass == mobi.alriro.ffplayerlib.frame.ValentinedayOneAnimPart.class){
            part = new mobi.alriro.ffplayerlib.frame.ValentinedayOneAnimPart(getContext(), playNowTime);
            part.setDuration(2400L);
        } else if(animClass == Easter01FramePart.class){//复活节_帧01
            part = new Easter01FramePart(getContext(), playNowTime);
            part.setDuration(3000L);
		}
		// A null part from an unknown class is returned without being sized or reported to the
		// project.
		if (part != null) {
			// The view's current size is copied into the part when it is created; if the view is
			// later resized, the part keeps the old size. Before layout, both values are 0.
			part.setCanvasWidth(getWidth());
			part.setCanvasHeight(getHeight());
			// The project is told about the part before the caller touches it or adds it to
			// animParts, so at that point the part has no touch position yet.
			if (videoProject != null) {
				videoProject.onTouchAnimAdded(part);
			}
		}
		return part;
	}

	/**
	 * Replaces the shared list reference. The view appends to this list object and reads it on
	 * every draw, so it must be a mutable list.
	 */
	public void setAnimParts(List<TimedItem> animParts) {
		this.animParts = animParts;
	}

	public AnimType getAnimType() {
		return animType;
	}

	/**
	 * Without a listener, onTouchEvent refuses every new press because onStart cannot be asked.
	 */
	public void setListener(TouchAnimListener listener) {
		this.listener = listener;
	}

	/**
	 * Called by the host as playback advances. It stores the time, keeps the live part in step
	 * with the mode, and then requests a redraw so onDraw shows the parts covering the new time.
	 */
	public void setPlayNowTime(long playNowTime) {
		this.playNowTime = playNowTime;
		if (nowAnimPart != null) {
			// In TOUCH mode the live part only ends when playback passes its end time. For
			// example, with an end time of 10600 and a new time of 10650, nowAnimPart is cleared
			// and onStop fires. The next call finds it null, so onStop fires only once per part.
			if (animType == AnimType.TOUCH) {
				// The comparison is strict, so a time equal to the end time keeps the part live.
				if (playNowTime > nowAnimPart.getEndTime()) {
					nowAnimPart = null;
					if (listener != null) {
						listener.onStop();
					}
				}
			} else {
				// In FRAME mode there is no finger, so the part is touched at (0, 0) with the
				// current time to advance it.
				nowAnimPart.touch(0, 0, playNowTime);
				// The end time is pushed 100 past each new time, so the frame part always covers
				// the current moment. For example, at time 5000 the end becomes 5100. Once
				// stopFrameAnim clears nowAnimPart, the end stays at the last time plus 100 and
				// the part keeps drawing only within that recorded range.
				nowAnimPart.setEndTime(playNowTime + 100);
			}
		}
		// The redraw happens on every call, even when no part changed, because the set of parts
		// whose range contains the time may have changed.
		invalidate();
	}

	/**
	 * Null disables touch creation; a non-null class only takes effect in TOUCH mode and only for
	 * classes createAnimPart knows.
	 */
	public void setSelectAnimClass(Class selectAnimClass) {
		this.selectAnimClass = selectAnimClass;
	}

	/**
	 * Optional; while it is null, new parts are still created and drawn but are not reported to a
	 * project.
	 */
	public void setVideoProject(VideoProject videoProject) {
		this.videoProject = videoProject;
	}

	/**
	 * Callbacks run on the thread that delivers touches and playback times to this view.
	 */
	public interface TouchAnimListener {
		/**
		 * Asked on each finger press; returning false refuses the press and makes the view ignore
		 * the rest of that gesture.
		 */
		boolean onStart();
		/**
		 * Sent on ACTION_UP whether or not a part is live.
		 */
		void onTouchUp();
		/**
		 * Sent when a touch part expires in setPlayNowTime, and on every stopFrameAnim call even
		 * if nothing was running.
		 */
		void onStop();
	}

	/**
	 * Ends frame mode and returns the view to TOUCH mode with no selected class, so touches create
	 * nothing until setSelectAnimClass is called again. The frame part stays in animParts with its
	 * last end time.
	 */
	public void stopFrameAnim() {
		selectAnimClass = null;
		animType = AnimType.TOUCH;
		// Dropping the reference stops setPlayNowTime from extending the part's end time any
		// further.
		nowAnimPart = null;
		if(listener!=null){
			listener.onStop();
		}
	}

	/**
	 * Switches to FRAME mode and starts one part of the given class at the current playback time,
	 * then returns it to the caller. It replaces any live touch part without calling onStop, and
	 * it needs a list set through setAnimParts to append to. From then on, each setPlayNowTime
	 * call advances the part and pushes its end time forward until stopFrameAnim.
	 */
	public AbsTouchAnimPart startFrameAnim(Class selectAnimClass) {
		// Keeping the class here also makes it the selection once stopFrameAnim resets the mode.
		this.selectAnimClass = selectAnimClass;
		// The mode is switched before the part is built, so any setPlayNowTime call from now on
		// treats nowAnimPart as a frame part.
		animType = AnimType.FRAME;
		nowAnimPart = createAnimPart(selectAnimClass);
		// The part is touched at (0, 0) with the start time, matching the later updates from
		// setPlayNowTime, so it has a state before its first draw.
		nowAnimPart.touch(0, 0, playNowTime);
		// Added to the shared list so onDraw paints it. The part is not removed when frame mode
		// stops, so it stays visible wherever its recorded range covers playback.
		animParts.add(nowAnimPart);
		lastTouchTime = playNowTime;
		// The returned part is the same object kept in nowAnimPart and in animParts.
		return nowAnimPart;
	}
}
