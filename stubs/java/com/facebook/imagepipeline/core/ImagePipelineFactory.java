package com.facebook.imagepipeline.core;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ValueDescriptor;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

/**
 * Stand-in for the early Fresco fork's ImagePipelineFactory (see
 * com.facebook.common.references.CloseableReference), with the fork's set-up that bounds the
 * decoded-image cache in bytes and each cached image in pixels. It holds the decoded and the
 * encoded memory caches, the decoder and the bitmap factory.
 */
public class ImagePipelineFactory {

    private static ImagePipelineFactory instance;

    private final PlatformBitmapFactory platformBitmapFactory = new PlatformBitmapFactory();
    private final ImageDecoder imageDecoder = new ImageDecoder(platformBitmapFactory);
    private final CountingMemoryCache<Object, CloseableImage> bitmapCache;
    private final CountingMemoryCache<Object, PooledByteBuffer> encodedCache;

    private ImagePipelineFactory(int maxCacheBytes, int maxImagePixels) {
        bitmapCache = new CountingMemoryCache<Object, CloseableImage>(new ValueDescriptor<CloseableImage>() {
            @Override
            public int getSizeInBytes(CloseableImage value) {
                return value.getSizeInBytes();
            }
        }, maxCacheBytes, maxImagePixels * 4);
        encodedCache = new CountingMemoryCache<Object, PooledByteBuffer>(new ValueDescriptor<PooledByteBuffer>() {
            @Override
            public int getSizeInBytes(PooledByteBuffer value) {
                return value.size();
            }
        }, maxCacheBytes / 4, maxCacheBytes / 4);
    }

    /** Sets the pipeline up with a quarter of the app's memory class for decoded images. */
    public static void initialize(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int maxCacheBytes = memoryClass * 1024 * 1024 / 4;
        initialize(context, maxCacheBytes, maxCacheBytes / 4);
    }

    /** A later set-up replaces the earlier pipeline. */
    public static synchronized void initialize(Context context, int maxCacheBytes, int maxImagePixels) {
        instance = new ImagePipelineFactory(maxCacheBytes, maxImagePixels);
    }

    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return instance;
    }

    public CountingMemoryCache<Object, CloseableImage> getBitmapCountingMemoryCache() {
        return bitmapCache;
    }

    public CountingMemoryCache<Object, PooledByteBuffer> getEncodedCountingMemoryCache() {
        return encodedCache;
    }

    public ImageDecoder getImageDecoder() {
        return imageDecoder;
    }

    public PlatformBitmapFactory getPlatformBitmapFactory() {
        return platformBitmapFactory;
    }
}
