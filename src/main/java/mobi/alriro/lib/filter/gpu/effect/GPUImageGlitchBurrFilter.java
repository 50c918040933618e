/*
 * Applies an animated glitch that tears the image along horizontal rows and splits its color
 * channels, driven by a time value. A caller passes elapsed milliseconds to setTime, which folds
 * them into a repeating phase and uploads it as the offset uniform found in onInit. In the shader,
 * that phase sets a glitch strength. Each row gets a horizontal displacement from value noise of
 * the row's y alone, plus per-pixel grain, and red, green and blue are each sampled at a different
 * displaced point.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageGlitchBurrFilter extends GPUImageFilter implements FilterTimeChangeListener {

    /**
     * The shader wraps the offset again with mod 7 and adds 35, so 11.78 becomes about 39.78. The
     * vertical jump fires only when noise times glitch strength passes 0.62. Because nh depends
     * only on uv.y, every pixel in a row shifts by the same amount before the per-pixel hash adds
     * grain.
     */
    public static final String GLITCH_BURR_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n"+
            "uniform float offset;\n" +
            "varying vec2 textureCoordinate;\n"+

            "highp float hash(highp vec2 p) {\n" +
            "  highp   float h = dot(p,vec2(127.1,311.7));\n" +
            "     return -1.0 + 2.0*fract(sin(h)*43758.5453123);\n" +
            " }\n" +
            "highp float noise(highp vec2 p) {\n" +

            "     highp vec2 i = floor(p);\n" +
            "     highp vec2 f = fract(p);\n" +
            "     highp vec2 u = f*f*(3.0-2.0*f);\n" +
            "     return mix(mix(hash( i + vec2(0.0,0.0) ),\n" +
            "                    hash( i + vec2(1.0,0.0) ), u.x),\n" +
            "                mix( hash( i + vec2(0.0,1.0) ),\n" +
            "                    hash( i + vec2(1.0,1.0) ), u.x), u.y);\n" +
            " }\n" +
            "highp float noise(highp vec2 p, int oct) {\n"+
            "highp mat2 m = mat2( 1.6,  1.2, -1.2,  1.6 );\n" +
            " highp float f  = 0.0;\n" +
            "     for(int i = 1; i < 3; i++){\n" +
            "       highp  float mul = 1.0/pow(2.0, float(i));\n" +
            "         f += mul*noise(p);\n" +
            "         p = m*p;\n" +
            "     }\n" +
            "     return f;\n" +
            " }\n" +

            "void main()\n" +
            "{\n" +


            "     highp vec2 uv = textureCoordinate;\n" +
            "     highp float time = mod(offset, 7.0) + 35.0;\n" +
            "     highp float glitch = pow(cos(time*0.5)*1.2+1.0, 1.2);\n" +
            "     if(noise(time+vec2(0, 0))*glitch > 0.62){\n" +
            "         uv.y = mod(uv.y+noise(vec2(time*4.0, 0)), 1.0);\n" +
            "     }\n" +
            "     highp vec2 hp = vec2(0.0, uv.y);\n" +
            "     highp float nh = noise(hp*7.0+time*10.0, 3) * (noise(hp+time*0.3)*0.8);\n" +
            "     nh += noise(hp*100.0+time*10.0, 3)*0.02;\n" +
            "     highp float rnd = 0.0;\n" +
            "     if(glitch > 0.0){\n" +
            "         rnd = hash(uv);\n" +
            "         if(glitch < 1.0){\n" +
            "             rnd *= glitch;\n" +
            "         }\n" +
            "     }\n" +
            "     nh *= glitch + rnd;\n" +
            "     highp float r = texture2D(inputImageTexture, uv+vec2(nh, 0.08)*nh).r;\n" +
            "     highp float g = texture2D(inputImageTexture, uv+vec2(nh-0.07, 0.0)*nh).g;\n" +
            "     highp float b = texture2D(inputImageTexture, uv+vec2(nh, 0.0)*nh).b;\n" +
            "     highp vec3 col = vec3(r, g, b);\n" +

            "gl_FragColor = vec4(col.rgb, 1.0);\n" +
            "}";
    /**
     * Location of the offset uniform, looked up in onInit against the linked program.
     */
    private int offsetLocation;

    public GPUImageGlitchBurrFilter() {
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", GLITCH_BURR_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(getProgram(),"offset");
    }

    @Override
    public void setTime(float timeMs) {
        // The cast applies to timeMs before the integer halving, so 45000.7 ms gives 45000, then
        // 22500. That exceeds 20000 and wraps to 2500, and the offset becomes 2.5 × 2 × 3.14159 ×
        // 0.75 ≈ 11.78. A halved time of exactly 20000 is kept as is.
        long time = (long) timeMs/2;
        // the glitch cycle wraps after 20 seconds of halved time
        long glitch_time = time > 20000 ? time%20000 : time;
        float offset = (glitch_time/1000f*2f*3.14159f*0.75f);
        setFloat(offsetLocation,offset);
    }
}
