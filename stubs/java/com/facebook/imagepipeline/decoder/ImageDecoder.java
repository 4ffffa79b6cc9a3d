package com.facebook.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.animated.base.AnimatedImage;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.gif.GifFrame;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Stand-in for Fresco's ImageDecoder (see com.facebook.common.references.CloseableReference): the
 * platform decoder turns the encoded bytes, at their sample size, into a static bitmap, and a GIF
 * into an animated image. The platform decoder here reads only a GIF's first frame, so such an
 * image has that one frame.
 */
public class ImageDecoder {

    private final PlatformBitmapFactory bitmapFactory;

    public ImageDecoder(PlatformBitmapFactory bitmapFactory) {
        this.bitmapFactory = bitmapFactory;
    }

    /**
     * Fresco decodes only the first length bytes of a JPEG; this stub decodes the whole buffer,
     * uses length only in its error message and ignores the options.
     */
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo,
                                 ImageDecodeOptions options) {
        ImageFormat format;
        InputStream header = encodedImage.getInputStream();
        try {
            format = ImageFormatChecker.getImageFormat(header);
        } catch (IOException e) {
            format = ImageFormat.UNKNOWN;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = Math.max(encodedImage.getSampleSize(), 1);
        Bitmap bitmap = BitmapFactory.decodeStream(encodedImage.getInputStream(), null, decodeOptions);
        if (bitmap == null) {
            throw new IllegalArgumentException("can't decode an image of " + length + " bytes");
        }
        if (format == ImageFormat.GIF) {
            // The frame's delay is fixed at 100 ms here instead of being read from the file.
            return new CloseableAnimatedImage(new AnimatedImage(Collections.singletonList(new GifFrame(bitmap, 100))));
        }
        CloseableReference<Bitmap> reference = bitmapFactory.createBitmap(bitmap);
        try {
            return new CloseableStaticBitmap(reference, qualityInfo, 0);
        } finally {
            reference.close();
        }
    }
}
