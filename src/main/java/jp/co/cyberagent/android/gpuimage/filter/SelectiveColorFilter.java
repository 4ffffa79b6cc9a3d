/*
 * Adjusts hue, saturation and lightness per hue band. Each pixel is converted to HSL, its hue is
 * matched against eight angle ranges, and the adjustments of the two nearest ranges are blended
 * before converting back to RGB. onInit looks up the four array uniforms and sends the stored hue,
 * saturation and luminance arrays along with the fixed default ranges. setHslAdjustments replaces
 * and sends all three adjustment arrays, and the shader reads eight values from each.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

//可选颜色,按色相区间调整色相、饱和度和亮度。
public class SelectiveColorFilter extends GPUImageFilter {
    /**
     * These are hue offsets per band, added to the normalized hue, where a full turn is 1.0.
     */
    private float[] hues;
    /**
     * Per band, saturation is multiplied by value + 1, so 0 leaves it unchanged and -1 removes it.
     */
    private float[] saturations;
    /**
     * For each band, a negative value scales lightness by value + 1, while a zero or positive
     * value moves it toward 1 by that fraction; for example, 0.5 turns lightness 0.4 into 0.7.
     */
    private float[] luminances;
    private int huesLocation = -1;
    private int saturationsLocation = -1;
    private int luminancesLocation = -1;
    private int rangesLocation = -1;
    /**
     * These are eight pairs of min and max hue angles in degrees, one pair per band. A pair whose
     * min exceeds its max wraps through 0 and is centered at (min + max − 360) / 2, so 330 to 30
     * centers on 0 and a hue of 350 lies 10 away.
     */
    private float[] defaultRanges = {330, 30, 0, 60, 25, 82, 69, 171, 103, 236, 145, 255, 247, 340, 281, 360};

    /**
     * For each band, the pixel's hue angle gets distance |angle − band center| when it lies inside
     * the band and 360 otherwise. The loop keeps the smallest and second-smallest distances, with
     * ties going to the later band. The nearest band is weighted secondDist / (minDist +
     * secondDist) and the runner-up minDist / (minDist + secondDist), so distances 10 and 30 give
     * 0.75 and 0.25, and a hue exactly at a band's center takes only that band's adjustments.
     */
    public SelectiveColorFilter() {
        // rgb2hsl returns hue, saturation and lightness in r, g and b, with hue in [0,1); for a
        // gray pixel, deltav is replaced by 1 so hue comes out 0 and saturation 0. hsl2rgb returns
        // plain lightness when saturation is 0, and hslvalue computes the branches in its
        // commented block with step and mix instead. The adjusted hue is added to, not wrapped,
        // and the final RGB is clamped to [1e-6, 1 − 1e-6] while alpha passes through unchanged.
        super(NO_FILTER_VERTEX_SHADER,
                "  precision highp float;\n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform highp float hues[8];\n" +
                        " uniform highp float saturations[8];\n" +
                        " uniform highp float luminances[8];\n" +
                        " uniform highp float ranges[16];\n" +
                        " const highp float EPSILON = 1.0e-6;\n" +

                        " \n" +
                        " highp vec3 rgb2hsl(vec3 c)\n" +
                        " {\n" +
                        "     highp vec3 hsl = vec3(0.0);\n" +
                        "     \n" +
                        "     float minv = min(c.r, min(c.g, c.b));\n" +
                        "     float maxv = max(c.r, max(c.g, c.b));\n" +
                        "     float deltav;\n" +
                        "     \n" +
                        "     deltav = maxv - minv;\n" +
                        "     if (deltav == 0.0)\n" +
                        "         deltav = 1.0;\n" +
                        "     \n" +
                        "     hsl.b = (minv + maxv) / 2.0;\n" +
                        "     if (hsl.b <= 0.5)\n" +
                        "         hsl.g = (maxv - minv) / (maxv + minv + EPSILON);\n" +
                        "     else\n" +
                        "         hsl.g = (maxv - minv) / (2.0 - maxv - minv + EPSILON);\n" +
                        "     \n" +
                        "     if (c.r == maxv)\n" +
                        "         hsl.r = (c.g - c.b) / deltav;\n" +
                        "     else if (c.g == maxv)\n" +
                        "         hsl.r = 2.0 + (c.b - c.r) / deltav;\n" +
                        "     else\n" +
                        "         hsl.r = 4.0 + (c.r - c.g) / deltav;\n" +
                        "     \n" +
                        "     hsl.r = mod(hsl.r, 6.0) / 6.0;\n" +
                        "     return hsl;\n" +
                        " }\n" +
                        " \n" +
                        " highp float hslvalue(float m1, float m2, float hue)\n" +
                        " {\n" +
                        "     /*\n" +
                        "     float value;\n" +
                        "     if (hue < 1.0)\n" +
                        "         value = m1 + (m2 - m1) * hue;\n" +
                        "     else if (hue < 3.0)\n" +
                        "         value = m2;\n" +
                        "     else if (hue < 4.0)\n" +
                        "         value = m1 + (m2 - m1) * (4.0 - hue);\n" +
                        "     else\n" +
                        "         value = m1;\n" +
                        "     return value;\n" +
                        "      */\n" +
                        "     \n" +
                        "     return mix(m1 + (m2 - m1) * hue, mix(m2, mix(m1 + (m2 - m1) * (4.0 - hue), m1, step(4.0, hue)), step(3.0, hue)), step(1.0, hue));\n" +
                        " }\n" +
                        " \n" +
                        " highp vec3 hsl2rgb(vec3 c)\n" +
                        " {\n" +
                        "     if (c.g == 0.0)\n" +
                        "         return vec3(c.b);\n" +
                        "     else {\n" +
                        "         float m1;\n" +
                        "         float m2;\n" +
                        "         \n" +
                        "         if (c.b <= 0.5)\n" +
                        "             m2 = c.b * (1.0 + c.g);\n" +
                        "         else\n" +
                        "             m2 = c.b + c.g - c.b * c.g;\n" +
                        "         \n" +
                        "         m1 = 2.0 * c.b - m2;\n" +
                        "         \n" +
                        "         vec3 rgb = mod(vec3(c.r * 6.0) + vec3(2.0, 0.0, -2.0), vec3(6.0));\n" +
                        "         \n" +
                        "         return vec3(hslvalue(m1, m2, rgb.r),\n" +
                        "                     hslvalue(m1, m2, rgb.g),\n" +
                        "                     hslvalue(m1, m2, rgb.b));\n" +
                        "     }\n" +
                        " }\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     \n" +
                        "     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     mediump vec4 originColor = textureColor;\n" +
                        "     highp vec3 hsl = rgb2hsl(originColor.rgb);\n" +
                        "     \n" +
                        "     float minDist = 360.0;\n" +
                        "     float secondDist = 360.0;\n" +
                        "     int primary_hue = 0;\n" +
                        "     int secondary_hue = 0;\n" +
                        "     \n" +
                        "     for (int i = 0; i < 8; ++i) {\n" +
                        "         float distance = 360.0;\n" +
                        "         \n" +
                        "         float minAngle = ranges[2 * i];\n" +
                        "         float maxAngle = ranges[2 * i + 1];\n" +
                        "         \n" +
                        "         float angle = 360.0 * mod(hsl.r, 1.0);\n" +
                        "         if (minAngle > maxAngle) {\n" +
                        "             if (minAngle <= angle) {\n" +
                        "                 distance = abs(angle - (minAngle + maxAngle - 360.0) / 2.0 - 360.0);\n" +
                        "             }\n" +
                        "             else if (angle < maxAngle) {\n" +
                        "                 distance = abs(angle - (minAngle + maxAngle - 360.0) / 2.0);\n" +
                        "             }\n" +
                        "         }\n" +
                        "         else {\n" +
                        "             if (minAngle <= angle && angle < maxAngle) {\n" +
                        "                 distance = abs(angle - (minAngle + maxAngle) / 2.0);\n" +
                        "             }\n" +
                        "         }\n" +
                        "\n" +
                        "         if (distance <= minDist) {\n" +
                        "             secondDist = minDist;\n" +
                        "             secondary_hue = primary_hue;\n" +
                        "             \n" +
                        "             minDist = distance;\n" +
                        "             primary_hue = i;\n" +
                        "         }\n" +
                        "         else if (distance <= secondDist) {\n" +
                        "             secondDist = distance;\n" +
                        "             secondary_hue = i;\n" +
                        "         }\n" +
                        "     }\n" +
                        "     \n" +
                        "     float pweight = secondDist / (minDist + secondDist);\n" +
                        "     float sweight = minDist / (minDist + secondDist);\n" +
                        "     \n" +
                        "     hsl.r = (hsl.r + hues[primary_hue]) * pweight + (hsl.r + hues[secondary_hue]) * sweight;\n" +
                        "     hsl.g = hsl.g * (saturations[primary_hue] + 1.0) * pweight + hsl.g * (saturations[secondary_hue] + 1.0) * sweight;\n" +
                        "     hsl.b = mix(hsl.b * (luminances[primary_hue] + 1.0), hsl.b + (1.0 - hsl.b) * luminances[primary_hue], step(0.0, luminances[primary_hue])) * pweight +\n" +
                        "             mix(hsl.b * (luminances[secondary_hue] + 1.0), hsl.b + (1.0 - hsl.b) * luminances[secondary_hue], step(0.0, luminances[secondary_hue])) * sweight;\n" +
                        "     \n" +
                        "     textureColor.rgb = hsl2rgb(hsl);\n" +
                        "     textureColor.rgb = clamp(textureColor.rgb, vec3(EPSILON), vec3(1.0 - EPSILON));\n" +
                        "     \n" +
                        "     gl_FragColor = textureColor;\n" +
                        " }");
    }

    /**
     * The ranges uniform is only ever fed from defaultRanges, so band bounds cannot be changed
     * through this class. The three adjustment arrays are resent from the fields so that values
     * stored earlier reach the newly built program.
     */
    @Override
    public void onInit() {
        super.onInit();
        huesLocation = GLES20.glGetUniformLocation(mGLProgId, "hues");
        setFloatArray(huesLocation, hues);
        saturationsLocation = GLES20.glGetUniformLocation(mGLProgId, "saturations");
        setFloatArray(saturationsLocation, saturations);
        luminancesLocation = GLES20.glGetUniformLocation(mGLProgId, "luminances");
        setFloatArray(luminancesLocation, luminances);
        rangesLocation = GLES20.glGetUniformLocation(mGLProgId, "ranges");
        setFloatArray(rangesLocation, defaultRanges);
    }

    /**
     * Replaces all three arrays together and sends each one. The shader indexes eight entries from
     * each by band, in the same order as the pairs in defaultRanges.
     */
    public void setHslAdjustments(float[] hues,float[] saturations,float[] luminances)
    {
        this.hues = hues;
        setFloatArray(huesLocation, this.hues);
        this.saturations = saturations;
        setFloatArray(saturationsLocation, this.saturations);
        this.luminances = luminances;
        setFloatArray(luminancesLocation, this.luminances);
    }
}
