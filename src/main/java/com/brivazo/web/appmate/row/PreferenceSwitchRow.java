package com.brivazo.web.appmate.row;

import android.os.Bundle;
import android.view.View;

import com.brivazo.appmate.v2.base.model.row.AMRowSwitch;
import com.ixronex.utils.MGPreferenceManager;

/**
 * A switch row for the boolean preference named by its row id (MGPreferenceManager): the web
 * container reads enable_xcore and enable_ssr (on unless set off) and enable_debug_js (off unless
 * set on). The switch shows the preference and sets it; so does an update of "on", as from
 * MateCommandReceiver. Without a title the row shows its id.
 */
public class PreferenceSwitchRow extends AMRowSwitch {

    public PreferenceSwitchRow(Bundle bundle) {
        super(bundle);
    }

    private boolean defaultOn() {
        return !"enable_debug_js".equals(getRowId());
    }

    @Override
    public Object getValue(String key, Object defaultValue) {
        if (ON.equals(key)) {
            return MGPreferenceManager.getInstance().getBoolean(getRowId(), defaultOn());
        }
        return super.getValue(key, TITLE.equals(key) ? getRowId() : defaultValue);
    }

    @Override
    public boolean update(String key, Object value) {
        if (ON.equals(key) && (value instanceof Boolean || value instanceof String)) {
            MGPreferenceManager.getInstance().setBoolean(getRowId(), Boolean.parseBoolean(value.toString()));
            return true;
        }
        return super.update(key, value);
    }

    @Override
    public void onSwitchAction(View v, boolean checkState) {
        MGPreferenceManager.getInstance().setBoolean(getRowId(), checkState);
    }
}
