/*
 * Crossfades linearly from the first texture to the second; the class holds no fields or uniform
 * lookups and only hands its shader to the parent constructor.
 */
package mobi.alriro.lib.filter.gpu.transitions;

public class GPUImageFadeFilter extends GPUImageTransitionFilter {

    /**
     * Each output pixel is (1 - mixturePercent) of the first image plus mixturePercent of the
     * second, so at 0.25 it is 75% first and 25% second. When saveState is 1 both samples are
     * taken with y flipped. The fragment is shaded from textureCoordinate2, not textureCoordinate.
     */
    private static final String FADE_COLOR_FRAGMENT =
            "precision lowp float;" +
                    "varying lowp vec2 textureCoordinate;\n" +
                    "varying lowp vec2 textureCoordinate2;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform sampler2D inputImageTexture2;\n" +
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
                    "return mix(\n" +
                    "    getFromColor(uv),\n" +
                    "    getToColor(uv),\n" +
                    "    mixturePercent\n" +
                    "  );" +
                    "}\n" +
                    " void main(){ gl_FragColor = transition(textureCoordinate2);}";

    /**
     * Passes the shader source to the parent constructor; no other setup happens here.
     */
    public GPUImageFadeFilter() {
        super(FADE_COLOR_FRAGMENT);
    }

}
