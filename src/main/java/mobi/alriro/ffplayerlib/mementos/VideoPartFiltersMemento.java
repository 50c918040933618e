/*
 * Keeps a video part's filter settings: one GPU filter type and seven integer adjustment
 * progresses. Each has a plain getter and setter, with no range check and no link between the
 * values.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

//滤镜室备忘录
public class VideoPartFiltersMemento extends ObjectMemento{
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to NOFILTER, so an untouched part carries an explicit no-filter value rather than
     * null. setFilterType stores whatever it is given, null included.
     */
    private GPUFilterType filterType= GPUFilterType.NOFILTER;

    //默认为中间位置
    private int sharpenProgress=500;//锐化
    /**
     * Every progress starts at 500. The setters store any int, so whoever maps these onto a
     * control must keep the values inside that control's range.
     */
    private int brightnessProgress=500;//亮度
    private int contrastProgress=500;//对比度
    private int balanceProgress=500;//色彩平衡
    private int exposureProgress=500;//曝光
    private int saturationProgress=500;//饱和度
    private int vignetteProgress=500;//暗角

    public VideoPartFiltersMemento() {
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

    public int getVignetteProgress() {
        return vignetteProgress;
    }

    /**
     * Like the other setters, this only stores the value; nothing is recomputed or validated here.
     */
    public void setBalanceProgress(int balanceProgress) {
        this.balanceProgress = balanceProgress;
    }

    public void setBrightnessProgress(int brightnessProgress) {
        this.brightnessProgress = brightnessProgress;
    }

    public void setContrastProgress(int contrastProgress) {
        this.contrastProgress = contrastProgress;
    }

    public void setExposureProgress(int exposureProgress) {
        this.exposureProgress = exposureProgress;
    }

    public void setFilterType(GPUFilterType filterType) {
        this.filterType = filterType;
    }

    public void setSaturationProgress(int saturationProgress) {
        this.saturationProgress = saturationProgress;
    }

    public void setSharpenProgress(int sharpenProgress) {
        this.sharpenProgress = sharpenProgress;
    }

    public void setVignetteProgress(int vignetteProgress) {
        this.vignetteProgress = vignetteProgress;
    }
}
