/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.Whitelist (the fork is not served).
 * URL patterns: "*" allows every URL; otherwise [scheme://]host[:port][/path], where a missing
 * scheme means http and https, a host "*.example.com" means example.com and its subdomains (as
 * does subdomains=true for a plain host), and "*" in the path matches anything.
 */
package org.apache.cordova;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Whitelist {
    private static final String TAG = "Whitelist";
    private static final Pattern ENTRY =
            Pattern.compile("^(?:([a-zA-Z*][a-zA-Z0-9+.*-]*)://)?([^/:]+)(?::(\\d+|\\*))?(/.*)?$");

    private final List<Entry> entries = new ArrayList<Entry>();
    private boolean allowAll;

    public void addWhiteListEntry(String origin, boolean subdomains) {
        if ("*".equals(origin)) {
            allowAll = true;
            return;
        }
        Matcher m = ENTRY.matcher(origin);
        if (!m.matches()) {
            Log.d(TAG, "Failed to add origin " + origin);
            return;
        }
        String host = m.group(2).toLowerCase(Locale.ENGLISH);
        if (host.startsWith("*.")) {
            host = host.substring(2);
            subdomains = true;
        }
        entries.add(new Entry(m.group(1), host, subdomains, m.group(3), m.group(4)));
    }

    public boolean isUrlWhiteListed(String url) {
        if (allowAll) {
            return true;
        }
        Uri uri = Uri.parse(url);
        for (Entry entry : entries) {
            if (entry.matches(uri)) {
                return true;
            }
        }
        return false;
    }

    private static final class Entry {
        private final String scheme;
        private final String host;
        private final boolean subdomains;
        private final String port;
        private final Pattern path;

        Entry(String scheme, String host, boolean subdomains, String port, String path) {
            this.scheme = scheme == null ? null : scheme.toLowerCase(Locale.ENGLISH);
            this.host = host;
            this.subdomains = subdomains;
            this.port = port;
            this.path = path == null ? null : Pattern.compile(wildcard(path));
        }

        boolean matches(Uri uri) {
            String uriScheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ENGLISH);
            if (scheme == null ? !("http".equals(uriScheme) || "https".equals(uriScheme))
                    : !("*".equals(scheme) || scheme.equals(uriScheme))) {
                return false;
            }
            String uriHost = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ENGLISH);
            boolean hostMatch = "*".equals(host) || uriHost.equals(host)
                    || (subdomains && uriHost.endsWith("." + host));
            if (!hostMatch) {
                return false;
            }
            if (port != null && !"*".equals(port) && !port.equals(String.valueOf(uri.getPort()))) {
                return false;
            }
            return path == null || path.matcher(uri.getPath() == null ? "" : uri.getPath()).matches();
        }

        private static String wildcard(String glob) {
            StringBuilder regex = new StringBuilder();
            for (String part : glob.split("\\*", -1)) {
                if (regex.length() > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(part));
            }
            return regex.toString();
        }
    }
}
