/*
 * Stand-in for the native ImageBlur library (libImageBlur.so, which can't be had), built by the
 * build (tools/native.sh) as a JNI library for com.brivazo.utils.blur.util.BitmapUtil:
 * replaceBitmap blurs the pixels it is given (three passes of a box blur of the given radius,
 * across and then down, which comes close to a Gaussian blur; edges repeat their last pixel) and
 * writes them into the bitmap with Bitmap.setPixels. It blurs on the calling thread.
 */
#include <jni.h>
#include <stdlib.h>

static void box(const jint *src, jint *dst, int w, int h, int r, int across) {
    int lines = across ? h : w, len = across ? w : h;
    int step = across ? 1 : w, next = across ? w : 1;
    for (int l = 0; l < lines; l++) {
        const jint *in = src + l * next;
        jint *out = dst + l * next;
        long sum[4] = {0, 0, 0, 0};
        for (int i = -r; i <= r; i++) {
            int k = i < 0 ? 0 : (i >= len ? len - 1 : i);
            unsigned int p = (unsigned int) in[k * step];
            for (int c = 0; c < 4; c++) sum[c] += (p >> (8 * c)) & 0xff;
        }
        for (int i = 0; i < len; i++) {
            unsigned int v = 0;
            for (int c = 0; c < 4; c++) v |= (unsigned int) (sum[c] / (2 * r + 1)) << (8 * c);
            out[i * step] = (jint) v;
            int drop = i - r < 0 ? 0 : i - r;
            int add = i + r + 1 >= len ? len - 1 : i + r + 1;
            unsigned int pd = (unsigned int) in[drop * step], pa = (unsigned int) in[add * step];
            for (int c = 0; c < 4; c++) sum[c] += (long) ((pa >> (8 * c)) & 0xff) - ((pd >> (8 * c)) & 0xff);
        }
    }
}

JNIEXPORT void JNICALL Java_com_brivazo_utils_blur_util_BitmapUtil_replaceBitmap(
        JNIEnv *env, jclass cls, jobject bitmap, jintArray pixels, jint w, jint h, jint coreNum, jint radius) {
    if (w <= 0 || h <= 0 || radius <= 0) {
        return;
    }
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *tmp = malloc(sizeof(jint) * (size_t) w * (size_t) h);
    if (px == NULL || tmp == NULL) {
        if (px != NULL) (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
        free(tmp);
        return;
    }
    for (int pass = 0; pass < 3; pass++) {
        box(px, tmp, w, h, radius, 1);
        box(tmp, px, w, h, radius, 0);
    }
    free(tmp);
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    jmethodID setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, w, 0, 0, w, h);
}
