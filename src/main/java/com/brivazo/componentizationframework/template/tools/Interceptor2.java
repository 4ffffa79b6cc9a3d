package com.brivazo.componentizationframework.template.tools;

import com.brivazo.componentizationframework.template.data.TemplateMatchItem;

/**
 * One step of template matching: gets an item and returns it (possibly changed) when it may be
 * used, null when not.
 */
public interface Interceptor2 {

    TemplateMatchItem process(ItemSource source);

    /** Where the item being matched comes from. */
    interface ItemSource {
        TemplateMatchItem getItem();
    }
}
