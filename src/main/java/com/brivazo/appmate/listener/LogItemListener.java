/*
 * Callback interface that takes one log item per call.
 */
package com.brivazo.appmate.listener;

import com.brivazo.appmate.data.MGJAppMateLogItem;

public interface LogItemListener {
    void onLogItem(MGJAppMateLogItem item);
}
