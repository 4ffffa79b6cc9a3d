/*
 * Magnifies a circular area around an eye center by pulling each pixel's sample point toward that
 * center. Scale ratio, radius and center are kept in fields. onInit looks up their uniform
 * locations and sends the stored values, so values given earlier still apply, and each
 * setEyeEnlarge call stores and resends all three.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EyeEnlargeFilter extends GPUImageFilter {

    private float scaleRatio;
    private float radius;
    private float[] eyeCenter;
    private int scaleRatioLocation;
    private int radiusLocation;
    private int eyeCenterLocation;

    public EyeEnlargeFilter() {
        // Inside the radius the sample point is center + alpha × offset, where alpha = 1 −
        // scaleRatio × (1 − r/radius)². For example, scaleRatio 0.5, radius 0.2 and r 0.1 give
        // alpha 0.875, so the pixel shows content from nearer the center, which enlarges it. r is
        // clamped away from 0 and 1, and pixels outside the radius keep their own color.
        super(NO_FILTER_VERTEX_SHADER,
                " precision highp float;\n" +
                        " \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        " uniform highp float scaleRatio;\n" +
                        " uniform highp float radius;\n" +
                        " uniform highp vec2 eyeCenterPosition;\n" +
                        " const highp float EPLISON = 0.000001;\n" +
                        " \n" +
                        " \n" +
                        "void main()\n" +
                        " {\n" +
                        "     \n" +
                        "     highp vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     highp vec2 positionToUse = textureCoordinate;\n" +
                        "     \n" +
                        "     highp vec2 dxy = positionToUse - eyeCenterPosition;\n" +
                        "     \n" +
                        "     highp float r = clamp(distance(positionToUse, eyeCenterPosition), EPLISON, 1.0 - EPLISON);\n" +
                        "     \n" +
                        "     gl_FragColor = originColor;\n" +
                        "     if(r < radius)\n" +
                        "     {\n" +
                        "         highp float alpha = 1.0 - scaleRatio * pow(1.0 - r / radius, 2.0);\n" +
                        "         positionToUse = eyeCenterPosition.xy + alpha * dxy;\n" +
                        "         gl_FragColor = texture2D(inputImageTexture, positionToUse);\n" +
                        "     }\n" +
                        " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        initLocations();
    }

    private void initLocations() {
        scaleRatioLocation = GLES20.glGetUniformLocation(mGLProgId, "scaleRatio");
        setFloat(scaleRatioLocation, scaleRatio);
        radiusLocation = GLES20.glGetUniformLocation(mGLProgId, "radius");
        setFloat(radiusLocation, radius);
        eyeCenterLocation = GLES20.glGetUniformLocation(mGLProgId, "eyeCenterPosition");
        // The center array starts null, so it is only sent once a caller has supplied one. Scale
        // ratio and radius start at 0, and with radius 0 no pixel falls inside the circle.
        if (eyeCenter != null) {
            setFloatVec2(eyeCenterLocation, eyeCenter);
        }
    }

    public void setEyeEnlarge(float scaleRatio,float radius,float[] eyeCenter)
    {
        this.scaleRatio = scaleRatio;
        setFloat(scaleRatioLocation, scaleRatio);
        this.radius = radius;
        setFloat(radiusLocation, this.radius);
        this.eyeCenter = eyeCenter;
        setFloatVec2(eyeCenterLocation, this.eyeCenter);
    }

}
