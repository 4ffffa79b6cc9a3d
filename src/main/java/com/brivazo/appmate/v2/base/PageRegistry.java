/*
 * Singleton map from page id to AMPage subclass, filled by registerPage and read by
 * AmCreator.createPage. Registering the same id again replaces the earlier class, and looking up
 * an id that was never registered returns null.
 */
package com.brivazo.appmate.v2.base;

import com.brivazo.appmate.v2.base.unit.AMPage;

import java.util.HashMap;

public class PageRegistry {

    public static PageRegistry instance;

    private HashMap<String, Class<? extends AMPage>> pageClasses = new HashMap<>();

    private PageRegistry() {

    }

    public static PageRegistry getInstance() {
        if (instance == null) {
            instance = new PageRegistry();
        }
        return instance;
    }

    /** Called by the modules' RegisterPage4Mate (see ModuleRegistrar). */
    public void registerPage(String id, Class<? extends AMPage> pageClass) {
        pageClasses.put(id, pageClass);
    }

    public Class<? extends AMPage> getPageClass(String id) {
        return pageClasses.get(id);
    }

}
