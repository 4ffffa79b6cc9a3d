/*
 * Turns a JS object of animation properties into one AnimInfo key frame. Each property that is
 * missing or not a number stays null, which later means "leave this view property alone".
 * Translations are converted from dp to px with the CSS density. The three-argument parse builds
 * the target of a from/to animation by copying every property the destination leaves out from the
 * frame the node is at.
 */
package com.brivazo.xcore.ui.cssnode.anim;

import com.brivazo.jscore.core.JSObject;
import com.brivazo.xcore.css.CssStyle;
import com.brivazo.xcore.ui.nodeimpl.anim.AnimInfo;
import com.brivazo.xcore.util.ColorParser;

/**
 * Reads a key frame from JS: opacity, translateX/Y (dp), scale, scaleX/Y, rotate (degrees) and
 * backgroundColor; duration, delay and easing go to the frame's option.
 */
public class AnimInfoParser {

    public static AnimInfo parse(JSObject props) {
        AnimInfo info = new AnimInfo();
        // With no props, every property of the returned frame and its option stay null.
        if (props == null) {
            return info;
        }
        info.opacity = number(props, "opacity", 1);
        // Only translations are multiplied by the density: translateX 10 on a density-2 screen
        // gives 20 px.
        info.translateX = number(props, "translateX", CssStyle.density);
        info.translateY = number(props, "translateY", CssStyle.density);
        // A specific scaleX or scaleY wins over the shared "scale": {scale: 0.5, scaleY: 2} gives
        // scaleX 0.5 and scaleY 2.
        info.scaleX = number(props, props.containsKey("scaleX") ? "scaleX" : "scale", 1);
        info.scaleY = number(props, props.containsKey("scaleY") ? "scaleY" : "scale", 1);
        // Rotate keeps its factor of 1, so "45deg" and 45 both become 45 degrees.
        info.rotate = number(props, "rotate", 1);
        Object color = props.get("backgroundColor");
        if (color != null) {
            info.backgroundColor = ColorParser.parseColor(color.toString());
        }
        // The same props object is read as the option, but only when duration, delay or easing is
        // present, so a frame that sets only "iterations" gets no option.
        if (props.containsKey("duration") || props.containsKey("delay") || props.containsKey("easing")) {
            info.option = AnimOptionParser.parse(props);
        }
        return info;
    }

    /**
     * Fills to from the destination props; from keeps the frame the node is at, so what to leaves
     * out stays where it is.
     */
    public static void parse(JSObject destinationProps, AnimInfo from, AnimInfo to) {
        AnimInfo parsed = parse(destinationProps);
        to.opacity = parsed.opacity != null ? parsed.opacity : from.opacity;
        to.translateX = parsed.translateX != null ? parsed.translateX : from.translateX;
        to.translateY = parsed.translateY != null ? parsed.translateY : from.translateY;
        to.scaleX = parsed.scaleX != null ? parsed.scaleX : from.scaleX;
        to.scaleY = parsed.scaleY != null ? parsed.scaleY : from.scaleY;
        to.rotate = parsed.rotate != null ? parsed.rotate : from.rotate;
        to.backgroundColor = parsed.backgroundColor != null ? parsed.backgroundColor : from.backgroundColor;
        // Without an option in the destination, a default Option is used (300 ms, linear, one run)
        // whose id is null.
        to.option = parsed.option != null ? parsed.option : new AnimInfo.Option();
    }

    /**
     * Numbers pass straight through, and strings lose any "px" or "deg" before parsing, so "12px"
     * with scale 2 gives 24. Anything unparsable, such as "abc", or any other type gives null, the
     * same as an absent key.
     */
    private static Float number(JSObject props, String key, float scale) {
        Object value = props.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue() * scale;
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).replace("px", "").replace("deg", "")) * scale;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
