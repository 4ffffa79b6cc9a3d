/*
 * Tab view made of child pages, with title updates by page id and removal of all children.
 */
package com.brivazo.appmate.v2.base.proxy;

import com.brivazo.appmate.v2.base.unit.AMPage;

import java.util.List;

public interface GroupPageView extends TabView {
    List<AMPage> getGroupPages();
    void updatePageTitle(String pageId, String newTitle);
    void removeChildPages();
}
