/*
 * Lenient CSS number parsing that returns null instead of throwing.
 */
package com.brivazo.xcore.ui.nodeimpl.util;

public class NumberParser {

    public static Float parsePercent(String str) {
        Float result = null;
        try {
            // 50% gives 0.5; text without a trailing % or a null argument gives null.
            if (!str.endsWith("%")) {
                return null;
            }
            result = Float.parseFloat(str.substring(0, str.length() - 1)) / 100;
        } catch (Exception ignored) {}

        return result;
    }

    public static Integer parseInt(String str) {
        Integer result = null;
        try {
            // Removes px and parses the rest, so 12px gives 12 but 12.5px gives null.
            result = Integer.parseInt(str.replace("px", ""));
        } catch (Exception ignored) {}

        return result;
    }
}
