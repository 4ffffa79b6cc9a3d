/*
 * Builds a two-input shader filter whose first texture is the image and whose second is a
 * tone-curve table. Each fragment is graded exactly as in WhiteningFilter, clamped, then remapped
 * channel by channel through its own row of the table and finally premultiplied by the input
 * alpha. All the work lives in the shader strings handed to the superclass. The class keeps no
 * fields and has no setters, so the curve changes only when a different second texture is
 * supplied.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The same grade as WhiteningFilter, followed by a per-channel tone curve read from the second
 * input texture.
 */
public class WhiteningCurveFilter extends GPUImageTwoInputFilter {
    /**
     * adjustCoffieStyle treats the second texture as three horizontal strips sampled at their
     * middles: red at y = 0.16666, green at 0.5 and blue at 0.83333. Each is indexed along x by
     * that channel's own value, so red 0.25 reads red at (0.25, 0.16666). The curve comes last,
     * after a clamp, so the lookup x stays inside 0..1. The vertex shader writes only
     * textureCoordinate; the second texture is addressed by color, not position. EPSILON here is
     * 0.000001, so final channels stay within 0.000001..0.999999. The earlier steps match
     * WhiteningFilter: value curve, ×1.06, contrast ×1.1 about 0.4, 20% desaturation, and a ×1.02
     * green-blue lift chosen from the unadjusted input's HSV.
     */
    public WhiteningCurveFilter() {
        // Worked example: a graded pixel of (0.5, 0.3, 0.2) reads red from the table's red channel
        // at (0.5, 0.16666), green from its green channel at (0.3, 0.5) and blue from its blue
        // channel at (0.2, 0.83333). The other channels of each strip are never read. A table
        // whose strips hold their own x value leaves the color as it was, apart from the clamp.
        // The second texture's alpha is ignored, and only the first input's alpha scales the
        // result. The fragment shader repeats WhiteningFilter's body, so the two grades match only
        // while both copies are edited together.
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
                        "uniform sampler2D inputImageTexture2;\n" +
                        "const highp float EPSILON = 0.000001;\n" +
                        "\n" +
                        "highp vec3 adjustCoffieStyle(highp vec3 originColor){" +
                        "\n   highp vec3 result;" +
                        "\n   result.r = texture2D(inputImageTexture2, vec2(originColor.r, 0.16666)).r;" +
                        "\n   result.g = texture2D(inputImageTexture2, vec2(originColor.g, 0.5)).g;" +
                        "\n   result.b = texture2D(inputImageTexture2, vec2(originColor.b, 0.83333)).b;" +
                        "\n   return result;" +
                        "\n}" +
                        "\n" +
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
                        "\n    result.rgb = clamp(adjustCoffieStyle(result.rgb), EPSILON, 1.0 - EPSILON);" +
                        "\n    result.rgb = result.rgb * result.a;\n    gl_FragColor = result;\n}");
    }
}
