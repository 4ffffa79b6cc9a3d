/*
 * Warps the image by moving each pixel's texture lookup. For each of three left/right contour
 * point pairs, pixels within radius of one point sample from a position pushed away from the other
 * point of the pair, first around the left point and then around the right. The Java side waits
 * until the program exists, then looks up the shader's uniforms and uploads the radius, aspect
 * ratio, zeroed points and zeroed per-pair deltas.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 瘦脸
 */

public class FaceWarpFilter extends GPUImageFilter {

    /**
     * Reach of each contour point in texture units; at the default 0 the shader test r < radius
     * never passes, so every pixel samples its own coordinate.
     */
    private float radius = 0.0F;

    /**
     * Before measuring distance the shader maps y to 0.5 + (y − 0.5) × aspectRatio and leaves x as
     * is, e.g. ratio 2 turns y 0.75 into 1.0.
     */
    private float aspectRatio = 1.0F;

    /**
     * Three (x, y) pairs flattened as x0, y0, x1, y1, x2, y2; pair i here is matched with pair i
     * of rightContourPoints.
     */
    private float[] leftContourPoints = new float[6];

    private float[] rightContourPoints = new float[6];

    /**
     * One shift length per pair, used for both its left and right point; 0 gives that pair no
     * effect.
     */
    private float[] deltaArray = new float[3];


    /**
     * Uniform handles, valid only once onInit has a linked program.
     */
    private int radiusLocation;
    private int aspectRatioLocation;
    private int leftContourPointsLocation;
    private int rightContourPointsLocation;
    private int deltaArrayLocation;


    public FaceWarpFilter() {
        super(NO_FILTER_VERTEX_SHADER, BUCKLER_FRAGMENT_SHADER);

    }

    @Override
    public void onInit() {
        // Must come first, since it creates mGLProgId, which initUniforms queries.
        super.onInit();

        initUniforms();
    }

    private void initUniforms() {

        // Resets all three pairs and their deltas to zero, so each init uploads a state with no
        // warp.
        for (int i = 0; i < 3; i++) {
            leftContourPoints[i * 2] = 0.0f;
            leftContourPoints[i * 2 + 1] = 0.0f;
            rightContourPoints[i * 2] = 0.0f;
            rightContourPoints[i * 2 + 1] = 0.0f;
            deltaArray[i] = 0.0f;
        }
        radiusLocation = GLES20.glGetUniformLocation(this.mGLProgId, "radius");
        setFloat(radiusLocation, radius);

        aspectRatioLocation = GLES20.glGetUniformLocation(this.mGLProgId, "aspectRatio");
        setFloat(aspectRatioLocation, aspectRatio);

        leftContourPointsLocation = GLES20.glGetUniformLocation(this.mGLProgId, "leftContourPoints");
        setFloatArray(leftContourPointsLocation, leftContourPoints);

        rightContourPointsLocation = GLES20.glGetUniformLocation(this.mGLProgId, "rightContourPoints");
        setFloatArray(rightContourPointsLocation, rightContourPoints);

        deltaArrayLocation = GLES20.glGetUniformLocation(this.mGLProgId, "deltaArray");
        setFloatArray(deltaArrayLocation, deltaArray);
    }


    /**
     * Per pixel, r is the corrected distance to point A; inside radius, with d = radius² − r², the
     * weight is (d / (d + (r − delta)²))², which is 1 at r = delta and 0 at the edge. E.g. radius
     * 0.2, delta 0.05, r 0.1: d = 0.03, weight = (0.03 / 0.0325)² ≈ 0.85, so the lookup moves
     * about 0.043 in the direction from B to A.
     */
    private static final String BUCKLER_FRAGMENT_SHADER = "" +
            "precision mediump float; \n" +
            "  \n" +
            " const mediump int MAX_CONTOUR_POINT_COUNT = 3;\n" +
            " varying mediump vec2 textureCoordinate; \n" +
            " uniform sampler2D inputImageTexture; \n" +
            "  \n" +
            " uniform mediump float radius; // 瘦脸效果的半径，也就是每个控制点所影响的范围 \n" +
            "  \n" +
            " uniform mediump float aspectRatio; // 滤波器处理的图片的宽高比 \n" +
            "  \n" +
            " uniform mediump float leftContourPoints[MAX_CONTOUR_POINT_COUNT * 2]; // 左边控制点的集合 \n" +
            " uniform mediump float rightContourPoints[MAX_CONTOUR_POINT_COUNT * 2]; // 右边控制点的集合\n" +
            " uniform mediump float deltaArray[MAX_CONTOUR_POINT_COUNT]; // 每个控制点对应的瘦脸系数，在代码中，dir\uff0adelta用于表示论文公式中的m\uff0dc向量 \n" +
            "  \n" +
            " mediump vec2 warpPositionToUse(mediump vec2 currentPoint, mediump vec2 contourPointA, mediump vec2 contourPointB," +
            "    mediump float radius, mediump float delta, mediump float aspectRatio) \n" +
            " { \n" +
            "     mediump vec2 positionToUse = currentPoint; \n" +
            "      \n" +
            "     mediump vec2 currentPointToUse = vec2(currentPoint.x, currentPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio); \n" +
            "     mediump vec2 contourPointAToUse = vec2(contourPointA.x, contourPointA.y * aspectRatio + 0.5 - 0.5 * aspectRatio); \n" +
            "      \n" +
            "     mediump float r = distance(currentPointToUse, contourPointAToUse); \n" +
            "     if(r < radius) \n" +
            "     { \n" +
            "         mediump vec2 dir = normalize(contourPointB - contourPointA); \n" +
            "         mediump float dist = radius * radius - r * r; \n" +
            "         mediump float alpha = dist / (dist + (r-delta) * (r-delta)); \n" +
            "         alpha = alpha * alpha; \n" +
            "          \n" +
            "         positionToUse = positionToUse - alpha * delta * dir; \n" +
            "          \n" +
            "     } \n" +
            "      \n" +
            "     return positionToUse; \n" +
            "      \n" +
            " } \n" +
            "  \n" +
            "  \n" +
            " void main() \n" +
            " { \n" +
            "     mediump vec2 positionToUse = textureCoordinate; \n" +
            "\n" +
            "     for(int i = 0; i < MAX_CONTOUR_POINT_COUNT; i++) \n" +
            "     { \n" +
            "       \n" +
            "         positionToUse = warpPositionToUse(positionToUse, vec2(leftContourPoints[i * 2], leftContourPoints[i * 2 + 1]), vec2(rightContourPoints[i * 2], rightContourPoints[i * 2 + 1]), radius, deltaArray[i], aspectRatio); \n" +
            "         positionToUse = warpPositionToUse(positionToUse, vec2(rightContourPoints[i * 2], rightContourPoints[i * 2 + 1]), vec2(leftContourPoints[i * 2], leftContourPoints[i * 2 + 1]), radius, deltaArray[i], aspectRatio); \n" +
            "     } \n" +
            "      \n" +
            "     gl_FragColor = texture2D(inputImageTexture, positionToUse); \n" +
            "      \n" +
            " }";


}
