package com.brivazo.transformersdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
import jp.co.cyberagent.android.gpuimage.filter.WhiteningFilter;
import jp.co.cyberagent.android.gpuimage.filter.WhiteningCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.StandInFilter;
import jp.co.cyberagent.android.gpuimage.filter.a_2;
import jp.co.cyberagent.android.gpuimage.filter.aa;
import jp.co.cyberagent.android.gpuimage.filter.ac;
import jp.co.cyberagent.android.gpuimage.filter.ah;
import jp.co.cyberagent.android.gpuimage.filter.ai;
import jp.co.cyberagent.android.gpuimage.filter.aj;
import jp.co.cyberagent.android.gpuimage.filter.al;
import jp.co.cyberagent.android.gpuimage.filter.am;
import jp.co.cyberagent.android.gpuimage.filter.SmoothLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.SaturationAdjustFilter;
import jp.co.cyberagent.android.gpuimage.filter.aq;
import jp.co.cyberagent.android.gpuimage.filter.SmoothScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.LightroomPresetFilter;
import jp.co.cyberagent.android.gpuimage.filter.at;
import jp.co.cyberagent.android.gpuimage.filter.aw;
import jp.co.cyberagent.android.gpuimage.filter.ax;
import jp.co.cyberagent.android.gpuimage.filter.ay;
import jp.co.cyberagent.android.gpuimage.filter.b_2;
import jp.co.cyberagent.android.gpuimage.filter.c;
import jp.co.cyberagent.android.gpuimage.filter.d;
import jp.co.cyberagent.android.gpuimage.filter.f;
import jp.co.cyberagent.android.gpuimage.filter.h;
import jp.co.cyberagent.android.gpuimage.filter.l;
import jp.co.cyberagent.android.gpuimage.filter.m;
import jp.co.cyberagent.android.gpuimage.filter.n;
import jp.co.cyberagent.android.gpuimage.filter.o;
import jp.co.cyberagent.android.gpuimage.filter.p;
import jp.co.cyberagent.android.gpuimage.filter.q;
import jp.co.cyberagent.android.gpuimage.filter.t;
import jp.co.cyberagent.android.gpuimage.filter.u;
import jp.co.cyberagent.android.gpuimage.filter.w;
import jp.co.cyberagent.android.gpuimage.filter.x;
import jp.co.cyberagent.android.gpuimage.filter.z;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachFilterTypeGetsItsFilter() {
        Map<FilterType, Class<?>> expected = new EnumMap<>(FilterType.class);
        Class<?>[] inOrder = {LightroomPresetFilter.class, LightroomPresetFilter.class, LightroomPresetFilter.class, ai.class, f.class, ay.class, n.class,
                ah.class, ax.class, aa.class, q.class, p.class, o.class, t.class, z.class, w.class,
                aj.class, aw.class, al.class, SmoothScreenBlendFilter.class, SmoothLookupFilter.class, d.class, ac.class, ac.class,
                b_2.class, at.class, am.class, l.class, m.class, WhiteningFilter.class, WhiteningCurveFilter.class, c.class,
                h.class, aq.class, SaturationAdjustFilter.class, aj.class, aj.class};
        for (FilterType type : FilterType.values()) {
            expected.put(type, inOrder[type.ordinal()]);
        }
        for (FilterType type : FilterType.values()) {
            GPUImageFilter filter = GPUImageFilterUtil.createFilter(context, type);
            assertNotNull(type.name(), filter);
            assertSame(type.name(), expected.get(type), filter.getClass());
        }

        // the look presets: Chuqiu reads lr_filter0, Mijing lr_filter3 (exposure 0.25, 0.75 / 5)
        LightroomPresetFilter chuqiu = (LightroomPresetFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_CHUQIU);
        LightroomPresetFilter mijing = (LightroomPresetFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_MIJING);
        assertEquals(0.05f, ((a_2) chuqiu.getFirstPassFilter()).exposure, 1e-6f);
        assertEquals(0.15f, ((a_2) mijing.getFirstPassFilter()).exposure, 1e-6f);
        // the lookup maps come from the drawables, five for Toaster
        x toaster = (x) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_TOASTER);
        assertEquals(5, toaster.bitmaps.length);
        for (Object map : toaster.bitmaps) {
            assertNotNull(map);
        }
    }

    @Test
    public void controllerMapsZeroToHundredOntoTheFilterParameter() throws Exception {
        FilterController controller = new FilterController();
        c brightness = (c) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_ADJUST_BRIGHTNESS);
        controller.setFilter(brightness);
        assertTrue(controller.hasFilter());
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
        assertEquals(1f, ((u) red.getThirdPassFilter()).smoothness, 1e-6f);

        SaturationAdjustFilter saturation = (SaturationAdjustFilter) GPUImageFilterUtil.createFilter(context, FilterType.BLEND_ADJUST_SATURATION);
        controller.setFilter(saturation);
        controller.setIntensity(75);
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
