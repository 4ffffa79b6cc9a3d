package com.brivazo.componentizationframework.core.interfaces;

import android.view.View;

import com.brivazo.componentizationframework.core.data.ComponentLayoutParams;
import com.brivazo.theme.ThemeData;

import java.lang.reflect.Type;

/**
 * A component shown by a view of type V.
 */
public interface IViewComponent<V extends View> extends IComponent {

    V getView();

    Type getViewType();

    /** A new view of the view type (made through its Context constructor), or null. */
    V generateView();

    void setView(V view);

    void unsetView();

    ThemeData getTheme();

    void setTheme(ThemeData themeData);

    /** The size the component takes at the given width, or null when it has none of its own. */
    ComponentLayoutParams getFitLayoutParams(int spanCount);
}
