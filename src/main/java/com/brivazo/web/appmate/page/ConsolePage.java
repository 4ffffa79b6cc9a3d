/*
 * Registers a console listener with XCoreIndexPage when its section is built. Both callbacks are
 * empty, so console messages and clear requests routed to it are dropped.
 */
package com.brivazo.web.appmate.page;

import android.os.Bundle;

import com.brivazo.appmate.v2.base.model.page.list.AMListPage;

public class ConsolePage extends AMListPage {
    public ConsolePage(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void initSection() {
        // The listener is static in XCoreIndexPage, so this replaces any earlier one.
        XCoreIndexPage.setOnConsoleListener(new XCoreIndexPage.ConsoleListener() {
            @Override
            public void onConsoleMessage(String msg, int level) {
            }

            @Override
            public void clearConsole() {
            }
        });
    }
}
