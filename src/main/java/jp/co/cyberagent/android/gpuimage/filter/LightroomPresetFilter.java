/*
 * Applies a Lightroom-style preset as four GPU passes: color grading, tone curves, per-hue HSL
 * adjustment, and a final mix that draws the unprocessed input. setPreset parses the preset string
 * once into a LightroomPreset and pushes its values into the first three passes. setRatio forwards
 * a ratio to the mix pass. onDraw renders each non-final pass into its own framebuffer and feeds
 * that texture to the next pass, so the passes run strictly in merged order.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFourPassFilter;

public class LightroomPresetFilter extends GPUImageFourPassFilter {

    private ColorGradeFilter colorGradeFilter;
    private ToneCurveFilter toneCurveFilter;
    private SelectiveColorFilter splitToningFilter;
    private MixFilter mixFilter;

    public LightroomPresetFilter() {
        // The base class keeps the four filters in this order, and the getters below read them
        // back by position, so the casts depend on this exact order.
        super(new ColorGradeFilter(), new ToneCurveFilter(),
                new SelectiveColorFilter(), new MixFilter());

        this.colorGradeFilter = (ColorGradeFilter) getFirstPassFilter();
        this.toneCurveFilter = (ToneCurveFilter) getSecondPassFilter();
        this.splitToningFilter = (SelectiveColorFilter) getThirdPassFilter();
        this.mixFilter = (MixFilter) getForthPassFilter();
    }

    public void setPreset(String preset) {
        // A fresh LightroomPreset is parsed on every call; its double fields are narrowed to float
        // for the uniforms, and the other values are passed as the preset holds them.
        LightroomPreset lightroomPreset = new LightroomPreset(preset);

        if (colorGradeFilter != null) {
            colorGradeFilter.setColorAdjustments(
                    (float) lightroomPreset.exposure,
                    lightroomPreset.shadows,
                    lightroomPreset.highlights,
                    lightroomPreset.contrast2012,
                    (float) lightroomPreset.saturationFactor,
                    (float) lightroomPreset.temperatureNormalized,
                    (float) lightroomPreset.temperatureRatio);
        }
        if (toneCurveFilter != null) {
            toneCurveFilter.setToneCurve(lightroomPreset.toneCurvePoints);
            toneCurveFilter.setRedToneCurve(lightroomPreset.toneCurveRedPoints);
            toneCurveFilter.setGreenToneCurve(lightroomPreset.toneCurveGreenPoints);
            toneCurveFilter.setBlueToneCurve(lightroomPreset.toneCurveBluePoints);
        }
        if (splitToningFilter != null) {
            splitToningFilter.setHslAdjustments(lightroomPreset.hueAdjustmentScaledValues,
                    lightroomPreset.saturationAdjustmentScaledValues,
                    lightroomPreset.luminanceAdjustmentScaledValues);
        }
    }

    public void setRatio(float ratio) {
        if (mixFilter != null) {
            mixFilter.setRatio(ratio);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Pending tasks still run when the frame is skipped, so queued setter updates are applied
        // before initialization finishes.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }

        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            int passTexture = textureId;
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mMergedFilters.get(i);
                int lastIndex = size - 1;
                // Every pass but the last renders off-screen; the last draws into whatever
                // framebuffer is bound by then, which is the default one whenever an earlier pass
                // unbound back to 0.
                boolean isDrawToFbo = i < lastIndex;
                if (isDrawToFbo) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                }

                if (i == lastIndex) {
                    // The last pass draws the original texture, with the processed result as its second texture
                    mixFilter.setTextureId(passTexture);
                    // The flip choice follows the parity of the pass count: with four merged
                    // passes size is even, so the flipped texture coordinates are used.
                    filter.onDraw(textureId, mGLCubeBuffer, (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
                } else {
                    // The first pass draws with the caller's buffers; later intermediate passes use the fixed quad.
                    if (i == 0) {
                        filter.onDraw(passTexture, cubeBuffer, textureBuffer);
                    } else {
                        filter.onDraw(passTexture, mGLCubeBuffer, mGLTextureBuffer);
                    }
                }

                if (isDrawToFbo) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    // passTexture now names this pass's output, which becomes the next pass's
                    // input and, before the last pass, the mix filter's second texture.
                    passTexture = mFrameBufferTextures[i];
                }
            }
        }
    }

}
