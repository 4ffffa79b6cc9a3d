package com.brivazo.componentizationframework.core.interfaces;

/**
 * A view that shows a model of type M.
 */
public interface IModelView<M> {
    void renderView(M model);
}
