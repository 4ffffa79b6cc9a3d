/*
 * List page that adds only a name constant to AMListPage and passes its Bundle up.
 */
package com.brivazo.appmate.v2.mate.page;

import android.os.Bundle;

import com.brivazo.appmate.v2.base.model.page.list.AMListPage;

/**
 * 列表page
 */
public class ListPage extends AMListPage {
    public static final String LIST_PAGE = "listpage";
    public ListPage(Bundle bundle) {
        super(bundle);
    }

}
