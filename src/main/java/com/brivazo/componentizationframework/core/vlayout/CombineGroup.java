/*
 * Collects the children that are layout sections and, when the group's own layout has a positive
 * top or bottom margin, moves that margin onto the first and last displayable child. getSection
 * builds the section list first and then, only if a margin applies, resets every child's layout
 * from its own config template. It then picks the first and last children that report
 * isValidToDisplay and rebuilds their layouts through getComponentLayout. That helper sums the
 * group's margin, passed through dpToPx, with the child's template margin.
 */
package com.brivazo.componentizationframework.core.vlayout;

import android.content.Context;

import com.ixronex.utils.AppGlobals;
import com.brivazo.componentizationframework.core.data.ComponentLayout;
import com.brivazo.componentizationframework.core.data.ConfigTreeItem;
import com.brivazo.componentizationframework.core.data.TemplateLayout;
import com.brivazo.componentizationframework.core.interfaces.ICombineSectionGroup;
import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.ILayoutSection;
import com.brivazo.componentizationframework.core.tools.ComponentContext;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并组
 */
public abstract class CombineGroup extends BaseSectionModelContainer implements ICombineSectionGroup {
    public CombineGroup(ComponentContext context) {
        super(context);
    }

    @Override
    public List<ILayoutSection> getSection() {
        // With no children the result is null, not an empty list.
        if(mChildren == null||mChildren.isEmpty()){return null;}
        // The returned list keeps child order and holds only children that implement
        // ILayoutSection.
        List<ILayoutSection> list = new ArrayList<>();
        for (IComponent c: mChildren) {
            if(c instanceof ILayoutSection)
                list.add((ILayoutSection)c);
        }
        ConfigTreeItem config = getConfigTreeItem();
        // Without a config, or when the group has no positive top or bottom margin (checked just
        // below), the list is returned and the children's layouts are left untouched.
        if(config == null||mChildren == null||mChildren.isEmpty()){return list;}
        ComponentLayout componentLayout = getLayout();
        if (componentLayout == null ||
                (componentLayout.marginTop() <= 0 && componentLayout.marginBottom() <= 0)) {
            return list;
        }

        IComponent firstComponent = null;
        IComponent lastComponent = null;
        for (IComponent child : mChildren) {
            if (child == null) {
                continue;
            }
            ConfigTreeItem childConfig = child.getConfigTreeItem();
            // Each child's layout is rebuilt from its template before any group margin is added,
            // so margins added by an earlier call are discarded rather than added a second time.
            child.setLayout(
                    ComponentLayout.create(
                            new TemplateLayout(childConfig == null ? null : childConfig.layout)));

            // Children that are not valid to display are skipped, so a hidden first child never
            // takes the group's top margin. With a single displayable child, first and last are
            // the same component.
            if (firstComponent == null && child.isValidToDisplay()) {
                firstComponent = child;
            }
            if (child.isValidToDisplay()) {
                lastComponent = child;
            }
        }

        // The group's margins are read here as the raw template strings, not as the pixel values
        // held by componentLayout.
        TemplateLayout combineTemplateLayout = new TemplateLayout(config.layout);

        // 设置第一个child的marginTop
        if (componentLayout.marginTop() > 0 && firstComponent != null) {

            ConfigTreeItem firstComponentConfig = firstComponent.getConfigTreeItem();
            TemplateLayout firstComponentTemplateLayout = firstComponentConfig == null ||
                    firstComponentConfig.layout == null ? null : new TemplateLayout(firstComponentConfig.layout);
            // 计算：第一个child的marginTop+包含自己的marginTop和父级的marginTop
            firstComponent.setLayout(
                    getComponentLayout(firstComponent.getLayout(),
                            firstComponentTemplateLayout, combineTemplateLayout.margin_top, null));
        }
        // 设置最后一个child的marginBottom
        if (componentLayout.marginBottom() > 0 && lastComponent != null) {
            ConfigTreeItem lastComponentConfig = lastComponent.getConfigTreeItem();
            TemplateLayout lastComponentTemplateLayout = lastComponentConfig == null ||
                    lastComponentConfig.layout == null ? null : new TemplateLayout(lastComponentConfig.layout);

            // 计算：最后一个child的marginBottom+包含自己的marginBottom和父级的marginBottom
            lastComponent.setLayout(
                    getComponentLayout(lastComponent.getLayout(), lastComponentTemplateLayout,
                            lastComponent == firstComponent && componentLayout.marginTop() > 0
                                    ? combineTemplateLayout.margin_top : null,
                            combineTemplateLayout.margin_bottom));
        }
        return list;
    }

    /**
     * Starts from a copy of the existing layout's builder, or a new builder if there is none, and
     * replaces only the top and bottom margins. The group value goes through dpToPx, while the
     * template value is added as parsed, without conversion. If anything throws, the error is
     * logged and null is returned, which the caller then sets as the child's layout.
     */
    private static ComponentLayout getComponentLayout(ComponentLayout componentLayout, TemplateLayout templateLayout,
                                               String marginTop, String marginBottom) {
        ComponentLayout newComponentLayout = null;
        try {
            ComponentLayout.Builder builder;
            if (componentLayout == null) {
                builder = new ComponentLayout.Builder();
            } else {
                builder = componentLayout.newBuilder();
            }
            Context context = AppGlobals.getContext();
            //上边距 => 合并组添加的marginTop + 模板的marginTop
            int selfMarginTop = NumberUtil.dpToPx(context,NumberUtil.parseIntegerSafe(marginTop));
            int templateMarginTop = templateLayout == null ? 0 :NumberUtil.parseIntegerSafe(templateLayout.margin_top);
            builder.marginTop(selfMarginTop + templateMarginTop);
            //下边距 => 合并组添加的marginBottom + 模板的marginBottom
            int selfMarginBottom = NumberUtil.dpToPx(context,NumberUtil.parseIntegerSafe(marginBottom));
            int templateMarginBottom =
                    templateLayout == null ? 0 :NumberUtil.parseIntegerSafe(templateLayout.margin_bottom);
            builder.marginBottom(selfMarginBottom + templateMarginBottom);
            newComponentLayout = builder.build();
        } catch (Exception e) {
            Logger.d("LayoutsCombiner","parse layout error: ",e);
        }
        return newComponentLayout;
    }

    public static ComponentLayout getComponentLayoutTest(ComponentLayout componentLayout,
                                                    String marginTopStr,String marginBottomStr){
        // Passes no template, so only the given group margins feed the result.
        return getComponentLayout(componentLayout,null,marginTopStr,marginBottomStr);
    }

}
