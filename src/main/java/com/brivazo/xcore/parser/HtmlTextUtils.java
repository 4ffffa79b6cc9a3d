package com.brivazo.xcore.parser;

/**
 * Character helpers and entity/whitespace normalization for parsed HTML text.
 */
public class HtmlTextUtils {

    /**
     * Accepts space, '\n', '\t' and '\f', but not '\r'; isCollapsibleSpace also accepts '\r'.
     */
    static boolean isHtmlSpace(char paramChar)
    {
        if ((paramChar == ' ') || (paramChar == '\n') || (paramChar == '\t') || (paramChar == '\f'))
        {
            return true;
        }
        return false;
    }

    static boolean isUpperAscii(char paramChar)
    {
        return (paramChar >= 'A') && (paramChar <= 'Z');
    }

    static boolean isLowerAscii(char paramChar)
    {
        return (paramChar >= 'a') && (paramChar <= 'z');
    }

    static char toLowerAscii(char paramChar)
    {
        // Valid only for 'A'..'Z', because it adds 32. For example, 'B' (66) becomes 'b' (98).
        return (char)(paramChar + ' ');
    }

    // Decodes &gt;, &lt; and &nbsp; and collapses each run of whitespace into a single space.
    static String normalizeWhitespace(StringBuilder paramStringBuilder)
    {
        // The builder is edited in place and its final contents are returned.
        if (paramStringBuilder == null) {
            return null;
        }
        int k = paramStringBuilder.length();
        int i = 0;
        while (true){
            if (i >= k) {
                return paramStringBuilder.toString();
            }
            // "i + 3 < k" also accepts an entity that ends exactly at the last character.
            if ((paramStringBuilder.charAt(i) == '&') && (i + 3 < k) && (paramStringBuilder.charAt(i + 2) == 't') && (paramStringBuilder.charAt(i + 3) == ';') && ((paramStringBuilder.charAt(i + 1) == 'g') || (paramStringBuilder.charAt(i + 1) == 'l')))
            {
                // k tracks the shrinking length: four characters become one.
                k -= 3;
                if (paramStringBuilder.charAt(i + 1) == 'g') {// gt
                    paramStringBuilder.replace(i, i + 4, ">");
                } else {
                    paramStringBuilder.replace(i, i + 4, "<");
                }
            }else if ((paramStringBuilder.charAt(i) == '&') &&
                    (i + 5 < k) &&
                    (paramStringBuilder.charAt(i + 1) == 'n') &&
                    (paramStringBuilder.charAt(i + 2) == 'b') &&
                    (paramStringBuilder.charAt(i + 3) == 's') &&
                    (paramStringBuilder.charAt(i + 4) == 'p') && (paramStringBuilder.charAt(i + 5) == ';'))
            {
                // The result is one plain space. It is not merged with whitespace that follows it.
                paramStringBuilder.replace(i, i + 6, " ");
                k -= 5;
            }else if (isCollapsibleSpace(paramStringBuilder.charAt(i)))
            {
                int j;
                // Finds the end j of the whitespace run that starts at i.
                for (j = i + 1; (j < k) && (isCollapsibleSpace(paramStringBuilder.charAt(j))); j++) {
                }
                paramStringBuilder.replace(i, j, " ");
                // For example, " \n\t" (i..j spans 3) becomes " ", so k drops by 2.
                k -= j - i - 1;
            }
            // Replaced text is never rescanned, so "&amp;gt;" stays undecoded.
            i += 1;
        }
    }

    private static boolean isCollapsibleSpace(char paramChar)
    {
        return (paramChar == ' ') || (paramChar == '\n') || (paramChar == '\t') || (paramChar == '\r') || (paramChar == '\f');
    }
}
