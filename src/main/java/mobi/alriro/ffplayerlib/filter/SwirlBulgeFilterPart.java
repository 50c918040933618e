/*
 * Drives a swirl-bulge effect by picking the GPUImageSwirlBulgeFilter out of the filter group made
 * by the base class. The time-dependent center and the flip are forwarded to it. If the created
 * filter is not a group whose first member has that type, swirlFilter stays null and both setters
 * do nothing.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * 涟漪特效
 */

public class SwirlBulgeFilterPart extends EffectFilterPart {
    GPUImageSwirlBulgeFilter swirlFilter;

    public SwirlBulgeFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }

    @Override
    protected void attachFilter(GPUImageFilter filter) {
        // Only the group's first filter is checked; a lone filter that is not a group is ignored.
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilter nf = ((GPUImageFilterGroup) filter).getFilters().get(0);
            if (nf instanceof GPUImageSwirlBulgeFilter) {
                swirlFilter = (GPUImageSwirlBulgeFilter) nf;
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
