/*
 * Both lookups compare the filter-type string by reference against one enum name, and whatever the
 * argument, they return an empty shader string.
 */
package mobi.alriro.lib.filter.gpu.core;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

public class GPUImageShaderFactory {

    public static String getVertexShader(String gpuFilterType) {
        if (gpuFilterType == GPUFilterType.VIGNETTE_SHARPNESS.toString()) {

        }
        return "";
    }

    public static String getFragmentShader(String gpuFilterType) {
        if (gpuFilterType == GPUFilterType.VIGNETTE_SHARPNESS.toString()) {

        }
        return "";
    }
}
