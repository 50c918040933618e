package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The starting picture shows through a grid of 20 x 20 dots whose radius grows with
 * mixturePercent until they cover everything.
 */
public class GPUImagePolkaDotsCurtainFilter extends GPUImageTransitionFilter {
    /**
     * d is the distance to the nearest dot centre. 0.7072 is just over √0.5, the distance from a
     * cell centre to its corner, so at mixturePercent 1 every point is covered.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "const float dots = 20.0;\n" +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float d = distance(fract(p * dots), vec2(0.5));\n" +
            "    gl_FragColor = mix(getFromColor(p), getToColor(p), step(d, mixturePercent * 0.7072));\n" +
            "}";

    public GPUImagePolkaDotsCurtainFilter() {
        super(FRAGMENT_SHADER);
    }
}
