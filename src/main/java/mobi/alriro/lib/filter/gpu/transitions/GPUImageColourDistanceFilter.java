/*
 * Blends two textures per pixel. Where their colours lie within mixturePercent of each other, the
 * pixel becomes the second image, and the whole frame also fades toward it by mixturePercent
 * raised to power. onInit reads the power uniform's location after the parent's setup, and
 * onInitialized pushes the stored power through setDirection.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageColourDistanceFilter extends GPUImageTransitionFilter {
    /**
     * With power 5 and mixturePercent 0.5 the fade weight is 0.5^5 = 0.03125, so mid-transition
     * pixels come mostly from the distance test, where step gives 1 once the distance is no more
     * than mixturePercent. At 1.0 the weight is 1 and the output is the second image. When
     * saveState is 1 both lookups flip y.
     */
    private static final String COLOURDISTANCE_FRAGMENT =
            "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float power; //  = 5.0\n" +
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
            "  vec4 fTex = getFromColor(uv);\n" +
            "  vec4 tTex = getToColor(uv);\n" +
            "  float m = step(distance(fTex, tTex), mixturePercent);\n" +
            "  return mix(\n" +
            "    mix(fTex, tTex, m),\n" +
            "    tTex,\n" +
            "    pow(mixturePercent, power)\n" +
            "  );\n" +
            "} " +
            "void main(){ gl_FragColor = transition(textureCoordinate2);}";

    /**
     * Default exponent, sent again on every onInitialized.
     */
    private float power = 5.0f;
    private int powerLocation;

    public GPUImageColourDistanceFilter() {
        super(COLOURDISTANCE_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        powerLocation = GLES20.glGetUniformLocation(getProgram(), "power");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setDirection(power);
    }

    /**
     * Stores the argument as power and passes it to setFloat with the location read in onInit;
     * before onInit runs that location is still 0.
     */
    public void setDirection(float percent) {
        power = percent;
        setFloat(powerLocation, power);
    }
}
