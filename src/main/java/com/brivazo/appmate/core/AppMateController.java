/*
 * Lazily created singleton that owns the floating overlay and its provider layout, both built from
 * the application context. start and stop toggle a running flag, so repeated calls do nothing;
 * start shows the float layout before the provider layout, and stop hides them in reverse order.
 */
package com.brivazo.appmate.core;

import com.ixronex.utils.ApplicationContextGetter;
import com.brivazo.appmate.layout.FloatLayout;
import com.brivazo.appmate.layout.ProviderLayout;

public class AppMateController {
    private static AppMateController instance;

    private boolean running = false;
    private FloatLayout floatLayout;
    private ProviderLayout providerLayout;

    private AppMateController() {
        floatLayout = new FloatLayout(ApplicationContextGetter.instance().get());
        providerLayout = new ProviderLayout(floatLayout);
    }

    public static AppMateController getInstance() {
        if (instance == null) {
            instance = new AppMateController();
        }
        return instance;
    }

    public void start() {
        if (!running) {
            running = true;
            floatLayout.show();
            providerLayout.show();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            providerLayout.hide();
            floatLayout.hide();
        }
    }
}
