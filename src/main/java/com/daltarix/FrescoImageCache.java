/*
 * Two-tier image cache on the Fresco pipeline: a decoded-image memory cache and an encoded-bytes
 * memory cache, both taken from one pipeline factory that the singleton's constructor sets up with
 * limits from Picasso helpers. decodeStream copies incoming bytes into a pooled buffer, stores
 * them in the encoded tier and decodes them. put stores a decoded image, get reads the decoded
 * tier, and getPersistent decodes again from the encoded tier. Results hold their own cloned
 * references, so each method closes its local ones before returning. get and getPersistent add to
 * the shared ImageStats hit totals.
 */
package com.daltarix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imageutils.BitmapUtil;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.squareup.picasso.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class FrescoImageCache implements ImageCache {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FrescoImageCache instance;
    private Context context;
    private EncodedMemoryCache encodedCache;
    private ImagePipelineFactory pipelineFactory;
    private ImageMemoryCache imageCache;
    private PoolFactory poolFactory;
    private PooledByteBufferFactory byteBufferFactory;

    /**
     * The context from the first call builds the pipeline, and contexts passed to later calls are
     * ignored.
     */
    public static FrescoImageCache getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FrescoImageCache.class) {
                if (instance == null) {
                    instance = new FrescoImageCache(ctx);
                }
            }
        }
        return instance;
    }

    private FrescoImageCache(Context ctx) {
        context = ctx;
        // The memory-cache size and the maximum pixel count both come from Picasso's Utils, so the
        // two cache libraries share one budget policy.
        initPipeline(Utils.calculateMemoryCacheSize(context), Utils.calculateMaxImagePixels(context));
    }

    private void initPipeline(int maxBitmapSize, int bitmapAcceptablePixel) {
        // The pipeline factory is initialized globally, so later calls to
        // ImagePipelineFactory.getInstance(), including the one in decodeCloseable, see these
        // limits.
        ImagePipelineFactory.initialize(context, maxBitmapSize, bitmapAcceptablePixel);
        pipelineFactory = ImagePipelineFactory.getInstance();
        poolFactory = new PoolFactory(PoolConfig.newBuilder().build());

        byteBufferFactory = poolFactory.getPooledByteBufferFactory();
        imageCache = new ImageMemoryCache(pipelineFactory);
        encodedCache = new EncodedMemoryCache(pipelineFactory);
    }

    /**
     * Decodes pooled encoded bytes into a Fresco CloseableImage, downsampled to the request's
     * target size when the request's options call for it. The encoded wrapper is closed in
     * finally; the caller keeps and must close its own reference.
     */
    public static CloseableImage decodeCloseable(CloseableReference<PooledByteBuffer> reference, Request data) {

        EncodedImage encodedImage = new EncodedImage(reference);
        InputStream in = encodedImage.getInputStream();
        BitmapFactory.Options opts = RequestHandler.createBitmapOptions(data);
        // When sampling is required, only the dimensions are read from the encoded bytes, and
        // calculateInSampleSize turns them into a sample size. A sample size of 2 decodes a
        // 2000x1000 source as 1000x500.
        if (RequestHandler.requiresInSampleSize(opts)) {
            Pair<Integer, Integer> dimensions = BitmapUtil.decodeDimensions(in);
            opts.outWidth = dimensions.first;
            opts.outHeight = dimensions.second;
            RequestHandler.calculateInSampleSize(data.targetWidth, data.targetHeight, opts, data);
        }

        // createBitmapOptions can give null, and then no sample size is set and the image decodes
        // at full size.
        if (opts != null) {
            encodedImage.setSampleSize(opts.inSampleSize);
        }

        try {
            // The decoder is handed the EncodedImage itself, not the stream used for the dimension
            // probe.
            return ImagePipelineFactory.getInstance().getImageDecoder().decode(encodedImage,
                    encodedImage.getSize(), ImmutableQualityInfo.FULL_QUALITY, ImageDecodeOptions.defaults());
        } finally {
            EncodedImage.closeSafely(encodedImage);
        }
    }

    /**
     * Copies the stream into a pooled buffer, caches those encoded bytes under key, then decodes
     * them into a result that holds its own clone of the decoded reference.
     */
    @Override
    public ImageResult decodeStream(Request data, String key,
                                    InputStream inputStream) throws IOException {

        // available() can report 0 for streams whose length is unknown, such as network bodies, so
        // the whole stream is read into memory to get an exact length for the pooled buffer.
        int length = inputStream.available();
        if (length == 0) {
            byte[] bytes = readAllBytes(inputStream);
            length = bytes.length;
            Utils.closeQuietly(inputStream);
            inputStream = toInputStream(bytes);
        }

        FrescoImageResult result = null;
        CloseableReference<PooledByteBuffer> reference = CloseableReference.of
                (byteBufferFactory.newByteBuffer(inputStream, length));

        CloseableReference actualReference = null;
        try {
            // The encoded tier receives the bytes before decoding, so they stay cached even if the
            // decode below throws.
            encodedCache.put(key, reference);

            actualReference = CloseableReference.of(
                    decodeCloseable(reference, data));

            result = new FrescoImageResult(actualReference);

            return result;
        } finally {
            // Both local references are released whether or not decoding succeeds; the encoded
            // cache and the result keep their own.
            CloseableReference.closeSafely(reference);
            CloseableReference.closeSafely(actualReference);
        }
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

    /**
     * Builds a pipeline-managed bitmap from the given one and wraps it as a static image carrying
     * the EXIF orientation. The result clones the image reference, so both local references are
     * closed before returning.
     */
    @Override
    public ImageResult wrap(Bitmap bitmap, int exifOrientation) {
        CloseableReference<Bitmap> bitmapReference = ImagePipelineFactory.getInstance().getPlatformBitmapFactory().createBitmap(bitmap);
        CloseableReference<CloseableImage> closeableReference = CloseableReference.of
                (new CloseableStaticBitmap(bitmapReference, ImmutableQualityInfo.FULL_QUALITY, exifOrientation));

        FrescoImageResult result = new FrescoImageResult();
        try {
            result.setReference(closeableReference);
        } finally {
            CloseableReference.closeSafely(bitmapReference);
            CloseableReference.closeSafely(closeableReference);
        }
        return result;
    }

    /**
     * The cast means only FrescoImageResult values can be stored here; any other ImageResult type
     * throws ClassCastException.
     */
    @Override
    public void put(String key, ImageResult imageResult) {
        FrescoImageResult frescoImageResult = (FrescoImageResult) imageResult;
        CloseableReference<CloseableImage> imageReference = frescoImageResult.getReference();
        imageCache.put(key, imageReference);
    }

    /**
     * Looks up the decoded tier and returns null on a miss or on a lookup exception.
     */
    @Override
    public ImageResult get(String key, Request data) {
        long ts = System.currentTimeMillis();
        CloseableReference<CloseableImage> imageReference = null;
        try {
            imageReference = imageCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        FrescoImageResult result = new FrescoImageResult();
        try {
            // A hit adds 1 to hitCount and the lookup time to totalElapsedMs. A 3 ms hit adds 1
            // and 3, so dividing the two gives the mean time per hit.
            if (imageReference != null) {
                result.setReference(imageReference);
                ImageStats.hitCount += 1;
                ImageStats.totalElapsedMs += (System.currentTimeMillis() - ts);
            }
        } finally {
            // The reference from the cache is closed after the result has cloned it, leaving the
            // result's clone as its hold on the image.
            CloseableReference.closeSafely(imageReference);
        }

        if (result.isEmpty()) {
            return null;
        }

        return result;
    }

    /**
     * Rebuilds a decoded image from the encoded tier with the request's sampling. A missing entry,
     * a lookup exception or a decode exception all give null, and a decode exception is only
     * logged.
     */
    @Override
    public ImageResult getPersistent(String key, Request data) {
        FrescoImageResult result = new FrescoImageResult();
        long ts = System.currentTimeMillis();
        CloseableReference<PooledByteBuffer> byteBufferReference = null;
        try {
            byteBufferReference = encodedCache.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        CloseableReference actualReference = null;

        try {
            if (byteBufferReference != null) {
                try {
                    actualReference = CloseableReference.of(
                            decodeCloseable(byteBufferReference, data));
                    // The recorded time here includes the decode, unlike get, where it covers only
                    // the memory lookup.
                    ImageStats.hitCount += 1;
                    ImageStats.totalElapsedMs += (System.currentTimeMillis() - ts);
                    result.setReference(actualReference);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            CloseableReference.closeSafely(byteBufferReference);
            CloseableReference.closeSafely(actualReference);
        }

        if (result.isEmpty()) {
            return null;
        }

        return result;
    }

    /**
     * Empties both tiers; clear delegates here.
     */
    public void clearAll() {
        imageCache.clear();
        encodedCache.clear();
    }

    @Override
    public int getCount() {
        // Count and size are sums across the decoded and encoded tiers, so one image held in both
        // counts twice.
        return imageCache.getCount() + encodedCache.getCount();
    }

    @Override
    public int getSize() {
        return imageCache.getSize() + encodedCache.getSize();
    }

    @Override
    public void clear() {
        clearAll();
    }
}
