package com.brivazo.componentizationframework.core.interfaces;

import java.util.List;

/**
 * A group whose children are sections of the enclosing vlayout list.
 */
public interface ICombineSectionGroup {
    List<ILayoutSection> getSection();
}
