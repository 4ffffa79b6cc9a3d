package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Stand-in for GPUImageFilter of the GPUImage 1.x fork the app builds on (GPUImage for Android
 * 1.x is not served; the served 2.1.0 has other packages and names). GPUImage is a GL renderer:
 * here no program is built and no shader runs. A filter keeps its shaders, its output size and
 * the tasks queued for the next draw, so the app's filters build and hold their parameters. The
 * uniform setters upload nothing.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int mGLProgId;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean isInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
    }

    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public void setInteger(int location, int intValue) {
    }

    public void setFloat(int location, float floatValue) {
    }

    public void setFloatVec2(int location, float[] arrayValue) {
    }

    public void setFloatArray(int location, float[] arrayValue) {
    }

    public void setPoint(int location, PointF point) {
    }
}
