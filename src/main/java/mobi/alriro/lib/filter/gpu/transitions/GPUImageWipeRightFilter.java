package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The starting picture wipes in from the left: the edge moves from the left side to the right as
 * mixturePercent goes from 0 to 1 (at 0.25 the left quarter shows it).
 */
public class GPUImageWipeRightFilter extends GPUImageTransitionFilter {
    /**
     * The mix arguments are swapped. Where p.x is at least mixturePercent the ending picture
     * stays, and to the left the starting one shows.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    gl_FragColor = mix(getToColor(p), getFromColor(p), step(mixturePercent, p.x));\n" +
            "}";

    public GPUImageWipeRightFilter() {
        super(FRAGMENT_SHADER);
    }
}
