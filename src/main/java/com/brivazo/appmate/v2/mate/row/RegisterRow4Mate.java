package com.brivazo.appmate.v2.mate.row;

import com.brivazo.appmate.v2.base.RowRegistry;
import com.brivazo.appmate.v2.base.model.row.AMRowDetailText;
import com.brivazo.appmate.v2.base.model.row.AMRowOption;
import com.brivazo.appmate.v2.base.model.row.AMRowPage;
import com.brivazo.appmate.v2.base.model.row.AMRowSwitch;
import com.brivazo.appmate.v2.base.model.row.AMRowTextField;
import com.brivazo.appmate.v2.base.model.row.AMRowTwoText;

/**
 * The panel's own rows, registered by ModuleRegistrar.registerRows through reflection: each row
 * kind under its own id, the page rows of list pages ("list_page_item") and the lines of a log
 * detail page ("logdetailitem").
 */
public class RegisterRow4Mate {

    public static void registerRow() {
        RowRegistry registry = RowRegistry.getInstance();
        registry.registerRow(AMRowDetailText.AM_ROW_DETAIL_TEXT, AMRowDetailText.class);
        registry.registerRow(AMRowOption.AM_ROW_OPTION, AMRowOption.class);
        registry.registerRow(AMRowPage.AM_ROW_PAGE, AMRowPage.class);
        registry.registerRow(AMRowSwitch.AM_ROW_SWITCH, AMRowSwitch.class);
        registry.registerRow(AMRowTextField.AM_ROW_TEXT_FIELD, AMRowTextField.class);
        registry.registerRow(AMRowTwoText.AM_ROW_TWO_TEXT, AMRowTwoText.class);
        registry.registerRow(AMRowOption.LIST_PAGE_ITEM, AMRowPage.class);
        registry.registerRow("logdetailitem", AMRowDetailText.class);
    }
}
