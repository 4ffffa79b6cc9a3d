/*
 * Builds page and row objects from string ids by reflection: each method looks up the class
 * registered under the id in PageRegistry or RowRegistry, calls its Bundle constructor with the
 * given bundle, and stores the id on the result. An id with no registered class returns null and
 * logs an error, so registration must happen before creation.
 */
package com.brivazo.appmate.v2.base;

import android.os.Bundle;
import android.util.Log;

import com.brivazo.appmate.v2.base.unit.AMPage;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AmCreator {

    public static AMPage createPage(String pageId, Bundle arguments) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        AMPage amPage = null;
        Class<? extends AMPage> clzz = PageRegistry.getInstance().getPageClass(pageId);
        if (clzz != null) {
            // getConstructor finds only public constructors, so a class without a public (Bundle)
            // constructor sends NoSuchMethodException to the caller instead of returning null.
            Constructor<? extends AMPage> constructor = clzz.getConstructor(Bundle.class);
            amPage = constructor.newInstance(arguments);
            amPage.setPageName(pageId);
        }
        if (amPage == null) {
            Log.e("AmCreator", String.format("page %s crate fail", pageId));
        }
        return amPage;
    }

    public static RowUnit createRow(String rowId, Bundle data) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        RowUnit rowUnit = null;
        Class<? extends RowUnit> clzz = RowRegistry.getInstance().getRowClass(rowId);
        if (clzz != null) {
            Constructor<? extends RowUnit> constructor = clzz.getConstructor(Bundle.class);
            rowUnit = constructor.newInstance(data);
            rowUnit.setRowId(rowId);
        }
        if (rowUnit == null) {
            Log.e("AmCreator", String.format("row %s crate fail", rowId));
        }
        return rowUnit;
    }
}
