package com.brivazo.xcore.parser;

/**
 * Character helpers and entity/whitespace normalization for parsed HTML text.
 */
public class HtmlTextUtils {

    /**
     * Accepts space, '\n', '\t' and '\f', but not '\r'; isCollapsibleSpace also accepts '\r'.
     */
    static boolean isHtmlSpace(char c)
    {
        if ((c == ' ') || (c == '\n') || (c == '\t') || (c == '\f'))
        {
            return true;
        }
        return false;
    }

    static boolean isUpperAscii(char c)
    {
        return (c >= 'A') && (c <= 'Z');
    }

    static boolean isLowerAscii(char c)
    {
        return (c >= 'a') && (c <= 'z');
    }

    static char toLowerAscii(char c)
    {
        // Valid only for 'A'..'Z', because it adds 32. For example, 'B' (66) becomes 'b' (98).
        return (char)(c + ' ');
    }

    // Decodes &gt;, &lt; and &nbsp; and collapses each run of whitespace into a single space.
    static String normalizeWhitespace(StringBuilder text)
    {
        // The builder is edited in place and its final contents are returned.
        if (text == null) {
            return null;
        }
        int length = text.length();
        int i = 0;
        while (true){
            if (i >= length) {
                return text.toString();
            }
            // "i + 3 < length" also accepts an entity that ends exactly at the last character.
            if ((text.charAt(i) == '&') && (i + 3 < length) && (text.charAt(i + 2) == 't') && (text.charAt(i + 3) == ';') && ((text.charAt(i + 1) == 'g') || (text.charAt(i + 1) == 'l')))
            {
                // length shrinks with the text: four characters become one.
                length -= 3;
                if (text.charAt(i + 1) == 'g') {// gt
                    text.replace(i, i + 4, ">");
                } else {
                    text.replace(i, i + 4, "<");
                }
            }else if ((text.charAt(i) == '&') &&
                    (i + 5 < length) &&
                    (text.charAt(i + 1) == 'n') &&
                    (text.charAt(i + 2) == 'b') &&
                    (text.charAt(i + 3) == 's') &&
                    (text.charAt(i + 4) == 'p') && (text.charAt(i + 5) == ';'))
            {
                // The result is one plain space. It is not merged with whitespace that follows it.
                text.replace(i, i + 6, " ");
                length -= 5;
            }else if (isCollapsibleSpace(text.charAt(i)))
            {
                int j;
                // Finds the end j of the whitespace run that starts at i.
                for (j = i + 1; (j < length) && (isCollapsibleSpace(text.charAt(j))); j++) {
                }
                text.replace(i, j, " ");
                // For example, " \n\t" (i..j spans 3) becomes " ", so length drops by 2.
                length -= j - i - 1;
            }
            // Replaced text is never rescanned, so "&amp;gt;" stays undecoded.
            i += 1;
        }
    }

    private static boolean isCollapsibleSpace(char c)
    {
        return (c == ' ') || (c == '\n') || (c == '\t') || (c == '\r') || (c == '\f');
    }
}
