/*
 * Adjusts color saturation in a single shader pass, using each pixel's HSL lightness as the pivot
 * that channels are pushed toward or away from.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class SaturationAdjustFilter extends GPUImageFilter {
    /**
     * Kept on the Java side so initLocations can upload it once the program exists; the default 0
     * leaves colors unchanged, because the negative branch then scales by 1.
     */
    private float saturation = 0.0f;
    private int saturationLocation = 0;

    public SaturationAdjustFilter() {
        // For positive saturation the shader adds 1/(1 - saturation) - 1 times each channel's
        // distance from lightness, capped at 1/s - 1 once saturation + s reaches 1; for example,
        // saturation 0.5 on a pixel with s 0.2 gives ratio 1, which doubles the offset. Negative
        // values scale the offset by 1 + saturation, so -1 yields gray. The result is clamped and
        // alpha is forced to 1.
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision mediump float;\nvarying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform mediump float saturation;\nconst highp float EPSILON = 0.00000001;\nmediump vec3 adjustSaturation(vec3 originalColor){\n     float max = max(max(originalColor.r, originalColor.g), originalColor.b);\n    float min = min(min(originalColor.r, originalColor.g), originalColor.b);\n    float delta = (max - min);\n\n    float addSum = (max + min);\n    float l = addSum / 2.0;\n    float s;\n    vec3 result;\n\n    if(l < 0.5) {\n        s = delta / addSum;\n    } else {\n        s = delta / (2.0 - addSum);\n    }\n\n    float ratio;\n    if(saturation > 0.0) {\n        if((saturation + s) >= 1.0){\n            ratio = s;\n        } else {\n            ratio = 1.0 - saturation;\n        }\n\n        ratio = 1.0/ratio - 1.0;\n        result = originalColor.rgb + (originalColor.rgb - l) * ratio;\n    } else {\n        ratio = 1.0 + saturation;\n\n        result = vec3(l, l, l) + (originalColor.rgb - vec3(l, l, l)) *\n            vec3(ratio, ratio, ratio);\n    }\n   return result;\n}\nvoid main() \n{  mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n   vec3 result = clamp(adjustSaturation(textureColor.rgb), 0.0, 1.0);\n   gl_FragColor = vec4(result, 1.0);\n} \n\n");
    }

    @Override
    public void onInit() {
        super.onInit();
        initLocations();
    }

    private void initLocations() {
        saturationLocation = GLES20.glGetUniformLocation(mGLProgId, "saturation");
        setFloat(saturationLocation, saturation);
    }

    public void setSaturation(float saturation){
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }

}
