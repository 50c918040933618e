/*
 * Holds one video part's color settings as integer slider positions from 0 to 1000, where 500
 * means no change, and turns them into a GPU filter group on request. Setters only store a value
 * and return this for chaining, so buildFilters must run afterwards before getVideoFilter reflects
 * them; restoreFromMemento and clone both end with that call. createMemento copies only the
 * settings, not the built group, and restoring from a memento rebuilds the group from those
 * settings.
 */
package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoPartFiltersMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteWhiteFilter;

public class VideoPartFilters implements ObjectOriginator {
    private GPUFilterType filterType = GPUFilterType.NOFILTER;
    private int sharpenProgress = 500;//-4~4
    private int brightnessProgress = 500;//-0.2~0.2
    private int contrastProgress = 500;//0.5~1.5
    private int balanceProgress = 500;//4000~8000
    private int exposureProgress = 500;//-1~1
    private int saturationProgress = 500;//0~2
    private int vignetteProgress = 500;//0~500,500~1000
    /**
     * Result of the last buildFilters call; null when every setting was neutral, and out of date
     * after any setter until buildFilters runs again.
     */
    private GPUImageFilterGroup filterGroup;

    /**
     * Builds a new group on each call, adding one filter for each setting that is not at 500, in a
     * fixed order: the preset type first, then brightness, contrast, saturation, exposure, white
     * balance, sharpen and vignette. The preset filter is created with the static
     * AppContextHolder.appContext.
     */
    public void buildFilters() {
        GPUImageFilterGroup vg = new GPUImageFilterGroup();

        if (filterType != GPUFilterType.NOFILTER) {
            vg.addFilter(GPUFilterFactory.createFilterForType(AppContextHolder.appContext, filterType));
        }

        if (brightnessProgress != 500) {// -0.2~0.2
            // Example: a slider at 750 maps to 0.4 * 750 / 1000 - 0.2 = 0.1.
            float b = range(brightnessProgress, -0.2f, 0.2f);
            vg.addFilter(new GPUImageBrightnessFilter(b));
        }

        if (contrastProgress != 500) {//0.5~1.5
            float c = range(contrastProgress, 0.5f, 1.5f);
            vg.addFilter(new GPUImageContrastFilter(c));
        }

        if (saturationProgress != 500) {//0~2
            float s = range(saturationProgress, 0.0f, 2.0f);
            vg.addFilter(new GPUImageSaturationFilter(s));
        }

        if (exposureProgress != 500) {//-1~1
            float e = range(exposureProgress, -1f, 1f);
            vg.addFilter(new GPUImageExposureFilter(e));
        }

        if (balanceProgress != 500) {//4000~8000
            float w = range(balanceProgress, 4000f, 8000f);
            vg.addFilter(new GPUImageWhiteBalanceFilter(w));
        }

        if (sharpenProgress != 500) {//-4~4
            float s = range(sharpenProgress, -4f, 4f);
            vg.addFilter(new GPUImageSharpenFilter(s));
        }

        // Vignette is split at 500: above it a dark vignette whose value comes from the distance
        // to 1000, below it a white vignette.
        if (vignetteProgress != 500) {//0~500,500~1000
            if (vignetteProgress > 500) {
                // Example: 800 gives range(200, 0, 1) = 0.2, and positions nearer 1000 give
                // smaller values.
                vg.addFilter(new GPUImageVignetteFilter(range(1000 - vignetteProgress, 0f, 1f)));
            } else {
                // Example: 200 gives 0.45 * 200 / 1000 + 0.3 = 0.39.
                vg.addFilter(new GPUImageVignetteWhiteFilter(range(vignetteProgress, 0.3f, 0.75f)));
            }
        }

        // An empty group is replaced by null, so getVideoFilter returns null when no filtering is
        // needed.
        if (vg.getFilters().size() > 0) {
            filterGroup = vg;
        } else {
            filterGroup = null;
        }
    }

    public int getBalanceProgress() {
        return balanceProgress;
    }

    public int getBrightnessProgress() {
        return brightnessProgress;
    }

    public int getContrastProgress() {
        return contrastProgress;
    }

    public int getExposureProgress() {
        return exposureProgress;
    }

    public GPUFilterType getFilterType() {
        return filterType;
    }

    public int getSaturationProgress() {
        return saturationProgress;
    }

    public int getSharpenProgress() {
        return sharpenProgress;
    }

    public GPUImageFilterGroup getVideoFilter() {
        return filterGroup;
    }

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    @Override
    public void restoreFromMemento(ObjectMemento m) {
        // Mementos of any other type are ignored and leave the current settings and group
        // untouched.
        if (m instanceof VideoPartFiltersMemento) {
            VideoPartFiltersMemento memento = (VideoPartFiltersMemento) m;
            // All eight settings are replaced before the single buildFilters call at the end of
            // the chain, so the group is built once.
            setFilterType(memento.getFilterType())
                    .setBrightnessProgress(memento.getBrightnessProgress())
                    .setSharpenProgress(memento.getSharpenProgress())
                    .setContrastProgress(memento.getContrastProgress())
                    .setBalanceProgress(memento.getBalanceProgress())
                    .setExposureProgress(memento.getExposureProgress())
                    .setSaturationProgress(memento.getSaturationProgress())
                    .setVignetteProgress(memento.getVignetteProgress())
                    .buildFilters();
        }
    }

    public VideoPartFilters setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
        return this;
    }

    public VideoPartFilters setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    public VideoPartFilters setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
        return this;
    }

    public VideoPartFilters setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
        return this;
    }

    public VideoPartFilters setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
        return this;
    }

    public VideoPartFilters setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
        return this;
    }

    public VideoPartFilters setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
        return this;
    }

    public VideoPartFilters setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
        return this;
    }

    @Override
    public VideoPartFilters clone() {
        // Copies the settings into a new instance and builds that instance its own group rather
        // than sharing this one's filterGroup.
        VideoPartFilters copy = new VideoPartFilters();
        copy.setBrightnessProgress(this.brightnessProgress);
        copy.setVignetteProgress(this.vignetteProgress);
        copy.setExposureProgress(this.exposureProgress);
        copy.setSaturationProgress(this.saturationProgress);
        copy.setBalanceProgress(this.balanceProgress);
        copy.setContrastProgress(this.contrastProgress);
        copy.setSharpenProgress(this.sharpenProgress);
        copy.setFilterType(this.filterType);
        copy.buildFilters();
        return copy;
    }

    @Override
    public VideoPartFiltersMemento createMemento() {
        // Captures only the eight settings; the filter group is rebuilt from them on restore.
        VideoPartFiltersMemento memento = new VideoPartFiltersMemento();
        memento.setFilterType(filterType);
        memento.setSharpenProgress(sharpenProgress);
        memento.setBrightnessProgress(brightnessProgress);
        memento.setContrastProgress(contrastProgress);
        memento.setBalanceProgress(balanceProgress);
        memento.setExposureProgress(exposureProgress);
        memento.setSaturationProgress(saturationProgress);
        memento.setVignetteProgress(vignetteProgress);
        return memento;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    /**
     * Linear map from a 0..1000 position onto start..end: 0 gives start, 1000 gives end, 500 gives
     * the midpoint. Inputs outside 0..1000 are not clamped and extend past the ends.
     */
    protected float range(final int percentage, final float start, final float end) {
        return (end - start) * percentage / 1000.0f + start;
    }
}
