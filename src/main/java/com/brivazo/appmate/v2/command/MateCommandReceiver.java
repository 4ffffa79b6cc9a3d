/*
 * Broadcast receiver that updates a row's stored values from adb. It reads a row id and key-value
 * pairs either from a JSON payload extra or from plain extras, builds the row through AmCreator,
 * and pushes each pair into it with update. It does nothing unless runtime config or logging is
 * enabled, and it can toast whether every update succeeded.
 */
package com.brivazo.appmate.v2.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.RuntimeConfig;
import com.bellano.debug.MessageHandler;
import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.cache.ModuleRegistrar;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.Map;
import java.util.Set;

/**
 * 广播接收者类，可以远程接收adb shell am broadcast,动态更新界面
 * <p>
 * 发送方式
 * <p>
 * rowId: shop;shopId:23333
 * <pre class="prettyprint">
 *     <code class="language-java">
 *         adb shell am broadcast -n &lt;package&gt;/com.brivazo.appmate.v2.command.MateCommandReceiver --es "rowId" "shop" --es "shopId" "23333"
 *  </code>
 * </pre>
 * </p>
 * payload: {"rowId":"umbrella","leftPrice":11}
 * <pre class="prettyprint">
 *     <code class="language-java">
 *     adb shell am broadcast -n &lt;package&gt;/com.brivazo.appmate.v2.command.MateCommandReceiver --es payload "{\"rowId\":\"umbrella\",\"leftPrice\":11}"  --ez "toast" "true"
 *     </code>
 * </pre>
 */
public class MateCommandReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!RuntimeConfig.getInstance().isEnabled() && !LogUtils.enabled) {
            return;
        }

        boolean showToast = intent.getBooleanExtra("toast", false);
        Map map = null;
        String rowId = "";
        Set<String> keySet = null;
        String payload = intent.getStringExtra("payload");
        if (payload != null) {
            try {
                String payloadStr = intent.getStringExtra("payload");
                // Gson turns JSON numbers into Double in a raw Map, so leftPrice 11 arrives as
                // 11.0. Malformed JSON or a non-string rowId is swallowed below, which leaves
                // keySet null so the method returns.
                map = AppGlobals.getGson().fromJson(payloadStr, Map.class);
                if (map != null && map.size() > 0) {
                    // rowId is taken out of the map so the remaining keys are only the values to
                    // update.
                    rowId = (String) map.remove("rowId");
                    keySet = map.keySet();
                }
            } catch (Exception e) {

            }
        } else {
            rowId = intent.getStringExtra("rowId");
            if (rowId != null) {
                // Removing rowId and toast keeps them out of the keys pushed into the row; for
                // --es rowId shop --es shopId 23333 only shopId remains.
                intent.removeExtra("rowId");
                intent.removeExtra("toast");
                Bundle bundle = intent.getExtras();
                keySet = bundle.keySet();
            }
        }

        if (keySet == null || TextUtils.isEmpty(rowId)) {
            return;
        }

        ModuleRegistrar.getInstance().registerRows();
        RowUnit targetRow = null;
        try {
            targetRow = AmCreator.createRow(rowId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (targetRow == null) {
            return;
        }
        boolean updated = true;
        for (String key : keySet) {
            Object data;
            if (map != null) {
                data = map.get(key);
            } else {
                data = intent.getSerializableExtra(key);
            }
            // &= does not short-circuit, so every key is still tried after a failure. The toast
            // reports success only when all updates return true, and also when no keys remain.
            updated &= targetRow.update(key, data);
        }

        if (showToast) {
            MessageHandler.makeText(context, rowId + " update " + (updated ? "success" : "fail"), Toast.LENGTH_SHORT).show();
        }
    }
}
