/*
 * Treats a section of components as one displayable cell and hands all its work to mHelper. update
 * initialises and updates the children without creating their views, and the flattened view
 * children and the display check come straight from the helper. notifyUpdate runs update and then
 * clears the invalidated flag.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.google.gson.JsonElement;
import com.brivazo.componentizationframework.core.component.BaseModelContainer;
import com.brivazo.componentizationframework.core.interfaces.IGroup;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;
import com.brivazo.componentizationframework.core.tools.ComponentContext;

import java.util.List;

/**
 * 一个将部分Component容器列表(ListContainer)作为某个Cell来合并显示的Component基类(ListContainerLayoutWrapper)
 * It is the section of Component Container which will be displayed as a cell
 */
abstract public class BaseSectionModelContainer extends BaseModelContainer<JsonElement> implements IGroup {

    public BaseSectionModelContainer(ComponentContext context) {
        super(context);
    }

    @Override
    public List<IViewComponent> getFlattenedViewChildren() {
        return mHelper.getFlattenedViewChildren();
    }

    @AspectBaseComponent
    @Override
    public void notifyUpdate() {
        update();

        // clear invalidate flag
        setIsInvalidated(false);
    }

    @Override
    public void update() {
        mHelper.setSkipCreateChildrenView(true);
        mHelper.initChildren();
        mHelper.updateAllChildren();
    }

    @Override
    public boolean isValidToDisplay() {
        // The section has no display check of its own; it is shown only when the helper reports it
        // as valid to display.
        return mHelper.isValidToDisplay();
    }
}
