/*
 * Gives value equality over bizDomain and templates, with nulls handled, so the template lists
 * compare element by element through TemplateMatchItem.equals.
 */
package com.brivazo.componentizationframework.template.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates of one bizDomain, the first that matches wins.
 */
public class TemplateMatchData {
    public String bizDomain;
    public List<TemplateMatchItem> templates = new ArrayList<>();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TemplateMatchData)) {
            return false;
        }
        TemplateMatchData that = (TemplateMatchData) o;
        return (bizDomain == null ? that.bizDomain == null : bizDomain.equals(that.bizDomain))
                && (templates == null ? that.templates == null : templates.equals(that.templates));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike; a null field counts as
        // 0.
        return (bizDomain == null ? 0 : bizDomain.hashCode()) * 31 + (templates == null ? 0 : templates.hashCode());
    }
}
