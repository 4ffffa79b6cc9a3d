package com.brivazo.web.appmate.page;

import com.brivazo.appmate.v2.base.PageRegistry;

/**
 * The web container's debug pages, registered by ModuleRegistrar.registerPages through
 * reflection: the switches of the web container and the page's performance figures.
 */
public class RegisterPage4Mate {

    public static void registerPage() {
        PageRegistry.getInstance().registerPage("XCoreSwitch", SwitchPage.class);
        PageRegistry.getInstance().registerPage("Performance", PerformancePage.class);
    }
}
