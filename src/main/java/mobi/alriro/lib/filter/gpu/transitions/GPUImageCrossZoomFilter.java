/*
 * Renders a zoom-blur crossfade: each pixel averages 41 weighted samples along the line toward a
 * centre that moves left to right. The dissolve between the two textures follows an exponential
 * ease, and the blur strength rises and then falls. The Java side owns only the strength uniform:
 * onInit finds its location after the parent's setup, onInitialized sends the stored value, and
 * setStrength can change it afterwards.
 */
package mobi.alriro.lib.filter.gpu.transitions;

import android.opengl.GLES20;

public class GPUImageCrossZoomFilter extends GPUImageTransitionFilter {

    /**
     * Traced values: the centre's x is 0.25 + 0.5 * mixturePercent, so 0.5 at the midpoint.
     * Dissolve at mixturePercent 0.25 is 0.5 * 2^-5 = 0.015625 and is exactly 1 at 1.0. The local
     * strength, eased over a duration of 0.5, is 0 at the start, equals the uniform at 0.5, and is
     * 0 again at 1.0 because cos(2π) is 1. Weights 4(p - p²) peak at 1 when p is 0.5, and dividing
     * by their total normalises the colour. rand shifts every sample of a pixel by the same
     * fraction in [0,1).
     */
    private static final String CROSS_ZOOM_FRAGMENT =
            "precision lowp float;" +
            "varying lowp vec2 textureCoordinate;\n" +
            "varying lowp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float strength; // = 0.4\n" +
            "const float PI = 3.141592653589793;" +
            "uniform float mixturePercent;\n" +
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
            "float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
            "    return change * time / duration + begin;\n" +
            "}\n" +
            "float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "    if (time == 0.0)\n" +
            "        return begin;\n" +
            "    else if (time == duration)\n" +
            "        return begin + change;\n" +
            "    time = time / (duration / 2.0);\n" +
            "    if (time < 1.0)\n" +
            "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
            "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
            "}\n" +
            "\n" +
            "float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
            "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
            "}\n" +
            "\n" +
            "float rand (vec2 co) {\n" +
            "  return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
            "}\n" +
            "vec3 crossFade(in vec2 uv, in float dissolve) {\n" +
            "    return mix(getFromColor(uv).rgb, getToColor(uv).rgb, dissolve);\n" +
            "}" +
            "vec4 transition(vec2 uv) {\n" +
            "    vec2 texCoord = uv.xy / vec2(1.0).xy;\n" +
            "    // Linear interpolate center across center half of the image\n" +
            "    vec2 center = vec2(Linear_ease(0.25, 0.5, 1.0, mixturePercent), 0.5);\n" +
            "    float dissolve = Exponential_easeInOut(0.0, 1.0, 1.0, mixturePercent);\n" +
            "    // Mirrored sinusoidal loop. 0->strength then strength->0\n" +
            "    float strength = Sinusoidal_easeInOut(0.0, strength, 0.5, mixturePercent);\n" +
            "    vec3 color = vec3(0.0);\n" +
            "    float total = 0.0;\n" +
            "    vec2 toCenter = center - texCoord;\n" +
            "    /* randomize the lookup values to hide the fixed number of samples */\n" +
            "    float offset = rand(uv);\n" +
            "    for (float t = 0.0; t <= 40.0; t++) {\n" +
            "        float percent = (t + offset) / 40.0;\n" +
            "        float weight = 4.0 * (percent - percent * percent);\n" +
            "        color += crossFade(texCoord + toCenter * percent * strength, dissolve) * weight;\n" +
            "        total += weight;\n" +
            "    }\n" +
            "    return vec4(color / total, 1.0);\n" +
            "} " +
            "void main(){ gl_FragColor = transition(textureCoordinate2);}";

    /**
     * Default blur amplitude, resent on each onInitialized; the shader scales it by a sine ease,
     * so it takes full effect only at the midpoint.
     */
    private float strength = 0.4f;
    private int strengthLocation;

    public GPUImageCrossZoomFilter() {
        super(CROSS_ZOOM_FRAGMENT);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must run after super.onInit so getProgram returns the program whose strength uniform is
        // being located.
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
    }

    /**
     * Keeps the value in the field so onInitialized can resend it, and passes it to setFloat with
     * the location found in onInit.
     */
    public void setStrength(float percent) {
        strength = percent;
        setFloat(strengthLocation, strength);
    }
}
