/*
 * Pulls fields out of tab-separated log lines for LogUtils.dispatchLog. The time, level and
 * event-id extractors return the literal string null when nothing matches, and the other two
 * return an empty string.
 */
package com.ixronex.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogParser {

    /**
     * Reads the first ten consecutive digits as epoch seconds and appends three zeros to get
     * milliseconds, so 1234567890 becomes 1234567890000. The result is formatted as HH:mm:ss in
     * the default time zone.
     */
    static String extractTime(String msg) {
        String time = "null";
        Pattern timePattern = Pattern.compile("\\d{10}");
        Matcher matcher = timePattern.matcher(msg);
        if (matcher.find()) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String longStr = matcher.group() + "000";
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(longStr));
            time = sdf.format(cal.getTime());
        }
        return time;
    }

    static String extractLevel(String msg) {
        String level = "null";
        Pattern logLevelPattern = Pattern.compile("\\t([a-z])\\t");
        Matcher matcher = logLevelPattern.matcher(msg);
        if (matcher.find()) {
            level = matcher.group(1);
        }
        return level;
    }

    /**
     * The greedy .* runs to the last tab on the line, so one match can take in several following
     * fields. Each match is followed by a tab and a space.
     */
    static String extractMgjUrls(String msg) {
        Pattern pattern_code = Pattern.compile("\\t(mgj://.*)\\t");
        Matcher matcher = pattern_code.matcher(msg);
        StringBuilder mgjUrl = new StringBuilder();
        while (matcher.find()) {
            mgjUrl.append(matcher.group(1));
            mgjUrl.append("\t ");
        }
        return mgjUrl.toString();
    }

    /**
     * Collects each quoted pair whose key starts with ptp. The non-greedy groups keep pairs
     * separate, and they are joined with a newline and a tab.
     */
    static String extractPtpFields(String msg) {
        Pattern pattern = Pattern.compile("(\"ptp.*?\":\".*?\")");
        Matcher matcher = pattern.matcher(msg);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            if (sb.length() != 0) {
                sb.append("\n\t");
            }
            sb.append(matcher.group(1));
        }
        return sb.toString();
    }

    /**
     * Needs more than six tab-separated fields and returns the sixth, at index 5.
     */
    static String extractEventId(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            String[] datas = msg.split("\\t");
            if (datas.length > 6) {
                return datas[5];
            }
        }
        return "null";
    }

}
