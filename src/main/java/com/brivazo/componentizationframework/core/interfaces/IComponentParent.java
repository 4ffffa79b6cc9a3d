package com.brivazo.componentizationframework.core.interfaces;

/**
 * What a component's parent (a container, or LegoEngine for the root) offers it.
 */
public interface IComponentParent {
    /** A child's model changed: the parent is invalidated up to the root, which updates. */
    void invalidateChild(IComponent component);
}
