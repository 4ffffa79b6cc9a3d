/*
 * Maps the id string of a panel page or row kind to a new view implementation for it, and returns
 * null for an id it does not know. It serves both the page and the row proxy factory interfaces.
 * Page ids and row ids are matched in separate switches, so a row id asked for as a page yields
 * null.
 */
package com.brivazo.appmate.v2.base.model.ui;

import com.brivazo.appmate.v2.base.model.page.list.AMListPage;
import com.brivazo.appmate.v2.base.model.page.tab.AMGroupPage;
import com.brivazo.appmate.v2.base.model.row.AMRowDetailText;
import com.brivazo.appmate.v2.base.model.row.AMRowOption;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.brivazo.appmate.v2.base.model.row.AMRowSwitch;
import com.brivazo.appmate.v2.base.model.row.AMRowTextField;
import com.brivazo.appmate.v2.base.model.row.AMRowTwoText;
import com.brivazo.appmate.v2.base.model.ui.pageviewimpl.AMGroupPageViewImpl;
import com.brivazo.appmate.v2.base.model.ui.pageviewimpl.AMListPageViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowDetailTextViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowOptionViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowPageViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowSwitchViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowTextFieldViewImpl;
import com.brivazo.appmate.v2.base.model.ui.rowviewimpl.AMRowTwoTextViewImpl;
import com.brivazo.appmate.v2.base.proxy.PageViewGenerator;
import com.brivazo.appmate.v2.base.proxy.RowViewGenerator;
import com.brivazo.appmate.v2.base.view.PageViewProxyFactory;
import com.brivazo.appmate.v2.base.view.RowViewProxyFactory;

/**
 * The view proxies of the panel's page and row kinds, by the kind's id; null for another id.
 */
public class AMViewProxyFactory implements PageViewProxyFactory, RowViewProxyFactory {

    /**
     * Each call returns a new instance. This matters because a group page view keeps its own page
     * list and tab index, which must not be shared between pages.
     */
    @Override
    public PageViewGenerator createPageViewProxy(String pageName) {
        // A switch on a null String throws NullPointerException, so pageName must not be null. The
        // same holds for rowName below.
        switch (pageName) {
            case AMListPage.AM_LIST_PAGE:
                return new AMListPageViewImpl();
            case AMGroupPage.AM_GOUP_PAGE:
                return new AMGroupPageViewImpl();
            default:
                // Any page id other than the list and group kinds falls through to null.
                return null;
        }
    }

    @Override
    public RowViewGenerator createRowViewProxy(String rowName) {
        // Six row kinds are recognized here: detail text, option, page, switch, text field and two
        // text.
        switch (rowName) {
            case AMRowDetailText.AM_ROW_DETAIL_TEXT:
                return new AMRowDetailTextViewImpl();
            case AMRowOption.AM_ROW_OPTION:
                return new AMRowOptionViewImpl();
            case AMRowPage.AM_ROW_PAGE:
                return new AMRowPageViewImpl();
            case AMRowSwitch.AM_ROW_SWITCH:
                return new AMRowSwitchViewImpl();
            case AMRowTextField.AM_ROW_TEXT_FIELD:
                return new AMRowTextFieldViewImpl();
            case AMRowTwoText.AM_ROW_TWO_TEXT:
                return new AMRowTwoTextViewImpl();
            default:
                // An unknown row id, or a page id passed as a row, yields null.
                return null;
        }
    }
}
