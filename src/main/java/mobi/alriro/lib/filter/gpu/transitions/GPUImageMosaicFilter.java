package mobi.alriro.lib.filter.gpu.transitions;

/**
 * The picture breaks into square tiles that grow to 1/16 of the width at the middle of the
 * transition and shrink back, while the ending picture turns into the starting one.
 */
public class GPUImageMosaicFilter extends GPUImageTransitionFilter {
    /**
     * At mixturePercent 0.5 the sine is 1, so tiles reach 1/16 of the width. Each pixel reads its
     * tile's centre q, and the colours cross over between 0.3 and 0.7.
     */
    private static final String FRAGMENT_SHADER = TRANSITION_HEADER +
            "void main() {\n" +
            "    vec2 p = picturePosition(textureCoordinate2);\n" +
            "    float tile = mix(1.0 / 512.0, 1.0 / 16.0, sin(mixturePercent * 3.14159265));\n" +
            "    vec2 q = (floor(p / tile) + 0.5) * tile;\n" +
            "    gl_FragColor = mix(getFromColor(q), getToColor(q), smoothstep(0.3, 0.7, mixturePercent));\n" +
            "}";

    public GPUImageMosaicFilter() {
        super(FRAGMENT_SHADER);
    }
}
