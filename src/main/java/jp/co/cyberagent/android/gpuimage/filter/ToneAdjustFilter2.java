package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFourPassFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Applies a four-pass tone effect: a horizontal and a vertical Gaussian pass whose shaders come
 * from SkinSmoothShaders, a SmoothnessFilter pass, and a colour pass. The colour pass shifts
 * colour temperature, lifts saturation, blends in a per-channel lookup from a mask texture, and
 * mixes the result back with its input by percentage. onInit pushes kernel weights, texel offsets,
 * colorLength, the mask binding and percentage into the pass programs after super.onInit has built
 * them. onOutputSizeChanged rebuilds the offsets and weights for the new size. setPercentage
 * drives the smoothness pass, the colour mix and the kernel spread from one value.
 */
public class ToneAdjustFilter2 extends GPUImageFourPassFilter {
	
	/**
	 * This is the spread of the Gaussian kernel relative to the radius, and the constructor and
	 * setPercentage both set it to the same value as percentage.
	 */
	private float sigma = 0.5f;
	/**
	 * This value is pushed to the colorLength uniform of both blur programs in onInit.
	 */
	private float colorLength = 0.02f;
	private float[] gaussWeights;
	private float[] gaussOffsets;
	
	/**
	 * Static, so a size change in any instance changes it for all instances. The two Gaussian
	 * shaders are generated from the value current when the constructor runs, and the weight and
	 * offset arrays follow that same value.
	 */
	private static int blurRadius = 5;
	/**
	 * This is the radius the blur shaders were generated with, captured in the constructor. The
	 * weight and offset helpers size their arrays from it, so the array lengths match the shaders
	 * even after blurRadius changes.
	 */
	private final int shaderRadius;
	/**
	 * When the larger output side is at or above this value, onOutputSizeChanged selects radius 5;
	 * below it, radius 3.
	 */
	private static int sizeThreshold = 1000;
	private SmoothnessFilter thirdPassFilter = null;
	
	private int percentageLocation;
	private Bitmap maskBitmap;
	/**
	 * This is the GL texture made from maskBitmap. It is NO_TEXTURE until bindMaskTexture uploads
	 * it, and again after onDestroy deletes it.
	 */
	private int maskTexture = OpenGlUtils.NO_TEXTURE;
	/**
	 * This is the blend in the last pass, from the input colour at 0 to the fully toned colour at
	 * 1.
	 */
	private float percentage = 0.5f;
	/**
	 * This is the fourth pass, which owns the percentage uniform and samples the mask texture.
	 */
	private GPUImageFilter maskFilter; 
	
	public ToneAdjustFilter2() {
		this(0.5f);
	}
	
	public ToneAdjustFilter2(final float sigma) {
		// The colour pass first tints the input toward the colour of mix(1000, 40000, 0.16) = 7240
		// K and mixes 80% toward that tint. It then restores the original luminance through HSL
		// and blends that in at 75%. Next it raises saturation to the power 0.98 and looks up each
		// channel in inputImageTexture2 at a fixed y per channel, mixing that in at 20%. Finally
		// it mixes with the input by percentage and forces alpha to 1.
		super(new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(),
								SkinSmoothShaders.getHorizontalGaussianShader(blurRadius)),
				new GPUImageFilter(SkinSmoothShaders.getPassThroughVertexShader(),
						SkinSmoothShaders.getVerticalGaussianShader(blurRadius)),
				new SmoothnessFilter(),
				new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER,
						"precision mediump float;\n"
						+ "varying highp vec2 textureCoordinate;\n"
						+ "uniform sampler2D inputImageTexture;\n"
						+ "uniform sampler2D inputImageTexture2;\n"
						+ "uniform highp float percentage;\n"
						+ "const highp float EPSILON = 0.000001;\n"
						+ "highp float saturate(highp float v) {return clamp(v, 0.0, 1.0);}\n"
						+ "highp vec2 saturate(highp vec2 v) {return clamp(v, vec2(0.0), vec2(1.0));}\n"
						+ "highp vec3 saturate(highp vec3 v) {return clamp(v, vec3(0.0), vec3(1.0));}\n"
						+ "highp vec4 saturate(highp vec4 v) {return clamp(v, vec4(0.0), vec4(1.0));}\n"
						+ "\n"
						+ "highp vec3 RGBtoHCV(highp vec3 RGB)\n"
						+ "{\n"
						+ "    // Based on work by Sam Hocevar and Emil Persson\n"
						+ "    highp vec4 P = (RGB.g < RGB.b) ? vec4(RGB.bg, -1.0, 2.0/3.0) : vec4(RGB.gb, 0.0, -1.0/3.0);\n"
						+ "    highp vec4 Q = (RGB.r < P.x) ? vec4(P.xyw, RGB.r) : vec4(RGB.r, P.yzx);\n"
						+ "    highp float C = Q.x - min(Q.w, Q.y);\n"
						+ "    highp float H = abs((Q.w - Q.y) / (6.0 * C + EPSILON) + Q.z);\n"
						+ "    return vec3(H, C, Q.x);\n"
						+ "}\n"
						+ "highp float Luminance(highp vec3 color)\n"
						+ "{\n"
						+ "    highp float fmin = min(min(color.r, color.g), color.b);\n"
						+ "    highp float fmax = max(max(color.r, color.g), color.b);\n"
						+ "    return (fmax + fmin) / 2.0;\n"
						+ "}\n"
						+ "vec3 colorTemperatureToRGB(highp float temperatureInKelvin){\n"
						+ "    highp vec3 retColor;\n"
						+ "    temperatureInKelvin = clamp(temperatureInKelvin, 1000.0, 40000.0) / 100.0;\n"
						+ "    if(temperatureInKelvin <= 66.0)\n"
						+ "    {\n"
						+ "        retColor.r = 1.0;\n"
						+ "        retColor.g = saturate(0.3900815 * log(temperatureInKelvin) - 0.6318414);\n"
						+ "    }\n"
						+ "    else\n"
						+ "    {\n"
						+ "        highp float t = temperatureInKelvin - 60.0;\n"
						+ "        retColor.r = saturate(1.2929361 * pow(t, -0.133204));\n"
						+ "        retColor.g = saturate(1.1298908 * pow(t, -0.075515));\n"
						+ "    }\n"
						+ "\n"
						+ "    if(temperatureInKelvin >= 66.0){\n"
						+ "        retColor.b = 1.0;\n"
						+ "    } else if(temperatureInKelvin <= 19.0)\n"
						+ "    {\n"
						+ "        retColor.b = 0.0;\n"
						+ "    } else{\n"
						+ "        retColor.b = saturate(0.5432068 * log(temperatureInKelvin - 10.0) - 1.196254);\n"
						+ "    }\n"
						+ "    return retColor;\n"
						+ "}\n"
						+ "highp vec3 RGBtoHSL(highp vec3 RGB)\n"
						+ "{\n"
						+ "    highp vec3 HCV = RGBtoHCV(RGB);\n"
						+ "    highp float L = HCV.z - HCV.y * 0.5;\n"
						+ "    highp float S = HCV.y / (1.0 - abs(L * 2.0 - 1.0) + EPSILON);\n"
						+ "    return vec3(HCV.x, S, L);\n"
						+ "}\n"
						+ "highp vec3 HUEtoRGB(highp float H)\n"
						+ "{\n"
						+ "    highp float R = abs(H * 6.0 - 3.0) - 1.0;\n"
						+ "    highp float G = 2.0 - abs(H * 6.0 - 2.0);\n"
						+ "    highp float B = 2.0 - abs(H * 6.0 - 4.0);\n"
						+ "    return saturate(vec3(R,G,B));\n"
						+ "}\n"
						+ "highp vec3 HSLtoRGB(highp vec3 HSL)\n"
						+ "{\n"
						+ "    highp vec3 RGB = HUEtoRGB(HSL.x);\n"
						+ "    highp float C = (1.0 - abs(2.0 * HSL.z - 1.0)) * HSL.y;\n"
						+ "    return (RGB - 0.5) * C + vec3(HSL.z);\n"
						+ "}\n"
						+ "highp vec3 adjustColorTemprature(highp vec3 originColor){\n"
						+ "    highp float colorTempK = mix(1000.0, 40000.0, 0.16);\n"
						+ "    highp vec3 colorTempRGB = colorTemperatureToRGB(colorTempK);\n"
						+ "    highp float originalLum = Luminance(originColor);\n"
						+ "    highp vec3 blended = mix(originColor, originColor * colorTempRGB, 0.8);\n"
						+ "    highp vec3 resultHSL = RGBtoHSL(blended);\n"
						+ "    highp vec3 luminancePreservedRGB = HSLtoRGB(vec3(resultHSL.x, resultHSL.y, originalLum));\n"
						+ "    return mix(blended, luminancePreservedRGB, 0.75);\n"
						+ "}\n"
						+ " highp vec3 rgb2hsv(highp vec3 c)\n"
						+ "{\n"
						+ "    highp vec4 k = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
						+ "    highp vec4 p = mix(vec4(c.bg, k.wz), vec4(c.gb, k.xy), step(c.b, c.g));\n"
						+ "    highp vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n"
						+ "    highp float d = q.x - min(q.w, q.y);\n"
						+ "    highp float e = 0.00000001;\n"
						+ "    highp float h = abs(q.z + (q.w - q.y)/(6.0*d + e));\n"
						+ "    highp float s = d/(q.x + e);\n"
						+ "    highp vec3 result = vec3(h, s, q.x);\n"
						+ "    return result;\n"
						+ "}\n"
						+ "\n"
						+ "highp vec3 hsv2rgb(highp vec3 c)\n"
						+ "{\n"
						+ "    highp vec4 k = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n"
						+ "    highp vec3 p = abs(fract(c.xxx + k.xyz) * 6.0 - k.www);\n"
						+ "    highp vec3 result = mix(k.xxx, clamp(p - k.xxx, 0.0, 1.0), c.y) * c.z;\n"
						+ "    return result;\n"
						+ "}\n"
						+ "highp vec3 adjustColorType(highp vec3 originColor){\n"
						+ "    highp vec3 hsv = rgb2hsv(originColor.rgb);\n"
						+ "    hsv.r = hsv.r + 0.99;\n"
						+ "    hsv.r = mod(hsv.r, 1.0);\n"
						+ "    return hsv2rgb(hsv);}\n"
						+ "\n"
						+ "highp vec3 adjustXianYandu(highp vec3 originColor){\n"
						+ "   highp vec3 hsv = rgb2hsv(originColor);\n"
						+ "   hsv.g = pow(hsv.g, 0.98);\n"
						+ "   hsv.g = clamp(hsv.g, 0.0, 1.0);\n"
						+ "   return hsv2rgb(hsv); \n"
						+ "}\n"
						+ "highp vec3 adjustPinkStyle(highp vec3 originColor){\n"
						+ "   highp vec3 result;   result.r = texture2D(inputImageTexture2, vec2(originColor.r, 0.16666)).r;   result.g = texture2D(inputImageTexture2, vec2(originColor.g, 0.5)).g;   result.b = texture2D(inputImageTexture2, vec2(originColor.b, 0.83333)).b;   return result;\n"
						+ "}\n"
						+ "void main() \n"
						+ "{  highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
						+ "   highp float oneSubEpsilon = 1.0 - EPSILON;\n"
						+ "   highp vec3 result = textureColor.rgb;\n"
						+ "   result = clamp(adjustColorTemprature(result), 0.0, 1.0);\n"
						+ "   result.rgb = clamp(adjustXianYandu(result), EPSILON, oneSubEpsilon);\n"
						+ "   highp vec3 temp = result;\n"
						+ "   result = mix(temp, clamp(adjustPinkStyle(result), EPSILON, oneSubEpsilon), 0.2);\n"
						+ "   result = mix(textureColor.rgb, result, percentage);\n"
						+ "   gl_FragColor = vec4(result, 1.0);\n"
						+ "} \n"));
		// This captures the radius the two shaders above were built with, before any later
		// onOutputSizeChanged can change the shared static.
		shaderRadius = blurRadius;
		gaussWeights = new float[blurRadius * 2 + 1];
		gaussOffsets = new float[blurRadius * 2 + 1];
		// Both getThirdPassFilter and mFilters.get(3) rely on the pass order given to super: blur,
		// blur, smoothness, colour.
		thirdPassFilter = (SmoothnessFilter) getThirdPassFilter();
		
		maskFilter = mFilters.get(3);
		
		// One value sets both the kernel spread and the blend, so the default 0.5 gives sigma 0.5
		// and a half-strength colour mix.
		this.sigma = sigma;
		this.percentage = sigma;
	}
	
	/**
	 * This only stores the bitmap; bindMaskTexture uploads it during onInit, and only while no
	 * mask texture exists yet.
	 */
	public void setMaskBitmap(Bitmap maskBitmap) {
		this.maskBitmap = maskBitmap;
	}
	
	@Override
	public void onInit() {
		super.onInit();
		
		// These calls must follow super.onInit, because every helper reads the program ids of the
		// pass filters.
		updateColorLength();
		updateGaussWeights();
		updateGaussOffsets();
		bindMaskTexture();
		applyPercentage();
	}
	
	private void applyPercentage() {
		// The location is looked up on the colour pass's program rather than this group's, because
		// that pass declares percentage.
		percentageLocation = GLES20.glGetUniformLocation(maskFilter.getProgram(), "percentage");
		maskFilter.setFloat(percentageLocation, percentage);
	}
	
	private void updateGaussOffsets() {
		// This uses shaderRadius rather than the static, so the array length matches the
		// gaussTexOffset array compiled into the shaders.
		final int blurRadius = shaderRadius;
		gaussOffsets = new float[blurRadius * 2 + 1];
        for(int i = -blurRadius; i<= blurRadius; ++i) {
            // Offsets are in texture coordinates: radius 5 on a 720-wide output gives -5/720 ≈
            // -0.00694 to +0.00694 in steps of 1/720. A zero width gives ±Infinity, with NaN at
            // the centre.
            gaussOffsets[blurRadius + i] = i / (mOutputWidth * 1.0f);
        }
        GPUImageFilter horiFilter = mFilters.get(0);
        horiFilter.setFloatArray(
        		GLES20.glGetUniformLocation(horiFilter.getProgram(), "gaussTexOffset"),
        		gaussOffsets);
        
        // The same array is refilled with height-based steps for the vertical pass.
        for(int i = -blurRadius; i<= blurRadius; ++i) {
            gaussOffsets[blurRadius + i] = i / (mOutputHeight * 1.0f);
        }
        GPUImageFilter vertFilter = mFilters.get(1);
        vertFilter.setFloatArray(
        		GLES20.glGetUniformLocation(vertFilter.getProgram(), "gaussTexOffset"),
        		gaussOffsets);
        
	}
	
	private void updateGaussWeights() {
		// delta_2 is (sigma * blurRadius)^2, and the divisor is 2 * delta_2^2. Sigma 0.5 and
		// radius 5 give delta_2 = 6.25, divisor 78.125, and an outer weight of exp(-25 / 78.125) ≈
		// 0.726. Weights are not normalized here; the centre is always 1. Sigma 0 makes the
		// divisor 0, so the other weights become 0.
		final int blurRadius = shaderRadius;
		float delta_2 = sigma * sigma * blurRadius * blurRadius;
		gaussWeights = new float[blurRadius * 2 + 1];
		for(int i = -blurRadius; i <= blurRadius; ++i) {
		    gaussWeights[blurRadius + i] = i == 0 ? 1f : (float) Math.exp(-(i * i) 
		                                / (2 * delta_2 * delta_2) );
		}
		// Both directions receive the same weights, so the two passes apply one kernel along x and
		// then along y.
		GPUImageFilter horiFilter = mFilters.get(0);
		horiFilter.setFloatArray(
				GLES20.glGetUniformLocation(horiFilter.getProgram(), "gaussWeight"),
				gaussWeights);
		GPUImageFilter vertFilter = mFilters.get(1);
		vertFilter.setFloatArray(
				GLES20.glGetUniformLocation(vertFilter.getProgram(), "gaussWeight"),
				gaussWeights);
	}
	
	private void bindMaskTexture() {
		GPUImageFilter secondFilter = mFilters.get(3);
		
		final int textureLocation = GLES20.glGetUniformLocation(secondFilter.getProgram(), "inputImageTexture2");
		
		// A texture is created only once, and later calls reuse it even if setMaskBitmap supplied
		// a new bitmap, until onDestroy resets it.
		if (maskTexture == OpenGlUtils.NO_TEXTURE) {
			// Without a usable bitmap no binding is queued, and the inputImageTexture2 uniform
			// keeps its default.
			if (null == maskBitmap || maskBitmap.isRecycled()) {
				return;
			}
			maskTexture = OpenGlUtils.loadTexture(maskBitmap, OpenGlUtils.NO_TEXTURE, false);
		}
		// The binding runs as a draw task of the colour pass, so it happens on the GL thread just
		// before that pass draws.
		secondFilter.runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
				GLES20.glUniform1i(textureLocation, 2);
			}
		});
	}
	
	private void updateColorLength(){
		GPUImageFilter horiFilter = mFilters.get(0);
		horiFilter.setFloat(
				GLES20.glGetUniformLocation(horiFilter.getProgram(), "colorLength"), colorLength);
		GPUImageFilter vertFilter = mFilters.get(1);
		vertFilter.setFloat(
				GLES20.glGetUniformLocation(vertFilter.getProgram(), "colorLength"), colorLength);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This resets to NO_TEXTURE so that a later onInit uploads the bitmap again instead of
		// binding a deleted texture name.
		if (maskTexture != OpenGlUtils.NO_TEXTURE) {
			GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
			maskTexture = OpenGlUtils.NO_TEXTURE;
		}
	}
	
	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// Weights and offsets are rebuilt after super so they use the new output size; the new
		// radius applies to shaders built later. For example, 1080x720 gives radius 5 and 800x600 gives radius 3.
		if(Math.max(width, height) >= sizeThreshold){
			blurRadius = 5;
		}else{
			blurRadius = 3;
		}
		// The update methods replace these arrays again and size them by shaderRadius, not by the
		// blurRadius just set.
		gaussWeights = new float[blurRadius * 2 + 1];
		gaussOffsets = new float[blurRadius * 2 + 1];
		updateGaussOffsets();
		updateGaussWeights();
	}
	
	public void setPercentage(float percentage) {
		// sigma follows percentage, so with radius 5, a percentage of 1.0 gives delta_2 = 25, a
		// divisor of 1250 and an outer weight of exp(-25/1250) ≈ 0.980, while 0.5 gives about
		// 0.726.
		this.sigma = percentage;
		this.percentage = percentage;
		thirdPassFilter.setSmoothness(percentage);
		// Before initialisation only the field changes, and applyPercentage sends the stored value
		// during onInit.
		if (maskFilter.isInitialized()) {
			maskFilter.setFloat(this.percentageLocation, percentage);
		}
		// This is deferred to the draw thread because updateGaussWeights makes GL calls, which
		// need the current context.
		runOnDraw(new Runnable() {
			
			@Override
			public void run() {
				updateGaussWeights();
			}
		});
		
	}

}
