package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The starting picture wipes in from the top: the edge moves down as mixturePercent goes from 0
 * to 1 (at 0.25 the top quarter shows it).
 */
public class GPUImageWipeDownFilter extends GPUImageTransitionFilter {
    /**
     * step(edge, p.y) is 1 above the edge, where p.y counts from the bottom. At 0 the edge is 1,
     * so nothing shows yet.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float edge = 1.0 - mixturePercent;\n" +
            "    gl_FragColor = mix(getFromColor(p), getToColor(p), step(edge, p.y));\n" +
            "}";

    public GPUImageWipeDownFilter() {
        super(FRAGMENT_SHADER);
    }
}
