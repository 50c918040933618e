/*
 * Produces an emboss effect by handing a 3x3 convolution kernel, scaled by the intensity, to the
 * parent filter. The constructor only stores the intensity, and onInit turns it into a kernel
 * through setIntensity.
 */
package mobi.alriro.lib.filter.gpu.normal;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public float getIntensity() {
        return mIntensity;
    }

    public void onInit() {
        super.onInit();
        setIntensity(mIntensity);
    }

    /**
     * With intensity i the rows are [-2i, -i, 0], [-i, 1, i], [0, i, 2i]. The eight outer weights
     * sum to zero, so flat areas keep their colour.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
        float[] fArr = new float[9];
        fArr[0] = -2.0f * intensity;
        float f = -intensity;
        fArr[1] = f;
        fArr[2] = 0.0f;
        fArr[3] = f;
        fArr[4] = 1.0f;
        fArr[5] = intensity;
        fArr[6] = 0.0f;
        fArr[7] = intensity;
        fArr[8] = intensity * 2.0f;
        setConvolutionKernel(fArr);
    }

    public GPUImageEmbossFilter(float intensity) {
        mIntensity = intensity;
    }
}
