package com.bellano;

import com.selbevio.app.R;

/**
 * Resources of the progress view BaseProgressController lays over a screen: the layout that holds
 * it, and the theme attribute naming a ProgressController class to use instead of the default.
 */
public final class ProgressResources {

    public static final class Layout {
        public static final int progress_ly = R.layout.progress_ly;
    }

    public static final class Attr {
        public static final int contextProgressClass = R.attr.contextProgressClass;
    }
}
