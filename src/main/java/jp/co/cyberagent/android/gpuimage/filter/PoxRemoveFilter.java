/*
 * This is a two-input fragment pass that handles pixels whose first-input alpha is exactly 1.0.
 * For such a pixel it scans the surrounding (2·radius+1)² block of the first input for a non-zero
 * red value. When it finds one, it replaces the second-input colour with an 11×11 box average of
 * the second input, taken around that hit and shifted left by radius texels. The output is the
 * first input's rgb plus that colour, keeping the first input's alpha. onInit and
 * onOutputSizeChanged push the radius and the per-texel step sizes into the shader uniforms.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class PoxRemoveFilter extends GPUImageTwoInputFilter{
	/**
	 * This is the search half-width in texels; with the value 1, the scan covers a 3×3 block of 9
	 * samples and stops at the first non-zero hit.
	 */
	private int radius = 1;
	/**
	 * This is the width of one texel in texture coordinates, and it stays 0 until
	 * onOutputSizeChanged runs.
	 */
	private float oneDivWidth;
	private float oneDivHeight;
	private int radiusLocation;
	private int oneDivWidthLocation;
	private int oneDivHeightLocation;
	
	public PoxRemoveFilter(){
		// The box average divides by (2·5+1)² = 121, which matches the sample count of the 11×11
		// averaging loop in the shader.
		super("precision mediump float;\n"
			+ "varying mediump vec2 textureCoordinate;\n"
			+ "varying mediump vec2 textureCoordinate2;\n"
			+ "uniform sampler2D inputImageTexture;\n" 
			+ "uniform sampler2D inputImageTexture2;\n"
			+ "uniform mediump int radius;\n"
			+ "uniform mediump float oneDivWidth;\n"
			+ "uniform mediump float oneDivHeight;\n"
			+ "const mediump int AVARAGE_RADIUS = 5;\n" //平滑的r
			+ "mediump float getGaussWeight(mediump float currentPos, mediump float delta) \n" 
			+ "{ \n"
			+ "return exp(-(currentPos * currentPos) / (2.0 * delta * delta)); \n" 
			+ "}\n"
			+ "void main()\n"
			+ "{\n"
			+ "    mediump vec4 color = texture2D(inputImageTexture, textureCoordinate).rgba;\n"
			//默认采样颜色
			+ "    mediump vec3 result = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
			//源图采样r范围的左移坐标
			+ "    mediump vec2 leftShift = vec2(-float(radius) * oneDivWidth, 0.0);\n"
			+ "    mediump vec2 shift = vec2(0.0, 0.0);\n"
			//周围是否存在pox
			+ "    mediump int surroundPox = 0;\n"
			+ "    if(color.a == 1.0)\n"
			+ "    {\n"
			//扫描周围是否存在有效点
			+ "        mediump int suroundPox = 0;\n"
			+ "        mediump vec2 recordXY;\n"
			+ "\n"
			+ "        for(mediump int i = -radius; i <= radius; i++) \n"
			+ "        {\n"
			+ "                for(mediump int j = -radius; j <= radius; j++)\n"
				
			+ "                {\n"
			+ "                        shift = vec2(float(i) * oneDivWidth, float(j) * oneDivHeight);\n"
			+ "                        mediump float value = texture2D(inputImageTexture, textureCoordinate + shift).r;\n"
			//判断有效点
			+ "                        if(value != 0.0){\n"
			+ "                            surroundPox = 1;\n"
			+ "                            recordXY = shift;\n"
			+ "                            break;\n"
			+ "                        }\n"
			+ "                }\n"
			+ "                if(surroundPox == 1)\n"
			+ "                {  break; }\n"
			+ "        }\n"
			
			+ "        mediump vec3 sumColor = vec3(0.0, 0.0, 0.0);\n"
			//如果周围有有效点，则进行均值取色和卷积软化
			+ "        if(surroundPox == 1)\n"
			+ "        {\n"
			+ "            for(int indexX = -AVARAGE_RADIUS; indexX <= AVARAGE_RADIUS; indexX++)\n"
			+ "            {\n"
			+ "                for(int indexY = -AVARAGE_RADIUS; indexY <= AVARAGE_RADIUS; indexY++)\n"
			+ "                {\n"
			+ "                    mediump vec2 shiftColor = vec2(float(indexX) * oneDivWidth, float(indexY) * oneDivHeight);\n"
			+ "                    sumColor += texture2D(inputImageTexture2, textureCoordinate + shift + leftShift + shiftColor).rgb;\n"
			+ "                }\n"
			+ "            }\n"
			+ "            result = sumColor / vec3((AVARAGE_RADIUS * 2 + 1) * (AVARAGE_RADIUS * 2 + 1));\n"
			+ "        } \n"

			+ "    }\n"
			+ "\n"
			+ "    gl_FragColor = vec4(color.rgb + result.rgb, color.a);\n"
			+ "} ");
	}
	
	@Override
	public void onInit() {
		super.onInit();
		// The locations are looked up after super.onInit so that mGLProgId refers to the linked
		// program, and the stored values are pushed immediately.
		radiusLocation = GLES20.glGetUniformLocation(mGLProgId, "radius");
		setInteger(radiusLocation, radius);
		oneDivWidthLocation = GLES20.glGetUniformLocation(mGLProgId, "oneDivWidth");
		setFloat(oneDivWidthLocation, oneDivWidth);
		oneDivHeightLocation = GLES20.glGetUniformLocation(mGLProgId, "oneDivHeight");
		setFloat(oneDivHeightLocation, oneDivHeight);
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// A 720-wide output gives 1/720 ≈ 0.00139 per texel, and a zero size gives Infinity under
		// float division rather than an exception.
		oneDivWidth = 1.0f / width; 
		oneDivHeight = 1.0f / height; 
		setFloat(oneDivWidthLocation, oneDivWidth);
		setFloat(oneDivHeightLocation, oneDivHeight);
	}
	
	/**
	 * This body is empty, so the superclass onDestroy is not called for this filter.
	 */
	@Override
	public void onDestroy() {
	}
}
