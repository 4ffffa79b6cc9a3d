/*
 * Blends two input textures per pixel: RGB is mix(first, second, ratio) and alpha is taken from
 * the first input; ratio starts at 0.7 and can be changed later.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * 混合算法
 */

public class MixFilter extends GPUImageTwoInputFilter {
    private  int ratioLocation=-1;
    /**
     * Mix weight of the second input: 0.7 gives 0.3 × first + 0.7 × second, so red 1.0 and 0.0
     * blend to 0.3.
     */
    private float ratio=0.70f;

    public MixFilter() {
        super("varying mediump vec2 textureCoordinate;\n" +
                " varying mediump vec2 textureCoordinate2;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float ratio;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   mediump vec2 texOffset1 = textureCoordinate;\n" +
                "   mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate2);\n" +
                "   mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "   gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, ratio), textureColor.a);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Needs the program built by super.onInit; the stored ratio is uploaded at init.
        ratioLocation=GLES20.glGetUniformLocation(getProgram(),"ratio");
        setFloat(ratioLocation,ratio);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        setFloat(ratioLocation,this.ratio);
    }
}
