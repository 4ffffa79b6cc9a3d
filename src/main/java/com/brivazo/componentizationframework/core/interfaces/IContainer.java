package com.brivazo.componentizationframework.core.interfaces;

import java.util.List;

/**
 * A component that holds child components and may page them on (load more).
 */
public interface IContainer extends IComponent {

    List<IComponent> getChildren();

    List<IComponent> getChildrenCopy();

    boolean canLoadMore();

    boolean isLoadMore();

    void setIsLoadMore(boolean isLoadMore);

    /** The last container, this one's children first from the end, that can load more. */
    IContainer findLastCanLoadMoreChild();

    /** Requests the next page; true when a request went out. */
    boolean loadMore();
}
