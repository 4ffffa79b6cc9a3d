package com.brivazo.appmate.v2.mate.page;

import com.brivazo.appmate.v2.base.PageRegistry;

/**
 * The panel's own pages, registered by ModuleRegistrar.registerPages through reflection.
 */
public class RegisterPage4Mate {

    public static void registerPage() {
        PageRegistry.getInstance().registerPage(GroupPage.GROUP_PAGE, GroupPage.class);
        PageRegistry.getInstance().registerPage(ListPage.LIST_PAGE, ListPage.class);
    }
}
