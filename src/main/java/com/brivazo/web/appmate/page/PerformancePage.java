/*
 * Lists performance figures sent from web pages. The constructor registers the page with the Otto
 * bus. Each posted Intent with action performance_event carries a JSON string, and the page shows
 * each key of its appMate object as a row. pageClose unregisters the page again.
 */
package com.brivazo.web.appmate.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.AppGlobals;
import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * 性能监控信息
 */
public class PerformancePage extends AMListPage {

    public PerformancePage(Bundle data) {
        super(data);
        EventBusHolder.getBus().register(this);
    }

    @Subscribe
    public void getPerfermanceData(Intent intent) {
        if (intent != null && "performance_event".equals(intent.getAction())) {
            String eventJson = intent
                    .getStringExtra("event_from_web_prefixperformance_event");
            if (!TextUtils.isEmpty(eventJson)) {
                // Rows are cleared before parsing, so each event replaces the whole list; an event
                // without an appMate object leaves the list empty.
                removeAll();

                // Gson reads JSON objects into nested maps and JSON numbers into Double values
                // when the target is a plain Map.
                Map<String, Object> eventInfo = (Map<String, Object>) AppGlobals
                        .getGson().fromJson(eventJson, Map.class);
                if (eventInfo != null) {
                    if (eventInfo.get("appMate") != null) {
                        Map<String, Object> mateEventInfo = (Map<String, Object>) eventInfo
                                .get("appMate");
                        Set<String> keySet = mateEventInfo.keySet();
                        Iterator<String> iter = keySet.iterator();
                        while (iter.hasNext()) {
                            Object key = iter.next();

                            // The key is the title and the value's string form is the subtitle, so
                            // key firstPaint with value 120 becomes a row firstPaint / 120.0.
                            Bundle row = new AMRowPage.RowPageBuild().setTitle("" + key).setSubTitle("" + mateEventInfo.get(key)).build();
                            appendRowToLastSection("list_page_item", row);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void pageClose() {
        EventBusHolder.getBus().unregister(this);
        super.pageClose();
    }
}
