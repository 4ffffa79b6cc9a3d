/*
 * Formats an epoch-millisecond time as 24-hour "HH:mm:ss" in the default time zone.
 */
package com.brivazo.appmate.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
    }
}
