/*
 * Slides the first image off the frame along a direction while the second image fills the area it
 * leaves, wrapping both lookups with fract. The direction uniform is located in onInit, sent with
 * its stored value in onInitialized, and can be replaced through setDirection.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageDirectionalFilter extends GPUImageTransitionFilter {
    /**
     * Only the sign of each direction component matters, so (0, 5) acts like (0, 1). Example with
     * direction (0, 1) and mixturePercent 0.3: uv (0.5, 0.8) gives p (0.5, 1.1), which lies
     * outside the unit square. The step product is therefore 0, and the pixel is the second image
     * at fract(p) = (0.5, 0.1). When saveState is 1 both lookups flip y.
     */
    private static final String DIRECTIONAL_FRAGMENT =
            "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform vec2 direction; // = vec2(0.0, 1.0)\n" +
                    "uniform float mixturePercent;" +
                    "uniform lowp int saveState;\n" +
                    " vec4 getFromColor(vec2 p){ " +
                    "  if(saveState==1){ " +
                    "      return texture2D(inputImageTexture, vec2(p.x,1.0-p.y)); " +
                    "  } else { " +
                    "      return texture2D(inputImageTexture, p); " +
                    "  } " +
                    "} " +
                    "vec4 getToColor(vec2 p){ " +
                    "  if(saveState==1){ " +
                    "      return texture2D(inputImageTexture2, vec2(p.x,1.0-p.y)); " +
                    "  }else { " +
                    "      return texture2D(inputImageTexture2, p); " +
                    "  } " +
                    "}" +
            "vec4 transition (vec2 uv) {\n" +
            "  vec2 p = uv + mixturePercent * sign(direction);\n" +
            "  vec2 f = fract(p);\n" +
            "  return mix(\n" +
            "    getToColor(f),\n" +
            "    getFromColor(f),\n" +
            "    step(0.0, p.y) * step(p.y, 1.0) * step(0.0, p.x) * step(p.x, 1.0)\n" +
            "  );\n" +
            "} " +
            "void main(){ gl_FragColor = transition(textureCoordinate2);}";

    /**
     * Default direction, two floats for the vec2 uniform, resent on each onInitialized.
     */
    private float[] direction = {0.0f, 1.0f};
    private int directionLocation;

    public GPUImageDirectionalFilter() {
        super(DIRECTIONAL_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDirection(direction);
    }

    /**
     * The field keeps the caller's array itself rather than a copy, and that same array goes to
     * setFloatVec2 with the location from onInit.
     */
    public void setDirection(float[] direction) {
        this.direction = direction;
        setFloatVec2(directionLocation, this.direction);
    }

}
