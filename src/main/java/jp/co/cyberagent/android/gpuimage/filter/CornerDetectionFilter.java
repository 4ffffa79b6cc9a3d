/*
 * Detects corners by chaining five GPU passes through the superclass's framebuffers: x/y
 * derivatives, a smoothing of those derivatives, Shi-Tomasi scoring, thresholded non-maximum
 * suppression, and a final two-input pass meant to combine the suppression result with the
 * original frame. The constructor hands the pass filters to the superclass and keeps typed
 * references to them. onDraw walks the merged filter list. It renders every pass except the last
 * into its own framebuffer and feeds that framebuffer's texture to the next pass.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFivePassFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageShiTomasiFeatureDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageXYDerivativeFilter;

/**
 * Five passes: derivative, DerivativeSmoothFilter, Shi-Tomasi, thresholded non-maximum
 * suppression, then PoxRemoveFilter, which also takes the original frame.
 */
public class CornerDetectionFilter extends GPUImageFivePassFilter {
	private GPUImageXYDerivativeFilter derivativeFilter;
	private DerivativeSmoothFilter smoothFilter;
	private GPUImageShiTomasiFeatureDetectionFilter shiTomasiFilter;
	private GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter suppressionFilter;
	private PoxRemoveFilter poxRemoveFilter;

	public CornerDetectionFilter() {
		super(
				new GPUImageXYDerivativeFilter(), 
				new DerivativeSmoothFilter(1.0f), 
				new GPUImageShiTomasiFeatureDetectionFilter(),
				new GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter(),
				new PoxRemoveFilter());
		
		// These casts recover typed references from the superclass getters, so they hold only
		// while the constructor arguments keep this order.
		derivativeFilter = (GPUImageXYDerivativeFilter) getFirstPassFilter();
		smoothFilter = (DerivativeSmoothFilter) getSecondPassFilter();
		shiTomasiFilter = (GPUImageShiTomasiFeatureDetectionFilter) getThirdPassFilter();
		suppressionFilter = (GPUImageThresholdNonMaximumSuppressionForPoxRemoveFilter) getForthPassFilter();
		poxRemoveFilter = (PoxRemoveFilter) getFifthPashFilter();
	}
	
	@Override
	public void onInit() {
		super.onInit();
	}
	
	@Override
	public void onDraw(int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
		// Queued draw tasks, such as uniform updates, run before the readiness checks, so they
		// still run on a frame that returns early.
		runPendingOnDrawTasks();
		if (!isInitialized() || null == mFrameBuffers || null == mFrameBufferTextures) {
			return;
		}
		
		if (null == mMergedFilters) {
			return;
		}
		
		int size = mMergedFilters.size();
		// This is set at pass 0 to the incoming texture id and is not overwritten after that, so
		// it keeps the original frame while textureId moves on to framebuffer outputs.
		int previousTexture = -1;
		for (int i = 0; i < size; ++i) {
			GPUImageFilter filter = mMergedFilters.get(i);
			// The last pass binds no framebuffer here, so it renders into whatever target the
			// caller has bound.
			boolean isNotLast = i < size - 1;
			if (isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
				GLES20.glClearColor(0, 0, 0, 0);
			}
			
			if (i == 0) {
				previousTexture = textureId;
				filter.onDraw(textureId, cubeBuffer, textureBuffer);
			} else if(i == 6){
				// the pox removal pass also samples the original input texture
				poxRemoveFilter.setTextureId(previousTexture);
				// An even merged-filter count selects the flipped texture coordinates, and an odd
				// count selects the plain ones.
				filter.onDraw(textureId, mGLCubeBuffer, (size % 2) == 0 ? mGLTextureFlipBuffer : mGLTextureBuffer);
			}else{
				filter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
			}
			
			if (isNotLast) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				// The output texture of pass i becomes the input of pass i+1; for example, the
				// derivatives from pass 0 feed the smoothing pass.
				textureId = mFrameBufferTextures[i];
			}
		}
	}
}
