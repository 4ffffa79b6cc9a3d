/*
 * decodeStream sniffs the image format on a rewindable stream. WebP is decoded from a full byte
 * array, GIF through Fresco into a counted reference, and anything else directly from the stream,
 * each optionally downsampled to the request's target size. put stores results whole, get returns
 * them as stored, and getPersistent always misses.
 */
package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.squareup.picasso.MarkableInputStream;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Memory cache backed by LruCache. GIFs are decoded through the Fresco pipeline, which is set up on the
 * first GIF.
 */
class PicassoImageCache implements ImageCache {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PicassoImageCache instance;

    private Context context;

    private LruCache cache;
    private ImageStats stats;

    private PicassoImageCache(Context ctx) {
        context = ctx;
        // The LruCache takes its size from this context.
        cache = new LruCache(context);
        stats = new ImageStats();
    }

    /**
     * These pipeline fields stay null until the first GIF reaches decodeStream.
     */
    private ImagePipelineFactory pipelineFactory;
    private PoolFactory poolFactory;
    private PooledByteBufferFactory byteBufferFactory;

    /**
     * The context from the first call builds the cache, and contexts passed to later calls are
     * ignored.
     */
    public static PicassoImageCache getInstance(Context ctx) {

        if (instance == null) {
            synchronized (PicassoImageCache.class) {
                if (instance == null) {
                    instance = new PicassoImageCache(ctx);
                }
            }
        }

        return instance;
    }

    @Override
    public ImageResult get(String key, Request data) {
        long ts = System.currentTimeMillis();
        ImageResult ref = cache.get(key);
        if (ref != null) {
            stats.recordMemoryHit();
            ImageStats.hitCount += 1;
            ImageStats.totalElapsedMs += (System.currentTimeMillis() - ts);
            return ref;
        }

        stats.recordDiskHit();
        return null;
    }

    @Override
    public ImageResult decodeStream(Request data, String key, InputStream stream) throws IOException {
        ImageResult ret = null;
        // available() can report 0 for streams whose length is unknown, so the whole stream is
        // read into memory to get an exact length for the mark limit and for the GIF buffer.
        int imageLength = stream.available();
        if (imageLength == 0) {
            byte[] bytes = readAllBytes(stream);
            imageLength = bytes.length;
            Utils.closeQuietly(stream);
            stream = toInputStream(bytes);
        }

        final MarkableInputStream markable = new MarkableInputStream(stream);
        // The mark covers the full image length, so the stream can be rewound to its start after
        // format sniffing and again after a bounds-only pass.
        long markPosition = markable.savePosition(imageLength);
        boolean calculateSize;

        BitmapFactory.Options opts = RequestHandler.createBitmapOptions(data);
        calculateSize = RequestHandler.requiresInSampleSize(opts);
        // Sniffing reads header bytes, and the reset below rewinds so that every decode path
        // starts at the first byte.
        ImageFormat imageFormat = ImageFormatChecker.getImageFormat(markable);
        markable.reset(markPosition);
        // WebP is decoded from a byte array, so the dimension pass and the real decode reuse the
        // same bytes without rewinding. When sampling is required, the first decode only fills in
        // the dimensions that calculateInSampleSize turns into a sample size.
        if (ImageFormat.isWebpFormat(imageFormat)) {
            final byte[] imgData = Utils.toByteArray(markable);
            if (calculateSize) {
                BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
                RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, opts, data);
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length, opts);
            ret = new BitmapImageResult(bitmap);
        } else if (ImageFormat.GIF == imageFormat) {
            // The pipeline is built here on first use, with Fresco's default settings rather than
            // the limits FrescoImageCache passes.
            if (pipelineFactory == null) {
                initPipeline();
            }
            // Copies exactly imageLength bytes from the rewound stream into a pooled buffer; the
            // result clones the decoded reference, so both local references are closed in finally.
            final CloseableReference<PooledByteBuffer> ref = CloseableReference.of(
                    byteBufferFactory.newByteBuffer(markable, imageLength));

            CloseableReference actualReference = null;
            try {
                actualReference = CloseableReference.of(
                        FrescoImageCache.decodeCloseable(ref, data));
                ret = new FrescoImageResult(actualReference);
            } finally {
                CloseableReference.closeSafely(ref);
                CloseableReference.closeSafely(actualReference);
            }
        } else {
            // The dimension pass consumes the stream, so it is rewound before the real decode; a
            // null bitmap is turned into an IOException.
            if (calculateSize) {
                BitmapFactory.decodeStream(markable, null, opts);
                RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, opts, data);
                markable.reset(markPosition);
            }

            final Bitmap bitmap = BitmapFactory.decodeStream(markable, null, opts);
            if (bitmap == null) {
                throw new IOException("Failed to decode stream.");
            }
            ret = new BitmapImageResult(bitmap);
        }

        return ret;
    }

    private void initPipeline() {
        ImagePipelineFactory.initialize(context);
        pipelineFactory = ImagePipelineFactory.getInstance();
        poolFactory = new PoolFactory(PoolConfig.newBuilder().build());
        byteBufferFactory = poolFactory.getPooledByteBufferFactory();
    }

    /**
     * Reads to end of stream at most 1024 bytes per read, so a 2500-byte stream takes at least
     * three reads.
     */
    public static byte[] readAllBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while (-1 != (n = input.read(buffer, 0, buffer.length))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    public static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void put(String key, ImageResult imageResult) {
        // Replaces any result already stored under the same key.
        cache.set(key, imageResult);
    }

    @Override
    public ImageResult wrap(Bitmap bitmap, int exifOrientation) {
        // exifOrientation is not used; the bitmap is wrapped as given.
        return new BitmapImageResult(bitmap);
    }

    public void clearCache() {
        cache.clear();
    }

    @Override
    public int getCount() {
        return cache.count();
    }

    @Override
    public int getSize() {
        return cache.size();
    }

    @Override
    public void clear() {
        clearCache();
    }

    @Override
    public ImageResult getPersistent(String key, Request data) {
        return null;
    }
}
