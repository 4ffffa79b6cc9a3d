/*
 * Adjusts image contrast on the GPU by scaling each channel's distance from mid-gray 0.5, then
 * clamping to [0,1] and setting alpha to 1. The contrast field caches the value so onInit can send
 * it once the program exists, and setContrast both stores it and sends it.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ContrastFilter extends GPUImageFilter {
    private float contrast = 0.0f;
    private int contrastLocation = 0;
    public ContrastFilter () {
        // The slope is tan(contrast × 0.785398) + 1. Contrast 0 gives slope 1 and leaves colors
        // unchanged, a contrast near 1 gives about 2, and -1 gives 0, which collapses every
        // channel to 0.5.
        super(NO_FILTER_VERTEX_SHADER,
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform mediump float contrast;\n" +
                "const highp float EPSILON = 0.00000001;\n" +
                " highp vec3 adjustContrast(vec3 originalColor){\n" +
                "     highp float slant = tan(contrast * 0.785398) + 1.0;\n" +
                "     return vec3(0.5) + (originalColor.rgb  - vec3(0.5)) * slant;\n" +
                " }\n" +

                "void main() \n" +
                "{" +
                "  mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   vec3 result = clamp(adjustContrast(textureColor.rgb), 0.0, 1.0);\n" +
                "   gl_FragColor = vec4(result, 1.0);\n} \n\n");

    }

  @Override
  public void onInit() {
      super.onInit();
      initLocations();
  }

  private void initLocations() {
      // The location only exists once the program is built, so the cached contrast is sent here as
      // well as in setContrast.
      contrastLocation = GLES20.glGetUniformLocation(mGLProgId, "contrast");
      setFloat(contrastLocation, contrast);
  }

  public void setContrast(float contrast) {
      this.contrast = contrast;
      setFloat(contrastLocation, contrast);
  }
}
