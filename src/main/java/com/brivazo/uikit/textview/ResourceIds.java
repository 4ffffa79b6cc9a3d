/*
 * Gathers generated drawable, color and array resource ids into nested constant classes so the
 * rest of the text view code reads them from one place. EmojiHelper pairs the emoji drawables with
 * the phrase array by index, and SpanMovementMethod uses the link colors for its pressed and
 * normal backgrounds.
 */
package com.brivazo.uikit.textview;

public final class ResourceIds {
    /**
     * Forty-six emoji drawables, im_e0 to im_e45; they are listed here in string order, while
     * EmojiHelper puts them in numeric order, and that numeric order is the one matched to
     * phrases.
     */
    public static final class EmojiIds {
        public final static int im_e0 = R.drawable.im_e0;
        public final static int im_e1 = R.drawable.im_e1;
        public final static int im_e10 = R.drawable.im_e10;
        public final static int im_e11 = R.drawable.im_e11;
        public final static int im_e12 = R.drawable.im_e12;
        public final static int im_e13 = R.drawable.im_e13;
        public final static int im_e14 = R.drawable.im_e14;
        public final static int im_e15 = R.drawable.im_e15;
        public final static int im_e16 = R.drawable.im_e16;
        public final static int im_e17 = R.drawable.im_e17;
        public final static int im_e18 = R.drawable.im_e18;
        public final static int im_e19 = R.drawable.im_e19;
        public final static int im_e2 = R.drawable.im_e2;
        public final static int im_e20 = R.drawable.im_e20;
        public final static int im_e21 = R.drawable.im_e21;
        public final static int im_e22 = R.drawable.im_e22;
        public final static int im_e23 = R.drawable.im_e23;
        public final static int im_e24 = R.drawable.im_e24;
        public final static int im_e25 = R.drawable.im_e25;
        public final static int im_e26 = R.drawable.im_e26;
        public final static int im_e27 = R.drawable.im_e27;
        public final static int im_e28 = R.drawable.im_e28;
        public final static int im_e29 = R.drawable.im_e29;
        public final static int im_e3 = R.drawable.im_e3;
        public final static int im_e30 = R.drawable.im_e30;
        public final static int im_e31 = R.drawable.im_e31;
        public final static int im_e32 = R.drawable.im_e32;
        public final static int im_e33 = R.drawable.im_e33;
        public final static int im_e34 = R.drawable.im_e34;
        public final static int im_e35 = R.drawable.im_e35;
        public final static int im_e36 = R.drawable.im_e36;
        public final static int im_e37 = R.drawable.im_e37;
        public final static int im_e38 = R.drawable.im_e38;
        public final static int im_e39 = R.drawable.im_e39;
        public final static int im_e4 = R.drawable.im_e4;
        public final static int im_e40 = R.drawable.im_e40;
        public final static int im_e41 = R.drawable.im_e41;
        public final static int im_e42 = R.drawable.im_e42;
        public final static int im_e43 = R.drawable.im_e43;
        public final static int im_e44 = R.drawable.im_e44;
        public final static int im_e45 = R.drawable.im_e45;
        public final static int im_e5 = R.drawable.im_e5;
        public final static int im_e6 = R.drawable.im_e6;
        public final static int im_e7 = R.drawable.im_e7;
        public final static int im_e8 = R.drawable.im_e8;
        public final static int im_e9 = R.drawable.im_e9;
    }

    /**
     * Colors used when drawing link spans.
     */
    public static final class LinkIds {
        public final static int official_red =  R.color.official_red;

        /**
         * Background laid over a link span on release, and the one in place before any press.
         */
        public final static int short_link_bg = R.color.short_link_bg;
        /**
         * Background laid over a link span while it is pressed.
         */
        public final static int short_link_bg_selected = R.color.short_link_bg_selected;
        /**
         * Text color of the rounded background span drawn over a link, in both states.
         */
        public final static int short_link_text = R.color.short_link_text;
    }

    public static final class PhraseIds {
        /**
         * Emoji phrases; entry i is paired with drawable im_e{i} by EmojiHelper, so the order of
         * this array must match the drawable numbering.
         */
        public final static int default_emo_phrase = R.array.default_emo_phrase;
    }
}
