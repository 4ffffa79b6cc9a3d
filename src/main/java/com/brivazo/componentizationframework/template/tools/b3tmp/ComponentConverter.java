/*
 * Rewrites a template's component list into container form. convertComponents drives the pass: it
 * drops "space" entries and maps each data id through prefixDataId. A component for which
 * ProcessModule.needProcess is true and whose id starts a new group is wrapped by wrapComponent,
 * either in a WaterfallLayout or, for a filter, in the WaterfallLayout plus StickyLayout pair from
 * splitFilterLayout, with margins taken from MarginUtils. Later processed components with the same
 * old id join that wrapper's children instead of getting their own. A pictureWallGroup is appended
 * when missing, and markRefreshContainer renames the root separately.
 */
package com.brivazo.componentizationframework.template.tools.b3tmp;

import com.brivazo.componentizationframework.template.data.ComponentConfigData;
import com.brivazo.componentizationframework.template.tools.b3tmp.data.CumulatedComponents;
import com.brivazo.componentizationframework.template.tools.b3tmp.data.MarginLayoutData;
import com.brivazo.componentizationframework.template.tools.b3tmp.data.ProcessModule;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;

public class ComponentConverter {

    /**
     * Split filter_layout to a filterHeader and a filter
     *
     * @param filterLayout filter_layout
     * @param prefix       prefix of the new dataId
     * @param marginLayout margin_top
     * @return a WaterfallLayout holding the filterHeader and a StickyLayout holding the filter
     */
    public static ArrayList<ComponentConfigData> splitFilterLayout(ComponentConfigData filterLayout, String prefix, MarginLayoutData marginLayout) {

        ArrayList<ComponentConfigData> list = new ArrayList<>();

        if (filterLayout != null) {
            ComponentConfigData componentFilterHeader = new ComponentConfigData();
            ComponentConfigData componentFilter = new ComponentConfigData();

            componentFilterHeader.componentId = "WaterfallLayout";
            componentFilter.componentId = "StickyLayout";

            // Stays null when the source has no dataId, so both new children then get a null
            // dataId. Example: dataId "mod$42" with prefix "pagani" gives "pagani:42". "mod42" or
            // "mod$" has nothing after the first '$' and is copied as is.
            String dataId = null;

            if (filterLayout.dataId != null) {
                int index = filterLayout.dataId.indexOf("$");
                if (index != -1 && index < filterLayout.dataId.length() - 1) {
                    dataId = prefix + ":" + filterLayout.dataId.substring(index + 1);
                } else {
                    dataId = filterLayout.dataId;
                }
            }

            // marginLayout is dereferenced without a check, so callers must pass a non-null value.
            // wrapComponent always does, since parseMarginTop returns a new object on every path.
            componentFilterHeader.layout = marginLayout.marginTopLayoutStr;

            // The header and filter children share the computed dataId. No other field of
            // filterLayout is copied into them.
            ComponentConfigData filterHeader = new ComponentConfigData();
            filterHeader.componentId = "filterHeader";
            filterHeader.dataId = dataId;
            componentFilterHeader.getChildren().add(filterHeader);

            ComponentConfigData filter = new ComponentConfigData();
            filter.componentId = "filter";
            filter.dataId = dataId;
            componentFilter.getChildren().add(filter);

            list.add(componentFilterHeader);
            list.add(componentFilter);
        }

        return list;
    }

    /**
     * Renames the root in place and returns the same object. A null root comes back as null.
     */
    public static ComponentConfigData markRefreshContainer(ComponentConfigData root) {
        if (root != null && !"RefreshLayoutContainer".equals(root.componentId)) {
            root.componentId = "RefreshLayoutContainer";
        }

        return root;
    }

    /**
     * Wrap itemComponent with a WaterfallLayout
     *
     * @param dataId        itemComponent's dataId
     * @param itemComponent itemComponent
     * @return the WaterfallLayout, or the split filter layout for a filter
     */
    public static ArrayList<ComponentConfigData> wrapComponent(String dataId, ComponentConfigData itemComponent) {
        ArrayList<ComponentConfigData> list = new ArrayList<>();
        if (itemComponent != null) {
            // The item's layout is split: its halved margin_top goes to the wrapper and the rest,
            // also halved, stays on the item. Example: {"margin_top": 20, "padding_left": 10}
            // gives wrapper {"margin_top": 10} and item {"padding_left": 5}.
            MarginLayoutData marginLayoutData = MarginUtils.parseMarginTop(itemComponent.layout);

            if (!"filter".equals(itemComponent.componentId)) {
                ArrayList<ComponentConfigData> children = new ArrayList<>();
                children.add(itemComponent);

                ComponentConfigData waterfullContainer = new ComponentConfigData();
                waterfullContainer.componentId = "WaterfallLayout";
                waterfullContainer.layout = marginLayoutData.marginTopLayoutStr;

                itemComponent.layout = marginLayoutData.marginTopRemainLayoutStr;
                itemComponent.dataId = dataId;

                waterfullContainer.setChildren(children);

                list.add(waterfullContainer);
            } else {
                // A filter is split instead, always with the prefix "pagani". On this path the
                // dataId argument is not used and the filter's own layout is left as it was.
                list.addAll(splitFilterLayout(itemComponent, "pagani", marginLayoutData));
            }


        }

        return list;
    }

    /**
     * Maps an old '$'-style data id to the ':' form, returning "" when either argument is null.
     * Example: ("mod$7", "liveModule") gives "live:7", ("mod$7", "brandGroup") gives "group:7",
     * and any other component id turns "a$b$c" into "a:b:c". For the two named cases a missing or
     * trailing '$' also yields "".
     */
    public static String prefixDataId(String dataId, String componentId) {
        String oldToNewDataId = "";
        if (dataId != null && componentId != null) {
            switch (componentId) {
                case "liveModule":
                    int index = dataId.indexOf("$");
                    if (index != -1 && index < dataId.length() - 1) {
                        oldToNewDataId = "live:" + dataId.substring(index + 1);
                    }
                    break;
                case "brandGroup":
                    index = dataId.indexOf("$");
                    if (index != -1 && index < dataId.length() - 1) {
                        oldToNewDataId = "group:" + dataId.substring(index + 1);
                    }
                    break;
                default:
                    oldToNewDataId = dataId.replace("$", ":");
            }
        }

        return oldToNewDataId;
    }

    /**
     * No scheduler is set on the Observable, so the chain runs synchronously and the subscriber
     * has stored its result in childAccumulator before the return. For a null or empty list, the
     * accumulator's initial list is returned.
     */
    public static ArrayList<ComponentConfigData> convertComponents(ArrayList<ComponentConfigData> components) {
        final ProcessModule processModule = new ProcessModule();
        final CumulatedComponents childAccumulator = new CumulatedComponents();

        if (components != null && components.size() > 0) {
            Observable.from(components).filter(new Func1<ComponentConfigData, Boolean>() {
                @Override
                public Boolean call(ComponentConfigData component) {
                    return !"space".equals(component.componentId);
                }
            }).collect(new Func0<CumulatedComponents>() {
                @Override
                public CumulatedComponents call() {

                    return new CumulatedComponents();
                }
            }, new Action2<CumulatedComponents, ComponentConfigData>() {
                @Override
                public void call(CumulatedComponents childsContainer, ComponentConfigData component) {

                    String oldDataId = component.dataId;

                    String newDataId = prefixDataId(oldDataId, component.componentId);

                    boolean isProcess = processModule.needProcess(component.componentId);

                    // The container remembers the old and new id of the last group started. A
                    // different old id starts a new top-level entry. That entry is wrapped if the
                    // component is processed and has a non-empty id. Otherwise it is added as is,
                    // and a null id is stored as "".
                    if (!childsContainer.oldDataId.equals(oldDataId)) {//dataId changed
                        if (isProcess && oldDataId != null && !"".equals(oldDataId)) {
                            childsContainer.oldDataId = oldDataId;
                            childsContainer.newDataId = newDataId;
                            ArrayList<ComponentConfigData> waterfallItems = wrapComponent(newDataId, component);

                            childsContainer.childrenList.addAll(waterfallItems);
                        } else {
                            childsContainer.childrenList.add(component);

                            childsContainer.newDataId = newDataId;
                            childsContainer.oldDataId = oldDataId == null ? "" : oldDataId;
                        }
                    } else {
                        // Same old id as the previous group: a processed component joins the last
                        // top-level entry's children with its dataId renamed and every number in
                        // its layout halved. An unprocessed one is not added anywhere.
                        if (isProcess) {
                            component.dataId = newDataId;
                            String layout = MarginUtils.halveNumbers(component.layout);

                            component.layout = layout;

                            if (childsContainer.childrenList.size() > 0) {
                                // For a split filter the last entry is the StickyLayout, so
                                // siblings join the filter rather than its header.
                                ArrayList<ComponentConfigData> items = childsContainer.childrenList.get(childsContainer.childrenList.size() - 1).getChildren();

                                //move the earlier siblings to the new dataId
                                if (!newDataId.equals(childsContainer.newDataId) && items.size() > 0) {
                                    // When the new id differs from the group's stored one, the
                                    // earlier siblings are switched to it as well. The stored
                                    // newDataId is not updated here, so the comparison uses the
                                    // group's first id for each later sibling.
                                    for (ComponentConfigData item : items) {
                                        item.dataId = newDataId;
                                    }
                                }

                                items.add(component);
                            }
                        }
                    }
                }
            }).subscribe(new Action1<CumulatedComponents>() {
                @Override
                public void call(CumulatedComponents childsContainer) {
                    int size = childsContainer.childrenList.size();
                    if (size > 0) {
                        // The wall group is added only when the result is non-empty and does not
                        // already end with one. Its padding and two-column style are fixed. Its
                        // dataId uses the same "pagani" prefix as the request id RequestConverter
                        // gives the wall request.
                        if(!"pictureWallGroup".equals(childsContainer.childrenList.get(size-1).componentId)){
                            ComponentConfigData wallGroup = new ComponentConfigData();
                            wallGroup.componentId = "pictureWallGroup";
                            wallGroup.dataId = "pagani:wall/list";
                            wallGroup.layout = "{ \"padding_left\":9, \"padding_right\":9, \"padding_top\":9, \"padding_bottom\":9}";
                            wallGroup.style = "{\"colCount\":2, \"vGap\":9, \"hGap\":9}";

                            ComponentConfigData componentConfigData = new ComponentConfigData();
                            componentConfigData.dataId = "pictureWallItem";

                            childsContainer.childrenList.add(wallGroup);
                        }
                    }

                    //recombine the final result
                    childAccumulator.childrenList = childsContainer.childrenList;
                }
            });
        }

        return childAccumulator.childrenList;
    }
}
