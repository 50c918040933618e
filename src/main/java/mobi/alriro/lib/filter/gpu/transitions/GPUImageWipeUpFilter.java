package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The starting picture wipes in from the bottom: the edge moves up as mixturePercent goes from 0
 * to 1 (at 0.25 the bottom quarter shows it).
 */
public class GPUImageWipeUpFilter extends GPUImageTransitionFilter {
    /**
     * Same swap as the right wipe, along p.y. Below mixturePercent the starting picture shows,
     * with p.y counting from the bottom.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    gl_FragColor = mix(getToColor(p), getFromColor(p), step(mixturePercent, p.y));\n" +
            "}";

    public GPUImageWipeUpFilter() {
        super(FRAGMENT_SHADER);
    }
}
