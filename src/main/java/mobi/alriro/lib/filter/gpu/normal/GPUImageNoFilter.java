/*
 * Uses the base pass's default shaders, so only the transform uniform moves the quad.
 */
package mobi.alriro.lib.filter.gpu.normal;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Passes the picture through unchanged.
 */
public class GPUImageNoFilter extends GPUImageFilter {
    public GPUImageNoFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
