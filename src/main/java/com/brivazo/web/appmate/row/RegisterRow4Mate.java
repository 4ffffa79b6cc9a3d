package com.brivazo.web.appmate.row;

import com.brivazo.appmate.v2.base.RowRegistry;

/**
 * The web container's debug rows, registered by ModuleRegistrar.registerRows through reflection:
 * the switches of the preferences that the web container reads.
 */
public class RegisterRow4Mate {

    public static void registerRow() {
        RowRegistry.getInstance().registerRow("enable_xcore", PreferenceSwitchRow.class);
        RowRegistry.getInstance().registerRow("enable_off_line", PreferenceSwitchRow.class);
        RowRegistry.getInstance().registerRow("enable_ssr", PreferenceSwitchRow.class);
        RowRegistry.getInstance().registerRow("enable_debug_js", PreferenceSwitchRow.class);
    }
}
