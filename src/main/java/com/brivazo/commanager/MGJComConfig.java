package com.brivazo.commanager;

import java.util.List;

/**
 * One component as configured: its category, type ("com", "plugin" or "sdk_plugin"), the package
 * and class name of its entry, its version, the services it provides and where it is installed.
 */
public class MGJComConfig {

    public enum InstallLocation {
        LOCATION_ASSETS,
        LOCATION_FILE_SYSTEM
    }

    String catagory;
    String type;
    String packageName;
    String entryName;
    String version;
    String fileName;
    String filePath;
    String protocolVersion;
    List<String> services;
    InstallLocation location = InstallLocation.LOCATION_ASSETS;

    public String getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getEntryName() {
        return entryName;
    }

    public List<String> getServices() {
        return services;
    }

    public void setLocation(InstallLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "MGJComConfig{catagory='" + catagory + "', type='" + type + "', packageName='" + packageName
                + "', entryName='" + entryName + "', version='" + version + "', filePath='" + filePath
                + "', services=" + services + ", location=" + location + '}';
    }
}
