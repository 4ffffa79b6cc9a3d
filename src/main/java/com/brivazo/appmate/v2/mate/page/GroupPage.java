/*
 * Tab-bar group page that adds only a name constant to AMGroupPage and passes its Bundle up.
 */
package com.brivazo.appmate.v2.mate.page;

import android.os.Bundle;

import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;

/**
 * TabBar  分组page
 */
public class GroupPage extends AMGroupPage {
    public static final String GROUP_PAGE = "grouppage";

    public GroupPage(Bundle bundle) {
        super(bundle);
    }
}
