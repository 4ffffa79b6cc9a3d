package com.brivazo.commanager;

public final class R {
    public static final class attr {
        public static final int mgjToastStyle = 2130903301;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
    }
    public static final class drawable {
        public static final int toast_bg = 2131165648;
    }
    public static final class mipmap {
        public static final int error = 2131427338;
        public static final int mark = 2131427345;
        public static final int right = 2131427348;
    }
    public static final class string {
        public static final int action_settings = 2131558450;
        public static final int app_name = 2131558452;
        public static final int hello_world = 2131558501;
    }
    public static final class style {
        public static final int MGJToastStyleDefault = 2131624106;
        public static final int MGJToastThemeDefault = 2131624107;
    }
    public static final class styleable {
        public static final int MGJToastStyle_android_background = 3;
        public static final int MGJToastStyle_android_icon = 0;
        public static final int MGJToastStyle_android_textColor = 2;
        public static final int MGJToastStyle_android_textSize = 1;
        public static final int[] MGJToastStyle = new int[] {
            android.R.attr.icon,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.background
        };
        public static final int MGJToastTheme_mgjToastStyle = 0;
        public static final int[] MGJToastTheme = new int[] {
            R.attr.mgjToastStyle
        };
    }
}
