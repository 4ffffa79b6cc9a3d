/*
 * Eases 0..1 slowly at both ends: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
 */
package com.brivazo.uikit.progressbar;

import android.view.animation.Interpolator;

public class CosineInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float p) {
        return (float) (Math.cos((p + 1.0f) * Math.PI) / 2.0) + 0.5f;
    }
}
