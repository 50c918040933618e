/*
 * Describes one transition between clips: a VideoTransitionType mapped to a GPU transition filter,
 * a duration, and icon paths. applyTransitionType builds the filter and resets the duration to
 * 1000 ms, and getTransitionFilter calls it on every request, so each call for a known type yields
 * a new filter. State round-trips through VideoTransitionMemento; the icon bitmap is loaded lazily
 * from assets and is not part of it.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.graphics.Bitmap;

import lib.bitmap.asset.util.AssetBitmapLoader;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionMemento;
import mobi.alriro.ffplayerlib.mementos.VideoTransitionType;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageColourDistanceFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageCrossZoomFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageDirectionalFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageDirectionalwarpFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageFadeColorFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageFadeFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageInvertedPageCurlFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageMosaicFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImagePolkaDotsCurtainFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageRotateScaleFadeFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageTransitionFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeDownFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeLeftFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeRightFilter;
import mobi.alriro.lib.filter.gpu.transitions.GPUImageWipeUpFilter;

/**
 * 视频之间转场效果
 */
public class VideoTransition implements ObjectOriginator {
    /**
     * Rebuilt by applyTransitionType; it is not stored in the memento.
     */
    private GPUImageTransitionFilter transitionFilter;
    private long durationMs;
    private String iconPath;
    private String selectIconPath;
    private VideoTransitionType transitionType;
    private Bitmap iconBitmap;
    /**
     * Leaves the type null, so the first getTransitionFilter falls back to GPUImageWipeDownFilter.
     */
    public VideoTransition() {
    }

    public VideoTransition(VideoTransitionType transitionType) {
        applyTransitionType(transitionType);
    }

    /**
     * A known type always replaces the filter with a new instance. A null type, or one without a
     * case, keeps the current filter and only falls back to GPUImageWipeDownFilter when there is
     * none yet. Either way the duration is reset to 1000 ms on the filter and in durationMs.
     */
    private void applyTransitionType(VideoTransitionType transitionType) {
        if (transitionType != null) {
            switch (transitionType) {
                case WIPE_UP:
                    GPUImageDirectionalFilter gpuImageDirectionalFilter = new GPUImageDirectionalFilter();
                    // The WIPE_ cases share GPUImageDirectionalFilter and differ only in direction
                    // vector: up {0,-1}, left {-1,0}, right {1,0}, while down keeps the filter's
                    // default.
                    gpuImageDirectionalFilter.setDirection(new float[]{0, -1});
                    transitionFilter = gpuImageDirectionalFilter;
                    break;
                case WIPE_DOWN:
                    transitionFilter = new GPUImageDirectionalFilter();
                    break;
                case WIPE_LEFT:
                    GPUImageDirectionalFilter gpuImageDirectionalFilter1 = new GPUImageDirectionalFilter();
                    gpuImageDirectionalFilter1.setDirection(new float[]{-1, 0});
                    transitionFilter = gpuImageDirectionalFilter1;
                    break;
                case WIPE_RIGHT:
                    GPUImageDirectionalFilter gpuImageDirectionalFilter2 = new GPUImageDirectionalFilter();
                    gpuImageDirectionalFilter2.setDirection(new float[]{1, 0});
                    transitionFilter = gpuImageDirectionalFilter2;
                    break;
                // The SLIDE_ cases use the GPUImageWipe filter classes of the same direction.
                case SLIDE_UP:
                    transitionFilter = new GPUImageWipeUpFilter();
                    break;
                case SLIDE_DOWN:
                    transitionFilter = new GPUImageWipeDownFilter();
                    break;
                case SLIDE_LEFT:
                    transitionFilter = new GPUImageWipeLeftFilter();
                    break;
                case SLIDE_RIGHT:
                    transitionFilter = new GPUImageWipeRightFilter();
                    break;
                case ROTATE_SCALE:
                    transitionFilter = new GPUImageRotateScaleFadeFilter();
                    break;
                case MOSAIC:
                    transitionFilter = new GPUImageMosaicFilter();
                    break;
                case GRADIENT_BLACK:
                    // GRADIENT_BLACK uses the filter's default colour; GRADIENT_WHITE sets it to
                    // 1, 1, 1.
                    transitionFilter = new GPUImageFadeColorFilter();
                    break;
                case GRADIENT_WHITE:
                    GPUImageFadeColorFilter gpuImageFadeColorFilter = new GPUImageFadeColorFilter();
                    gpuImageFadeColorFilter.setColor(1, 1, 1);
                    transitionFilter = gpuImageFadeColorFilter;
                    break;
                case FADE:
                    transitionFilter = new GPUImageFadeFilter();
                    break;
                case CROSS_ZOOM:
                    transitionFilter = new GPUImageCrossZoomFilter();
                    break;

                case COLOUR_DISTANCE:
                    transitionFilter = new GPUImageColourDistanceFilter();
                    break;
                case DIRECTION_ALWARP:
                    transitionFilter = new GPUImageDirectionalwarpFilter();
                    break;
                case INVERTED_PAGE_CURL:
                    transitionFilter = new GPUImageInvertedPageCurlFilter();
                    break;
                case POLKA_DOTS_CURTAIN:
                    transitionFilter = new GPUImagePolkaDotsCurtainFilter();
                    break;

            }
        }
        if (transitionFilter == null) {
            transitionFilter = new GPUImageWipeDownFilter();
        }

        transitionFilter.setDuration(1000);
        durationMs = 1000;
        // Stored even when null, so a later getTransitionFilter repeats the same choice.
        this.transitionType = transitionType;
    }


    public void setSelectIconPath(String selectIconPath) {
        this.selectIconPath = selectIconPath;
    }

    public VideoTransitionType getTransitionType() {
        return transitionType;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Other memento types leave this unchanged.
        if(memento instanceof VideoTransitionMemento){
            VideoTransitionMemento transitionMemento = (VideoTransitionMemento) memento;
            iconPath = transitionMemento.getIconPath();
            selectIconPath = transitionMemento.getSelectIconPath();
            // durationMs is read first, but when the memento has a type, applyTransitionType then
            // resets it to 1000; a restored duration stays only for a memento without a type.
            durationMs = transitionMemento.getDuration();
            if(transitionMemento.getVideoTransitionType() != null){
                applyTransitionType(transitionMemento.getVideoTransitionType());
            }
        }
    }

    /**
     * Re-applies the stored type on every call, which also resets durationMs to 1000.
     */
    public GPUImageTransitionFilter getTransitionFilter(){
        applyTransitionType(transitionType);
        return transitionFilter;
    }

    @Override
    public VideoTransitionMemento createMemento() {
        // The filter and icon bitmap are not saved; restoring rebuilds the filter from the type.
        VideoTransitionMemento transitionMemento = new VideoTransitionMemento();
        transitionMemento.setDuration(durationMs);
        transitionMemento.setIconPath(iconPath);
        transitionMemento.setSelectIconPath(selectIconPath);
        transitionMemento.setVideoTransitionType(transitionType);
        return transitionMemento;
    }

    @Override
    public long getOriginatorMark() {
        // Every instance reports 0.
        return 0;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public long getDuration() {
        return durationMs;
    }

    public Bitmap loadIconBitmap(Context context){
        // Loads once and reloads only if the held bitmap was recycled. Without an icon path the
        // held bitmap, possibly null, is returned. selectIconPath is never loaded here.
        if(iconBitmap == null || iconBitmap.isRecycled()){
            if(iconPath != null) {
                iconBitmap = AssetBitmapLoader.loadBitmap(context.getResources(), iconPath);
            }
        }
        return iconBitmap;
    }

}
