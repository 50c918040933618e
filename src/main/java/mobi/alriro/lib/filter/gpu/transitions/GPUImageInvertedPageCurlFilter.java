package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The ending picture is a page that curls away from the bottom-left corner towards the top-
 * right: the fold line moves over the picture with mixturePercent, the curled strip shows the
 * page's pale back side, and the starting picture lies beneath with a shadow along the curl.
 */
public class GPUImageInvertedPageCurlFilter extends GPUImageTransitionFilter {
    /**
     * s runs along the diagonal from 0 to 1. At mixturePercent 0 the fold is -0.1, so dist is at
     * least 0.1 and the getFromColor page covers everything; at 1 the fold is 1.1 and every pixel
     * gets getToColor.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "const float radius = 0.1;\n" +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float s = (p.x + p.y) * 0.5;\n" +
            "    float fold = mixturePercent * (1.0 + 2.0 * radius) - radius;\n" +
            "    float dist = s - fold;\n" +
            "    if (dist > radius) {\n" +
            "        vec4 page = getFromColor(p);\n" +
            "        float shade = 1.0 - 0.25 * (1.0 - smoothstep(radius, radius * 2.0, dist));\n" +
            "        gl_FragColor = vec4(page.rgb * shade, 1.0);\n" +
            "    } else if (dist > 0.0) {\n" +
            "        vec2 back = p + vec2(1.0, 1.0) * (2.0 * radius - 2.0 * dist);\n" +
            "        if (back.x <= 1.0 && back.y <= 1.0) {\n" +
            "            gl_FragColor = vec4(mix(getFromColor(back).rgb, vec3(1.0), 0.6), 1.0);\n" +
            "        } else {\n" +
            "            gl_FragColor = getToColor(p) * (0.6 + 0.4 * dist / radius);\n" +
            "        }\n" +
            "    } else {\n" +
            "        float shadow = 1.0 - 0.4 * (1.0 - smoothstep(0.0, radius, -dist));\n" +
            "        gl_FragColor = vec4(getToColor(p).rgb * shadow, 1.0);\n" +
            "    }\n" +
            "}";

    public GPUImageInvertedPageCurlFilter() {
        super(FRAGMENT_SHADER);
    }
}
