/*
 * Builds an immutable control from a header. parse reads the JSON fields into a Builder, clears
 * continue when parsing throws or when api or version is missing, and then builds. copyOf starts a
 * Builder from an existing control, so a caller can attach the last answer through withData and
 * build again.
 */
package com.brivazo.mwpsdk.polling;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What a gateway answer's {@code mw-poll-ctrl} header says about polling, a JSON object:
 * {@code {"continue": true, "api": "<api>", "v": "<version>", "interval": <ms>}}. While continue is
 * true the api is asked again after the interval, with the data of the last answer as its
 * parameter. A header that does not parse says stop.
 */
public final class PollControl {

    /**
     * Used when the header has no interval field, and as the Builder's starting value, so a
     * control built without parsing also waits 1000 ms.
     */
    private static final long DEFAULT_INTERVAL = 1000L;

    private final boolean goOn;
    private final String api;
    private final String version;
    private final long interval;
    private final JsonElement data;

    private PollControl(Builder builder) {
        goOn = builder.goOn;
        api = builder.api;
        version = builder.version;
        interval = builder.interval;
        data = builder.data;
    }

    public static PollControl parse(String header) {
        Builder builder = new Builder();
        try {
            JsonObject ctrl = JsonParser.parseString(header).getAsJsonObject();
            // A missing "continue" field reads as false. An array or object value throws and lands
            // in the catch below.
            builder.goOn = ctrl.has("continue") && ctrl.get("continue").getAsBoolean();
            builder.api = ctrl.has("api") ? ctrl.get("api").getAsString() : null;
            builder.version = ctrl.has("v") ? ctrl.get("v").getAsString() : null;
            builder.interval = ctrl.has("interval") ? ctrl.get("interval").getAsLong() : DEFAULT_INTERVAL;
        } catch (RuntimeException malformed) {
            builder.goOn = false;
        }
        // Without both api and version there is nothing to call, so the control says stop even
        // when continue was true; for example {"continue":true,"api":"x"} gives continue=false.
        if (builder.api == null || builder.version == null) {
            builder.goOn = false;
        }
        return builder.build();
    }

    public static Builder copyOf(PollControl control) {
        Builder builder = new Builder();
        builder.goOn = control.goOn;
        builder.api = control.api;
        builder.version = control.version;
        builder.interval = control.interval;
        builder.data = control.data;
        return builder;
    }

    public boolean isContinue() {
        return goOn;
    }

    public String getApi() {
        return api;
    }

    public String getVersion() {
        return version;
    }

    public long getInterval() {
        return interval;
    }

    public JsonElement getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PollControl{continue=" + goOn + ", api=" + api + ", v=" + version + ", interval=" + interval
                + ", data=" + data + "}";
    }

    public static final class Builder {
        private boolean goOn;
        private String api;
        private String version;
        private long interval = DEFAULT_INTERVAL;
        private JsonElement data;

        public Builder withData(Object data) {
            // Any value that is not a JsonElement, such as a String or a Map, is stored as null
            // data rather than converted.
            this.data = data instanceof JsonElement ? (JsonElement) data : null;
            return this;
        }

        public PollControl build() {
            return new PollControl(this);
        }
    }
}
