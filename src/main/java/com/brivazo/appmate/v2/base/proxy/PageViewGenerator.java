/*
 * Builds the Android view that shows a given page in a context.
 */
package com.brivazo.appmate.v2.base.proxy;

import android.content.Context;
import android.view.View;

import com.brivazo.appmate.v2.base.unit.AMPage;

public interface PageViewGenerator {
    View genView(Context context, AMPage amPage);
}
