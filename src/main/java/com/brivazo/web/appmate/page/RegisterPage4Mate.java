package com.brivazo.web.appmate.page;

import com.brivazo.appmate.v2.base.PageRegistry;

/**
 * The web container's debug pages, registered by ModuleRegistrar.registerPages through
 * reflection: the web screen's page info (its XCore tab) and console, the switches of the web
 * container and the page's performance figures.
 */
public class RegisterPage4Mate {

    public static void registerPage() {
        PageRegistry.getInstance().registerPage("XCore", XCoreIndexPage.class);
        PageRegistry.getInstance().registerPage("Console", ConsolePage.class);
        PageRegistry.getInstance().registerPage("XCoreSwitch", SwitchPage.class);
        PageRegistry.getInstance().registerPage("Performance", PerformancePage.class);
    }
}
