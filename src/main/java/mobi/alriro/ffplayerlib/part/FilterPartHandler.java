/*
 * Keeps a video project's list of timed filter parts and turns the play position into the GPU
 * filter to draw. createFilterPart and changeFilterPart edit the project's list, and
 * changeFilterPart trims, removes or splits every other part whose time range the new part
 * overlaps. playTime is called as playback advances: it finds the part under the play head, pushes
 * time, canvas height and touch scale into the current filter group, and builds a new filter when
 * the part or type changes, reporting it to the listener. The scale, height and filter type
 * setters only store values that the next playTime reads, and destroy releases spotlight parts.
 */
package mobi.alriro.ffplayerlib.part;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.alriro.ffplayerlib.filter.EffectFilterPart;
import mobi.alriro.ffplayerlib.filter.SwirlBulgeFilterPart;
import mobi.alriro.ffplayerlib.filter.SwirlFilterPart;
import mobi.alriro.ffplayerlib.core.MultipleFilter;
import mobi.alriro.ffplayerlib.core.SpotlightFilterPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.BgVideoScaleChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class FilterPartHandler {
    private Context context;
    private VideoProject videoProject;
    /**
     * Captured once from the project in the constructor and read only by destroy.
     */
    private List<FilterPart> filterParts;

    /**
     * Type of the active part as last seen by playTime, which compares it before and after its
     * scan to decide whether to build a new filter; starting at NOFILTER means nothing is built
     * while no part covers the play head.
     */
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private long nowPlayTime;
    /**
     * Filter built on the last change, null until playTime first builds one, and kept across calls
     * so its group members can be refreshed on every call.
     */
    private GPUImageFilter nowFilter;
    private FilterPart nowFilterPart;
    /**
     * Scale values and canvas height handed to group members on each playTime; they stay at 1, 1
     * and 0 until set.
     */
    private float xScaleTouchFilter = 1;
    private float yScaleTouchFilter = 1;
    private float canvasHeight;

    public FilterPartHandler(VideoProject videoProject, Context context) {
        this.videoProject = videoProject;
        filterParts = videoProject.getFilterParts();
        this.context = context;
    }

    private FilterHandlerListener filterHandlerListener;

    public interface FilterHandlerListener {
        void onChangeFilter(GPUImageFilter filter);
    }

    /**
     * Inserts filterPart and makes every other part give way to it. The part is removed first so
     * it is never compared with itself, and trimmed edges use +1 and -1 because contains treats
     * both ends as inclusive. Returns filterPart, or null for null input with nothing changed.
     */
    public FilterPart changeFilterPart(FilterPart filterPart) {
        if (filterPart == null) {
            return null;
        }
        videoProject.removeFilterPart(filterPart);
        List<FilterPart> fls = new ArrayList<>();
        fls.add(filterPart);
        // Removal goes through the iterator so the loop over the project's list can continue after
        // dropping a part.
        Iterator<FilterPart> it = videoProject.getFilterParts().iterator();
        while (it.hasNext()) {
            FilterPart fl = it.next();
            // Saved before any edit, because the split branch shortens fl and still needs its
            // original end for the new tail part.
            long endTime = fl.getEndTime();
            // Other part starts inside the new one: it is dropped if the new one also reaches its
            // end, otherwise it is pushed to start just after; e.g. new 1000-3000 and other
            // 2000-5000 give 3001-5000.
            if (filterPart.contains(fl.getStartTime())) {
                long e = filterPart.getEndTime();
                if (e >= fl.getEndTime()) {
                    it.remove();
                } else {
                    fl.setStartTime(e + 1);
                }
            } else if (filterPart.contains(fl.getEndTime())) {
                long s = filterPart.getStartTime();
                if (s <= fl.getStartTime()) {
                    it.remove();
                } else {
                    fl.setEndTime(s - 1);
                }
            } else if (fl.contains(filterPart.getStartTime()) && fl.contains(filterPart.getEndTime())) {
                if (Math.abs(filterPart.getStartTime() - fl.getStartTime()) < 100 &&
                        Math.abs(filterPart.getEndTime() - fl.getEndTime()) < 100) {
                    it.remove();
                } else if (Math.abs(filterPart.getStartTime() - fl.getStartTime()) < 100
                        ) {
                    fl.setStartTime(filterPart.getEndTime() + 1);
                } else if (Math.abs(filterPart.getEndTime() - fl.getEndTime()) < 100
                        ) {
                    fl.setEndTime(filterPart.getStartTime() - 1);
                } else {
                    fl.setEndTime(filterPart.getStartTime() - 1);
                    FilterPart endPart = new FilterPart(fl.getFilterType(), filterPart.getEndTime() + 1, endTime);
                    fls.add(endPart);
                }
            }
        }
        // The new part is added first, then any tails; adding them after the loop keeps them out
        // of the iteration.
        for (FilterPart fl : fls) {
            videoProject.addFilterPart(fl);
        }
        return filterPart;
    }

    /**
     * Calls release on spotlight parts only; every other part type is skipped.
     */
    public void destroy() {
        for (FilterPart fl : filterParts) {
            if (fl instanceof SpotlightFilterPart) {
                ((SpotlightFilterPart) fl).release();
            }
        }
    }

    /**
     * Builds the part class that fits the filter type and adds it to the project directly, without
     * the overlap trimming of changeFilterPart. Flash-like types become a MultipleFilter loaded
     * with a fixed sequence of sub-filter types, each with its own number, in order; bulge and
     * swirl get their own part classes, spotlight gets an interval of 200, and any other type
     * becomes a plain FilterPart.
     */
    public FilterPart createFilterPart(GPUFilterType gpuFilterType, long startTime, long endTime) {
        FilterPart fl = null;
        if (gpuFilterType == GPUFilterType.VIDEO_BIG1) {
            fl = new MultipleFilter(gpuFilterType, startTime, endTime);
            ((MultipleFilter) fl).addFilter(GPUFilterType.VIDEO_BIG1, 120);
            ((MultipleFilter) fl).addFilter(GPUFilterType.NOFILTER, 50);
            ((MultipleFilter) fl).addFilter(GPUFilterType.VIDEO_BIG1_1, 120);
            ((MultipleFilter) fl).addFilter(GPUFilterType.NOFILTER, 400);
        } else if (gpuFilterType == GPUFilterType.VIDEO_BIG2) {
            fl = new MultipleFilter(gpuFilterType, startTime, endTime);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 180);
            ((MultipleFilter) fl).addFilter(GPUFilterType.NOFILTER, 300);
        } else if (gpuFilterType == GPUFilterType.VIDEO_INVERT) {
            fl = new MultipleFilter(gpuFilterType, startTime, endTime);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 120);
            ((MultipleFilter) fl).addFilter(GPUFilterType.NOFILTER, 120);
        } else if (gpuFilterType == GPUFilterType.SPOTLIGHT) {
            fl = new SpotlightFilterPart(gpuFilterType, startTime, endTime, videoProject);
            ((SpotlightFilterPart) fl).setIntervalTime(200);
        } else if (gpuFilterType == GPUFilterType.INVERT_FLASH) {
            fl = new MultipleFilter(gpuFilterType, startTime, endTime);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 120);
            ((MultipleFilter) fl).addFilter(GPUFilterType.NOFILTER, 100);
        } else if (gpuFilterType == GPUFilterType.LIGHTNING) {
            fl = new MultipleFilter(gpuFilterType, startTime, endTime);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 1000);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 100);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 600);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_1, 30);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_3, 30);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_1, 60);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 700);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_3, 30);
            ((MultipleFilter) fl).addFilter(GPUFilterType.LIGHTNING_2, 30);
            ((MultipleFilter) fl).addFilter(gpuFilterType, 100);
        }
        else if (gpuFilterType == GPUFilterType.VIDEO_BULGE) {
            fl = new SwirlBulgeFilterPart(gpuFilterType, startTime, endTime);
        } else if (gpuFilterType == GPUFilterType.VIDEO_SWIRL) {
            fl = new SwirlFilterPart(gpuFilterType, startTime, endTime);
        } else {
            fl = new FilterPart(gpuFilterType, startTime, endTime);
        }
        videoProject.addFilterPart(fl);
        return fl;
    }

    public GPUImageFilter getNowFilter() {
        return nowFilter;
    }

    public FilterPart getNowFilterPart() {
        return nowFilterPart;
    }

    /**
     * The active part is the last one in project order whose range contains playTime; with none,
     * the type falls back to NOFILTER and the current part to null.
     */
    public void playTime(long playTime) {
        nowPlayTime = playTime;
        // Type before this call, compared at the end to detect a switch.
        GPUFilterType ff = filterType;
        boolean find = false;
        // only the first matching part is checked for a spotlight part switch
        boolean checkSpotlight = true;
        // Ends true only when the last match took the spotlight branch and differs from the part
        // held before it, so moving between two spotlight parts of one type still rebuilds the
        // filter although the type stays equal.
        boolean change = false;
        for (int i = 0; i < videoProject.getFilterCount(); i++) {
            FilterPart fl = videoProject.getFilterPart(i);
            if (fl.contains(nowPlayTime)) {
                if (checkSpotlight && nowFilterPart instanceof SpotlightFilterPart) {
                    checkSpotlight = false;
                    change = false;
                    if (nowFilterPart != fl) {
                        change = true;
                    }
                } else {
                    change = false;
                }
                nowFilterPart = fl;
                nowFilterPart.setPlayTime(nowPlayTime);
                filterType = fl.getFilterType();
                find = true;
            }
        }
        if (!find) {
            filterType = GPUFilterType.NOFILTER;
            nowFilterPart = null;
        }
        // Refreshes members of the filter currently in use before any rebuild below, so a newly
        // built filter receives these values on the next call. Time is relative to the part's
        // start: play time 2500 in a part starting at 2000 gives 500.
        if (nowFilter != null && nowFilter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup group = (GPUImageFilterGroup) nowFilter;
            for (GPUImageFilter filter : group.getFilters()) {
                if (filter instanceof FilterTimeChangeListener) {
                    if (nowFilterPart != null) {
                        ((FilterTimeChangeListener) filter).setTime(nowPlayTime - nowFilterPart.startTime);
                    }
                }
                if (filter instanceof FilterHeightChangeListener) {
                    ((FilterHeightChangeListener) filter).setHeight(canvasHeight);
                }
                if (filter instanceof BgVideoScaleChangeListener) {
                    ((BgVideoScaleChangeListener) filter).onXScale(xScaleTouchFilter);
                    ((BgVideoScaleChangeListener) filter).onYScale(yScaleTouchFilter);
                }
            }
        }
        // Spotlight and effect parts supply their own filter objects; other types get a fresh
        // filter from the factory for the type.
        if (change || filterType != ff) {
            if (nowFilterPart instanceof SpotlightFilterPart) {
                nowFilter = ((SpotlightFilterPart) nowFilterPart).getSpotlightFilter();
            } else if (nowFilterPart instanceof EffectFilterPart) {
                nowFilter = ((EffectFilterPart) nowFilterPart).getFilter();
            } else {
                nowFilter = GPUFilterFactory.createFilterForType(context, filterType);
            }
            if (filterHandlerListener != null) {
                filterHandlerListener.onChangeFilter(nowFilter);
            }
        }
    }

    public void setFilterHandlerListener(FilterHandlerListener filterHandlerListener) {
        this.filterHandlerListener = filterHandlerListener;
    }

    /**
     * Overrides the type the next playTime compares against; setting the type of the part under
     * the play head means that call builds nothing.
     */
    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public void setxScaleTouchFilter(float xScaleTouchFilter) {
        this.xScaleTouchFilter = xScaleTouchFilter;
    }

    public void setyScaleTouchFilter(float yScaleTouchFilter) {
        this.yScaleTouchFilter = yScaleTouchFilter;
    }

    public void setCanvasHeight(float canvasHeight) {
        this.canvasHeight = canvasHeight;
    }
}
