package com.brivazo.componentizationframework.template.tools;

import android.text.TextUtils;

import com.brivazo.componentizationframework.template.data.TemplateMatchItem;

/**
 * The first step of matching: an item without a template id can't be used.
 */
public class PreInterceptor implements Interceptor2 {
    @Override
    public TemplateMatchItem process(ItemSource source) {
        TemplateMatchItem item = source.getItem();
        return item == null || TextUtils.isEmpty(item.templateId) ? null : item;
    }
}
