package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The pictures turn once round the centre while shrinking to a fifth at the middle and growing
 * back, and the ending picture fades into the starting one; the corners turned out of the frame
 * are black.
 */
public class GPUImageRotateScaleFadeFilter extends GPUImageTransitionFilter {
    /**
     * Dividing d by scale samples farther out, so the picture shrinks; at 0.5 the scale is 0.2.
     * Points that land outside 0..1 get inside = 0 and turn black instead of showing colour read
     * past the picture's edge.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "const float PI = 3.14159265;\n" +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float angle = mixturePercent * 2.0 * PI;\n" +
            "    float scale = 1.0 - 0.8 * sin(mixturePercent * PI);\n" +
            "    vec2 d = p - vec2(0.5);\n" +
            "    vec2 q = vec2(0.5) + mat2(cos(angle), -sin(angle), sin(angle), cos(angle)) * d / scale;\n" +
            "    vec4 color = mix(getFromColor(q), getToColor(q), mixturePercent);\n" +
            "    float inside = step(0.0, q.x) * step(q.x, 1.0) * step(0.0, q.y) * step(q.y, 1.0);\n" +
            "    gl_FragColor = mix(vec4(0.0, 0.0, 0.0, 1.0), color, inside);\n" +
            "}";

    public GPUImageRotateScaleFadeFilter() {
        super(FRAGMENT_SHADER);
    }
}
