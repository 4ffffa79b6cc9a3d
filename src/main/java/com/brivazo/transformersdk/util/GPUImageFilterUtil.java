/*
 * Builds configured GPUImage filters for each FilterType constant and maps a 0..100 intensity onto
 * each filter's own parameter range. createFilter picks a private factory for the constant. The
 * factory creates the class by reflection, loads any lookup bitmaps or preset text from app
 * resources and sets starting values. Reflective failures are printed and give null instead of
 * being thrown. FilterController takes such a filter, picks a typed adjuster by instanceof tests
 * and forwards later setIntensity calls to it, so setFilter must come before setIntensity.
 * FilterType's static methods return FilterRange objects that group runs of enum ordinals into
 * categories.
 */
package com.brivazo.transformersdk.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.brivazo.transformersdk.ResourceIds;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.AmaroFilter;
import jp.co.cyberagent.android.gpuimage.filter.BigEyeFilter;
import jp.co.cyberagent.android.gpuimage.filter.BrannanFilter;
import jp.co.cyberagent.android.gpuimage.filter.BrightnessAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.CircleBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.CleamFilter;
import jp.co.cyberagent.android.gpuimage.filter.ColorAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.ContrastAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.EarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.filter.FiveMapFilter;
import jp.co.cyberagent.android.gpuimage.filter.GammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.HandBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.filter.HandThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.In1977Filter;
import jp.co.cyberagent.android.gpuimage.filter.InkwellFilter;
import jp.co.cyberagent.android.gpuimage.filter.LightroomPresetFilter;
import jp.co.cyberagent.android.gpuimage.filter.LineBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.MeishiFilter;
import jp.co.cyberagent.android.gpuimage.filter.MeiyanPinkFilter;
import jp.co.cyberagent.android.gpuimage.filter.MeiyanWhiteFilter;
import jp.co.cyberagent.android.gpuimage.filter.MildFilter;
import jp.co.cyberagent.android.gpuimage.filter.NoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.PoxSmoothFilter;
import jp.co.cyberagent.android.gpuimage.filter.SaturationAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.SharpenAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.SierraFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothnessIntensityFilter;
import jp.co.cyberagent.android.gpuimage.filter.ThinFaceBaseFilter;
import jp.co.cyberagent.android.gpuimage.filter.ThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.ThreeMapFilter;
import jp.co.cyberagent.android.gpuimage.filter.ToasterFilter;
import jp.co.cyberagent.android.gpuimage.filter.TwoMapFilter;
import jp.co.cyberagent.android.gpuimage.filter.WhiteningCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.WhiteningFilter;
import jp.co.cyberagent.android.gpuimage.filter.XproIIFilter;
import jp.co.cyberagent.android.gpuimage.filter.YourfaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.ZoeFilter;
import jp.co.cyberagent.android.gpuimage.gpucomponents.RawResourceReader;

public class GPUImageFilterUtil {
    /**
     * Declaration order matters. The FilterRange numbers below match ordinal positions, so
     * inserting, removing or reordering a constant shifts every range after it. BLEND_STREET_BLEND
     * and BLEND_UNIFORM_COLOR have no case in createFilter and fall to its default NoneFilter. The
     * six constants from BLEND_UNIFORM_COLOR back to BLEND_ADJUST_BRIGHTNESS belong to no range.
     */
    public static enum FilterType {
        BLEND_CHUQIU,
        BLEND_SINIAN,
        BLEND_MIJING,
        BLEND_MILD,
        BLEND_CLEAM,
        BLEND_ZOE,
        BLEND_1977,
        BLEND_MEISHI,
        BLEND_YOURFACE,
        BLEND_XPROII,
        BLEND_EARLYBIRD,
        BLEND_BRANNAN,
        BLEND_AMARO,
        BLEND_INKWELL,
        BLEND_TOASTER,
        BLEND_SIERRA,
        BLEND_NONE,
        BLEND_MEIYAN_WHITE,
        BLEND_MEIYAN_PINK,
        BLEND_MEIYAN_SOFTLIGHT,
        BLEND_MEIYAN_RED,
        BLEND_VIRTUAL_CIRCLE,
        BLEND_VIRTUAL_VERTICAL,
        BLEND_VIRTUAL_HORIZONTAL,
        BLEND_BIG_EYE,
        BLEND_THIN_FACE,
        BLEND_REMOVE_POX,
        BLEND_HAND_BIG_EYE,
        BLEND_HAND_THIN_FACE,
        BLEND_MEIBAI_COLOR,
        BLEND_MEIRED_COLOR,
        BLEND_ADJUST_BRIGHTNESS,
        BLEND_ADJUST_CONTRAST,
        BLEND_ADJUST_SHARPEN,
        BLEND_ADJUST_SATURATION,
        BLEND_STREET_BLEND,
        BLEND_UNIFORM_COLOR;

        public static FilterRange getNormalFilterRange() {
            // End is inclusive, so count is 15 - (-1) + 1 = 17. Ordinals 0..15 run from
            // BLEND_CHUQIU to BLEND_SIERRA. The start of -1 lies below the first ordinal and
            // counts as one extra slot.
            return new FilterRange(-1, 15, 17);
        }

        public static FilterRange getMeifuFilterRange() {
            // Ordinals 16..20 are BLEND_NONE, BLEND_MEIYAN_WHITE, BLEND_MEIYAN_PINK,
            // BLEND_MEIYAN_SOFTLIGHT and BLEND_MEIYAN_RED, which is 20 - 16 + 1 = 5.
            return new FilterRange(16, 20, 5);
        }

        public static FilterRange getVirtualFilterRange() {
            // Ordinals 21..23 are the three virtual blur types: circle, vertical and horizontal.
            return new FilterRange(21, 23, 3);
        }

        public static FilterRange getMeiRongFilterRange() {
            // Ordinals 24..28 cover BLEND_BIG_EYE through BLEND_HAND_THIN_FACE, five constants.
            return new FilterRange(24, 28, 5);
        }

        public static FilterRange getMeiFuColorFilterRange() {
            // Ordinals 29 and 30 are BLEND_MEIBAI_COLOR and BLEND_MEIRED_COLOR.
            return new FilterRange(29, 30, 2);
        }
    }

    /**
     * A plain mutable holder. For every range FilterType returns, count equals end - start + 1,
     * but nothing here enforces it. Each getter builds a new instance, so a caller that edits the
     * public fields changes only its own copy.
     */
    public static class FilterRange {
        public int start;
        public int end;
        public int count;

        public FilterRange(int start, int end, int count) {
            this.start = start;
            this.end = end;
            this.count = count;
        }
    }

    /**
     * Binds one filter to the adjuster that knows its parameter setter, so that callers can drive
     * any supported filter with a single int intensity. It holds no filter state of its own
     * besides that adjuster.
     */
    public static class FilterController {
        /**
         * Null until setFilter finds a match, and null again after setFilter is given a filter
         * that matches none of the tests. The adjuster holds the filter reference, so intensity
         * changes go to whichever filter was passed last.
         */
        private IntensityAdjuster<? extends GPUImageFilter> adjuster;

        /**
         * Tests run top to bottom and the first match wins. A filter class that extends more than
         * one tested type gets the adjuster of the earliest test. A new adjuster instance is
         * created on every call, and no intensity is applied here.
         */
        private void chooseAdjuster(GPUImageFilter filter) {
            if (filter instanceof In1977Filter) {
                adjuster = new Adjuster1977().wrap(filter);
            } else if (filter instanceof SmoothnessIntensityFilter) {
                adjuster = new ExposureAdjuster().wrap(filter);
            } else if (filter instanceof XproIIFilter) {
                adjuster = new XproAdjuster().wrap(filter);
            } else if (filter instanceof InkwellFilter) {
                adjuster = new InkwellAdjuster().wrap(filter);
            } else if (filter instanceof BrannanFilter) {
                adjuster = new BrannanAdjuster().wrap(filter);
            } else if (filter instanceof ToasterFilter) {
                adjuster = new ToasterAdjuster().wrap(filter);
            } else if (filter instanceof EarlybirdFilter) {
                adjuster = new EarlybirdAdjuster().wrap(filter);
            } else if (filter instanceof SierraFilter) {
                adjuster = new SierraAdjuster().wrap(filter);
            } else if (filter instanceof AmaroFilter) {
                adjuster = new AmaroAdjuster().wrap(filter);
            } else if (filter instanceof ColorAdjustFilter) {
                adjuster = new ColorAdjuster().wrap(filter);
            } else if (filter instanceof GammaFilter) {
                adjuster = new GammaAdjuster().wrap(filter);
            } else if (filter instanceof MeiyanWhiteFilter) {
                adjuster = new MeiyanWhiteAdjuster().wrap(filter);
            } else if (filter instanceof MeishiFilter) {
                adjuster = new MeishiAdjuster().wrap(filter);
            } else if (filter instanceof YourfaceFilter) {
                adjuster = new YourfaceAdjuster().wrap(filter);
            } else if (filter instanceof ThinFaceBaseFilter) {
                adjuster = new ThinFaceAdjuster().wrap(filter);
            } else if (filter instanceof SmoothFilter) {
                adjuster = new SmoothAdjuster().wrap(filter);
            } else if (filter instanceof MeiyanWhiteFilter) {
                adjuster = new MeiyanWhiteFallbackAdjuster1().wrap(filter);
            } else if (filter instanceof MeiyanPinkFilter) {
                adjuster = new MeiyanPinkAdjuster().wrap(filter);
            } else if (filter instanceof SmoothLookupFilter) {
                adjuster = new MeiyanRedAdjuster().wrap(filter);
            } else if (filter instanceof SmoothScreenBlendFilter) {
                adjuster = new MeiyanSoftlightAdjuster().wrap(filter);
            } else if (filter instanceof MildFilter) {
                adjuster = new MildAdjuster().wrap(filter);
            } else if (filter instanceof CleamFilter) {
                adjuster = new CleamAdjuster().wrap(filter);
            } else if (filter instanceof ZoeFilter) {
                adjuster = new ZoeAdjuster().wrap(filter);
            } else if (filter instanceof ContrastAdjustFilter) {
                adjuster = new ContrastAdjuster().wrap(filter);
            } else if (filter instanceof BrightnessAdjustFilter) {
                adjuster = new BrightnessAdjuster().wrap(filter);
            } else if (filter instanceof SharpenAdjustFilter) {
                adjuster = new SharpenAdjuster().wrap(filter);
            } else if (filter instanceof SaturationAdjustFilter) {
                adjuster = new SaturationAdjuster().wrap(filter);
            } else if (filter instanceof LightroomPresetFilter) {
                adjuster = new BlendAdjuster().wrap(filter);
            } else {
                // NoneFilter and the other created types that no test matches (for example
                // PoxSmoothFilter, LineBlurFilter, CircleBlurFilter or WhiteningFilter, unless
                // they extend a tested class) leave no adjuster. setIntensity then does nothing
                // and hasFilter returns false.
                adjuster = null;
            }
        }

        /**
         * Only swaps the adjuster. The filter keeps whatever values its factory or earlier calls
         * gave it until setIntensity is called again.
         */
        public void setFilter(GPUImageFilter filter) {
            chooseAdjuster(filter);
        }

        /**
         * True only when the last filter passed to setFilter matched one of chooseAdjuster's
         * tests, not merely when a filter was set.
         */
        public boolean hasFilter() {
            return adjuster != null;
        }

        /**
         * Calls made before setFilter, or after it matched nothing, are dropped without error. The
         * value goes through unchanged to the adjuster's linear mapping, which does not clamp.
         */
        public void setIntensity(int intensity) {
            if (adjuster != null) {
                adjuster.applyIntensity(intensity);
            }
        }

        /**
         * Base for the per-filter mappings. Each subclass fixes the filter type and the [start,
         * end] range that a 0..100 intensity is spread over. Being an inner class, each instance
         * also holds its FilterController.
         */
        private abstract class IntensityAdjuster<T extends GPUImageFilter> {
            /**
             * Set once by wrap. applyIntensity calls on it would throw NullPointerException if
             * wrap were skipped, but chooseAdjuster always calls wrap when it constructs an
             * adjuster.
             */
            private T filter;

            /**
             * Erasure makes this cast unchecked, so a filter of the wrong type gets through here.
             * It only fails with ClassCastException when a subclass calls a setter on getFilter().
             * chooseAdjuster avoids this by pairing each adjuster with the type it has just
             * tested.
             */
            public IntensityAdjuster<T> wrap(GPUImageFilter filter) {
                this.filter = (T) filter;
                return this;
            }

            public T getFilter() {
                return filter;
            }

            /**
             * Called with the raw caller value; a subclass turns it into a filter setting through
             * scale.
             */
            public abstract void applyIntensity(int intensity);

            // Maps an intensity of 0..100 linearly onto [startRange, endRange].
            protected float scale(int intensity, float startRange, float endRange) {
                // Example: intensity 50 with range -0.8..0.8 gives 1.6 * 50 / 100 + (-0.8) = 0.0.
                // Nothing clamps, so 150 gives 1.6 and -10 gives -0.96. The float multiply happens
                // before the divide, so no integer truncation occurs.
                return (endRange - startRange) * intensity / 100.0f + startRange;
            }
        }

        private class BlendAdjuster extends IntensityAdjuster<LightroomPresetFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Intensity 50 gives 0.998 * 0.5 + 0.001 = 0.5, the same ratio the preset
                // factories set at creation. The ends 0 and 100 give 0.001 and 0.999, never
                // exactly 0 or 1.
                getFilter().setRatio(scale(intensity, 0.001f, 0.999f));
            }
        }

        private class ZoeAdjuster extends IntensityAdjuster<ZoeFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Intensity 0 still gives 0.01, so this mapping never sets exactly zero. The same
                // 0.01..1.0 range repeats in several adjusters below.
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class BrightnessAdjuster extends IntensityAdjuster<BrightnessAdjustFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // The range is symmetric, so 50 maps to 0.0, 0 to -0.8 and 100 to 0.8.
                getFilter().setIntensity(scale(intensity, -0.8f, 0.8f));
            }
        }

        private class ContrastAdjuster extends IntensityAdjuster<ContrastAdjustFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // The range is asymmetric: 50 gives -0.5 + 1.3 * 0.5 = 0.15, and zero would need
                // intensity 38.46, so no whole-number intensity lands exactly on 0.
                getFilter().setIntensity(scale(intensity, -0.5f, 0.8f));
            }
        }

        private class CleamAdjuster extends IntensityAdjuster<CleamFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MildAdjuster extends IntensityAdjuster<MildFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MeiyanSoftlightAdjuster extends IntensityAdjuster<SmoothScreenBlendFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // The filter's type is SmoothScreenBlendFilter, which chooseAdjuster maps here.
                // Intensity 50 gives 0.99 * 0.5 + 0.01 = 0.505, close to but not equal to the 0.5
                // ratio createMeiyanSoftlightFilter sets.
                getFilter().setRatio(scale(intensity, 0.01f, 1));
            }
        }

        private class SharpenAdjuster extends IntensityAdjuster<SharpenAdjustFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // This range is much wider than the others: 50 gives 3.99 * 0.5 + 0.01 = 2.005 and
                // 100 gives 4.0.
                getFilter().setIntensity(scale(intensity, 0.01f, 4.0f));
            }
        }

        private class SaturationAdjuster extends IntensityAdjuster<SaturationAdjustFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Saturation goes through setSaturation rather than setIntensity. 50 maps to 0.0,
                // 0 to -0.5 and 100 to 0.5.
                getFilter().setSaturation(scale(intensity, -0.5f, 0.5f));
            }
        }

        private class MeiyanRedAdjuster extends IntensityAdjuster<SmoothLookupFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // SmoothLookupFilter is the class createFilter builds for BLEND_MEIYAN_RED. Its
                // value goes through setPercentage, so 0 gives 0.01 and 100 gives 1.0.
                getFilter().setPercentage(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MeiyanPinkAdjuster extends IntensityAdjuster<MeiyanPinkFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class SmoothAdjuster extends IntensityAdjuster<SmoothFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Gets any SmoothFilter that none of the earlier tests in chooseAdjuster claimed.
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class ThinFaceAdjuster extends IntensityAdjuster<ThinFaceBaseFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Typed on the base class, so it can drive every ThinFaceBaseFilter subclass
                // through the base setIntensity.
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class YourfaceAdjuster extends IntensityAdjuster<YourfaceFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MeishiAdjuster extends IntensityAdjuster<MeishiFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MeiyanWhiteFallbackAdjuster1 extends IntensityAdjuster<MeiyanWhiteFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class MeiyanWhiteAdjuster extends IntensityAdjuster<MeiyanWhiteFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // At 50 this gives 0.505, next to the 0.5 that createMeiyanWhiteFilter sets at
                // creation.
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class GammaAdjuster extends IntensityAdjuster<GammaFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Gamma's range starts at 1.0, not near zero: 0 gives 1.0, 50 gives 1.3 and 100
                // gives 1.6.
                getFilter().setIntensity(scale(intensity, 1.0f, 1.6f));
            }
        }

        private class ColorAdjuster extends IntensityAdjuster<ColorAdjustFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // This and the look-up-map adjusters below start at 0.0, so intensity 0 sets
                // exactly zero, unlike the 0.01-based mappings.
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class AmaroAdjuster extends IntensityAdjuster<AmaroFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class SierraAdjuster extends IntensityAdjuster<SierraFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class ToasterAdjuster extends IntensityAdjuster<ToasterFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class BrannanAdjuster extends IntensityAdjuster<BrannanFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class EarlybirdAdjuster extends IntensityAdjuster<EarlybirdFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class InkwellAdjuster extends IntensityAdjuster<InkwellFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class XproAdjuster extends IntensityAdjuster<XproIIFilter> {
            @Override
            public void applyIntensity(int intensity) {
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }

        private class ExposureAdjuster extends IntensityAdjuster<SmoothnessIntensityFilter> {
            @Override
            public void applyIntensity(int intensity) {
                // Wraps SmoothnessIntensityFilter; the lowest value it sets, at intensity 0, is
                // 0.01.
                getFilter().setIntensity(scale(intensity, 0.01f, 1.0f));
            }
        }

        private class Adjuster1977 extends IntensityAdjuster<In1977Filter> {
            @Override
            public void applyIntensity(int intensity) {
                // Tested first in chooseAdjuster, so an In1977Filter always gets this mapping.
                getFilter().setIntensity(scale(intensity, 0.0f, 1.0f));
            }
        }
    }

    /**
     * Creates the class by reflection, so a LightroomPresetFilter subclass with an accessible
     * no-arg constructor may be passed. Loads preset text from a raw resource and starts at ratio
     * 0.5. If creation fails the result is null; if reading the preset throws afterwards, the
     * created filter is still returned, without preset or ratio.
     */
    public static LightroomPresetFilter createChuqiuFilter(Context context, Class<? extends LightroomPresetFilter> clazz) {
        LightroomPresetFilter filter = null;
        try {
            filter = clazz.newInstance();
            // The preset is set before the ratio. Each of the three preset factories follows this
            // order and differs only in the resource it reads.
            filter.setPreset(RawResourceReader.readText(context, ResourceIds.FilterIds.lr_filter0));
            filter.setRatio(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * Same steps as createChuqiuFilter, with resource lr_filter1.
     */
    public static LightroomPresetFilter createSinianFilter(Context context, Class<? extends LightroomPresetFilter> clazz) {
        LightroomPresetFilter filter = null;
        try {
            filter = clazz.newInstance();
            filter.setPreset(RawResourceReader.readText(context, ResourceIds.FilterIds.lr_filter1));
            filter.setRatio(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * Same steps again, with resource lr_filter3.
     */
    public static LightroomPresetFilter createMijingFilter(Context context, Class<? extends LightroomPresetFilter> clazz) {
        LightroomPresetFilter filter = null;
        try {
            filter = clazz.newInstance();
            filter.setPreset(RawResourceReader.readText(context, ResourceIds.FilterIds.lr_filter3));
            filter.setRatio(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * Only creates the filter. Its saturation stays at the class default until SaturationAdjuster
     * sets it.
     */
    private static GPUImageFilter createSaturationFilter(Context context, Class<? extends SaturationAdjustFilter> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createSharpenFilter(Context context, Class<? extends SharpenAdjustFilter> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Catches only the two reflective checked exceptions, so a runtime exception from the
     * constructor reaches the caller of createFilter instead of turning into null.
     */
    private static GPUImageFilter createContrastFilter(Context context, Class<? extends ContrastAdjustFilter> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same narrow catch as createContrastFilter; other exceptions propagate.
     */
    private static GPUImageFilter createBrightnessFilter(Context context, Class<? extends BrightnessAdjustFilter> clazz) {
        try {
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the same red_color drawable as createMeiyanRedFilter, here as the bitmap of a
     * WhiteningCurveFilter.
     */
    private static GPUImageFilter createMeiredColorFilter(Context context, Class<? extends WhiteningCurveFilter> clazz) {
        try {
            WhiteningCurveFilter filter = clazz.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling keeps the decoded map at its stored pixel size on every
            // screen density. This matters when the shader reads the map as a lookup table rather
            // than as a picture.
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.red_color, options));
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Plain creation with class defaults and no resources.
     */
    private static GPUImageFilter createMeibaiColorFilter(Context context,
                                                          Class<? extends WhiteningFilter> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives setFaceSlim all-zero arguments before returning, so the filter starts from that fixed
     * set of values.
     */
    private static GPUImageFilter createHandThinFaceFilter(Context context,
                                                           Class<? extends HandThinFaceFilter> clazz) {
        try {
            HandThinFaceFilter filter = clazz.newInstance();
            filter.setFaceSlim(0.0f, 0.0f, new float[]{0.0f, 0.0f}, new float[]{0.0f, 0.0f}, 0.0f);
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls setEyeEnlarge with zero scalars and a zero pair at creation.
     */
    private static GPUImageFilter createHandBigEyeFilter(Context context, Class<? extends HandBigEyeFilter> clazz) {
        try {
            HandBigEyeFilter filter = clazz.newInstance();
            filter.setEyeEnlarge(0.0f, 0.0f, new float[] { 0.0f, 0.0f });
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the zoe drawable with density scaling off, then sets the six values.
     */
    private static GPUImageFilter createZoeFilter(Context context, Class<? extends ZoeFilter> aClass) {
        try {
            ZoeFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.zoe, options));
            // The six values are positional arguments to setValues. Reordering them changes which
            // parameter gets each value.
            filter.setValues(
                    0.0f, 0.0f,
                    -0.3f, -0.2f,
                    0.2f, 0.5f
            );
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same pattern as Zoe, with the cleam drawable and its own six values.
     */
    private static GPUImageFilter createCleamFilter(Context context, Class<? extends CleamFilter> aClass) {
        try {
            CleamFilter filter = aClass.newInstance();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.cleam, options));
            filter.setValues(
                    0.0f, 0.0f,
                    0.1f, 0.0f,
                    0.1f, 0.5f
            );
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createMildFilter(Context context, Class<? extends MildFilter> aClass) {
        try {
            MildFilter filter = aClass.newInstance();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.rookiecam_mild, options));
            // Also six positional values, written in groups of three here, but setValues still
            // takes them in plain order.
            filter.setValues(
                    -0.6f, 0.15f, 0.22f,
                    -0.26f, 0.15f, 0.5f
            );
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Plain creation. No adjuster test in chooseAdjuster names PoxSmoothFilter.
     */
    private static GPUImageFilter createRemovePoxFilter(Context context, Class<? extends PoxSmoothFilter> aClass) {
        try {
            return aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Plain creation. chooseAdjuster can pick it up only if ThinFaceFilter extends
     * ThinFaceBaseFilter.
     */
    private static GPUImageFilter createThinFaceFilter(Context context, Class<? extends ThinFaceFilter> aClass) {
        try {
            return aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createBigEyeFilter(Context context, Class<? extends BigEyeFilter> aClass) {
        try {
            BigEyeFilter filter = aClass.newInstance();
            // Unlike the hand variant, this call takes two scalars and two float pairs: 1f and
            // 0.05f come first, then two zero pairs.
            filter.setEyeEnlarge(1f, 0.05f, new float[]{0.0f, 0.0f}, new float[]{0.0f, 0.0f});
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets a white mask of 1, intensity 0.5 and a blur region whose third argument, 1.5707963f, is
     * the only difference from createVirtualHorizontalFilter.
     */
    private static GPUImageFilter createVirtualVerticalFilter(Context context, Class<? extends LineBlurFilter> aClass) {
        try {
            LineBlurFilter filter = aClass.newInstance();

            filter.setWhiteMask(1);
            filter.setIntensity(0.5f);
            filter.setBlurRegion(0.2f, 0.1f, 1.5707963f, new PointF(0, 0));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createVirtualHorizontalFilter(Context context, Class<? extends LineBlurFilter> aClass) {
        try {
            LineBlurFilter filter = aClass.newInstance();

            filter.setWhiteMask(1);
            filter.setIntensity(0.5f);
            // The third argument here is 0.0f; everything else matches the vertical factory.
            filter.setBlurRegion(0.2f, 0.1f, 0.0f, new PointF(0, 0));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts with the same white mask of 1 and intensity 0.5 as the line blurs.
     */
    private static GPUImageFilter createVirtualCircleFilter(Context context, Class<? extends CircleBlurFilter> aClass) {
        try {
            CircleBlurFilter filter = aClass.newInstance();

            filter.setWhiteMask(1);
            filter.setIntensity(0.5f);
            // Here the PointF comes in the middle of the arguments, not last as in setBlurRegion.
            filter.setExcludeCircle(0.2f, new PointF(0, 0), 0.1f);

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the cccc drawable and passes seven positional values, one more than Zoe or Cleam.
     */
    private static GPUImageFilter createMeishiFilter(Context context, Class<? extends MeishiFilter> aClass) {
        try {
            MeishiFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.cccc, options));
            filter.setValues(
                    0.0f, 0.05f,
                    0.15f, 0.09f,
                    0.08f, 0.01f,
                    0.5f
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Loads the travel drawable and passes eight positional values, each tied to its position.
     */
    private static GPUImageFilter createYourfaceFilter(Context context, Class<? extends YourfaceFilter> aClass) {
        try {
            YourfaceFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.travel, options));
            filter.setValues(
                    0.0f, -0.5f,
                    0.05f, 0.1f,
                    0.33f, 0.05f,
                    -0.05f,
                    0.5f
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Typed on ThreeMapFilter, so any three-map subclass can be created here with Sierra's
     * bitmaps.
     */
    private static GPUImageFilter createSierraFilter(Context context, Class<? extends ThreeMapFilter> aClass) {
        try {
            ThreeMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // The bitmaps are positional, and their order must match the maps the filter expects.
            // Amaro passes the same overlay_map in this middle slot.
            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.sierra_vignette, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.overlay_map, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.sierra_map, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Java evaluates the arguments left to right, so all five maps are decoded before setBitmaps
     * runs. An exception during any decode skips setBitmaps and returns null.
     */
    private static GPUImageFilter createToasterFilter(Context context, Class<? extends FiveMapFilter> aClass) {
        try {
            FiveMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // Brannan, Toaster and Earlybird all go through this five-bitmap setBitmaps on
            // FiveMapFilter, so their filters must be subtypes of it. One Options object is reused for every decode.
            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.toaster_metal, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.toaster_soft_light, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.toaster_curves, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.toaster_overlay_map_warm, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.toaster_color_shift, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same five-map pattern with Brannan's drawables, passed in the order process, blowout,
     * contrast, luma and screen.
     */
    private static GPUImageFilter createBrannanFilter(Context context, Class<? extends FiveMapFilter> aClass) {
        try {
            FiveMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.brannan_process, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.sdk_brannan_blowout, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.brannan_contrast, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.brannan_luma, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.brannan_screen, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shares vignette_map with createXproIIFilter; each call decodes it again into a new bitmap.
     */
    private static GPUImageFilter createEarlybirdFilter(Context context, Class<? extends FiveMapFilter> aClass) {
        try {
            FiveMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.earlybird_curves, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.earlybird_overlay_map, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.vignette_map, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.earlybird_blowout, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.earlybird_map, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Two positional maps: xpro_map first, then vignette_map.
     */
    private static GPUImageFilter createXproIIFilter(Context context, Class<? extends TwoMapFilter> aClass) {
        try {
            TwoMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.xpro_map, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.vignette_map, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same slot layout as createSierraFilter; only the first and third drawables differ.
     */
    private static GPUImageFilter createAmaroFilter(Context context, Class<? extends ThreeMapFilter> aClass) {
        try {
            ThreeMapFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            filter.setBitmaps(
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.sdk_blackboard_1024, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.overlay_map, options),
                    BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.sdk_amaro_map, options)
            );

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Typed on GPUImageTwoInputFilter, so it attaches a single map through setBitmap.
     */
    private static GPUImageFilter createInkwellFilter(Context context, Class<? extends GPUImageTwoInputFilter> aClass) {
        try {
            GPUImageTwoInputFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.inkwell_map, options));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same single-map pattern as Inkwell, with in1977_map.
     */
    private static GPUImageFilter create1977Filter(Context context, Class<? extends GPUImageTwoInputFilter> aClass) {
        try {
            GPUImageTwoInputFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.in1977_map, options));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Needs no bitmap; it only sets a starting intensity of 0.5.
     */
    private static GPUImageFilter createMeiyanWhiteFilter(Context context, Class<? extends MeiyanWhiteFilter> aClass) {
        try {
            MeiyanWhiteFilter filter = aClass.newInstance();

            filter.setIntensity(0.5f);

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts at ratio 0.5 and loads no resources.
     */
    private static GPUImageFilter createMeiyanSoftlightFilter(Context context, Class<? extends SmoothScreenBlendFilter> aClass) {
        try {
            SmoothScreenBlendFilter filter = aClass.newInstance();

            filter.setRatio(0.5f);

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createMeiyanPinkFilter(Context context, Class<? extends MeiyanPinkFilter> aClass) {
        try {
            MeiyanPinkFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // Passes a single pink_color map to setBitmaps, unlike the single-map filters above
            // that use setBitmap.
            filter.setBitmaps(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.pink_color, options));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static GPUImageFilter createMeiyanRedFilter(Context context, Class<? extends SmoothLookupFilter> aClass) {
        try {
            SmoothLookupFilter filter = aClass.newInstance();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;

            // red_color goes in as the lookup table through setLookupBitmap.
            filter.setLookupBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableIds.red_color, options));

            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Generic fallback: reflective creation with no configuration. createFilter's BLEND_NONE and
     * default branches and createDefaultFilter all use it.
     */
    private static GPUImageFilter createInstance(Context context, Class<? extends GPUImageFilter> aClass) {
        try {
            return aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gives the same result as createFilter with BLEND_NONE.
     */
    public static GPUImageFilter createDefaultFilter(Context context) {
        return createInstance(context, NoneFilter.class);
    }

    /**
     * A null filterType throws NullPointerException when the switch reads it. Any branch can
     * return null when reflective creation fails, so check the result before passing it to
     * FilterController or a renderer.
     */
    public static GPUImageFilter createFilter(Context context, FilterType filterType) {
        switch (filterType) {
            case BLEND_XPROII:
                return createXproIIFilter(context, XproIIFilter.class);
            case BLEND_INKWELL:
                return createInkwellFilter(context, InkwellFilter.class);
            case BLEND_BRANNAN:
                return createBrannanFilter(context, BrannanFilter.class);
            case BLEND_TOASTER:
                return createToasterFilter(context, ToasterFilter.class);
            case BLEND_EARLYBIRD:
                return createEarlybirdFilter(context, EarlybirdFilter.class);
            case BLEND_1977:
                return create1977Filter(context, In1977Filter.class);
            case BLEND_SIERRA:
                return createSierraFilter(context, SierraFilter.class);
            case BLEND_AMARO:
                return createAmaroFilter(context, AmaroFilter.class);
            case BLEND_YOURFACE:
                return createYourfaceFilter(context, YourfaceFilter.class);
            case BLEND_MEISHI:
                return createMeishiFilter(context, MeishiFilter.class);
            case BLEND_VIRTUAL_CIRCLE:
                return createVirtualCircleFilter(context, CircleBlurFilter.class);
            case BLEND_VIRTUAL_HORIZONTAL:
                // Horizontal and vertical use the same class LineBlurFilter. Only the configuration in
                // their create methods differs.
                return createVirtualHorizontalFilter(context, LineBlurFilter.class);
            case BLEND_VIRTUAL_VERTICAL:
                return createVirtualVerticalFilter(context, LineBlurFilter.class);
            case BLEND_NONE:
                return createInstance(context, NoneFilter.class);
            case BLEND_MEIYAN_WHITE:
                return createMeiyanWhiteFilter(context, MeiyanWhiteFilter.class);
            case BLEND_MEIYAN_PINK:
                return createMeiyanPinkFilter(context, MeiyanPinkFilter.class);
            case BLEND_MEIYAN_RED:
                return createMeiyanRedFilter(context, SmoothLookupFilter.class);
            case BLEND_MEIYAN_SOFTLIGHT:
                return createMeiyanSoftlightFilter(context, SmoothScreenBlendFilter.class);
            case BLEND_BIG_EYE:
                return createBigEyeFilter(context, BigEyeFilter.class);
            case BLEND_THIN_FACE:
                return createThinFaceFilter(context, ThinFaceFilter.class);
            case BLEND_REMOVE_POX:
                return createRemovePoxFilter(context, PoxSmoothFilter.class);
            case BLEND_MILD:
                return createMildFilter(context, MildFilter.class);
            case BLEND_CLEAM:
                return createCleamFilter(context, CleamFilter.class);
            case BLEND_ZOE:
                return createZoeFilter(context, ZoeFilter.class);
            case BLEND_HAND_BIG_EYE:
                return createHandBigEyeFilter(context, HandBigEyeFilter.class);
            case BLEND_HAND_THIN_FACE:
                return createHandThinFaceFilter(context, HandThinFaceFilter.class);
            case BLEND_MEIBAI_COLOR:
                return createMeibaiColorFilter(context, WhiteningFilter.class);
            case BLEND_MEIRED_COLOR:
                return createMeiredColorFilter(context, WhiteningCurveFilter.class);
            case BLEND_ADJUST_BRIGHTNESS:
                return createBrightnessFilter(context, BrightnessAdjustFilter.class);
            case BLEND_ADJUST_CONTRAST:
                return createContrastFilter(context, ContrastAdjustFilter.class);
            case BLEND_ADJUST_SHARPEN:
                return createSharpenFilter(context, SharpenAdjustFilter.class);
            case BLEND_ADJUST_SATURATION:
                return createSaturationFilter(context, SaturationAdjustFilter.class);
            // Chuqiu, Sinian and Mijing share class LightroomPresetFilter, so FilterController gives
            // all three the same BlendAdjuster range.
            case BLEND_CHUQIU:
                return createChuqiuFilter(context, LightroomPresetFilter.class);
            case BLEND_SINIAN:
                return createSinianFilter(context, LightroomPresetFilter.class);
            case BLEND_MIJING:
                return createMijingFilter(context, LightroomPresetFilter.class);
            // Reached by BLEND_STREET_BLEND and BLEND_UNIFORM_COLOR, which have no case of their
            // own.
            default:
                return createInstance(context, NoneFilter.class);
        }
    }
}
