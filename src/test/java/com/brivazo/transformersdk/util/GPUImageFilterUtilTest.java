/*
 * Checks GPUImageFilterUtil's factory and its FilterController. Every FilterType must yield a
 * non-null filter of exactly the class listed at its ordinal. Some filters are also checked for
 * the values and maps they load, and the controller must turn a 0 to 100 slider value into each
 * filter's own parameter range. Filter state is read back through public fields, getters for their
 * passes, or reflection where a field is private.
 */
package com.brivazo.transformersdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brivazo.transformersdk.util.GPUImageFilterUtil.FilterController;
import com.brivazo.transformersdk.util.GPUImageFilterUtil.FilterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.AmaroFilter;
import jp.co.cyberagent.android.gpuimage.filter.BigEyeFilter;
import jp.co.cyberagent.android.gpuimage.filter.BrannanFilter;
import jp.co.cyberagent.android.gpuimage.filter.BrightnessAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.CircleBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.CleamFilter;
import jp.co.cyberagent.android.gpuimage.filter.ColorGradeFilter;
import jp.co.cyberagent.android.gpuimage.filter.ContrastAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.EarlybirdFilter;
import jp.co.cyberagent.android.gpuimage.filter.FiveMapFilter;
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
import jp.co.cyberagent.android.gpuimage.filter.SmoothLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.SmoothnessIntensityFilter;
import jp.co.cyberagent.android.gpuimage.filter.StandInFilter;
import jp.co.cyberagent.android.gpuimage.filter.ThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.ToasterFilter;
import jp.co.cyberagent.android.gpuimage.filter.WhiteningCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.WhiteningFilter;
import jp.co.cyberagent.android.gpuimage.filter.XproIIFilter;
import jp.co.cyberagent.android.gpuimage.filter.YourfaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.ZoeFilter;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterUtilTest {
    /**
     * The application context passed to every createFilter call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachFilterTypeGetsItsFilter() {
        Map<FilterType, Class<?>> expected = new EnumMap<>(FilterType.class);
        // Indexed by ordinal, so this array must list one class per FilterType in declaration
        // order; adding, removing or reordering a type shifts every later entry.
        Class<?>[] inOrder = {LightroomPresetFilter.class, LightroomPresetFilter.class,
                LightroomPresetFilter.class, MildFilter.class, CleamFilter.class, ZoeFilter.class,
                In1977Filter.class, MeishiFilter.class, YourfaceFilter.class, XproIIFilter.class,
                EarlybirdFilter.class, BrannanFilter.class, AmaroFilter.class, InkwellFilter.class,
                ToasterFilter.class, SierraFilter.class, NoneFilter.class, MeiyanWhiteFilter.class,
                MeiyanPinkFilter.class, SmoothScreenBlendFilter.class, SmoothLookupFilter.class,
                CircleBlurFilter.class, LineBlurFilter.class, LineBlurFilter.class,
                BigEyeFilter.class, ThinFaceFilter.class, PoxSmoothFilter.class,
                HandBigEyeFilter.class, HandThinFaceFilter.class, WhiteningFilter.class,
                WhiteningCurveFilter.class, BrightnessAdjustFilter.class,
                ContrastAdjustFilter.class, SharpenAdjustFilter.class, SaturationAdjustFilter.class,
                NoneFilter.class, NoneFilter.class};
        // If the array has fewer entries than there are types, this loop fails with an index
        // exception before any filter is built.
        for (FilterType type : FilterType.values()) {
            expected.put(type, inOrder[type.ordinal()]);
        }
        for (FilterType type : FilterType.values()) {
            GPUImageFilter filter = GPUImageFilterUtil.createFilter(context, type);
            assertNotNull(type.name(), filter);
            // assertSame on the classes demands the exact class, not a subclass; the type name
            // serves as the failure message.
            assertSame(type.name(), expected.get(type), filter.getClass());
        }

        // the look presets: Chuqiu reads lr_filter0, Mijing lr_filter3 (exposure 0.25, 0.75 / 5)
        LightroomPresetFilter chuqiu =
                (LightroomPresetFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_CHUQIU);
        LightroomPresetFilter mijing =
                (LightroomPresetFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_MIJING);
        // 0.25 / 5 and 0.75 / 5 give 0.05 and 0.15; the 1e-6 tolerance only absorbs float
        // rounding.
        assertEquals(0.05f, ((ColorGradeFilter) chuqiu.getFirstPassFilter()).exposure, 1e-6f);
        assertEquals(0.15f, ((ColorGradeFilter) mijing.getFirstPassFilter()).exposure, 1e-6f);
        // the lookup maps come from the drawables, five for Toaster
        FiveMapFilter toaster = (FiveMapFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_TOASTER);
        // All five lookup maps must be loaded, none left null.
        assertEquals(5, toaster.bitmaps.length);
        for (Object map : toaster.bitmaps) {
            assertNotNull(map);
        }
    }

    @Test
    public void aPresetLackingAKeyIsRefusedAndTheLookKept() {
        LightroomPresetFilter chuqiu =
                (LightroomPresetFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_CHUQIU);
        // A preset JSON missing required settings must throw IllegalArgumentException; fail() is
        // reached only if it does not.
        try {
            chuqiu.setPreset("{\"value\":{\"settings\":{\"VignetteMidpoint\":0}}}");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The exposure of 0.05 set at creation survives, so a refused preset leaves the filter
        // unchanged.
        assertEquals(0.05f, ((ColorGradeFilter) chuqiu.getFirstPassFilter()).exposure, 1e-6f);
    }

    @Test
    public void controllerMapsZeroToHundredOntoTheFilterParameter() throws Exception {
        // One controller is reused, with each setFilter replacing its target; hasFilter is true
        // only while it holds a filter it can adjust.
        FilterController controller = new FilterController();
        BrightnessAdjustFilter brightness = (BrightnessAdjustFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_ADJUST_BRIGHTNESS);
        controller.setFilter(brightness);
        assertTrue(controller.hasFilter());
        // The three points fit a straight line from -0.8 to 0.8, with 50 landing on the neutral 0.
        controller.setIntensity(0);
        assertEquals(-0.8f, brightness.intensity, 1e-6f);
        controller.setIntensity(50);
        assertEquals(0f, brightness.intensity, 1e-6f);
        controller.setIntensity(100);
        assertEquals(0.8f, brightness.intensity, 1e-6f);

        // the app's own filters: the red beauty filter hands its percentage to its smoothing pass
        SmoothLookupFilter red = (SmoothLookupFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_MEIYAN_RED);
        controller.setFilter(red);
        controller.setIntensity(100);
        // At 100 percent, the third pass's smoothness reaches 1.
        assertEquals(1f, ((SmoothnessIntensityFilter) red.getThirdPassFilter()).smoothness, 1e-6f);

        SaturationAdjustFilter saturation = (SaturationAdjustFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_ADJUST_SATURATION);
        controller.setFilter(saturation);
        controller.setIntensity(75);
        // The saturation field is private, so it is read by reflection; a slider value of 75 must
        // store 0.25.
        Field value = SaturationAdjustFilter.class.getDeclaredField("saturation");
        value.setAccessible(true);
        assertEquals(0.25f, value.getFloat(saturation), 1e-6f);

        // thin face and pox removal: 0..100 onto 0.01..1
        for (FilterType type : new FilterType[] {FilterType.BLEND_THIN_FACE, FilterType.BLEND_REMOVE_POX}) {
            StandInFilter face = (StandInFilter) GPUImageFilterUtil.createFilter(context, type);
            controller.setFilter(face);
            assertTrue(type.name(), controller.hasFilter());
            controller.setIntensity(100);
            assertEquals(1f, face.intensity, 1e-6f);
        }

        // a filter with no parameter takes no adjuster
        controller.setFilter(GPUImageFilterUtil.createDefaultFilter(context));
        assertFalse(controller.hasFilter());
    }
}
