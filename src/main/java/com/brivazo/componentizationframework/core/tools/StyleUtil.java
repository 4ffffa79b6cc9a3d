/*
 * Builds style and layout objects from a config tree item and applies them to an Android View.
 * Each create method returns null when the item or its section is missing, or when building it
 * throws, in which case the error is logged, so callers must handle null. applyStyleAndLayout then
 * sets the background colour, margins and padding, and treats zero values specially.
 */
package com.brivazo.componentizationframework.core.tools;

import android.view.View;
import android.view.ViewGroup;

import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ComponentStyle;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.data.TemplateLayout;
import com.brivazo.componentizationframework.core.data.TemplateStyle;

public final class StyleUtil {

    public static ComponentStyle createStyle(ConfigTreeItem treeItem) {
        if (treeItem == null || treeItem.style == null) {
            return null;
        }

        ComponentStyle componentStyle = null;

        // Any exception from building the template or the style is caught and logged, and the
        // caller gets null as if no style had been given.
        try {
            componentStyle = ComponentStyle.create(new TemplateStyle(treeItem.style));
        } catch (Exception e) {
            Logger.d("StyleUtil", "createStyle parse style error: ", e);
        }

        return componentStyle;
    }

    public static ComponentLayout createLayout(ConfigTreeItem treeItem) {
        if (treeItem == null || treeItem.layout == null) {
            return null;
        }

        ComponentLayout componentLayout = null;

        try {
            componentLayout = ComponentLayout.create(new TemplateLayout(treeItem.layout));
        } catch (Exception e) {
            Logger.d("StyleUtil", "createLayout parse layout error: ", e);
        }

        return componentLayout;
    }

    public static void applyStyleAndLayout(ComponentStyle style, ComponentLayout layout, View view) {
        // A colour of 0 counts as unset, so this path cannot set the background to fully
        // transparent 0.
        if (style != null && style.backgroundColor() != 0) {
            view.setBackgroundColor(style.backgroundColor());
        }

        if (layout != null) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // Existing MarginLayoutParams are edited in place and keep their width and height. Any
            // other params, or none, are replaced by MATCH_PARENT by WRAP_CONTENT ones, so the
            // size they held is lost. All four margins are always written, zero included.
            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.leftMargin = layout.marginLeft();
                marginLayoutParams.topMargin = layout.marginTop();
                marginLayoutParams.rightMargin = layout.marginRight();
                marginLayoutParams.bottomMargin = layout.marginBottom();
                view.setLayoutParams(marginLayoutParams);
            } else {
                final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                marginLayoutParams.leftMargin = layout.marginLeft();
                marginLayoutParams.topMargin = layout.marginTop();
                marginLayoutParams.rightMargin = layout.marginRight();
                marginLayoutParams.bottomMargin = layout.marginBottom();
                view.setLayoutParams(marginLayoutParams);
            }

            // Unlike margins, zero padding means keep the view's current padding on that side:
            // paddingLeft 0 with a current left padding of 12 leaves 12, so a layout cannot force
            // padding down to 0.
            int paddingLeft = layout.paddingLeft();
            paddingLeft = (paddingLeft == 0) ? view.getPaddingLeft() : paddingLeft;
            int paddingTop = layout.paddingTop();
            paddingTop = (paddingTop == 0) ? view.getPaddingTop() : paddingTop;
            int paddingRight = layout.paddingRight();
            paddingRight = (paddingRight == 0) ? view.getPaddingRight() : paddingRight;
            int paddingBottom = layout.paddingBottom();
            paddingBottom = (paddingBottom == 0) ? view.getPaddingBottom() : paddingBottom;
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

}
