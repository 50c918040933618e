/*
 * Fades the first image into a solid colour and that colour into the second image, with colorPhase
 * shaping how long the colour dominates. The colour and colorPhase uniforms are located in onInit,
 * and both stored values are sent in onInitialized. The two setters update the fields and the
 * shader afterwards.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageFadeColorFilter extends GPUImageTransitionFilter {

    /**
     * The outer mix weights the first-image side by 1 - mixturePercent and the second-image side
     * by mixturePercent. On the second side, smoothstep(colorPhase, 1, mixturePercent) stays 0
     * until mixturePercent passes colorPhase, so that side is pure colour before then. With
     * colorPhase 0.4 and mixturePercent 0.5 it is only about 0.074 second image. When saveState is
     * 1 both lookups flip y.
     */
    private static final String FADE_COLOR_FRAGMENT =
            "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
                    "uniform vec3 color;// = vec3(0.0)\n" +
                    "uniform float colorPhase/* = 0.4 */; // if 0.0, there is no black phase, if 0.9, the black phase is very important\n" +
                    " uniform lowp float mixturePercent;\n" +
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
                    "  return mix(\n" +
                    "    mix(vec4(color, 1.0), getFromColor(uv), smoothstep(1.0-colorPhase, 0.0, mixturePercent)),\n" +
                    "    mix(vec4(color, 1.0), getToColor(uv), smoothstep(colorPhase, 1.0, mixturePercent)),\n" +
                    "    mixturePercent);\n" +
                    "}\n" +
                    " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    private int colorLocation;
    /**
     * Three components for the vec3 color uniform, black by default; setColor writes into this
     * same array before sending it.
     */
    private float[] colorArray = {0f, 0f, 0f};
    private int colorPhaseLocation;
    /**
     * Default colorPhase, sent on each onInitialized.
     */
    private float colorPhase = 0.4f;

    public GPUImageFadeColorFilter() {
        super(FADE_COLOR_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "color");
        colorPhaseLocation = GLES20.glGetUniformLocation(getProgram(), "colorPhase");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setColorPhase(colorPhase);
        setColor(colorArray[0], colorArray[1], colorArray[2]);
    }

    /**
     * Overwrites the existing array in place, then passes the whole array to setFloatVec3 with the
     * location from onInit.
     */
    public void setColor(float red, float green, float blue) {
        colorArray[0] = red;
        colorArray[1] = green;
        colorArray[2] = blue;
        setFloatVec3(colorLocation, colorArray);
    }

    /**
     * Keeps the phase so onInitialized can resend it, and passes it to setFloat with the location
     * from onInit.
     */
    public void setColorPhase(float phase) {
        colorPhase = phase;
        setFloat(colorPhaseLocation, colorPhase);
    }

}
