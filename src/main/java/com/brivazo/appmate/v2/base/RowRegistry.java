/*
 * Singleton map from row id to RowUnit subclass, filled by registerRow and read by
 * AmCreator.createRow. Registering the same id again replaces the earlier class, and looking up an
 * id that was never registered returns null.
 */
package com.brivazo.appmate.v2.base;

import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.HashMap;

public class RowRegistry {

    public static RowRegistry instance;
    private HashMap<String, Class<? extends RowUnit>> rowClasses = new HashMap<>();

    private RowRegistry() {

    }

    public static RowRegistry getInstance() {
        if (instance == null) {
            instance = new RowRegistry();
        }
        return instance;
    }

    /** Called by the modules' RegisterRow4Mate (see ModuleRegistrar). */
    public void registerRow(String id, Class<? extends RowUnit> rowClass) {
        rowClasses.put(id, rowClass);
    }

    public Class<? extends RowUnit> getRowClass(String id) {
        return rowClasses.get(id);
    }

}
