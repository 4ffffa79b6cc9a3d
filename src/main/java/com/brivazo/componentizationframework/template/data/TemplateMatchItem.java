package com.brivazo.componentizationframework.template.data;

import com.ixronex.utils.AppGlobals;

/**
 * A template a bizDomain may use, with the rule (time window, app versions) under which it does.
 */
public class TemplateMatchItem {
    public String templateId;
    public MatchRule matchRule;

    public static class MatchRule {
        public Time time;
        public AppVer appver;
    }

    /** Seconds; the template applies strictly between start and end. */
    public static class Time {
        public long start;
        public long end;
    }

    /** App versions, both ends included; an empty end is open. */
    public static class AppVer {
        public String min;
        public String max;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateMatchItem
                && AppGlobals.getGson().toJson(this).equals(AppGlobals.getGson().toJson(o));
    }

    @Override
    public int hashCode() {
        return AppGlobals.getGson().toJson(this).hashCode();
    }
}
