package com.brivazo.componentizationframework.core.interfaces;

import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.theme.ThemeData;

import java.util.Map;

/**
 * A node of the component tree built from a template's config.
 */
public interface IComponent extends ILifeCycle, IScrollListener {

    ComponentContext getContext();

    /** Takes the template config of this node: its id, data id, style, layout and properties. */
    void setConfigData(ConfigTreeItem data);

    ConfigTreeItem getConfigTreeItem();

    String getComponentId();

    String getDataId();

    /** The id of the request that feeds this component (from its data id), or null. */
    String getRequestId();

    ComponentStyle getStyle();

    void setStyle(ComponentStyle style);

    ComponentLayout getLayout();

    void setLayout(ComponentLayout layout);

    ComponentLayoutParams getComponentLayoutParams();

    void setComponentLayoutParams(ComponentLayoutParams params);

    Map<String, Object> getComponentProperties();

    ThemeData getThemeData();

    void setThemeData(ThemeData themeData);

    IComponentParent getParent();

    void setParent(IComponentParent parent);

    boolean isInvalidated();

    void setIsInvalidated(boolean invalidated);

    /** Tells the parent that this component needs an update. */
    void notifyParentInvalidated();

    /** Runs update() if the component is invalidated, then clears the flag. */
    void notifyUpdate();

    void update();

    boolean isValidToDisplay();

    DataRefreshType getDataRefreshType();

    void setDataRefreshType(DataRefreshType type);

    Object putAttribute(String key, Object value);

    Object getAttribute(String key);

    /** Ends the component: it takes no more data and lets its view go (onEnd). */
    void end();

    boolean isEnd();

    void onEnd();
}
