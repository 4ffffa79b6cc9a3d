/*
 * Picks a loader by group name and starts it loading before returning it.
 */
package com.brivazo.componentizationframework.template.tools.loader;

import com.brivazo.componentizationframework.template.tools.loader.impl.PageListLoader;
import com.brivazo.componentizationframework.template.tools.loader.impl.TemplateLoader;

public class TemplateLoaderFactory {

    public static TemplateLoader create(String groupName, ConfigLoadCallback callback) {
        TemplateLoader loader;
        // Only "marketConfig" gets the page-list loader and any other name uses TemplateLoader. A
        // null name throws NullPointerException from the switch.
        switch (groupName) {
            case "marketConfig":
                loader = new PageListLoader();
                break;
            default:
                loader = new TemplateLoader();
        }
        loader.load(groupName, callback);
        return loader;
    }

}
