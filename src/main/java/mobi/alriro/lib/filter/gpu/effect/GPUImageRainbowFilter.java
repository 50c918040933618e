/*
 * Tints the image with a moving rainbow. The fragment shader shifts each sample point by the
 * texel's own red and green values. It then builds a cosine palette colour from the shifted
 * position and the time uniform, and blends that colour over the original. onInit finds the five
 * uniform locations. onInitialized sends the stored values through the setters, so values set
 * before the program existed still take effect.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageRainbowFilter extends GPUImageFilter implements FilterTimeChangeListener {

    public static final String BAD_VERTEX_SHADER = "" +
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
     * rainbow2 gives 0.5+0.5*cos(2π(t+d)) per channel, with the channels a third of a cycle apart,
     * so t=0 gives about (1.0, 0.26, 0.26). The palette input advances by exactly the time
     * uniform, so the colours repeat once per 1.0 of time. The direction multipliers weight x and
     * y to set which way the bands run.
     */
    public static final String BAD_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture;"+
            "uniform float time;"+
            "uniform float amount;"+
            "uniform float offset;"+
            "uniform float directionXmpr;"+
            "uniform float directionYmpr;"+

            "varying vec2 vUv;"+

            "vec3 rainbow2( in float t ){"+
            "vec3 d = vec3(0.0,0.33,0.67);" +
            "return 0.5 + 0.5*cos( 6.28318*(t+d) );" +
            "}" +

            "void main() {" +

            "vec2 p = vUv;"+
            "vec3 origCol = texture2D( inputImageTexture, p ).rgb;"+
            "vec2 off = texture2D( inputImageTexture, p ).rg - 0.5;"+
            "p += off * offset;"+

            "vec3 rb = rainbow2( (p.x*directionXmpr + p.y*directionYmpr + time * 2.0) * 0.5);"+
            "vec3 col = mix(origCol,rb,amount);"+

            "gl_FragColor = vec4(col, 1.0);"+
            "}";

    public GPUImageRainbowFilter(){
        super(BAD_VERTEX_SHADER,BAD_FRAGMENT_SHADER);
    }

    private boolean mIsInitialized = false;
    /**
     * Blend weight for mix: 0 keeps the original colour and 1 shows only the rainbow.
     */
    private float amount = 0.5f;
    /**
     * Scales the displacement, which is the texel's red and green minus 0.5, so the default 0.5
     * moves the sample by at most 0.25 of the texture per axis.
     */
    private float offset = 0.5f;
    private float directionXmpr = 1.0f;
    private float directionYmpr = 1.0f;
    protected int timeLocation;
    private int amountLocation;
    private int offsetLocation;
    private int directionXmprLocation;
    private int directionYmprLocation;

    protected float time = 0f;

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        amountLocation = GLES20.glGetUniformLocation(getProgram(), "amount");
        offsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
        directionXmprLocation = GLES20.glGetUniformLocation(getProgram(), "directionXmpr");
        directionYmprLocation = GLES20.glGetUniformLocation(getProgram(), "directionYmpr");
        mIsInitialized = true;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored defaults, or values set earlier, now that onInit has looked up their
        // uniform locations.
        setAmount(amount);
        setOffset(offset);
        setDirectionXmpr(directionXmpr);
        setDirectionYmpr(directionYmpr);
    }

    public void setAmount(float amount) {
        this.amount = amount;
        setFloat(amountLocation, amount);
    }

    public void setDirectionXmpr(float directionXmpr) {
        this.directionXmpr = directionXmpr;
        setFloat(directionXmprLocation, directionXmpr);
    }

    public void setDirectionYmpr(float directionYmpr) {
        this.directionYmpr = directionYmpr;
        setFloat(directionYmprLocation, directionYmpr);
    }

    public void setOffset(float offset) {
        this.offset = offset;
        setFloat(offsetLocation, offset);
    }

    @Override
    public void setTime(float time) {
        // Divides the input by 1000, so an input of 1000 moves the palette one full colour cycle.
        this.time = time /1000f;
        setFloat(timeLocation,this.time);
    }
}
