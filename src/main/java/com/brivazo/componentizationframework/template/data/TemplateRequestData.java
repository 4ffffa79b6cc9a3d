package com.brivazo.componentizationframework.template.data;

import java.util.Map;

/**
 * A request of a template as its JSON holds it: id, kind (type), priority group, whether the page
 * waits for it, and its info (api, params, paging ...).
 */
public class TemplateRequestData {
    public String requestId;
    public String type;
    public int priority;
    public boolean isBlockRender;
    public Map<String, Object> info;
}
