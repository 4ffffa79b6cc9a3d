/*
 * Slims a face by shifting pixels near a left contour control point along the direction from the
 * left point to the right point. Radius, aspect ratio, both points and weight are held in fields.
 * onInit looks up each uniform and sends the stored values, and setFaceSlim replaces and resends
 * all five, so every parameter must be given at once. Only the left point decides which pixels
 * move; the right point only sets the direction of the shift.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FaceSlimFilter extends GPUImageFilter {

    /**
     * 瘦脸效果的半径
     */
    private float radius;
    /**
     * 滤镜处理的图片的宽高比
     */
    private float aspectRatio;
    /**
     * 控制点 0 和 1
     */
    private float[] leftContourPoints = new float[2];
    /**
     * setFaceSlim keeps the caller's arrays themselves, each holding x then y in texture
     * coordinates.
     */
    private float[] rightContourPoints = new float[2];
    /**
     * Weight is both the length of the shift along the direction and the offset subtracted from r
     * in the falloff, so 0 leaves the image unchanged.
     */
    private float weight;


    private int radiusLocation;
    private int aspectRatioLocation;
    private int leftContourPointsLocation;
    private int rightContourPointsLocation;
    private int weightLocation;

    public FaceSlimFilter() {
        // Both the pixel and the left point have y rescaled as y × aspectRatio + 0.5 − 0.5 ×
        // aspectRatio, which scales y about 0.5 before measuring distance; aspectRatio 1 changes
        // nothing. Inside the radius, dist = radius² − r² and alpha = (dist / (dist + (r −
        // weight)²))². For example, radius 0.1, r 0.05 and weight 0.02 give dist 0.0075 and alpha
        // ≈ (0.0075 / 0.0084)² ≈ 0.80, so the pixel samples 0.016 back along the direction.
        super(NO_FILTER_VERTEX_SHADER,
                "precision highp float; \n"
                        + "  \n"
                        + " varying highp vec2 textureCoordinate; \n"
                        + " uniform sampler2D inputImageTexture; \n"
                        + "  \n"
                        + " uniform highp float radius; // 瘦脸效果的半径，也就是每个控制点所影响的范围 \n"
                        + "  \n"
                        + " uniform highp float aspectRatio; // 滤波器处理的图片的宽高比 \n"
                        + "  \n"
                        + " uniform highp vec2 leftContourPoints; // 左边控制点 \n"
                        + " uniform highp vec2 rightContourPoints; // 右边控制点\n"
                        + " uniform highp float weight;\n"
                        + "  \n"
                        + "  \n"
                        + " void main() \n"
                        + " { \n"
                        + "     highp vec4 originColor = texture2D(inputImageTexture, textureCoordinate);\n"
                        + "     highp vec2 positionToUse = textureCoordinate; \n"
                        + "      \n"
                        + "     highp vec2 currentPointToUse = vec2(positionToUse.x, positionToUse.y * aspectRatio + 0.5 - 0.5 * aspectRatio); \n"
                        + "     highp vec2 contourPointAToUse = vec2(leftContourPoints.x, leftContourPoints.y * aspectRatio + 0.5 - 0.5 * aspectRatio); \n"
                        + "      \n"
                        + "     highp float r = distance(currentPointToUse, contourPointAToUse); \n"
                        + "     gl_FragColor = originColor; \n"
                        + "     if(r < radius) \n"
                        + "     { \n"
                        + "         highp vec2 dir = normalize(rightContourPoints - leftContourPoints); \n"
                        + "         highp float dist = radius * radius - r * r; \n"
                        + "         highp float alpha = dist / (dist + (r - weight) * (r - weight)); \n"
                        + "         alpha = alpha * alpha; \n"
                        + "          \n"
                        + "         positionToUse = positionToUse - alpha * weight * dir; \n"
                        + "          \n"
                        + "         gl_FragColor = texture2D(inputImageTexture, positionToUse); \n"
                        + "     } \n"
                        + "      \n"
                        + " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        initLocations();
    }

    private void initLocations() {
        radiusLocation = GLES20.glGetUniformLocation(mGLProgId, "radius");
        setFloat(radiusLocation, radius);
        aspectRatioLocation = GLES20.glGetUniformLocation(mGLProgId, "aspectRatio");
        setFloat(aspectRatioLocation, aspectRatio);
        leftContourPointsLocation = GLES20.glGetUniformLocation(mGLProgId, "leftContourPoints");
        setFloatVec2(leftContourPointsLocation, leftContourPoints);
        rightContourPointsLocation = GLES20.glGetUniformLocation(mGLProgId, "rightContourPoints");
        setFloatVec2(rightContourPointsLocation, rightContourPoints);
        weightLocation = GLES20.glGetUniformLocation(mGLProgId, "weight");
        setFloat(weightLocation, weight);
    }

    public void setFaceSlim(float radius,float aspectRatio,float[] leftContourPoints,float[] rightContourPoints, float weight)
    {
        this.radius = radius;
        setFloat(radiusLocation, this.radius);
        this.aspectRatio = aspectRatio;
        setFloat(aspectRatioLocation, this.aspectRatio);
        this.leftContourPoints = leftContourPoints;
        setFloatVec2(leftContourPointsLocation, this.leftContourPoints);
        this.rightContourPoints = rightContourPoints;
        setFloatVec2(rightContourPointsLocation, this.rightContourPoints);
        this.weight = weight;
        setFloat(weightLocation, this.weight);

    }
}
