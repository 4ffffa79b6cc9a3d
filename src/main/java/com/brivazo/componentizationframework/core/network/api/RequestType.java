package com.brivazo.componentizationframework.core.network.api;

/**
 * The kinds of template request, by their "type" in the template.
 */
public enum RequestType {
    MWP("MWP"),
    MWP_DSL("MWP_DSL"),
    MAKEUP("MCE_MAKEUP"),
    DELIVERY_PAGING("MCE_DELIVERY_PAGING"),
    LEGACY_HTTP("LEGACY_HTTP"),
    MOCK("MOCK"),
    /** A type no request kind takes. */
    UNKNOWN("UNKNOWN");

    private final String value;

    RequestType(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    /** The kind for a template's type (any case); UNKNOWN for null or another type. */
    public static RequestType getRequestType(String value) {
        for (RequestType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
