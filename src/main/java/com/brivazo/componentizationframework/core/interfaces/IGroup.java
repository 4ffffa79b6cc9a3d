package com.brivazo.componentizationframework.core.interfaces;

import java.util.List;

/**
 * A component whose children are shown by its enclosing container, not by a view of its own.
 */
public interface IGroup {
    List<IViewComponent> getFlattenedViewChildren();
}
