package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Stand-in for the GPUImage 1.x fork's OpenGlUtils (see GPUImageFilter). No GL context exists
 * here, so no texture is made: loadTexture hands back the id it was given.
 */
public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    public static int loadTexture(Bitmap image, int usedTexId, boolean recycle) {
        return usedTexId;
    }
}
