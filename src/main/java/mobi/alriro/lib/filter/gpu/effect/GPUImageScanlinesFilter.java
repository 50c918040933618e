/*
 * Overlays moving grain and horizontal stripes whose density follows the height value. setTime and
 * setHeight store their raw values and send them as uniforms. After onInit finds the two uniform
 * locations, it sends the stored values again so earlier calls take effect.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageScanlinesFilter extends GPUImageFilter implements FilterTimeChangeListener,FilterHeightChangeListener {

    public static final String SCANLINES_VERTEX_SHADER = "" +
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
     * Each texel gains itself times 0.4 of a time-seeded random value plus 0.4 of the stripe term,
     * so it can brighten or darken while alpha stays the same. lineAmount is height*0.9 radians
     * across the image, so a height of 1000 gives about 143 stripe periods.
     */
    public static final String SCANLINES_FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "uniform sampler2D inputImageTexture; " +
            "uniform  float time; "+
            "uniform float height; "+
            "float count = 0.50; "+
            "float noiseAmount = 0.4; "+
            "float linesAmount = 0.4;"+
            "varying  vec2 vUv; "+
            "float PI = 3.1415926; "+
            "float rand( const in vec2 uv ) {"+
            "const  float a = 20.9898, b = 78.233, c = 43758.5453; "+
            "float dt = dot( uv.xy, vec2( a,b ) ), sn = mod( dt, PI );"+
            "return fract(sin(sn) * c);"+
            "}\n"+
            "void main() {"+
            "vec4 cTextureScreen = texture2D( inputImageTexture, vUv );"+
            "float dx = rand( vUv + time );"+
            "vec3 cResult = cTextureScreen.rgb * dx * noiseAmount;"+
            "float lineAmount = height * 1.8 * count;"+
            "vec2 sc = vec2( sin( vUv.y * lineAmount), cos( vUv.y * lineAmount) );"+
            "cResult += cTextureScreen.rgb * vec3( sc.x, sc.y, sc.x ) * linesAmount;"+
            "cResult = cTextureScreen.rgb + ( cResult );"+
            "gl_FragColor =  vec4( cResult, cTextureScreen.a );"+
            "}\n";

    public GPUImageScanlinesFilter(){
        super(SCANLINES_VERTEX_SHADER,SCANLINES_FRAGMENT_SHADER);
    }

    private boolean mIsInitialized = false;
    protected int timeLocation;
    protected int heightLocation;

    protected float time;
    protected float height;

    @Override
    public void onInit() {
        super.onInit();
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");

        mIsInitialized = true;
        // Sent again here because calls made before this point had no looked-up uniform locations.
        setTime(time);
        setHeight(height);
    }

    @Override
    public void setHeight(float height) {
        this.height = height ;
        setFloat(heightLocation, height);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        // Only the uploaded value is divided by 100, while the time field keeps the raw input.
        setFloat(timeLocation,time /100f);
    }
}
