/*
 * Maps each GPUFilterType to a newly built filter and returns it wrapped in a group that holds
 * only that filter. Many types get a filter class of their own with default settings. Simple
 * colour and layout looks are fragment shaders kept here as strings and run on the stock vertex
 * shader through shader(). The colour tones share one grading shader, into whose source tone()
 * writes five numbers. Each call builds new objects, so two callers never share a filter.
 */
package mobi.alriro.lib.filter.gpu;

import android.content.Context;
import android.opengl.Matrix;

import java.util.Locale;

import mobi.alriro.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageBurrFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageContrastFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageExposureFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageScreenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import mobi.alriro.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageBarrelBlurFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageDrosteFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageDuoToneFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGlitchBurrFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageGlitcherFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageHueSaturationFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageRainbowFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageScaleAnimFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageScanlinesFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageShakeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSoulOutFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpooky2Filter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpookyFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSpotlightFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageWarpRGBShiftFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageWobbleFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageXWarpFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImage3x3ConvolutionFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageNoFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteFilter;
import mobi.alriro.lib.filter.gpu.vignette.GPUImageVignetteSingletonBlurFilter;

/**
 * Builds the filter for a GPUFilterType. The filter comes in a group of its own, so that
 * FilterPartHandler finds the time- and height-driven filters among the group's filters.
 */
public class GPUFilterFactory {

    /**
     * The start of every fragment shader here. The luminance weights add up to exactly 1.0, so
     * white has luminance 1 and grey values stay between 0 and 1. The text has no '%', which
     * matters because tone() passes it through String.format.
     */
    private static final String HEADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n";

    /**
     * step(0.5, lum) is 1 when lum is at least 0.5, so bright pixels are inverted and dark ones
     * kept. White (lum 1) turns black, while a pixel of lum 0.3 is unchanged.
     */
    private static final String SOLARIZE = HEADER +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float lum = dot(c.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0) - c.rgb, step(0.5, lum)), c.a);\n" +
            "}";
    /**
     * Every channel takes the luminance value and alpha is kept; pure red (1, 0, 0) becomes a grey
     * of 0.2125.
     */
    private static final String GRAY = HEADER +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(dot(c.rgb, luminanceWeighting)), c.a);\n" +
            "}";
    /**
     * Each colour channel becomes 1 minus itself and alpha is kept: (0.2, 0.5, 1.0) turns into
     * (0.8, 0.5, 0.0).
     */
    private static final String INVERT = HEADER +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(1.0) - c.rgb, c.a);\n" +
            "}";
    /** X-ray look: the grey picture inverted. */
    private static final String INVERT_GRAY = HEADER +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(1.0 - dot(c.rgb, luminanceWeighting)), c.a);\n" +
            "}";
    /** The inverted grey picture in red. */
    private static final String RED_INVERT = HEADER +
            "void main() {\n" +
            "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float v = 1.0 - dot(c.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(v, v * 0.12, v * 0.12, c.a);\n" +
            "}";
    /** The middle third of the picture, three times, one above the other. */
    private static final String THREE_GRID = HEADER +
            "void main() {\n" +
            "    vec2 p = vec2(textureCoordinate.x, fract(textureCoordinate.y * 3.0) / 3.0 + 1.0 / 3.0);\n" +
            "    gl_FragColor = texture2D(inputImageTexture, p);\n" +
            "}";
    /** The whole picture at half size, two by two. */
    private static final String FOUR_GRID = HEADER +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * 2.0));\n" +
            "}";
    /** The right half is the left half mirrored. */
    private static final String RIGHT_MIRROR = HEADER +
            "void main() {\n" +
            "    vec2 p = textureCoordinate;\n" +
            "    if (p.x > 0.5) { p.x = 1.0 - p.x; }\n" +
            "    gl_FragColor = texture2D(inputImageTexture, p);\n" +
            "}";
    /** Each pixel averages 12 samples on its way to the centre, up to 12% of the way. */
    private static final String ZOOM_BLUR = HEADER +
            "void main() {\n" +
            "    vec2 toCenter = vec2(0.5) - textureCoordinate;\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (float i = 0.0; i < 12.0; i += 1.0) {\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + toCenter * 0.01 * i);\n" +
            "    }\n" +
            "    gl_FragColor = sum / 12.0;\n" +
            "}";

    /** Sobel edge strength of the 3x3 neighbourhood's luminance. */
    private static final String SOBEL_HEADER = HEADER +
            GPUImage3x3ConvolutionFilter.NEIGHBOUR_VARYINGS +
            "float lum(vec2 p) { return dot(texture2D(inputImageTexture, p).rgb, luminanceWeighting); }\n" +
            "float edge() {\n" +
            "    float tl = lum(topLeftTextureCoordinate);\n" +
            "    float t = lum(topTextureCoordinate);\n" +
            "    float tr = lum(topRightTextureCoordinate);\n" +
            "    float l = lum(leftTextureCoordinate);\n" +
            "    float r = lum(rightTextureCoordinate);\n" +
            "    float bl = lum(bottomLeftTextureCoordinate);\n" +
            "    float b = lum(bottomTextureCoordinate);\n" +
            "    float br = lum(bottomRightTextureCoordinate);\n" +
            "    float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "    float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "    return clamp(length(vec2(h, v)), 0.0, 1.0);\n" +
            "}\n";
    /** White edges on black. */
    private static final String SOBEL_EDGE = SOBEL_HEADER +
            "void main() { gl_FragColor = vec4(vec3(edge()), 1.0); }";
    /** Dark edges on white, like a pencil drawing. */
    private static final String SOBEL_WHITE_EDGE = SOBEL_HEADER +
            "void main() { gl_FragColor = vec4(vec3(1.0 - edge()), 1.0); }";

    /**
     * The class has only static members and cannot be instantiated.
     */
    private GPUFilterFactory() {
    }

    /**
     * A null type throws NullPointerException at the switch in createFilter. Of the cases shown,
     * only VIGNETTE_SHARPNESS reads context.
     */
    public static GPUImageFilter createFilterForType(final Context context, final GPUFilterType type) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(createFilter(context, type));
        return group;
    }

    /**
     * Several types map to the same construction, for example HUE_SATURATION and DISCO. They still
     * get separate objects, and they look alike unless their settings are changed after creation.
     */
    private static GPUImageFilter createFilter(final Context context, final GPUFilterType type) {
        switch (type) {
            // Each adjustment starts at its resting value: an offset of 0, a factor of 1, or the
            // named neutral white-balance temperature.
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0.0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(GPUImageWhiteBalanceFilter.NEUTRAL_TEMPERATURE);
            case VIGNETTE:
                return new GPUImageVignetteFilter(0.3f);
            case VIGNETTE_SHARPNESS:
                return new GPUImageVignetteSingletonBlurFilter(context);

            // The tone arguments are, in order: saturation, red, green and blue scale, and lift.
            // In TONE_YOUNG, saturation 1.15 pushes colours past their original strength, and blue
            // 0.92 against red 1.08 warms the picture.
            case TONE_YOUNG:
                return tone(1.15f, 1.08f, 1.0f, 0.92f, 0.02f);
            case TONE_WARM:
                return tone(1.05f, 1.12f, 1.02f, 0.88f, 0.0f);
            case TONE_NATURAL:
                return tone(1.1f, 1.0f, 1.03f, 0.98f, 0.01f);
            case TONE_ROMANCE:
                return tone(0.95f, 1.1f, 0.97f, 1.0f, 0.04f);
            case TONE_PURE:
                return tone(0.9f, 1.02f, 1.02f, 1.05f, 0.06f);
            // A saturation of 0.5 moves every colour halfway toward its grey.
            case TONE_ONCE:
                return tone(0.5f, 1.0f, 0.98f, 0.92f, 0.08f);
            case TONE_PINK:
                return tone(1.0f, 1.12f, 0.95f, 1.05f, 0.03f);
            case TONE_YELLOW:
                return tone(1.0f, 1.08f, 1.05f, 0.8f, 0.0f);
            case TONE_HULK:
                return tone(1.0f, 0.88f, 1.12f, 0.9f, 0.0f);
            case TONE_BLUE:
                return tone(1.0f, 0.88f, 0.98f, 1.15f, 0.0f);
            case DREAM:
                return tone(0.8f, 0.95f, 1.0f, 0.98f, 0.1f);
            case MISS:
                // Saturation 0 makes the picture fully grey before the tint. Mid grey 0.5 becomes
                // (0.535, 0.475, 0.41), and the lift of -0.02 then gives (0.515, 0.455, 0.39).
                return tone(0.0f, 1.07f, 0.95f, 0.82f, -0.02f);

            case HUE_SATURATION:
            case DISCO:
                return new GPUImageHueSaturationFilter();
            case SOLARIZE:
                return shader(SOLARIZE);
            case X_WARP:
                return new GPUImageXWarpFilter();
            case VIDEO_BLUR:
                return new GPUImageBarrelBlurFilter();
            // Both types get a swirl-bulge filter with its defaults.
            case VIDEO_SWIRL_BULGE_ANIM:
            case VIDEO_BULGE:
                return new GPUImageSwirlBulgeFilter();
            case VIDEO_SWIRL:
                return new GPUImageSwirlFilter();
            case SPOOKY:
                return new GPUImageSpookyFilter();
            case GHOST2:
                return new GPUImageSpooky2Filter();
            case DEVIL:
                return new GPUImageSoulOutFilter();
            case VIDEO_RAINBOW:
                return new GPUImageRainbowFilter();
            case VIDEO_RAINBOW_HOR:
                GPUImageRainbowFilter rainbow = new GPUImageRainbowFilter();
                // Colours change along x only, so the bands run up and down and move sideways.
                rainbow.setDirectionYmpr(0.0f);
                return rainbow;
            case WARP_RGB:
                return new GPUImageWarpRGBShiftFilter();
            case THREE_GRID_FILTER:
                return shader(THREE_GRID);
            case FOUR_GRID:
                return shader(FOUR_GRID);
            case RIGHT_MIRROR:
                return shader(RIGHT_MIRROR);
            case PSYCHEDLIC:
                return new GPUImageDrosteFilter();
            // The Sobel shaders read the eight neighbour varyings that NEIGHBOUR_VARYINGS
            // declares. For that reason they go into a GPUImage3x3ConvolutionFilter rather than
            // through shader(), which uses NO_FILTER_VERTEX_SHADER.
            case VIDEO_SOBELW_EDGE:
                return new GPUImage3x3ConvolutionFilter(SOBEL_WHITE_EDGE);
            case VIDEO_SOBEL_EDGE:
                return new GPUImage3x3ConvolutionFilter(SOBEL_EDGE);
            case ZOOM_BLUE:
                return shader(ZOOM_BLUR);
            case VIDEO_RGB:
                return new GPUImageBurrFilter();
            case VIDEO_BAD_TV:
                return new GPUImageGlitchBurrFilter();
            case VIDEO_GLITCHER:
                return new GPUImageGlitcherFilter();
            case VIDEO_SHADER:
                return new GPUImageShakeFilter();
            case RED_COLOR_INVERT:
                return shader(RED_INVERT);
            case SCALE_ANIM:
                return new GPUImageScaleAnimFilter();
            case SPOTLIGHT:
                return new GPUImageSpotlightFilter();
            case VIDEO_SCANLINES:
                return new GPUImageScanlinesFilter();
            case VIDEO_WOBBLE:
                return new GPUImageWobbleFilter();
            case VIDEO_DUOTONE:
                return new GPUImageDuoToneFilter();
            case VIDEO_GRAY:
                return shader(GRAY);

            // Mid grey 0.5 comes out as (0.375, 0.4, 0.475): darker overall and tilted toward
            // blue.
            case LIGHTNING:
                // The dim, cold picture between the flashes.
                return tone(0.7f, 0.85f, 0.9f, 1.05f, -0.05f);
            // Each flash stage is a separate type with its own filter, separate from the base
            // LIGHTNING tone.
            case LIGHTNING_1:
                return new GPUImageScreenFilter();
            case LIGHTNING_2:
                return new GPUImageExposureFilter(1.5f);
            // LIGHTNING_3 and VIDEO_INVERT both build the plain INVERT shader, as two separate
            // objects.
            case LIGHTNING_3:
                return shader(INVERT);
            case INVERT_FLASH:
                return shader(INVERT_GRAY);
            case VIDEO_INVERT:
                return shader(INVERT);
            // The zoom factors do not follow the names: VIDEO_BIG1 is 1.2, VIDEO_BIG2 is 1.3 and
            // VIDEO_BIG1_1 is 1.4.
            case VIDEO_BIG1:
                return zoom(1.2f);
            case VIDEO_BIG1_1:
                return zoom(1.4f);
            case VIDEO_BIG2:
                return zoom(1.3f);
            // NOFILTER, and any enum value without a case of its own, falls through to a
            // GPUImageNoFilter.
            case NOFILTER:
            default:
                return new GPUImageNoFilter();
        }
    }

    private static GPUImageFilter shader(String fragmentShader) {
        // Each call makes a new filter object, even when given the same shader source.
        return new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    /**
     * A colour tone: saturation (0 grey, 1 unchanged), then each channel scaled and lift added.
     */
    private static GPUImageFilter tone(float saturation, float red, float green, float blue, float lift) {
        // Locale.US keeps the decimal point a '.', which GLSL needs; a locale with a decimal comma
        // would print 1,150000 and break the source. Worked through TONE_YOUNG, a pixel (0.6, 0.4,
        // 0.2) has luminance about 0.428. mix with 1.15 gives about (0.626, 0.396, 0.166); times
        // (1.08, 1.0, 0.92) plus 0.02 that becomes about (0.696, 0.416, 0.173). The clamp holds
        // channels that overshoot to the range 0 to 1.
        return shader(String.format(Locale.US, HEADER +
                "void main() {\n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    vec3 grey = vec3(dot(c.rgb, luminanceWeighting));\n" +
                "    vec3 rgb = mix(grey, c.rgb, %f) * vec3(%f, %f, %f) + vec3(%f);\n" +
                "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
                "}", saturation, red, green, blue, lift));
    }

    /**
     * The picture enlarged about its centre by scale.
     */
    private static GPUImageFilter zoom(float scale) {
        // The scale is carried in the filter's transform rather than in a shader. Starting from
        // the identity, zoom(1.2f) yields a diagonal of 1.2, 1.2, 1, 1.
        GPUImageFilter filter = new GPUImageNoFilter();
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // Only x and y are scaled; z keeps a factor of 1.
        Matrix.scaleM(matrix, 0, scale, scale, 1f);
        filter.setTransform(matrix);
        return filter;
    }
}
