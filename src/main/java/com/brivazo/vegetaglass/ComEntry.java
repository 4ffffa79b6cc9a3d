/*
 * Component entry point that maps a service key to a new factory instance and, in init, gives an
 * injected environment config to AppEnvironment before starting AnalyticsManager. mEnvConfig is
 * filled through the ComImpl annotation, which names an implementation class.
 */
package com.brivazo.vegetaglass;

import android.content.Context;

import com.brivazo.commanager.annotation.ComImpl;
import com.brivazo.commanager.service.MGServiceFactory;
import com.brivazo.vegetaglass.factory.AppStateFactory;
import com.brivazo.vegetaglass.factory.CollectionConfigFactory;
import com.brivazo.vegetaglass.factory.EventCollectionFactory;
import com.brivazo.vegetaglass.factory.NetStateFactory;
import com.brivazo.vegetaglass.factory.PathStatisticsFactory;

@SuppressWarnings({"unused"})
public class ComEntry {
    @ComImpl(implement = "com.brivazo.protocol.collection.EnvConfigImpl")
    private com.brivazo.tracking.EnvInfo mEnvConfig;

    // Each call builds a new factory; keys must match exactly, and an unknown or null key returns
    // null.
    private MGServiceFactory provideService(String key) {
        if ("event_collection".equals(key)) {
            return new EventCollectionFactory();
        }

        if ("path_statistics".equals(key)) {
            return new PathStatisticsFactory();
        }

        if ("app_state".equals(key)) {
            return new AppStateFactory();
        }

        if ("collection_config".equals(key)) {
            return  new CollectionConfigFactory();
        }

        if ("net_state".equals(key)) {
            return new NetStateFactory();
        }

        return null;
    }

    public void init(Context context) {
        // Installs the injected config before the analytics start call; the field is still null if
        // injection has not run.
        com.brivazo.utils.AppEnvironment.setProvider(mEnvConfig);
        com.brivazo.analytics.AnalyticsManager.getInstance().start(context);
    }
}
