package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The starting picture wipes in from the right: the edge moves from the right side to the left
 * as mixturePercent goes from 0 to 1 (at 0.25 the right quarter shows it).
 */
public class GPUImageWipeLeftFilter extends GPUImageTransitionFilter {
    /**
     * step(edge, p.x) is 1 to the right of the edge. At mixturePercent 1 the edge is 0, so the
     * whole picture is the starting one.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float edge = 1.0 - mixturePercent;\n" +
            "    gl_FragColor = mix(getFromColor(p), getToColor(p), step(edge, p.x));\n" +
            "}";

    public GPUImageWipeLeftFilter() {
        super(FRAGMENT_SHADER);
    }
}
