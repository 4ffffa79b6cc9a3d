package com.brivazo.componentizationframework.core.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.ixronex.utils.ScreenUtils;

public final class NumberUtil {
    /**
     * parse integer safe
     *
     * @param value string to be parsed
     */
    public static int parseIntegerSafe(String value) {
        int result = 0;
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * parse float safe
     *
     * @param value string to be parsed
     */
    public static float parseFloatSafe(String value) {
        float result = 0;
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * parse boolean safe
     *
     * @param value string to be parsed
     */
    public static boolean parseBooleanSafe(String value) {
        boolean result = false;
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        return Boolean.parseBoolean(value.trim());
    }

    /**
     * dp px
     */
    public static int dpToPx(Context context, float dpVal) {
        // A null context gives 0, not the dp value.
        if (context == null) {
            return 0;
        }
        // The int cast truncates toward zero, e.g. 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * pt px
     */
    public static float pt2px(Context context, float ptVal) {
        // A null context gives back the pt value unconverted, unlike dpToPx, which gives 0.
        if (context == null) {
            return ptVal;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, ptVal, context.getResources().getDisplayMetrics());
    }

    /**
     * get dimension
     *
     * @param value "MATCH_PARENT","WRAP_CONTENT", 一般单位的值
     */
    public static int getDimension(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Only these exact upper-case names map to the layout constants. Anything else is
        // evaluated as a dp expression and converted to px.
        if ("WRAP_CONTENT".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("MATCH_PARENT".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return (int) getExpressionInPixel(context, value);
    }


    /**
     * get view size in pixel
     *
     * @param context application context
     * @param value   view size
     * @return view size in pixel
     */
    public static float getInPixel(Context context, String value) {
        float size = parseFloatSafe(value);
        // With a null context the parsed dp value is returned unconverted.
        return context == null ? size : dpToPx(context, size);
    }

    /**
     * Compare two versions, if the former is higher return 1, if equal 0, if the latter is higher -1
     */
    public static int isVersionGreaterThan(String version, String comparedVersion) {
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(comparedVersion)) {
            return 0;
        }
        try {
            String[] versionArray = version.split("\\.");//Note that, split method to delimit the first parameter is a regular expression, the point is keyword, need to escape
            String[] comparedVersionArray = comparedVersion.split("\\.");

            if (null == versionArray || versionArray.length != 3) {
                return 0;
            }
            if (null == comparedVersionArray || comparedVersionArray.length != 3) {
                return 0;
            }

            if (Integer.parseInt(versionArray[0]) > Integer.parseInt(comparedVersionArray[0])) {
                return 1;
            } else if (Integer.parseInt(versionArray[0]) < Integer.parseInt(comparedVersionArray[0])) {
                return -1;
            } else {
                //Main version equal, continue to compare
                if (Integer.parseInt(versionArray[1]) > Integer.parseInt(comparedVersionArray[1])) {
                    return 1;
                } else if (Integer.parseInt(versionArray[1]) < Integer.parseInt(comparedVersionArray[1])) {
                    return -1;
                } else {
                    //minor version number equal, continue compare.
                    if (Integer.parseInt(versionArray[2]) > Integer.parseInt(comparedVersionArray[2])) {
                        return 1;
                    } else if (Integer.parseInt(versionArray[2]) < Integer.parseInt(comparedVersionArray[2])) {
                        return -1;
                    } else {
                        //patch version is equal
                        return 0;
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getSimpleVersion(String version) {
        String simpleVersion = null;
        try {
            String[] versionArray = version.split("\\.");//Note that, split method to delimit the first parameter is a regular expression, the point is keyword, need to escape
            if (versionArray.length == 4) {
                //Only need to first three segment
                simpleVersion = version.substring(0, version.lastIndexOf(versionArray[versionArray.length - 1]) - 1);
            } else if (versionArray.length == 3) {
                simpleVersion = version;
            }
        } catch (Exception ignored) {
        }
        if (simpleVersion == null) {
            simpleVersion = "";
        }
        return simpleVersion;
    }

    /**
     * dp and px conversion, evaluates a dp expression such as 100-70 or SW/2 and converts the result to px
     */
    public static float getExpressionInPixel(Context context, String expression) {
        if (TextUtils.isEmpty(expression)) {
            return 0;
        }
        float result = 0;

        try {
            //Split the expression into operands
            String[] elemArray = expression.split("[\\+\\-\\*\\/]");
            float[] numArray = new float[elemArray.length];
            for (int i = 0; i < elemArray.length; i++) {
                if ("SW".equals(elemArray[i])) {
                    numArray[i] = ScreenUtils.getInstance().pxToDp(ScreenUtils.getInstance().getScreenWidth());
                } else if ("SH".equals(elemArray[i])) {
                    numArray[i] = ScreenUtils.getInstance().pxToDp(ScreenUtils.getInstance().getScreenHeight());
                } else {
                    numArray[i] = parseFloatSafe(elemArray[i]);
                }
            }
            // The first operand seeds the result, then each operator character consumes the next
            // operand in order.
            result = numArray[0];
            char[] charArray = expression.toCharArray();
            for (int index = 1, j = 0; j < charArray.length; j++) {
                switch (charArray[j]) {
                    case '+':
                        if (index < numArray.length) {
                            //Addition
                            result += numArray[index++];
                        } else {
                            //Out of limit
                            return 0;
                        }
                        break;
                    case '-':
                        if (index < numArray.length) {
                            //subtraction
                            result -= numArray[index++];
                        } else {
                            //Out of limit
                            return 0;
                        }
                        break;
                    case '*':
                        if (index < numArray.length) {
                            //times
                            result *= numArray[index++];
                        } else {
                            //Out of limit
                            return 0;
                        }
                        break;
                    case '/':
                        // A zero or negative divisor makes the whole expression 0 rather than
                        // dividing.
                        if (index < numArray.length && numArray[index] > 0) {
                            //division, the divisor must be positive
                            result /= numArray[index++];
                        } else {
                            //Out of limit
                            return 0;
                        }
                        break;
                }
            }
            // Only the final dp result is converted. Any exception leaves result at its last
            // value, which is still in dp.
            result = dpToPx(context, result);
        } catch (Exception e) {
        }
        return result;
    }
}
