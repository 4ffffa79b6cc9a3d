package com.brivazo.componentizationframework.template.data;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A page template: its id and version, theme, event rules (for the Coach), requests and component
 * tree, and free properties.
 */
public class TemplateData {
    public String templateId;
    public String version;
    public String themeName;
    public JsonElement rules;
    public List<TemplateRequestData> requests;
    public ComponentConfigData rootComponent;
    public Map<String, Object> properties;

    public String getTemplateId() {
        return templateId;
    }

    public JsonElement getRules() {
        return rules;
    }

    public List<TemplateRequestData> getRequests() {
        return requests;
    }

    public void setRequests(List<TemplateRequestData> requests) {
        this.requests = requests == null ? null : new ArrayList<>(requests);
    }

    public ComponentConfigData getRootComponent() {
        return rootComponent;
    }

    public void setRootComponent(ComponentConfigData rootComponent) {
        this.rootComponent = rootComponent;
    }

    /** The properties, an empty map when the template has none. */
    public Map<String, Object> getProperties() {
        if (properties == null) {
            properties = new HashMap<>();
        }
        return properties;
    }
}
