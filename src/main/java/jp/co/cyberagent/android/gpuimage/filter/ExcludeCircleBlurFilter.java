/*
 * Keeps a circle sharp and blurs everything outside it. The sharp image comes from the second
 * input texture and the blurred one from the first. Optionally, it instead shows the blurred image
 * with a faint white overlay outside the circle. The fragment shader does all per-pixel work.
 * onInit looks up the uniform locations and onOutputSizeChanged updates the aspect ratio. The
 * setters queue their uniform updates through runOnDraw, so changes reach the shader on the next
 * draw.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ExcludeCircleBlurFilter extends GPUImageTwoInputFilter {

    private float circleRadius;
    private float blurSize;
    private float aspectRatio;
    /**
     * Circle centre in texture coordinates. It is null until the first setExcludeCircle task runs,
     * which starts it at (0.5, 0.5) before adding the offset.
     */
    private PointF circlePoint;
    private int blurSizeLocation;
    private int radiusLocation;
    private int pointLocation;
    private int aspectRatioLocation;
    /**
     * The shader uses this as a float weight. At 0, the default, the output is the
     * sharp-to-blurred blend. At 1 it is the blurred image with the white overlay.
     */
    private int whiteMask = 0;
    private int whiteMaskLocation;

    public ExcludeCircleBlurFilter() {
        // The shader maps y to (y - 0.5) * aspectRatio + 0.5 for both the pixel and the centre, so
        // with aspectRatio 2 a y of 0.75 becomes 1.0. The circle therefore stays round and its
        // radius is in units of the width. smoothstep(radius - blurSize, radius, distance) is 0
        // inside the inner edge and 1 beyond the radius. blurSize is thus the width of the soft
        // band, and the overlay alpha ramps from 0 to 0.4 across that same band.
        super(" precision highp float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " varying vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float displayWhiteMask;\n" +
                " \n" +
                " uniform float excludeCircleRadius;\n" +
                " uniform vec2 excludeCirclePoint;\n" +
                " uniform float excludeBlurSize;\n" +
                " uniform float aspectRatio;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     vec4 sharpImageColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "     vec4 blurredImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     \n" +
                "     vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "     vec2 realCenter = vec2(excludeCirclePoint.x, (excludeCirclePoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "     float distanceFromCenter = distance(realCenter, textureCoordinateToUse);\n" +
                "     \n" +
                "     highp vec4 maskColor = mix(vec4(1.0, 1.0, 1.0, 0.0), vec4(1.0, 1.0, 1.0, 0.4), smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                "     highp vec4 result = vec4(displayWhiteMask) * blurredImageColor + vec4(1.0 - displayWhiteMask) * mix(sharpImageColor, blurredImageColor, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
                "     gl_FragColor = vec4((result.rgb * (1.0 - maskColor.a) + (maskColor.rgb * maskColor.a)) * vec3(displayWhiteMask) + \n" +
                "vec3(1.0 - displayWhiteMask) * result.rgb, 1.0);\n" +
                " }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Uniform locations can only be queried once super.onInit has created the program, so
        // these lookups must come after it.
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        blurSizeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        pointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        whiteMaskLocation = GLES20.glGetUniformLocation(getProgram(), "displayWhiteMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Height over width, the factor the shader applies to y. A 1080-wide, 1920-high output
        // gives 1920 / 1080 ≈ 1.78.
        aspectRatio = (float) mOutputHeight / mOutputWidth;
        setFloat(aspectRatioLocation, aspectRatio);
    }

    public void setWhiteMask(final int whiteMask) {
        // Both the field and the uniform change inside the queued task, so setWhiteMask has no
        // effect until the next draw runs it.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExcludeCircleBlurFilter.this.whiteMask = whiteMask;
                setFloat(whiteMaskLocation, ExcludeCircleBlurFilter.this.whiteMask);
            }
        });
    }

    public void setExcludeCircle(final float radius, final PointF point, final float blurSize) {
        // The task reads radius, point and blurSize only when it runs. A caller that changes the
        // same PointF before the next draw therefore changes the offset that gets applied.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExcludeCircleBlurFilter.this.circleRadius = radius;
                setFloat(radiusLocation, ExcludeCircleBlurFilter.this.circleRadius);

                if (circlePoint == null) {
                    circlePoint = new PointF(0.5f, 0.5f);
                }

                // the given point moves the current centre and is kept inside the texture
                float pointX = Math.min(Math.max(circlePoint.x + point.x, 0.001f), 0.999f);
                // Offsets accumulate across calls. A centre y of 0.5 plus point.y -0.7 gives -0.2,
                // which is clamped to 0.001.
                float pointY = Math.min(Math.max(circlePoint.y + point.y, 0.001f), 0.999f);
                circlePoint.set(pointX, pointY);
                setPoint(pointLocation, ExcludeCircleBlurFilter.this.circlePoint);
                ExcludeCircleBlurFilter.this.blurSize = blurSize;
                setFloat(blurSizeLocation, ExcludeCircleBlurFilter.this.blurSize);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
