/*
 * Gathers Android resource ids under two nested holder classes, raw resources in FilterIds and
 * drawables in DrawableIds, so the rest of the SDK reads them through these names instead of
 * through R. Every field is a plain copy of the R entry with the same name. Nothing here loads,
 * checks or orders the resources. Code such as TagView passes a field to getResources() to load
 * what it points at.
 */
package com.brivazo.transformersdk;

/**
 * The class is final and has only static members, so callers read its fields without creating an
 * instance.
 */
public final class ResourceIds {
    /**
     * Ids of raw resources, with each field named exactly like its R.raw entry; a raw file is
     * reachable this way only once a matching line is added here.
     */
    public static final class FilterIds {
        /**
         * The value is whatever R.raw.lr_filter0 holds when this class is initialized; the numbers
         * come from the resource build, not from this code, so they should not be stored where
         * they outlive a build.
         */
        public static final int lr_filter0 = R.raw.lr_filter0;
        public static final int lr_filter1 = R.raw.lr_filter1;
        public static final int lr_filter2 = R.raw.lr_filter2;
        public static final int lr_filter3 = R.raw.lr_filter3;
        public static final int sharp_of_smooth_skin = R.raw.sharp_of_smooth_skin;
        public static final int horizental_gauss_blue = R.raw.horizental_gauss_blue;
        public static final int vertical_gauss_blur_line = R.raw.vertical_gauss_blur_line;
        public static final int horizental_gauss_blur_line = R.raw.horizental_gauss_blur_line;
        public static final int adjust_colortype = R.raw.adjust_colortype;
        public static final int adjust_contrast = R.raw.adjust_contrast;
        public static final int adjust_luminance = R.raw.adjust_luminance;
        public static final int adjust_saturation = R.raw.adjust_saturation;
        public static final int sobel_edge_detect = R.raw.sobel_edge_detect;
        public static final int red_mei_fu = R.raw.red_mei_fu;
        public static final int simple_oil_painting = R.raw.simple_oil_painting;
        public static final int oil_painting = R.raw.oil_painting;
        public static final int toon_fragment = R.raw.toon_fragment;
    }

    /**
     * Ids of drawable resources, again one field per R.drawable entry of the same name; short
     * names such as cccc or zoe are kept exactly as the resources are named.
     */
    public static final class DrawableIds {
        public static final int zoe = R.drawable.zoe;
        public static final int inkwell_map = R.drawable.inkwell_map;
        public static final int earlybird_overlay_map = R.drawable.earlybird_overlay_map;
        public static final int toaster_soft_light = R.drawable.toaster_soft_light;
        public static final int earlybird_map = R.drawable.earlybird_map;
        public static final int overlay_map = R.drawable.overlay_map;
        public static final int toaster_metal = R.drawable.toaster_metal;
        public static final int earlybird_curves = R.drawable.earlybird_curves;
        public static final int in1977_map = R.drawable.in1977_map;
        public static final int toaster_color_shift = R.drawable.toaster_color_shift;
        public static final int xpro_map = R.drawable.xpro_map;
        public static final int toaster_curves = R.drawable.toaster_curves;
        public static final int brannan_luma = R.drawable.brannan_luma;
        public static final int toaster_overlay_map_warm = R.drawable.toaster_overlay_map_warm;
        public static final int sdk_amaro_map = R.drawable.sdk_amaro_map;
        public static final int red_color = R.drawable.red_color;
        /**
         * TagView loads this as the tag background while the tag is not flipped.
         */
        public static final int lightly_tag_bg_normal = R.drawable.lightly_tag_bg_normal;
        public static final int vignette_map = R.drawable.vignette_map;
        public static final int earlybird_blowout = R.drawable.earlybird_blowout;
        /**
         * TagView switches to this background each time a flip leaves the tag flipped, and goes
         * back to lightly_tag_bg_normal on the next flip.
         */
        public static final int lightly_tag_bg_flipped = R.drawable.lightly_tag_bg_flipped;
        public static final int travel = R.drawable.travel;
        public static final int cleam = R.drawable.cleam;
        public static final int rookiecam_mild = R.drawable.rookiecam_mild;
        public static final int sierra_vignette = R.drawable.sierra_vignette;
        public static final int cccc = R.drawable.cccc;
        public static final int pink_color = R.drawable.pink_color;
        public static final int sierra_map = R.drawable.sierra_map;
        public static final int brannan_screen = R.drawable.brannan_screen;
        public static final int sdk_brannan_blowout = R.drawable.sdk_brannan_blowout;
        public static final int brannan_process = R.drawable.brannan_process;
        public static final int brannan_contrast = R.drawable.brannan_contrast;
        public static final int sdk_blackboard_1024 = R.drawable.sdk_blackboard_1024;
        public static final int transform_btn_bg = R.drawable.transform_btn_bg;
        public static final int close_btn_bg = R.drawable.close_btn_bg;
        public static final int lightly_tag_people_icon = R.drawable.lightly_tag_people_icon;
        public static final int lightly_tag_brand_icon = R.drawable.lightly_tag_brand_icon;
        public static final int sticker_btn_hflip = R.drawable.sticker_btn_hflip;
        public static final int rise_map = R.drawable.rise_map;
        public static final int lightly_tag_scale_dot = R.drawable.lightly_tag_scale_dot;
        public static final int lightly_tag_spread_dot = R.drawable.lightly_tag_spread_dot;
        public static final int toast_bg = R.drawable.toast_bg;
    }
}
