/*
 * Wipes from the first image to the second across a soft edge that moves along a direction. As the
 * edge passes, the first image shrinks toward the centre and the second grows out of it. onInit
 * looks up the direction uniform, onInitialized sends the stored direction, and setDirection
 * replaces it later.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageDirectionalwarpFilter extends GPUImageTransitionFilter {
    /**
     * The direction is normalised and then divided so that |x| + |y| is 1: (-1, 1) becomes (-0.5,
     * 0.5), giving d = 0 at the centre. With that vector at mixturePercent 0, the smoothstep
     * argument v·uv + 0.5 is at least 0, so m is 0 and every pixel is the first image. At 1.0 the
     * argument v·uv - 1 is at most -0.5, so m is 1 and every pixel is the second. The direction
     * must be non-zero because it is normalised.
     */
    private static final String DIRECTIONALWARP_FRAGMENT =
            "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform vec2 direction; // = vec2(-1.0, 1.0)\n" +
                    "const float smoothness = 0.5;\n" +
                    "const vec2 center = vec2(0.5, 0.5);\n" +
                    "uniform lowp float mixturePercent;" +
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
                    "  vec2 v = normalize(direction);\n" +
                    "  v /= abs(v.x) + abs(v.y);\n" +
                    "   float d = v.x * center.x + v.y * center.y;\n" +
                    "   float m = 1.0 - smoothstep(-smoothness, 0.0, v.x * uv.x + v.y * uv.y - (d - 0.5 + mixturePercent * (1.0 + smoothness)));\n" +
                    "  return mix(\n" +
                    "   getFromColor((uv - 0.5) * (1.0 - m) + 0.5),\n" +
                    "   getToColor((uv - 0.5) * m + 0.5),\n" +
                    "   m\n" +
                    "  );\n" +
                    "} " +
                    "void main(){ gl_FragColor = transition(textureCoordinate2);}";

    /**
     * Default diagonal direction, resent on each onInitialized.
     */
    private float[] direction = {-1.0f, 1.0f};
    private int directionLocation;

    public GPUImageDirectionalwarpFilter() {
        super(DIRECTIONALWARP_FRAGMENT);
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
     * Stores the caller's array without copying and passes it to setFloatVec2 with the location
     * found in onInit.
     */
    public void setDirection(float[] direction) {
        this.direction = direction;
        setFloatVec2(directionLocation, this.direction);
    }

}
