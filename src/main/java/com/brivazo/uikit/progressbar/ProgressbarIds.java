/*
 * Resource IDs for the circular progress widget, which CircleLoadingLayout uses to read its
 * attributes, default colors, layout and image view. Each value must match the ID the build
 * assigns to the corresponding resource.
 */
package com.brivazo.uikit.progressbar;

public final class ProgressbarIds {

    public static final class CircleLoadingLayoutStyleable {
        public static final int[] CircleLoadingLayout = {
                2130903115, 2130903116, 2130903117, 2130903118,
                2130903119, 2130903120
        };
        /**
         * These index constants are positions in the CircleLoadingLayout array passed to
         * obtainStyledAttributes; reordering the array without renumbering them makes each getter
         * read a different attribute.
         */
        public static final int CircleLoadingLayout_cll_arc_degree = 0;
        public static final int CircleLoadingLayout_cll_center_radius = 1;
        public static final int CircleLoadingLayout_cll_circle_color = 2;
        public static final int CircleLoadingLayout_cll_duration = 3;
        public static final int CircleLoadingLayout_cll_gray_circle_color = 4;
        public static final int CircleLoadingLayout_cll_stroke_width = 5;
    }

    public static final class ColorIds {
        public static final int circle_color = 2131034155;
        public static final int colorAccent = 2131034156;
        public static final int colorPrimary = 2131034157;
        public static final int colorPrimaryDark = 2131034158;
        public static final int gray_circle_color = 2131034175;
        public static final int text_color = 2131034250;
    }

    public static final class LayoutIds {
        public static final int circle_loading_layout = 2131361831;

    }

    public static final class WidgetIds {
        public static final int image_view = 2131230926;
        public static final int with_text = 2131231236;
    }
}
