/*
 * Runs all the grading in a fragment shader handed to the superclass, while the vertex shader only
 * passes position and texture coordinate through. For each fragment the color goes to HSV, its
 * value is bent, and it is converted back and clamped. It is then scaled, contrast-stretched and
 * desaturated, and clamped again before the conditional lift and a last clamp. The class keeps no
 * fields and has no setters, so changing any strength means editing the shader constants.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Single-input color grade with fixed constants: a value curve, gain, contrast, desaturation and a
 * small green-blue lift for pixels in an HSV range. The output is premultiplied by the input
 * alpha.
 */
public class WhiteningFilter extends GPUImageFilter {
    /**
     * More worked numbers: a channel of 0.6 becomes 0.636 after ×1.06 and then 0.4 + 0.236·1.1 ≈
     * 0.660, while 0.3 becomes 0.318 and then ≈ 0.310. Values above about 0.38 rise and values
     * below it fall. The value curve barely touches shadows: v = 0.2 gives 0.2 + 0.144·exp(-5) ≈
     * 0.201. There is no clamp between the gain and the contrast step, so a channel can briefly
     * exceed 1 until the clamp after desaturation.
     */
    public WhiteningFilter() {
        // newH replaces the HSV value with v + (0.9v - 0.9v²)·exp(-1/v). For example, v = 0.5
        // gives 0.5 + 0.225·0.135 ≈ 0.530, and v = 1 stays 1. Then come ×1.06 and contrast ×1.1
        // about 0.4. adjustSaturation moves each channel 20% toward (max + min) / 2, so (0.8, 0.4,
        // 0.2) becomes (0.74, 0.42, 0.26). The range test reads resultHsv of the unadjusted input,
        // and its ×1.02 can exceed 1, hence the last clamp. The epsilon in rgb2hsv keeps gray
        // pixels from dividing by zero.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "precision highp float;       \t// Set the default precision to medium. We don't need as high of a\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "const highp float EPSILON = 0.00000001;\n" +
                        "\nvec3 rgb2hsv(highp vec3 c)" +
                        "\n{" +
                        "\n    highp vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);" +
                        "\n    highp vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g));" +
                        "\n    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));" +
                        "\n    highp float d = q.x - min(q.w, q.y);" +
                        "\n    highp float e = 0.00000001;" +
                        "\n    highp float h = abs(q.z + (q.w - q.y)/(6.0*d + e));" +
                        "\n    highp float s = d/(q.x + e);" +
                        "\n    highp vec3 result = vec3(h, s, q.x);" +
                        "\n    return result;" +
                        "\n}" +
                        "\nvec3 hsv2rgb(vec3 c)" +
                        "\n{" +
                        "\n    vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);" +
                        "\n    vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);" +
                        "\n    return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);" +
                        "\n}" +
                        "\n" +
                        "\nvec3 adjustSaturation(highp vec3 originalColor)" +
                        "\n{" +
                        "\n    highp float max = max(max(originalColor.r, originalColor.g), originalColor.b);" +
                        "\n    highp float min = min(min(originalColor.r, originalColor.g), originalColor.b);" +
                        "\n    highp float delta = (max - min);" +
                        "\n    " +
                        "\n    highp float addSum = (max + min);" +
                        "\n    highp float l = addSum / 2.0;" +
                        "\n    highp vec3 result;" +
                        "\n    " +
                        "\n    highp float ratio = 0.8;" +
                        "\n    " +
                        "\n    result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) *" +
                        "\n    vec3(ratio, ratio, ratio);" +
                        "\n    return result;" +
                        "\n}" +
                        "\nvoid main()" +
                        "\n{" +
                        "\n    highp vec4 result = texture2D(inputImageTexture, textureCoordinate);" +
                        "\n    highp vec3 resultHsv = rgb2hsv(result.rgb);" +
                        "\n    highp float newH = (-0.9 * resultHsv.b * resultHsv.b + 0.9 * resultHsv.b) * exp(-1.0/ resultHsv.b) + resultHsv.b;" +
                        "\n    result.rgb = clamp(hsv2rgb(vec3(resultHsv.r, resultHsv.g, newH)), 0.0000001, 0.999999);" +
                        "\n    result.rgb = result.rgb * vec3(1.06, 1.06, 1.06\n" +
                        "                                   );" +
                        "\n    result.rgb = vec3(0.4, 0.4, 0.4) + (result.rgb  - vec3(0.4, 0.4, 0.4)) * 1.1;" +
                        "\n    result.rgb = clamp(adjustSaturation(result.rgb), 0.0000001, 0.999999);" +
                        "\n    if(resultHsv.r > 0.01 && resultHsv.r <= 50.0 && resultHsv.g >= 0.1 && resultHsv.g < 0.63 && resultHsv.b > 0.015){" +
                        "\n        result.rgb = result.rgb * vec3(1.0, 1.02, 1.02);" +
                        "\n    }" +
                        "\n    result.rgb = clamp(result.rgb, EPSILON, 1.0 - EPSILON);" +
                        "\n    result.rgb = result.rgb * result.a;\n    gl_FragColor = result;\n}");
    }
}
