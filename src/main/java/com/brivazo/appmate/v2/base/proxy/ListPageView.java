/*
 * Page view generator backed by sectioned list data, with whole-list and single-position change
 * notifications.
 */
package com.brivazo.appmate.v2.base.proxy;

import com.brivazo.appmate.v2.base.model.page.list.Section;

import java.util.List;

public interface ListPageView extends PageViewGenerator {

    public void initAdapter(List<Section> sections);

    public void notifyDataChange();
    
    public void notifyItemChange(int pos);
}
