/*
 * Builds a two-input blur filter that keeps a straight band of the image sharp and blurs
 * everything beyond it. The first texture supplies the blurred image and the second the sharp one.
 * A fragment shader measures each pixel's perpendicular distance from a line through a center
 * point at a given angle, and uses that distance to blend from sharp to blurred. Uniform locations
 * are looked up once in onInit. The setters queue their uniform writes with runOnDraw, so the new
 * values reach the shader at the next draw.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

public class ExcludeLineBlurFilter extends GPUImageTwoInputFilter {
    /**
     * Java copies of the shader uniforms: excludeSize is the distance from the line where the
     * image becomes fully blurred, and includeSize is the width of the soft ramp that ends there.
     */
    private float includeSize;
    private float excludeSize;
    private float aspectRatio;
    private float lineGradientAngle;
    /**
     * Center of the line in normalized texture coordinates. It stays null until the first
     * setBlurRegion runnable runs, which then starts it at the middle of the image.
     */
    private PointF centerPoint;
    
    /**
     * Uniform handles filled in by onInit; until then they keep the Java default of 0.
     */
    private int includeSizeLocation;
    private int excludeSizeLocation;
    private int aspectRatioLocation;
    private int angleLocation;
    private int centerPointLocation;
    private int displayWhiteMaskLocation;

    /**
     * When this is 1, the shader outputs the blurred image and tints the area away from the line
     * with white at up to 0.4 alpha. When it is 0, it outputs the sharp-to-blurred mix with no
     * tint; in-between values blend the two.
     */
    private int displayWhiteMask = 1;

    /**
     * The shader rescales y about 0.5 by aspectRatio for both the pixel and the center, so
     * distances are measured in equal units on both axes. The distance is the absolute 2D cross
     * product of the offset with the unit direction (cos, sin) of the angle. The blend weight is
     * smoothstep(excludeSize - includeSize, excludeSize, distance): for example, with excludeSize
     * 0.3 and includeSize 0.1 it is 0 at distances up to 0.2 (sharp) and 1 from 0.3 on (blurred).
     */
    public ExcludeLineBlurFilter() {
        super(" " +
                "varying mediump vec2 textureCoordinate;\n" +
                " varying mediump vec2 textureCoordinate2;\n " +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float displayWhiteMask;\n " +
                "\n " +
                "\n uniform mediump vec2 centerPoint;" +
                "\n uniform mediump float lineGradientInAngle;\n" +
                " \n" +
                " uniform mediump float includeSize;\n" +
                " uniform mediump float excludeSize;\n \n uniform mediump float aspectRatio;\n \n void main()\n {" +
                "\n     mediump vec4 sharpImageColor = texture2D(inputImageTexture2, textureCoordinate2);" +
                "\n     mediump vec4 blurredImageColor = texture2D(inputImageTexture, textureCoordinate);" +
                "\n     \n     mediump vec2 textureCoordinateToUse = vec2(textureCoordinate2.x, (textureCoordinate2.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "     mediump vec2 realCenter = vec2(centerPoint.x, (centerPoint.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n" +
                "     mediump float distance = abs((realCenter.x - textureCoordinateToUse.x) * sin(lineGradientInAngle) - (realCenter.y - textureCoordinateToUse.y) * cos(lineGradientInAngle));" +
                "\n     \n" +
                "\n     mediump vec4 maskColor = mix(vec4(1.0, 1.0, 1.0, 0.0), vec4(1.0, 1.0, 1.0, 0.4), smoothstep(excludeSize - includeSize, excludeSize, distance));" +
                "\n     mediump vec4 result = vec4(displayWhiteMask) * blurredImageColor + (vec4(1.0 - displayWhiteMask)) * mix(sharpImageColor, blurredImageColor, smoothstep(excludeSize - includeSize, excludeSize, distance));" +
                "\n     gl_FragColor = vec4((result.rgb * (1.0 - maskColor.a) + (maskColor.rgb * maskColor.a)) * vec3(displayWhiteMask) + \n" +
                "vec3(1.0 - displayWhiteMask) * result.rgb, 1.0);\n }");
    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups need the program that super.onInit creates, and they must run before any
        // queued setter writes to these handles.
        includeSizeLocation = GLES20.glGetUniformLocation(getProgram(), "includeSize");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        excludeSizeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeSize");
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "lineGradientInAngle");
        centerPointLocation = GLES20.glGetUniformLocation(getProgram(), "centerPoint");
        displayWhiteMaskLocation = GLES20.glGetUniformLocation(getProgram(), "displayWhiteMask");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // Skipping a zero size avoids dividing by a zero width and sending an infinite or NaN
        // ratio to the shader.
        if(mOutputWidth != 0 && mOutputHeight != 0){
            // Height over width. For example, a 1080x1920 portrait output gives 1.778, which maps
            // y = 0 to 0.5 - 0.889 = -0.389 in the shader's corrected space.
            aspectRatio = (float) mOutputHeight / mOutputWidth;
            setFloat(aspectRatioLocation ,aspectRatio);
        }
    }

    public void setDisplayWhiteMask(final int mask){
        // The value is applied inside the queued runnable, so both the field and the uniform
        // change only when the next draw runs the queue.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                displayWhiteMask = mask;
                setFloat(displayWhiteMaskLocation ,displayWhiteMask);
            }
        });
    }
    
    /**
     * deltaCenter moves the center relative to its current position rather than setting it
     * outright, so repeated calls add up. A null deltaCenter throws a NullPointerException inside
     * the runnable when it runs, not at the call site.
     */
    public void setBlurRegion(final float excludeSize, final float includeSize, final float angle, final PointF deltaCenter){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                ExcludeLineBlurFilter.this.excludeSize = excludeSize;
                setFloat(excludeSizeLocation, ExcludeLineBlurFilter.this.excludeSize);

                // The first call starts the line at the middle of the image, and the first offset
                // is applied from there.
                if (centerPoint == null) {
                    centerPoint = new PointF(0.5f, 0.5f);
                }

                // Shift the center by the given offset, keeping it inside the texture
                float newCenterX = Math.min(Math.max(centerPoint.x + deltaCenter.x, 0.001f), 0.999f);
                float newCenterY = Math.min(Math.max(centerPoint.y + deltaCenter.y, 0.001f), 0.999f);
                // For example, a center x of 0.5 moved by 0.6 would reach 1.1 and is held at
                // 0.999. An offset of -0.6 would give -0.1 and is held at 0.001.
                centerPoint.set(newCenterX, newCenterY);
                setPoint(centerPointLocation, centerPoint);

                ExcludeLineBlurFilter.this.includeSize = includeSize;
                setFloat(includeSizeLocation, ExcludeLineBlurFilter.this.includeSize);

                // The angle is used directly by the shader's sin and cos, so it is in radians.
                lineGradientAngle = angle;
                setFloat(angleLocation, lineGradientAngle);
            }
        });
    }

    /**
     * super is called, so the base-class onDestroy cleanup runs for this filter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
