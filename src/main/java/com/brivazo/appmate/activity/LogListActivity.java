/*
 * Shows a list of log items passed in through the launching intent, hiding the floating overlay
 * while the screen is open and restoring it on back press. onCreate reads the intent extras,
 * builds the adapter and wires the list view, then stops the controller. onBackPressed restarts
 * the controller only when the "showdesk" extra was true or absent.
 */
package com.brivazo.appmate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brivazo.appmate.AppmateResources;
import com.brivazo.appmate.adapter.LogListAdapter;
import com.brivazo.appmate.core.AppMateController;
import com.brivazo.appmate.data.MGJAppMateLogItem;

import java.util.List;

public class LogListActivity extends Activity {
    ListView listView;
    LogListAdapter adapter;
    List<MGJAppMateLogItem> logItems;
    TextView emptyView;
    private boolean showDesk = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppmateResources.LayoutRes.layout_list);
        initData();
        initViews();
        // Hides the overlay while this screen is showing; stop() does nothing if the controller
        // was not running.
        AppMateController.getInstance().stop();
    }

    void initData() {
        // If the extra is absent, logItems is null and the adapter reports zero rows, so the empty
        // view appears.
        logItems = (List<MGJAppMateLogItem>) getIntent().getSerializableExtra("provider");
        // Defaults to true when the intent carries no "showdesk" extra.
        showDesk = getIntent().getBooleanExtra("showdesk", true);
        adapter = new LogListAdapter(this, logItems);
    }

	void initViews() {
        listView = (ListView) findViewById(AppmateResources.IdRes.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        emptyView = (TextView) findViewById(AppmateResources.IdRes.emptyView);
        listView.setEmptyView(emptyView);
	}

    @Override
    public void onBackPressed() {
        if (showDesk) {
            AppMateController.getInstance().start();
        }
        super.onBackPressed();
    }
}
