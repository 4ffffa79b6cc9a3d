/*
 * Base row unit that keeps the Bundle it was built with and an id, and lets callers push values
 * into that Bundle by key. The view, data and attribute hooks are empty or return null here, for
 * subclasses to fill.
 */
package com.brivazo.appmate.v2.base.unit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.io.Serializable;
import java.util.List;

/**
 * AppMate 表现单元
 */
public class RowUnit {
    public static final String TITLE = "title";
    public Bundle mBundle;
    protected String mRowId;
    protected String title;

    public RowUnit(Bundle bundle) {
        mBundle = bundle;
    }

    public String getRowId() {
        return mRowId;
    }

    public void setRowId(String rowId) {
        mRowId = rowId;
    }

    public View genView(Context context) {
        return null;
    }

    public View getView(){
        return null;
    }

    public void bindData() {

    }

    /**
     * Returns false without storing when there is no Bundle or when the value is null or not
     * Serializable.
     */
    public boolean update(String key, Object value) {
        if (mBundle == null || !(value instanceof Serializable)) {
            return false;
        }
        mBundle.putSerializable(key, (Serializable) value);
        return true;
    }

    public Object getValue(String key, Object defaultValue) {
        return defaultValue;
    }

    public List<String> getAttributes() {
        return null;
    }

    /**
     * With rowId shop and attributes [shopId, name] this gives "rowId: shop key:  shopId name";
     * with null attributes it stops after "key: ".
     */
    public String genTipStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("rowId: ");
        sb.append(getRowId());
        sb.append(" key: ");
        if (getAttributes() != null) {
            for (int i = 0; i < getAttributes().size(); i++) {
                sb.append(" ");
                sb.append(getAttributes().get(i));
            }
        }
        return sb.toString();
    }
}
