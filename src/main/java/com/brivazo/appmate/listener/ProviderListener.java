/*
 * Callback interface that takes one provider per call.
 */
package com.brivazo.appmate.listener;

import com.brivazo.appmate.core.MGJAppMateProvider;

public interface ProviderListener {
    void onProvider(MGJAppMateProvider provider);
}
