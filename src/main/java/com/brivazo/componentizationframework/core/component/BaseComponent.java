/*
 * Keeps the state every component shares and the rules for changing it. setConfigData stores the
 * template config and derives style and layout from it, while id, data id and properties are read
 * from that config on each call and fall back to null or an empty map without one. The invalidated
 * flag starts raised and is raised again by config changes; notifyUpdate runs update only while it
 * is raised and then clears it, and notifyParentInvalidated hands the change to the parent. end is
 * one-way and turns isValidToDisplay false.
 */
package com.brivazo.componentizationframework.core.component;

import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IScrollListener;
import com.brivazo.componentizationframework.core.network.api.DataRefreshType;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.DataIdUtil;
import com.brivazo.componentizationframework.core.tools.StyleUtil;
import com.brivazo.theme.ThemeData;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The root of every component: its context, its template config (id, data id, style, layout,
 * properties), its parent and theme, the invalidated flag that drives updates, attributes that
 * containers stamp on it, and its end. Lifecycle and scroll calls do nothing unless overridden.
 */
public abstract class BaseComponent implements IComponent, IScrollListener {

    private final ComponentContext mContext;
    private ConfigTreeItem mConfigTreeItem;
    private ComponentStyle mStyle;
    private ComponentLayout mLayout;
    private ComponentLayoutParams mComponentLayoutParams;
    private ThemeData mThemeData;
    private IComponentParent mParent;
    /**
     * Starts true so the first notifyUpdate runs update even before any config change.
     */
    private volatile boolean mIsInvalidated = true;
    private volatile boolean mIsEnd;
    /**
     * Never null: setDataRefreshType maps null back to DEFAULT.
     */
    private DataRefreshType mDataRefreshType = DataRefreshType.DEFAULT;
    /**
     * A ConcurrentHashMap rejects null keys and values, which is why putAttribute and getAttribute
     * screen out nulls before touching it.
     */
    private final Map<String, Object> mAttributes = new ConcurrentHashMap<>();

    public BaseComponent(ComponentContext context) {
        mContext = context;
    }

    @Override
    public ComponentContext getContext() {
        return mContext;
    }

    /** Keeps the config and makes the style and layout from it; the component needs an update. */
    @Override
    public void setConfigData(ConfigTreeItem data) {
        mConfigTreeItem = data;
        mStyle = StyleUtil.createStyle(data);
        mLayout = StyleUtil.createLayout(data);
        // Raised after style and layout are replaced so the next notifyUpdate rebuilds from the
        // new config.
        setIsInvalidated(true);
    }

    @Override
    public ConfigTreeItem getConfigTreeItem() {
        return mConfigTreeItem;
    }

    @Override
    public String getComponentId() {
        return mConfigTreeItem == null ? null : mConfigTreeItem.componentId;
    }

    @Override
    public String getDataId() {
        return mConfigTreeItem == null ? null : mConfigTreeItem.dataId;
    }

    /** The request named by the data id ("request:key"), else the parent's. */
    @Override
    public String getRequestId() {
        DataIdUtil.DataIdParseResult result = DataIdUtil.getInstance().parseDataId(getDataId());
        if (result != null && result.requestId != null) {
            return result.requestId;
        }
        // Climbs the parent chain one level per call, so a component whose data id names no
        // request takes the nearest ancestor's; a parent that is not an IComponent ends the search
        // with null.
        return mParent instanceof IComponent ? ((IComponent) mParent).getRequestId() : null;
    }

    @Override
    public ComponentStyle getStyle() {
        return mStyle;
    }

    @Override
    public void setStyle(ComponentStyle style) {
        mStyle = style;
    }

    @Override
    public ComponentLayout getLayout() {
        return mLayout;
    }

    @Override
    public void setLayout(ComponentLayout layout) {
        mLayout = layout;
    }

    @Override
    public ComponentLayoutParams getComponentLayoutParams() {
        return mComponentLayoutParams;
    }

    @Override
    public void setComponentLayoutParams(ComponentLayoutParams params) {
        mComponentLayoutParams = params;
    }

    @Override
    public Map<String, Object> getComponentProperties() {
        // Without a config or properties this is Collections.emptyMap, which can be read but
        // rejects additions.
        return mConfigTreeItem == null || mConfigTreeItem.properties == null
                ? Collections.<String, Object>emptyMap() : mConfigTreeItem.properties;
    }

    @Override
    public ThemeData getThemeData() {
        return mThemeData;
    }

    @Override
    public void setThemeData(ThemeData themeData) {
        mThemeData = themeData;
    }

    @Override
    public IComponentParent getParent() {
        return mParent;
    }

    @Override
    public void setParent(IComponentParent parent) {
        mParent = parent;
    }

    @Override
    public boolean isInvalidated() {
        return mIsInvalidated;
    }

    @Override
    public void setIsInvalidated(boolean invalidated) {
        mIsInvalidated = invalidated;
    }

    @Override
    public void notifyParentInvalidated() {
        if (mParent != null) {
            mParent.invalidateChild(this);
        }
    }

    @Override
    public void notifyUpdate() {
        // update runs before the flag is cleared; while the flag is false a call does nothing.
        if (isInvalidated()) {
            update();
            setIsInvalidated(false);
        }
    }

    @Override
    public void update() {
    }

    @Override
    public boolean isValidToDisplay() {
        return !isEnd();
    }

    @Override
    public DataRefreshType getDataRefreshType() {
        return mDataRefreshType;
    }

    @Override
    public void setDataRefreshType(DataRefreshType type) {
        mDataRefreshType = type == null ? DataRefreshType.DEFAULT : type;
    }

    /** Null keys or values are ignored. */
    @Override
    public Object putAttribute(String key, Object value) {
        // Returns the key's previous value, or null when there was none or the pair was ignored.
        return key == null || value == null ? null : mAttributes.put(key, value);
    }

    @Override
    public Object getAttribute(String key) {
        return key == null ? null : mAttributes.get(key);
    }

    /** Ends the component once. */
    @Override
    public void end() {
        // The flag is set before onEnd, so isEnd, and with it isValidToDisplay, already report the
        // end inside onEnd; later calls skip onEnd.
        if (!mIsEnd) {
            mIsEnd = true;
            onEnd();
        }
    }

    @Override
    public boolean isEnd() {
        return mIsEnd;
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onScrollIn() {
    }

    @Override
    public void onScrollOut() {
    }

    @Override
    public void onScroll(int scrollY) {
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public String toString() {
        // Without a config both ids print as null.
        return getClass().getSimpleName() + "{componentId=" + getComponentId() + ", dataId=" + getDataId() + "}";
    }
}
