/*
 * Plain mutable record of one call's cache outcome, filled in by its callers and logged through
 * the platform logger.
 */
package com.brivazo.mwpsdk.cache;

import com.brivazo.mwpsdk.PlatformRegistry;

import java.util.logging.Level;

/**
 * What the cache did for one call.
 */
public class CacheStat {

    public boolean accessed;
    public boolean cached;
    /**
     * Starts true; the other flags start false.
     */
    public boolean remote = true;
    public boolean stored;

    /**
     * Logs the record at FINE.
     */
    public void record() {
        PlatformRegistry.PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();
        // The check avoids building the string when FINE is not enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.logFormatted(Level.FINE, "[Cache] %s", toString());
        }
    }

    @Override
    public String toString() {
        return "CacheStat{accessed=" + accessed + ", cached=" + cached + ", remote=" + remote
                + ", stored=" + stored + '}';
    }
}
