/*
 * Recolors each pixel through a per-channel lookup texture and blends the result with the original
 * by mixturePercent. onInit finds the uniform's location and onInitialized sends the stored
 * percentage, so a value set before initialization still takes effect. setMixturePercent stores
 * and sends later changes.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class LookupFilter extends GPUImageTwoInputFilter {

    private int mixturePercentLocation;
    private float mixturePercent = 1.0f;

    public LookupFilter() {
        // Each channel value is the x coordinate into the second texture, read at a fixed y for
        // red, green and blue respectively. mixturePercent 0 keeps the source and 1 uses the
        // lookup fully, and the result is multiplied by the source alpha.
        super("precision lowp float;\n" +
                "uniform lowp float mixturePercent;\n" +
                "\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    float alpha = texture2D(inputImageTexture, textureCoordinate).a;\n" +
                "    vec3 texel1 = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                "\n" +
                "    vec3 texel2 = vec3(\n" +
                "                 texture2D(inputImageTexture2, vec2(texel1.r, .1666)).r,\n" +
                "                 texture2D(inputImageTexture2, vec2(texel1.g, .5)).g,\n" +
                "                 texture2D(inputImageTexture2, vec2(texel1.b, .8333)).b);\n" +
                "\n" +
                "gl_FragColor = vec4(mix(texel1,texel2,mixturePercent) * vec3(alpha), alpha);\n" +
                "}");
    }

    @Override
    public void onInit() {
        super.onInit();
        mixturePercentLocation = GLES20.glGetUniformLocation(getProgram(), "mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setMixturePercent(mixturePercent);
    }

    public void setMixturePercent(float mixturePercent) {
        this.mixturePercent = mixturePercent;
        setFloat(mixturePercentLocation, mixturePercent);
    }
}
