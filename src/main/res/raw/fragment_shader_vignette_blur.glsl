// Sharp around vignetteCenter; from vignetteStart to vignetteEnd (distance in texture
// coordinates) the picture turns blurred and dark. Each of the two passes darkens by the square
// root of the factor, so both passes together darken by (1 - amount).
precision mediump float;

uniform sampler2D inputImageTexture;
uniform vec2 vignetteCenter;
uniform float vignetteStart;
uniform float vignetteEnd;

varying vec2 textureCoordinate;
varying vec2 blurCoordinates[9];

void main()
{
    vec4 sharp = texture2D(inputImageTexture, textureCoordinate);
    vec4 blurred = texture2D(inputImageTexture, blurCoordinates[4]) * 0.2270270270;
    blurred += (texture2D(inputImageTexture, blurCoordinates[3]) + texture2D(inputImageTexture, blurCoordinates[5])) * 0.1945945946;
    blurred += (texture2D(inputImageTexture, blurCoordinates[2]) + texture2D(inputImageTexture, blurCoordinates[6])) * 0.1216216216;
    blurred += (texture2D(inputImageTexture, blurCoordinates[1]) + texture2D(inputImageTexture, blurCoordinates[7])) * 0.0540540541;
    blurred += (texture2D(inputImageTexture, blurCoordinates[0]) + texture2D(inputImageTexture, blurCoordinates[8])) * 0.0162162162;

    float amount = smoothstep(vignetteStart, vignetteEnd, distance(textureCoordinate, vignetteCenter));
    vec4 color = mix(sharp, blurred, amount);
    gl_FragColor = vec4(color.rgb * sqrt(1.0 - amount), sharp.a);
}
