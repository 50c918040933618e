/*
 * Smears the image by sampling each pixel from a point shifted by its own red and green values,
 * and the shift direction rotates as time changes. setTime keeps the raw input and sends it
 * divided by 100. onInit finds the time uniform's location and sends the stored value again.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
涂抹
**/
public class GPUImageSmearFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String SMEAR_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 transformMatrix;\n" +
            "varying vec2 vUv;\n"+
            "void main()\n"+
            "{\n"+
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    vUv = inputTextureCoordinate.xy;"+
            "}";

    /**
     * off is (red, green) minus 0.5, rotated by time in radians and scaled by 0.1. For example, rg
     * of (1.0, 0.5) gives off (0.5, 0): a 0.05 shift in x at time 0, and (0, -0.05) at time π/2,
     * which an input of about 157 reaches.
     */
    public static final String SMEAR_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "const float TWO_PI = 6.281;"+
            "uniform sampler2D inputImageTexture; float amount = 0.1;"+
            "uniform float time;"+
            "varying vec2 vUv;" +
            "vec2 rotate2D(vec2 position, float theta){"+
            "mat2 m = mat2( cos(theta), -sin(theta), sin(theta), cos(theta) );"+
            "return m * position;"+
            "}"+
            "void main() {"+
            "vec2 p = vUv;"+
            "vec2 sPos = vUv;"+
            "vec2 off = texture2D(inputImageTexture, sPos).rg - 0.5;"+
            "float ang = time ;"+
            "off = rotate2D(off,ang);"+
            "p += off * amount;"+
            "vec4 col = texture2D(inputImageTexture,p);"+
            "gl_FragColor = col;"+
            "}";

    public GPUImageSmearFilter(){
        super(SMEAR_VERTEX_SHADER,SMEAR_FRAGMENT_SHADER);
    }

    protected int timeLocation;
    protected float time = 0f;

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        setFloat(timeLocation,time  /100f);
    }
}
