/*
 * Lists a snapshot of HDPEagleMonitor's records, newest first, on a plain list screen; the list is
 * not refreshed while the screen is open.
 */
package com.brivazo.hdp.framework.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * Shows HDPEagleMonitor's log, newest first.
 */
public class HDPEagleViewerAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("HDP Eagle");
        ListView list = new ListView(this);
        HDPEagleMonitor monitor = HDPEagleMonitor.getInstance(this);
        List<String> records = monitor.getRecords();
        // getRecords returns a copy held oldest first, so reversing it leaves the monitor's log
        // untouched.
        Collections.reverse(records);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, records));
        setContentView(list);
    }
}
