/*
 * Runs the first input texture through a chain of tone adjustments, then maps the result channel
 * by channel through a lookup held in the second input texture. The lookup result is blended with
 * the untouched input by coffieRatio. The vertex shader passes only textureCoordinate, so the
 * second texture is read solely as that lookup. The six uniform values live in Java fields.
 * initLocations pushes them once during onInit, and afterwards setAdjustments replaces all of them
 * while setCoffieRatio replaces one. The output color is multiplied by the input alpha.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ToneAdjustFilter3 extends GPUImageTwoInputFilter {
	/**
	 * With coffieRatio at its default of 0, the final mix returns the input color, so the other
	 * defaults have no visible effect until the ratio is raised.
	 */
	private float shadow = 0.30f;
	private float highlight = 1.0f;
	private float contrast = -0.22f;
	private float saturation = 0.0f;
	private float brightness = 0.10f;
	private float coffieRatio = 0.00f;
	private int shadowLocation = 0;
	private int highlightLocation = 0;
	private int contrastLocation = 0;
	private int saturationLocation = 0;
	private int brightnessLocation = 0;
	private int coffieRatioLocation = 0;

	public ToneAdjustFilter3() {
		// The steps run in order: brightness, contrast, saturation, then shadow and highlight.
		// Each result is clamped to [0.000001, 0.999999]. Brightness computes c / (1 -
		// brightness), so the default 0.1 turns 0.45 into 0.5. Contrast changes only green and
		// blue, about fixed pivots. Saturation at s > 0 pushes each channel away from the HSL
		// lightness; at s ≤ 0 it pulls toward grey by 1 + s, so -1 gives pure grey. The lookup
		// uses each channel value as x, in rows y ≈ 1/6, 1/2 and 5/6 for red, green and blue.
		super(""
				+ "attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ " \n"
				+ "varying vec2 textureCoordinate;\n"
				+ " \n"
				+ "void main()\n"
				+ "{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
				+ "}",
				""
				+ "precision mediump float;\n"
				+ "varying highp vec2 textureCoordinate;\n"
				+ "uniform sampler2D inputImageTexture;\n"
				+ "uniform sampler2D inputImageTexture2;\n"
				+ "uniform float coffieRatio;\n"
				+ "uniform mediump float shadow;\n"
				+ "uniform mediump float highlight;\n"
				+ "uniform mediump float contrast;\n"
				+ "uniform mediump float saturation;\n"
				+ "uniform mediump float brightness;\n"
				+ "const mediump vec3 luminanceWeighting = vec3(0.3, 0.3, 0.3);\n"
				+ "const highp float EPSILON = 0.000001;\n"
				+ "mediump vec3 adjustBrightness(vec3 originalColor){\n"
				+ "    return originalColor.rgb  + originalColor.rgb * ((1.0 / (1.0 - brightness)) - 1.0);\n"
				+ "}\n"
				+ "highp vec3 adjustShadowHighlight(highp vec3 originColor){\n"
				+ "   mediump float luminanceValue = dot(originColor, luminanceWeighting);\n"
				+ " \tmediump float shadowValue = clamp((pow(luminanceValue, 1.0/(abs(shadow)+1.0)) + (-0.76)*pow(luminanceValue, 2.0/(abs(shadow)+1.0))) - luminanceValue, 0.0, 1.0);\n"
				+ " \tmediump float highlightValue = clamp((1.0 - (pow(1.0-luminanceValue, 1.0/(2.0-abs(1.0-abs(highlight)))) + (-0.6)*pow(1.0-luminanceValue, 2.0/(2.0-abs(1.0-abs(highlight)))))) - luminanceValue, -1.0, 0.0);\n"
				+ "   shadowValue = sign(shadow) * pow(shadowValue, 0.65) - sign(-shadow) * pow(shadowValue, 0.65);\n"
				+ "   highlightValue = sign(highlight) * abs(highlightValue) - sign(-highlight) * abs(highlightValue);\n"
				+ "   highp vec3 result = originColor.rgb  + originColor.rgb * ((1.0 / (1.0 - (shadowValue + highlightValue))) - 1.0);\n"
				+ "   return result;\n" + "}\n"
				+ "highp vec3 adjustContrast(highp vec3 originalColor){\n"
				+ "    vec3 contrastColor = vec3(0.2, 0.31, 0.2) + (originalColor.rgb  - vec3(0.2, 0.3, 0.2)) * (1.0 + contrast);\n"
				+ "    return vec3(originalColor.r, contrastColor.g, contrastColor.b);\n"
				+ "}\n"
				+ "highp vec3 adjustSaturation(highp vec3 originalColor){\n"
				+ "     float max = max(max(originalColor.r, originalColor.g), originalColor.b);\n"
				+ "    float min = min(min(originalColor.r, originalColor.g), originalColor.b);\n"
				+ "    float delta = (max - min);\n" + "\n"
				+ "    float addSum = (max + min);\n"
				+ "    float l = addSum / 2.0;\n" + "    float s;\n"
				+ "    vec3 result;\n" + "\n" + "    if(l < 0.5) {\n"
				+ "        s = delta / addSum;\n" + "    } else {\n"
				+ "        s = delta / (2.0 - addSum);\n" + "    }\n" + "\n"
				+ "    float ratio;\n" + "    float raSaturatio = saturation * coffieRatio;\n"
				+ "    if(saturation > 0.0) {\n"
				+ "        if((saturation + s) >= 1.0){\n"
				+ "            ratio = s;\n" + "        } else {\n"
				+ "            ratio = 1.0 - saturation;\n" + "        }\n" + "\n"
				+ "        ratio = 1.0/ratio - 1.0;\n"
				+ "        result = originalColor.rgb + (originalColor.rgb - l) * ratio;\n"
				+ "    } else {\n" + "        ratio = 1.0 + saturation;\n" + "\n"
				+ "        result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) *\n"
				+ "            vec3(ratio, ratio, ratio);\n" + "    }\n"
				+ "   return result;\n" + "}\n"
				+ "highp float Luminance(highp vec3 color)\n" + "{\n"
				+ "    highp float fmin = min(min(color.r, color.g), color.b);\n"
				+ "    highp float fmax = max(max(color.r, color.g), color.b);\n"
				+ "    return (fmax + fmin) / 2.0;\n" + "}\n"
				+ "highp vec3 adjustCoffieStyle(highp vec3 originColor){\n"
				+ "   highp vec3 result;"
				+ "   result.r = texture2D(inputImageTexture2, vec2(originColor.r, 0.16666)).r;"
				+ "   result.g = texture2D(inputImageTexture2, vec2(originColor.g, 0.5)).g;"
				+ "   result.b = texture2D(inputImageTexture2, vec2(originColor.b, 0.83333)).b;"
				+ "   return result;\n" + "}\n"
				+ "void main() \n"
				+ "{  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
				+ "   highp float alpha = textureColor.a;\n"
				+ "   highp float oneSubEpsilon = 1.0 - EPSILON;\n"
				+ "   highp vec3 result = textureColor.rgb;\n"
				+ "   result = clamp(adjustBrightness(result.rgb), EPSILON, oneSubEpsilon);\n"
				+ "   result = clamp(adjustContrast(result), EPSILON, oneSubEpsilon);\n"
				+ "   result = clamp(adjustSaturation(result), EPSILON, oneSubEpsilon);\n"
				+ "   result = clamp(adjustShadowHighlight(result), EPSILON, oneSubEpsilon);\n"
				+ "   highp vec3 temp = textureColor.rgb;\n"
				+ "   result = mix(temp, clamp(adjustCoffieStyle(result), EPSILON, oneSubEpsilon), coffieRatio);\n"
				+ "   gl_FragColor = vec4(result * vec3(alpha), alpha);\n" + "} \n");
	}

	@Override
	public void onInit() {
		super.onInit();
		// initLocations needs the program that super.onInit creates.
		initLocations();
	}

	/**
	 * Stores and sends all six values at once. brightness must stay below 1, because the shader
	 * divides by 1 - brightness.
	 */
	public void setAdjustments(float shadow, float highlight, float contrast,
			float saturation, float brightness, float coffieRatio) {
		this.shadow = shadow;
		this.setFloat(shadowLocation, this.shadow);
		this.highlight = highlight;
		this.setFloat(highlightLocation, this.highlight);
		this.contrast = contrast;
		this.setFloat(contrastLocation, this.contrast);
		this.saturation = saturation;
		this.setFloat(saturationLocation, this.saturation);
		this.brightness = brightness;
		this.setFloat(brightnessLocation, this.brightness);
		this.coffieRatio = coffieRatio;
		this.setFloat(coffieRatioLocation, this.coffieRatio);
	}

	/**
	 * Looks up each uniform and at once resends its stored field. Values stored before the program
	 * existed therefore reach the shader at init.
	 */
	private void initLocations() {
		shadowLocation = GLES20.glGetUniformLocation(mGLProgId, "shadow");
		this.setFloat(shadowLocation, shadow);
		highlightLocation = GLES20.glGetUniformLocation(mGLProgId, "highlight");
		this.setFloat(highlightLocation, highlight);
		contrastLocation = GLES20.glGetUniformLocation(mGLProgId, "contrast");
		this.setFloat(contrastLocation, contrast);
		saturationLocation = GLES20.glGetUniformLocation(mGLProgId,
				"saturation");
		this.setFloat(saturationLocation, saturation);
		brightnessLocation = GLES20.glGetUniformLocation(mGLProgId,
				"brightness");
		this.setFloat(brightnessLocation, brightness);
		coffieRatioLocation = GLES20.glGetUniformLocation(mGLProgId,
				"coffieRatio");
		this.setFloat(coffieRatioLocation, coffieRatio);
	}

	/**
	 * Changes only the final blend: 0 gives the input color, 1 the fully processed lookup color,
	 * and 0.5 an even mix.
	 */
	public void setCoffieRatio(float ratio) {
		coffieRatio = ratio;
		setFloat(coffieRatioLocation, coffieRatio);
	}
}
