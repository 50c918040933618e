/*
 * Filters frame bitmaps with the timeline's timed GPU filters and draws its overlays on a canvas,
 * all keyed to the playTime that subclasses set. filterFrame and blendFrame each run the filter on
 * a fresh worker thread and wait up to 3 seconds, returning the input bitmap when no result
 * arrives; they share the filteredBitmap and filterThread fields. updateFilter hands the current
 * part's filter to the player instead, and only when the part or its type changes. Both
 * filterFrame and updateFilter create filterHandler lazily and give it canvasHeight and playTime
 * before asking for the current part.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import mobi.alriro.ffplayerlib.filter.EffectFilterPart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.FilterPartHandler;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.player.FilterPlayer;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.filter.gpu.AsyncGpuFliterUtil;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.blend.GPUImageAddMatBlendFilter;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public abstract class AbstractFilterRenderer implements Renderable {

	protected VideoProject timeline;
	protected FilterPlayer player;
	protected GPUImageFilter nowFilter;
	protected FilterPartHandler filterHandler;
	protected double playTime = 0;
	protected Bitmap blendBitmap;
	protected Bitmap frameBitmap;
	protected GPUImageAddMatBlendFilter blendFilter;
	protected GPUImageFilterGroup filterGroup;
	protected int canvasWidth, canvasHeight;

	/**
	 * Reused by fitBitmapToCanvas on every call rather than allocating rectangles per frame.
	 */
	private Rect srcRect = new Rect();
	private RectF dstRect = new RectF();

	/**
	 * Keeps the group for blendFrame and also installs it in the player when one is attached; with
	 * no player it is only stored.
	 */
	protected void setFilterGroup(GPUImageFilterGroup g) {
		filterGroup = g;
		if (player != null) {
			player.setVideoFilter(g);
		}
	}

	/**
	 * Written by the worker thread and read by the caller after its wait; reset to null at the
	 * start of each filter call.
	 */
	Bitmap filteredBitmap;
	/**
	 * The worker thread object is also the monitor for the wait/notify handshake.
	 */
	Thread filterThread;

	/**
	 * The caller holds the filterThread monitor while starting the worker, so the worker can only
	 * enter its block and notify after wait releases the monitor; the notify therefore cannot come
	 * before the wait. With no handler or no active part the worker is never started.
	 */
	protected Bitmap filterFrame(final Bitmap bitmap, final boolean recycle) {
		filteredBitmap = null;
		filterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (filterThread) {
					if (nowFilter != null) {
						filteredBitmap = AsyncGpuFliterUtil.filter(bitmap,
								nowFilter, false);
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					filterThread.notify();
				}
			}
		});
		synchronized (filterThread) {
			if (filterHandler == null && timeline.getFilterCount() > 0) {
				filterHandler = new FilterPartHandler(timeline, AppContextHolder.appContext);
			}
			
			if (filterHandler != null) {
				filterHandler.setCanvasHeight(canvasHeight);
			}
			
			
			if (filterHandler != null) {
				filterHandler.playTime((long) playTime);
				FilterPart part = filterHandler.getNowFilterPart();
				// No filter covers playTime, so the frame comes back untouched.
				if (part == null) {
					return bitmap;
				}

				boolean isFG = false;

				// A handler group containing a FilterTimeChangeListener is used as the handler's
				// own instance; otherwise a spotlight part supplies its filter after rendering for
				// playTime, and any other part gets a factory-built filter for its type.
				if (filterHandler.getNowFilter() instanceof GPUImageFilterGroup) {
					GPUImageFilterGroup fg = (GPUImageFilterGroup) filterHandler
							.getNowFilter();

					for (GPUImageFilter f : fg.getFilters()) {
						if (f instanceof FilterTimeChangeListener) {
							isFG = true;
							break;
						}
					}
				}

				if (isFG) {
					nowFilter = filterHandler.getNowFilter();
				} else if (part instanceof SpotlightFilterPart) {
					SpotlightFilterPart sp = (SpotlightFilterPart) part;
					sp.initFilter();
					sp.renderFrame((long) playTime);
					nowFilter = sp.getSpotlightFilter();
				} else {
					nowFilter = GPUFilterFactory.createFilterForType(AppContextHolder.appContext,
							part.getFilterType());
				}
				filterThread.start();
				try {
					// Waits at most 3000 ms and returns early on the worker's notify.
					filterThread.wait(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// On timeout or a null filter result the input is returned and never recycled; it
				// is recycled only when a distinct result exists and recycle is true.
				if (filteredBitmap == null) {
					filteredBitmap = bitmap;
				} else {
					if (recycle == true && bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}

				}
				return filteredBitmap;
			}
			return bitmap;
		}

	}

	/**
	 * Center-crops the bitmap to the canvas aspect ratio and scales the crop to fill the canvas.
	 * Example: a 1920x1080 bitmap on a 1080x1080 canvas gives cR 1.0; 1080/1920 is below that, so
	 * the crop is 1080x1080 with l = (1920 - 1080) / 2 = 420 and t = 0, i.e. source (420, 0, 1500,
	 * 1080).
	 */
	protected void fitBitmapToCanvas(Canvas canvas, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		float bW = (float) w;
		float bH = (float) h;

		float cR = (float) canvas.getHeight() / (float) canvas.getWidth();
		int canvasW;
		int canvasH;

		if ((bH / bW) <= cR) {
			canvasH = h;
			canvasW = (int) (bH / cR);
		} else {
			canvasW = w;

			canvasH = (int) (bW * cR);
		}
		int l = (w - canvasW) / 2;
		int t = (h - canvasH) / 2;

		srcRect.set(l, t, l + canvasW, t + canvasH);
		dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());

		canvas.drawBitmap(bitmap, srcRect, dstRect, null);
	}

	/**
	 * Runs filterGroup with the same start-under-lock, 3000 ms handshake as filterFrame. A null
	 * group returns the input at once, and a null or recycled bitmap makes the worker skip
	 * filtering, so the input is returned.
	 */
	protected Bitmap blendFrame(final Bitmap bitmap, final boolean recycle) {
		filteredBitmap = null;
		if (filterGroup == null) {
			return bitmap;
		}
		if (blendFilter != null) {
			blendFilter.setBitmap(blendBitmap);
		}
		filterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (filterThread) {
					if (bitmap != null && !bitmap.isRecycled()
							&& filterGroup != null) {
						filteredBitmap = AsyncGpuFliterUtil.filter(bitmap,
								filterGroup, false);
					} else {
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					filterThread.notify();
				}
			}
		});
		synchronized (filterThread) {
			filterThread.start();
			try {
				filterThread.wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (filteredBitmap == null) {
				filteredBitmap = bitmap;
			} else {
				if (recycle == true && bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}

			}
			return filteredBitmap;
		}
	}

	/**
	 * Draws in a fixed order, each layer over the last: the frame list, then the touch animation
	 * list, then stickers, then the corner image. An item is drawn only while playTime is in its
	 * range.
	 */
	protected void drawOverlays(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		List<TimedItem> frames = timeline.getFrameParts();
		if (frames != null) {
			for (TimedItem tl : frames) {
				if (tl instanceof FramePart) {
					FramePart part = (FramePart) tl;
					if (part.contains((long) playTime)) {
						part.draw(canvas, (long) playTime);
					}
				} else if (tl instanceof AbsTouchAnimPart) {
					if (tl.contains((long) playTime))
						((AbsTouchAnimPart) tl).onDraw(canvas, (long) playTime);
				}
			}
		}

		List<TimedItem> touchAnimParts = timeline.getTouchAnimParts();
		if (touchAnimParts != null) {
			for (TimedItem tl : touchAnimParts) {
				if (tl instanceof AbsTouchAnimPart) {
					if (tl.contains((long) playTime))
						((AbsTouchAnimPart) tl).onDraw(canvas, (long) playTime);
				}
			}
		}
		List<VideoSticker> stickers = timeline.getStickers();
		if (stickers != null) {
			for (VideoSticker vs : stickers) {
				// Both ends are inclusive and compared with the untruncated double playTime.
				if (vs.getStartTime() <= playTime
						&& playTime <= vs.getEndTime()) {
					vs.drawInBitmapCanvas(canvas, (long) playTime);
				}
			}
		}

		// drawn in the bottom-right corner, sized and offset relative to the canvas
		ImageOverlay soundMark = timeline.getSoundtrack();
		if (soundMark != null) {
			Bitmap bitmap = soundMark.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				// Uses the canvasWidth and canvasHeight fields, not the canvas size. Example:
				// 1000x800 with ratios 0.2, 0.05, 0.05 and aspect ratio 2 gives a 200x100 target
				// offset by 50 and 40, so dst is (750, 660, 950, 760).
				float targetW = (canvasWidth * soundMark.getRatioLow());
				float targetH = targetW / soundMark.getAspectRatio();
				float rx = canvasWidth * soundMark.getRatioMid();
				float ry = canvasHeight * soundMark.getRatioHigh();

				Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				RectF dst = new RectF(canvasWidth - targetW - rx, canvasHeight
						- targetH - ry, canvasWidth - rx, canvasHeight - ry);
				canvas.drawBitmap(bitmap, src, dst, null);
			}
		}

		// Clearing the draw filter keeps later draws on the same canvas unaffected.
		canvas.setDrawFilter(null);
	}

	/**
	 * Holds the last part seen and its filter type; updateFilter compares the part by identity and
	 * the type too, since a flickering MultipleFilter changes its type while it plays.
	 */
	FilterPart lastFilterPart;
	GPUFilterType lastFilterType;

	/**
	 * Pushes a filter to the player only when the current part or its filter type changes. With
	 * no current part it re-sends nowFilter.
	 */
	protected void updateFilter() {
		if (filterHandler == null && timeline.getFilterCount() > 0) {
			filterHandler = new FilterPartHandler(timeline, AppContextHolder.appContext);
		}
		if (filterHandler != null) {
			filterHandler.setCanvasHeight(canvasHeight);
		}
		if (filterHandler != null) {
			filterHandler.playTime((long) playTime);
			FilterPart part = filterHandler.getNowFilterPart();
			// The player gets nowFilter, which only filterFrame assigns, and clearing
			// lastFilterPart makes the same part push again when it returns.
			if (part == null) {
				if (player != null) {
					player.setEffectFilter(nowFilter);
				}
				lastFilterPart = null;
				return;
			}
			// A part that switches type between calls is re-sent on each switch even though the
			// instance is unchanged.
			if (lastFilterPart != part || lastFilterType != part.getFilterType()) {
				GPUImageFilter targetFilter = null;
				if (part != null) {
					boolean isFG = false;
					if(part instanceof EffectFilterPart){
						((EffectFilterPart)part).setFlip(1);
					}
					if (filterHandler.getNowFilter() instanceof GPUImageFilterGroup) {
						GPUImageFilterGroup fg = (GPUImageFilterGroup) filterHandler
								.getNowFilter();

						for (GPUImageFilter f : fg.getFilters()) {
							if (f instanceof FilterTimeChangeListener) {
								isFG = true;
								break;
							}
						}
					}

					if (isFG) {
						targetFilter = filterHandler.getNowFilter();
					} else if (part instanceof SpotlightFilterPart) {
						SpotlightFilterPart sp = (SpotlightFilterPart) part;
						sp.initFilter();
						sp.renderFrame((long) playTime);
						targetFilter = sp.getSpotlightFilter();
					} else {
						targetFilter = GPUFilterFactory.createFilterForType(
								AppContextHolder.appContext, part.getFilterType());
					}
				}

				if (player != null) {
					player.setEffectFilter(targetFilter);
				}
				// The cache is updated even without a player, so a player attached later gets
				// nothing until the part or type changes or no part is active.
				lastFilterPart = part;
				lastFilterType = part.getFilterType();

			}
		}
	}

}
