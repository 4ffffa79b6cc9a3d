package com.brivazo.componentizationframework.template.data;

import java.util.ArrayList;

/**
 * A template matcher file (template_matcher.json, or the Houston "templateMatcher" key):
 * {"templateMatch": [{"bizDomain", "templates": [...]}]}.
 */
public class TemplateMatchWrapperData {
    private ArrayList<TemplateMatchData> templateMatch;

    /** The entries, an empty list when there are none. */
    public ArrayList<TemplateMatchData> getTemplateMatch() {
        if (templateMatch == null) {
            templateMatch = new ArrayList<>();
        }
        return templateMatch;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TemplateMatchWrapperData
                && getTemplateMatch().equals(((TemplateMatchWrapperData) o).getTemplateMatch());
    }

    @Override
    public int hashCode() {
        return getTemplateMatch().hashCode();
    }
}
