/*
 * Creates a row's Android view, then fills it from a RowUnit through bindData.
 */
package com.brivazo.appmate.v2.base.proxy;

import android.content.Context;
import android.view.View;

import com.brivazo.appmate.v2.base.unit.RowUnit;

public interface RowViewGenerator {
    View genView(Context context);
    void bindData(RowUnit rowUnit);
}
