package com.brivazo.componentizationframework.core.interfaces;

/**
 * A divider between components (a gap or a border line).
 */
public interface ISplitComponent {
    int getSplitHeight();
}
