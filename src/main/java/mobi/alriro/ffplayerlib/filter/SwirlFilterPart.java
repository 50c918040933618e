/*
 * Drives a swirl effect by taking the GPUImageSwirlFilter from the first slot of the base class's
 * filter group. The center and flip are then forwarded to it. When the filter is not such a group,
 * swirlFilter stays null and applyCenter and setFlip have no effect.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlFilterPart extends EffectFilterPart {

    GPUImageSwirlFilter swirlFilter;

    public SwirlFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }

    @Override
    protected void attachFilter(GPUImageFilter filter) {


        // Filters beyond index 0 of the group are never inspected.
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilter nf = ((GPUImageFilterGroup) filter).getFilters().get(0);
            if (nf instanceof GPUImageSwirlFilter) {
                swirlFilter = (GPUImageSwirlFilter) nf;
                return;
            }
        }
    }

    @Override
    protected void applyCenter(long time, float x, float y) {
        if (swirlFilter != null) {
            swirlFilter.setCenter(new PointF(x, y));
        }
    }

    @Override
    public void setFlip(int flip) {
        if (swirlFilter != null) {
            swirlFilter.setFlip(flip);
        }
    }
}
