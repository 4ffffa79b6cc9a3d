/*
 * Stand-in for the forked Apache Cordova's org.apache.cordova.PluginEntry (the fork is not
 * served). One <feature> of res/xml/config.xml: the service name the page calls, the plugin class,
 * and whether it is created when the web view starts.
 */
package org.apache.cordova;

public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
