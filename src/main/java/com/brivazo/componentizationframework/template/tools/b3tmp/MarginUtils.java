/*
 * Rewrites JSON-like layout strings by text pattern rather than by parsing. parseMarginTop splits
 * off the margin_top entry and halves its value. halveNumbers halves every digit run, and
 * parseMarginTop also uses it on the rest of the layout.
 */
package com.brivazo.componentizationframework.template.tools.b3tmp;

import com.brivazo.componentizationframework.template.tools.b3tmp.data.MarginLayoutData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarginUtils {

    /**
     * parse the layout string, get margin-top, halve, return
     *
     * @param originMarginTopStr layout string
     * @return the halved margin-top layout and the halved remaining layout
     */
    public static MarginLayoutData parseMarginTop(String originMarginTopStr) {
        MarginLayoutData marginLayoutData = new MarginLayoutData();

        if (originMarginTopStr == null) {
            return marginLayoutData;
        }

        //margin_top:$int$,
        String regMarginTop = "\"margin_top\":\\s*(\\d+),?\\s*";

        // The pattern takes the key, its digits, an optional trailing comma and the spaces after
        // it, so removing a match from the middle of the layout also removes its separator.
        Pattern patternMarginTop = Pattern.compile(regMarginTop);

        Matcher matcherMarginTop = patternMarginTop.matcher(originMarginTopStr);

        if (matcherMarginTop.find()) {
            String marginTopRemainStr = originMarginTopStr.replaceFirst(matcherMarginTop.group(), "");
            if (!matcherMarginTop.group().contains(",")) {
                // the entry was last, so the comma before it is removed as well
                marginTopRemainStr = marginTopRemainStr.replaceFirst(",\\s*\\}", "}");
            }

            String marginTop = matcherMarginTop.group(1);

            int marginTopValue = Integer.valueOf(marginTop);

            //1/2 margin
            marginTopValue /= 2;

            // When margin_top was the only entry, the original text is kept with the value halved,
            // and marginTopRemainLayoutStr is not set. Example: {"margin_top": 15} gives
            // {"margin_top": 7} by integer division.
            Pattern emptyPattern = Pattern.compile("^\\{\\s*\\}$");

            if (emptyPattern.matcher(marginTopRemainStr).find()) {
                marginLayoutData.marginTopLayoutStr = matcherMarginTop.replaceFirst("\"margin_top\": " + marginTopValue);
            } else {
                //1/2 margin-top
                marginLayoutData.marginTopLayoutStr = "{\"margin_top\": " + marginTopValue + "}";

                //halve other layout prop
                marginLayoutData.marginTopRemainLayoutStr = halveNumbers(marginTopRemainStr);

            }
        } else {
            // Without a margin_top entry, marginTopLayoutStr is not set and only the remaining
            // layout is halved.
            marginLayoutData.marginTopRemainLayoutStr = halveNumbers(originMarginTopStr);
        }

        return marginLayoutData;
    }

    /**
     * Halves each run of digits by integer division and keeps the text between runs. Example:
     * {"padding": 15, "x": 3} becomes {"padding": 7, "x": 1}. A decimal such as 1.5 is two runs
     * and becomes 0.2. A run too large for an int makes Integer.valueOf throw
     * NumberFormatException. Null input gives "".
     */
    public static String halveNumbers(String str) {
        String result = "";
        if (str != null) {
            // without any number the string is returned unchanged
            result = str;
            StringBuffer resultBuffer = new StringBuffer();
            Pattern pattern = Pattern.compile("\\d+");

            Matcher matcher = pattern.matcher(str);

            int endIndex = 0;
            while (matcher.find()) {
                matcher.appendReplacement(resultBuffer, "" + Integer.valueOf(matcher.group()) / 2);
                endIndex = matcher.end();
            }

            if (resultBuffer.length() > 0) {
                // appendReplacement copies text only up to each match, so the tail after the last
                // number is appended here.
                if (endIndex < str.length()) {
                    resultBuffer.append(str.substring(endIndex));
                }

                result = resultBuffer.toString();
            }
        }

        return result;
    }

}
