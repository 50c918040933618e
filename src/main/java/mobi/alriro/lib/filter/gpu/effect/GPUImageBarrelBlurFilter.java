/*
 * Renders a barrel distortion with colour fringing. The fragment shader takes sixteen texture
 * samples at growing distortion strengths, weights each by a spectrum colour so fringes run from
 * red to blue, and averages them. The time value, received through FilterTimeChangeListener, seeds
 * the per-pixel noise that offsets the sample strengths, so changing it changes the grain. onInit
 * looks up the time uniform once the program exists and re-sends the stored value.
 */
package mobi.alriro.lib.filter.gpu.effect;

import android.opengl.GLES20;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public class GPUImageBarrelBlurFilter extends GPUImageFilter implements FilterTimeChangeListener{

    protected int timeLocation;
    /**
     * Holds the unscaled time; only the uploaded copy is divided by 100.
     */
    protected float time;

    public GPUImageBarrelBlurFilter() {
        super(BARRELBLUR_VERTEX_SHADER, BARRELBLUR_FRAGMENT_SHADER);
    }

    public static final String BARRELBLUR_VERTEX_SHADER =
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
     * The output is first shrunk about the centre by oversiz squared. With amount 0.18 the corner
     * (1,1) maps to about 1.103, so the factor is about 1.22. Sample t = (i + rnd)/16 drives both
     * the distortion strength and the weight: t up to 0.5 mixes red and green, t above 0.5 mixes
     * green and blue, and pure green comes at 0.5. Samples are raised to 1/2.2 before summing. The
     * sum is then divided per channel by the summed weights, raised to 2.2, and dithered by
     * rnd/255.
     */
    public static final String BARRELBLUR_FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "uniform sampler2D inputImageTexture;"+

                    "float amount = 0.18;" +
                    "uniform float time;" +
                    "varying vec2 vUv;" +
                    "const int num_iter = 16;" +
                    "const float reci_num_iter_f = 1.0 / float(num_iter);" +
                    "const float gamma = 2.2;" +
                    "const float MAX_DIST_PX = 200.0;" +
                    "vec2 barrelDistortion( vec2 p, vec2 amt ){" +
                    "    p = 2.0*p-1.0;" +
                    "    const float maxBarrelPower = 3.0;" +
                    "    float theta  = atan(p.y, p.x);" +
                    "    float radius = length(p);" +
                    "    radius = pow(radius, 1.0 + maxBarrelPower * amt.x);" +
                    "    p.x = radius * cos(theta);" +
                    "    p.y = radius * sin(theta);" +
                    "    return 0.5 * ( p + 1.0 );" +
                    "}" +
                    "float sat( float t )" +
                    "{" +
                    "\treturn clamp( t, 0.0, 1.0 );" +
                    "}" +
                    "float linterp( float t ) {" +
                    "\treturn sat( 1.0 - abs( 2.0*t - 1.0 ) );" +
                    "}" +
                    "float remap( float t, float a, float b ) {" +
                    "\treturn sat( (t - a) / (b - a) );" +
                    "}" +
                    "vec3 spectrum_offset( float t ) {" +
                    "\tvec3 ret;" +
                    "\tfloat lo = step(t,0.5);" +
                    "\tfloat hi = 1.0-lo;" +
                    "\tfloat w = linterp( remap( t, 1.0/6.0, 5.0/6.0 ) );" +
                    "\tret = vec3(lo,1.0,hi) * vec3(1.0-w, w, 1.0-w);" +
                    "\treturn pow( ret, vec3(1.0/2.2) );" +
                    "}" +
                    "float nrand( vec2 n )" +
                    "{" +
                    "\treturn fract(sin(dot(n.xy, vec2(12.9898, 78.233)))* 43758.5453);" +
                    "}" +
                    "vec3 lin2srgb( vec3 c )" +
                    "{" +
                    "    return pow( c, vec3(gamma) );" +
                    "}" +
                    "vec3 srgb2lin( vec3 c )" +
                    "{" +
                    "    return pow( c, vec3(1.0/gamma));" +
                    "}" +
                    "void main() {" +

                    "vec2 uv = vUv;" +

                    "vec2 max_distort = vec2(amount);" +
                    "vec2 oversiz = barrelDistortion( vec2(1,1), max_distort );" +
                    "uv = 2.0 * uv - 1.0;" +
                    "uv = uv / (oversiz*oversiz);" +
                    "uv = 0.5 * uv + 0.5;" +

                    "vec3 sumcol = vec3(0.0);" +
                    "vec3 sumw = vec3(0.0);" +

                    "float rnd = nrand( uv + fract(time) );" +

                    "for ( int i=0; i<num_iter;++i )" +
                    "{" +
                    "float t = (float(i)+rnd) * reci_num_iter_f;" +
                    "vec3 w = spectrum_offset( t );" +
                    "sumw += w;" +
                    "sumcol += w * srgb2lin(texture2D( inputImageTexture, barrelDistortion(uv, max_distort*t ) ).rgb);" +
                    "}" +

                    "sumcol.rgb /= sumw;" +
                    "vec3 outcol = lin2srgb(sumcol.rgb);" +
                    "outcol += rnd/255.0;" +

                    "gl_FragColor = vec4( outcol, 1.0);" +
                    "}\n";

    @Override
    public void onInit() {
        super.onInit();
        // The location is read from getProgram() after super.onInit has run, and setTime then
        // uploads the stored time through it.
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "time");
        setTime(time);
    }

    @Override
    public void setTime(float time) {
        this.time = time;
        // Example: 250 uploads 2.5. The shader uses only fract(time), so times 250 and 350 give
        // the same noise pattern.
        setFloat(timeLocation, time/100.0f);
    }
}
