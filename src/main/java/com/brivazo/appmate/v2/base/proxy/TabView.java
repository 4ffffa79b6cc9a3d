/*
 * Page view generator with tabs: title visibility, tab content setup, and current-index access.
 */
package com.brivazo.appmate.v2.base.proxy;

public interface TabView extends PageViewGenerator {
    void setTitleVisibility(int visibility);

    void setupTabWithContent(int index);

    void setCurrentTabIndex(int index);

    int getCurrentTabIndex();
}
