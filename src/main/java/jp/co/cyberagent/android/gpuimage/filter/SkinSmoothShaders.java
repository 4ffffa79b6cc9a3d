/*
 * Supplies GLSL source strings for a skin-smoothing pipeline: a pass-through vertex shader, two
 * separable one-direction blur passes, and a tone and color adjustment pass. The blur passes
 * weight each neighbor by a supplied spatial weight and by how close its color is to the center
 * pixel. This keeps edges with large color changes from being smeared. Only pixels whose HSV
 * values fall inside a fixed range are blurred; all other pixels are copied through unchanged. The
 * blur sources are templates whose sample count is set from the radius argument by text
 * replacement before they are returned.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class SkinSmoothShaders
{
    /**
     * Returns the horizontal pass. The caller must compile it alongside a vertex shader that
     * writes textureCoordinate, such as the pass-through one. It must also upload 2 * radius + 1
     * entries to each of gaussTexOffset (x offsets in texture units) and gaussWeight (spatial
     * weights), and set colorLength. A negative radius makes the array size zero or less, which
     * GLSL rejects when compiling.
     */
    public static String getHorizontalGaussianShader(final int radius)
    {
        // For a qualifying pixel, each sample weight is gaussWeight[i] times
        // exp(-d*d/(2*colorLength^2))^4, which equals exp(-2*d*d/colorLength^2), where d is the
        // RGB distance from the center color. For example, d equal to colorLength scales the
        // sample by exp(-2), about 0.135, while an identical color keeps weight 1. The weighted
        // sum is divided by the total weight, so the spatial weights need not sum to one. rgb2hsv
        // returns hue, saturation and value in the 0 to 1 range; its small e keeps gray pixels (d
        // = 0) and black pixels (q.x = 0) from dividing by zero. The result is then clamped just
        // inside 0 and 1.
        String shaderSrc = "precision mediump float; \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float colorLength;\n" +

                "\nconst int GAUSSIAN_SAMPLES = 2 * _GAUSS_KERNEL_SIZE_ + 1;\n" +
                "uniform highp float gaussTexOffset[GAUSSIAN_SAMPLES];\n" +
                "uniform highp float gaussWeight[GAUSSIAN_SAMPLES];\n" +
                "const highp float EPSILON = 0.00000001;\n" +
                "const highp float OneSubEPSILON = 0.9999999;\n" +
                "\nvarying highp vec2 textureCoordinate;\n" +

                "\nfloat getGaussWeight(float currentPos, float delta) \n" +
                "{ \n" +
                    "return pow(exp(-(currentPos * currentPos) / (2.0 * delta * delta)), 4.0); \n" +
                "}\n" +
                "highp vec3 rgb2hsv_noclip(vec3 rgb)\n" +
                " {\n" +
                "     highp vec3 hsv;\n" +
                "     \n" +
                "     highp float minChannel;\n" +
                "     highp float maxChannel;\n" +
                "     \n" +
                "     if (rgb.x > rgb.y)\n" +
                "     {\n" +
                "         maxChannel = rgb.x;\n" +
                "         minChannel = rgb.y;\n" +
                "     }\n" +
                "     else\n" +
                "     {\n" +
                "         maxChannel = rgb.x;\n" +
                "         minChannel = rgb.y;\n" +
                "     }\n" +
                "     \n" +
                "     if(rgb.z > maxChannel) maxChannel = rgb.z;\n" +
                "     if(rgb.z > minChannel) minChannel = rgb.z;\n" +
                "     \n" +
                "     hsv.xyz = vec3(0.0, 0.0, maxChannel);\n" +
                "     \n" +
                "     highp float delta = maxChannel - minChannel;\n" +
                "     \n" +
                "     if(delta != 0.0)\n" +
                "     {\n" +
                "         hsv.y = delta / hsv.z;\n" +
                "         mediump vec3 delRGB = (hsv.zzz - rgb) / (6.0 * delta) + 0.5;\n" +
                "         \n" +
                "         if(rgb.x == hsv.z) hsv.x = delRGB.z - delRGB.y;\n" +
                "         else if(rgb.y == hsv.z)hsv.x = delRGB.x - delRGB.z + 1.0 / 3.0;\n" +
                "         else if(rgb.z == hsv.z)hsv.x = delRGB.y - delRGB.z + 2.0 / 3.0;\n" +
                "         \n" +
                "     }\n" +
                "     \n" +
                "     return hsv;\n" +
                "     \n" +
                " }" +
                "vec3 rgb2hsv(vec3 c) \n" +
                "{ \n" +
                "vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
                "vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g)); \n" +
                "vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
                "float d = q.x - min(q.w, q.y); \n" +
                "float e = 0.00000001;\n" +
                "float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
                "float s = d/(q.x + e);\n" +
                "vec3 result = vec3(h, s, q.x);\n" +
                "return result;\n" +
                "}\n" +
                "void main()\n" +
                "{\n" +
                "\thighp vec3 sum = vec3(0.0);\n" +
                "   highp vec4 fragColor=texture2D(inputImageTexture,textureCoordinate);\n" +
                "\t\n" +
                "   highp vec3 hsv = clamp(rgb2hsv(fragColor.rgb), EPSILON, OneSubEPSILON);\n" +
                "   highp vec4 result = vec4(0.0, 0.0, 0.0, 1.0); \n" +
                "   highp float weight = 0.0;\n" +
                "   result.rgb = fragColor.rgb; \n" +
                "   if(hsv.r > 0.0 && hsv.r <=50.0 && hsv.g >= 0.1 && hsv.g < 0.63 && hsv.b > 0.012){ \n" +
                "       result.rgb = vec3(0.0, 0.0, 0.0); \n" +
                "       for(int i = 0; i < GAUSSIAN_SAMPLES; i++) \n" +
                "       {\n" +
                "           mediump vec2 coord = vec2(textureCoordinate.x + gaussTexOffset[i], textureCoordinate.y);\n" +
                "           mediump vec3 sampleColor = texture2D(inputImageTexture, coord).rgb; \n" +
                "           mediump float innerWeight = gaussWeight[i];\n" +
                "           innerWeight *= getGaussWeight(distance(sampleColor, fragColor.rgb), colorLength);\n" +
                "           weight += innerWeight;\n" +
                "           result.rgb += sampleColor * innerWeight;\n" +
                "       }\n" +
                "       result.rgb /= weight;\n" +
                "   }\n" +
                "\n" +
                "\tgl_FragColor = vec4(result.rgb, 1.0);\n" +
                "}";

        // The kernel size placeholder sets the number of samples per side
        return shaderSrc.replace("_GAUSS_KERNEL_SIZE_", Integer.toString(radius));

    }
    
    /**
     * Same as the horizontal pass except that the offsets move along y. It is meant to run on the
     * horizontal pass's output so that together they form a two-dimensional blur. It needs the
     * same uniforms, with arrays of 2 * radius + 1 entries.
     */
    public static String getVerticalGaussianShader(final int radius)
    {
        // Declared at high precision throughout. The skin test, the color-distance weighting and
        // the normalization by total weight match the horizontal pass. Pixels that fail the HSV
        // test keep their input color, and every output has alpha forced to 1.
        String fragSrc = "precision highp float; \n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float colorLength;\n" +
                
                "\nconst int GAUSSIAN_SAMPLES = 2 * _GAUSS_KERNEL_SIZE_ + 1;\n" +
                "uniform highp float gaussTexOffset[GAUSSIAN_SAMPLES];\n" +
                "uniform highp float gaussWeight[GAUSSIAN_SAMPLES];\n" +
                
                
                "\nvarying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n" +
                "const highp float EPSILON = 0.00000001;\n" +
                "const highp float OneSubEPSILON = 0.9999999;\n" +
                
                "\nfloat getGaussWeight(float currentPos, float delta) \n" +
                "{ \n" +
					"return pow(exp(-(currentPos * currentPos) / (2.0 * delta * delta)), 4.0); \n" +
				"}\n" +
				"vec3 rgb2hsv(vec3 c) \n" +
				"{ \n" +
				"vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0); \n" +
				"vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g)); \n" +
				"vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r)); \n" +
				"float d = q.x - min(q.w, q.y); \n" +
				"float e = 0.00000001;\n" +
				"float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
				"float s = d/(q.x + e);\n" +
				"vec3 result = vec3(h, s, q.x);\n" +
				"return result;\n" +
				"}\n" +
				"void main()\n" +
				"{\n" +
				"\thighp vec3 sum = vec3(0.0);\n" +
                "   highp vec4 fragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "\t\n" +
                "   highp vec3 hsv = clamp(rgb2hsv(fragColor.rgb), EPSILON, OneSubEPSILON);\n" +
                "   highp vec4 result = vec4(0.0, 0.0, 0.0, 0.0); \n" +
                "   highp float weight = 0.0;\n" +
                "   result.rgb = fragColor.rgb; \n" +
                "   if(hsv.r > 0.0 && hsv.r <=50.0 && hsv.g >= 0.1 && hsv.g < 0.63 && hsv.b > 0.012){ \n" +
                "       result.rgb = vec3(0.0, 0.0, 0.0); \n" +
                "       for(int i = 0; i < GAUSSIAN_SAMPLES; i++) \n" +
                "       {\n" +
                "           highp vec2 coord = vec2(textureCoordinate.x, textureCoordinate.y + gaussTexOffset[i]);\n" +
                "           highp vec3 sampleColor = texture2D(inputImageTexture, coord).rgb; \n" +
                "           highp float innerWeight = gaussWeight[i];\n" +
                "           innerWeight *= getGaussWeight(distance(sampleColor, fragColor.rgb), colorLength);\n" +
                "           weight += innerWeight;\n" +
                "           result.rgb += sampleColor * innerWeight;\n" +
                "       }\n" +
                "       result.rgb /= weight;\n" +
                "   }\n" +
                "\n" +
                "\tgl_FragColor = vec4(result.rgb, 1.0);\n" +
                "}";
        
        // For example, radius 4 makes GAUSSIAN_SAMPLES 9, so both uniform arrays must be uploaded
        // with 9 floats.
        return fragSrc.replace("_GAUSS_KERNEL_SIZE_", Integer.toString(radius));
	}
	
	/**
	 * Passes vertex positions through untransformed and forwards the xy of the texture coordinate
	 * as textureCoordinate, which each fragment shader here reads.
	 */
	public static String getPassThroughVertexShader()
	{
		return "precision mediump float; \n" + 
				"attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				"varying mediump vec2 textureCoordinate;\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"\tgl_Position = position;\n" +
				"\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
				"}\n";
	}
    
    /**
     * Returns a fixed, parameterless adjustment pass: a contrast boost, a slight desaturation, a
     * lift of the HSV value channel, and a per-channel gain. It reads only inputImageTexture and
     * textureCoordinate.
     */
    public static String getColorAdjustShader()
    {
        // Contrast scales the distance from 0.5 by 1.06, so 0.8 becomes 0.818. Saturation pulls
        // each channel 6% toward the lightness (max + min) / 2, so (0.8, 0.5, 0.2) becomes (0.782,
        // 0.5, 0.218). The clamp to EPSILON keeps the value above zero, so exp(-1.0 / v) never
        // divides by zero. The value then becomes v + (0.9v - 0.9v^2) * exp(-1/v): 0.5 rises to
        // about 0.530, while 1.0 stays at 1.0. Finally, red, green and blue are scaled by 1.03,
        // 1.04 and 1.05.
        return  "precision mediump float; \n" +
                "varying mediump vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "const mediump float EPSILON = 0.000001;\n" +
                "const mediump float oneSubEpsilon = 1.0 - EPSILON;\n" +
                "mediump vec3 adjustSaturation(vec3 originalColor, float r)\n" +
                "{\n" +
                "    mediump float max = max(max(originalColor.r, originalColor.g), originalColor.b);\n" +
                "    mediump float min = min(min(originalColor.r, originalColor.g), originalColor.b);\n" +
                "    mediump float delta = (max - min);\n" +
                "    \n" +
                "    mediump float addSum = (max + min);\n" +
                "    mediump float l = addSum / 2.0;\n" +
                "    mediump vec3 result;\n" +
                "    \n" +
                "    mediump float ratio = 1.0 - r;\n" +
                "    \n" +
                "    result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) * vec3(ratio, ratio, ratio);\n" +
                "    return result;\n" +
                "}" +

                "vec3 rgb2hsv(highp vec3 c)\n" +
                "{\n" +
                "    highp vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                "    highp vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g));\n" +
                "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
                "    highp float d = q.x - min(q.w, q.y);\n" +
                "    highp float e = 0.00000001;\n" +
                "    highp float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n" +
                "    highp float s = d/(q.x + e);\n" +
                "    highp vec3 result = vec3(h, s, q.x);\n" +
                "    return result;\n" +
                "}\n" +
                "vec3 hsv2rgb(vec3 c)\n" +
                "{\n" +
                "    vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                "    vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n" +
                "    return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n" +
                "}" +
                "mediump vec3 adjustBrightness(vec3 originalColor, float ratio){\n" +
                "   return originalColor.rgb  + originalColor.rgb * ((1.0 / (1.0 - ratio)) - 1.0);\n" +
                "}\n" +
                "mediump vec3 adjustContrast(vec3 originalColor, float ratio){\n" +
                "   return vec3(0.5, 0.5, 0.5) + (originalColor.rgb  - vec3(0.5, 0.5, 0.5)) * (1.0 + ratio);" +
                "}\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "   mediump vec4 fragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   mediump vec3 result = vec3(0.0);\n" +
                "   result = clamp(adjustContrast(fragColor.rgb, 0.06), EPSILON, oneSubEpsilon);\n" +
                "   result = clamp(adjustSaturation(result, 0.06), EPSILON, oneSubEpsilon);\n" +
                "    highp vec3 resultHsv = rgb2hsv(result.rgb);\n" +
                "    highp float newH = (-0.9 * resultHsv.b * resultHsv.b + 0.9 * resultHsv.b) * exp(-1.0/ resultHsv.b) + resultHsv.b;\n" +
                "    result.rgb = clamp(hsv2rgb(vec3(resultHsv.r, resultHsv.g, newH)), 0.0000001, 0.999999);\n" +
                "    result.rgb = result.rgb * vec3(1.03, 1.04, 1.05);\n" +
                "\tgl_FragColor = vec4(result.rgb, 1.0);\n" +
                "}";
    }
}
