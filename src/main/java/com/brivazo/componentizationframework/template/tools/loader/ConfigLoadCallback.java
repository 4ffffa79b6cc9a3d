/*
 * Receives a loaded configuration map, keyed by string, from the template loaders.
 */
package com.brivazo.componentizationframework.template.tools.loader;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public interface ConfigLoadCallback {

    void onConfigLoaded(Map<String, LinkedTreeMap> map);
}
