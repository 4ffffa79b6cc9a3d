package com.brivazo.mgacra.collector;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One crash report: the crash text (a stack, or a native dump), the app and device fields, and
 * the Extra fields of the user and session. It is saved to a .acra file with Java serialization
 * and read back by AcraFinder, so every part is Serializable.
 */
public class CrashReportData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CRASH = "crash";

    private final int crashType;
    private final int crashSubType;
    /** Report fields in the order they were collected. */
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
    private final Extra extra = new Extra();

    public CrashReportData(int crashType, int crashSubType) {
        this.crashType = crashType;
        this.crashSubType = crashSubType;
    }

    public int getCrashType() {
        return crashType;
    }

    public int getCrashSubType() {
        return crashSubType;
    }

    public String getCrash() {
        return fields.get(CRASH);
    }

    public void put(String key, Object value) {
        fields.put(key, value == null ? null : value.toString());
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * The user and session fields. MGACRA.sendNativeCrash fills them by name (public fields of
     * type String, int, long and the customParameters map) from the parameters the native side
     * saved with a dump.
     */
    public static class Extra implements Serializable {

        private static final long serialVersionUID = 1L;

        public String uid;
        public String uname;
        public String hotfix;
        public long startTime;
        /** 1 in the foreground, 0 in the background, -1 when not recorded. */
        public int inFocus = -1;
        public HashMap<String, Object> customParameters = new HashMap<String, Object>();
    }
}
