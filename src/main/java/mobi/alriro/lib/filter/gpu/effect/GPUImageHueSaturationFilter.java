/*
 * Cycles the image's hue over time while applying a fixed saturation change. setTime turns
 * milliseconds into hue = sin(t/500), a value in −1..1 that the shader scales to an angle of up to
 * ±π. The hue therefore swings back and forth about every 3142 ms, while the saturation field is
 * re-sent unchanged on each call. onInit looks up both uniforms and replays the stored time.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageHueSaturationFilter extends GPUImageFilter implements FilterTimeChangeListener {
    public final static String HUE_SATURATION_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;" +
            "}";
    /**
     * The weights rotate color around the gray axis. At hue 0, c = 1 and s = 0, giving weights (1,
     * 0, 0) and an unchanged pixel. Positive saturation scales each channel's distance from the
     * average by 1/(1.001 − s), so 0.5 gives about 2×. Negative values pull the color toward the
     * average, with −1 giving gray, and 0 leaves the color as is.
     */
    public final static String HUE_SATURATION_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float hue ;\n" +
            "uniform float saturation ;\n" +
            "varying vec2 vUv;\n" +
            "void main() {" +
            "            gl_FragColor = texture2D(inputImageTexture, vUv );\n" +
            "            float angle = hue * 3.14159265;\n" +
            "            float s = sin(angle), c = cos(angle);\n" +
            "            vec3 weights = (vec3(2.0 * c, -sqrt(3.0) * s - c, sqrt(3.0) * s - c) + 1.0) / 3.0;\n" +
            "            float len = length(gl_FragColor.rgb);\n" +
            "            gl_FragColor.rgb = vec3(" +
            "                   dot(gl_FragColor.rgb, weights.xyz)," +
            "                   dot(gl_FragColor.rgb, weights.zxy)," +
            "                   dot(gl_FragColor.rgb, weights.yzx)" +
            "             );\n" +
            "           float average = (gl_FragColor.r + gl_FragColor.g + gl_FragColor.b) / 3.0;\n" +
            "           if (saturation > 0.0) {" +
            "                   gl_FragColor.rgb += (average - gl_FragColor.rgb) * (1.0 - 1.0 / (1.001 - saturation));" +
            "           } else {" +
            "                   gl_FragColor.rgb += (average - gl_FragColor.rgb) * (-saturation);" +
            "           }" +
            "}";
    private float time;
    private float hue = 0;
    private int hueLocation;
    private int saturationLocation;
    private float saturation = 0;

    public GPUImageHueSaturationFilter() {
        super(HUE_SATURATION_SHADER, HUE_SATURATION_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        hueLocation = GLES20.glGetUniformLocation(getProgram(), "hue");
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
        setTime(time);
    }

    public void setHueLocation(float hue) {
        this.hue = hue;
        setFloat(hueLocation, hue);
    }

    /**
     * Stored so that setTime can re-send it. It defaults to 0, which the shader treats as no
     * change.
     */
    public void setSaturationLocation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        setHueLocation((float) Math.sin(time / 500f));
        setSaturationLocation(saturation);
    }
}
