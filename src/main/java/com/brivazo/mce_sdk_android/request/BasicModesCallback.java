/*
 * Receives a table of MCEBasicMode entries keyed by string, or an error.
 */
package com.brivazo.mce_sdk_android.request;

import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.entity.MCEBasicMode;

import java.util.Map;

public interface BasicModesCallback {
    void onModesLoaded(Map<String, MCEBasicMode> modeTable, MceError error);
}
