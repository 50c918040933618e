/*
 * Checks that GPUFilterFactory wraps the filter of every GPUFilterType in a GPUImageFilterGroup
 * holding exactly one filter. The swirl, bulge and scanlines types must also yield the filter
 * classes and listener interfaces the effect parts look for. TextureRotationUtil must give the
 * expected texture coordinates for the normal and quarter-turned orientations with the two flip
 * arguments.
 */
package mobi.alriro.lib.filter.gpu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.lib.filter.gpu.effect.FilterHeightChangeListener;
import mobi.alriro.lib.filter.gpu.effect.FilterTimeChangeListener;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.util.Rotation;
import mobi.alriro.lib.filter.gpu.util.TextureRotationUtil;

@RunWith(RobolectricTestRunner.class)
public class GPUFilterFactoryTest {

    /**
     * Fails unless the filter is a group with exactly one member, and returns that member.
     */
    private static GPUImageFilter only(GPUImageFilter filter) {
        assertTrue(filter instanceof GPUImageFilterGroup);
        assertEquals(1, ((GPUImageFilterGroup) filter).getFilters().size());
        return ((GPUImageFilterGroup) filter).getFilters().get(0);
    }

    @Test
    public void everyTypeComesAsAGroupWhoseFilterThePartsDrive() {
        Context context = RuntimeEnvironment.getApplication();
        // Loops over every enum value, so a type added later is checked too.
        for (GPUFilterType type : GPUFilterType.values()) {
            only(GPUFilterFactory.createFilterForType(context, type));
        }
        // SwirlFilterPart, SwirlBulgeFilterPart and FilterPartHandler look into the group.
        assertTrue(only(GPUFilterFactory.createFilterForType(context, GPUFilterType.VIDEO_SWIRL))
                instanceof GPUImageSwirlFilter);
        assertTrue(only(GPUFilterFactory.createFilterForType(context, GPUFilterType.VIDEO_BULGE))
                instanceof GPUImageSwirlBulgeFilter);
        GPUImageFilter scanlines = only(GPUFilterFactory.createFilterForType(context, GPUFilterType.VIDEO_SCANLINES));
        assertTrue(scanlines instanceof FilterTimeChangeListener);
        assertTrue(scanlines instanceof FilterHeightChangeListener);
    }

    @Test
    public void textureCoordinatesTurnAndFlip() {
        // Corners: bottom-left, bottom-right, top-left, top-right; v = 0 is the bitmap's top row.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 1, 1, 1},
                TextureRotationUtil.getRotation(Rotation.NORMAL, false, true), 0f);
        // Turned a quarter clockwise, the bitmap's top-left corner is at the top right.
        float[] turned = TextureRotationUtil.getRotation(Rotation.ROTATION_90, false, false);
        // Indices 6 and 7 are the top-right corner's u and v; (0, 0) there is the bitmap's
        // top-left.
        assertEquals(0f, turned[6], 0f);
        assertEquals(0f, turned[7], 0f);
        // With the second argument set, the quarter turn gives corner pairs (0,1), (0,0), (1,1),
        // (1,0) instead.
        assertArrayEquals(new float[]{0, 1, 0, 0, 1, 1, 1, 0},
                TextureRotationUtil.getRotation(Rotation.ROTATION_90, true, false), 0f);
    }
}
