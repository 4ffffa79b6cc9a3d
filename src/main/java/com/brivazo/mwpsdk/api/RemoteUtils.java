package com.brivazo.mwpsdk.api;

/**
 * Helpers for the values the app passes to RemoteConfiguration.
 */
public final class RemoteUtils {

    private RemoteUtils() {
    }

    /**
     * E.g. channel "NAMEDEFAULT", app "mgj", version "9.2.0", build "1234" give
     * "NAMEDEFAULT@mgj_android_9.2.0.1234"; an empty build is left out.
     */
    public static String buildTtid(String channel, String appName, String version, String build) {
        StringBuilder ttid = new StringBuilder();
        ttid.append(channel).append('@').append(appName).append("_android_").append(version);
        if (build != null && build.length() > 0) {
            ttid.append('.').append(build);
        }
        return ttid.toString();
    }

    /**
     * The first three parts: "9.2.0.1234" gives "9.2.0". A name with fewer parts is returned as is.
     */
    public static String getVersionFromVersionName(String versionName) {
        if (versionName == null) {
            return "";
        }
        String[] parts = versionName.split("\\.");
        if (parts.length <= 3) {
            return versionName;
        }
        return parts[0] + "." + parts[1] + "." + parts[2];
    }

    /**
     * The fourth part: "9.2.0.1234" gives "1234"; "" when there is none.
     */
    public static String getBuildFromVersionName(String versionName) {
        if (versionName == null) {
            return "";
        }
        String[] parts = versionName.split("\\.");
        return parts.length > 3 ? parts[3] : "";
    }
}
