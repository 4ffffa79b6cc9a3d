/*
 * Turns per-child border and margin settings into separate divider and gap components placed in
 * the list itself, so a flat list of children carries its own separators. insertBorderTo and
 * insertMarginTo walk the children in order and drop those not valid to display. They put a new
 * component before a child for a top value and after it for a bottom value, then pass the result
 * to duplicateSplitRemovalTo. That step collapses each run of adjacent ISplitComponent items into
 * the tallest one, so the separators of two neighbours do not stack. All three methods build and
 * return a new list without changing the input list.
 */
package com.brivazo.componentizationframework.core.tools;

import com.brivazo.componentizationframework.core.component.CommonBorderComponent;
import com.brivazo.componentizationframework.core.component.CommonGapComponent;
import com.brivazo.componentizationframework.core.interfaces.ISplitComponent;
import com.brivazo.componentizationframework.core.interfaces.IViewComponent;

import java.util.ArrayList;
import java.util.List;

public class SplitComponentHelper {

    /**
     * 把ComponentListContainer的部分列表处理(应用了top和bottom的Layout处理)
     * @param children
     * @return 将top和bottom的Layout处理转为插入BorderComponent
     */
    public static List<IViewComponent> insertBorderTo(List<IViewComponent> children){
        // A null list gives an empty list; elements must be non-null, since each one is
        // dereferenced.
        List<IViewComponent> splitChildren = new ArrayList<IViewComponent>();
        if(children==null){
            return splitChildren;
        }
        for (IViewComponent child : children) {
            if(!child.isValidToDisplay()){
                continue;
            }
            if(child.getLayout()==null){
                splitChildren.add(child);
                continue;
            }
            float bottomWidth = child.getLayout().borderBottomWidth();
            float topWidth = child.getLayout().borderTopWidth();
            String borderStyle = child.getLayout().borderStyle();
            String borderColor = child.getLayout().borderColor();
            // Any non-zero width, negative ones included, yields a border. With both widths set
            // the order is top border, child, bottom border, and across the three branches the
            // child is added exactly once.
            if(0!=topWidth){
                CommonBorderComponent border = new CommonBorderComponent(child.getContext());
                border.setBorderColor(borderColor);
                border.setBorderStyle(borderStyle);
                border.setBorderHeight(topWidth);
                splitChildren.add(border);
                splitChildren.add(child);
            }
            if(0!=bottomWidth){
                if(0==topWidth){ splitChildren.add(child); }
                CommonBorderComponent border = new CommonBorderComponent(child.getContext());
                border.setBorderColor(borderColor);
                border.setBorderStyle(borderStyle);
                border.setBorderHeight(bottomWidth);
                splitChildren.add(border);
            }
            if(0==topWidth&&0==bottomWidth){
                splitChildren.add(child);
            }
        }
        // 去重
        splitChildren = duplicateSplitRemovalTo(splitChildren);
        // 返回处理后结果
        return splitChildren;
    }


    /**
     * 把ComponentListContainer的部分列表处理(应用了marginTop, marginBottom)
     * @param children
     * @return 将marginTop, marginBottom的Layout处理转为插入GapComponent
     */
    public static List<IViewComponent> insertMarginTo(List<IViewComponent> children){
        List<IViewComponent> splitChildren = new ArrayList<IViewComponent>();
        if(children==null){
            return splitChildren;
        }
        for (IViewComponent child : children) {
            if(!child.isValidToDisplay()){
                continue;
            }
            if(child.getLayout()==null){
                splitChildren.add(child);
                continue;
            }
            int topWidth = child.getLayout().marginTop();
            int bottomWidth = child.getLayout().marginBottom();
            // Placement is the same as for borders: e.g. marginTop 8 and marginBottom 0 give
            // [gap(8), child], with the int margin passed unchanged as the gap height.
            if(0!=topWidth){
                CommonGapComponent gap = new CommonGapComponent(child.getContext());
                gap.setHeight(topWidth);
                splitChildren.add(gap);
                splitChildren.add(child);
            }
            if(0!=bottomWidth){
                if(0==topWidth){ splitChildren.add(child); }
                CommonGapComponent gap = new CommonGapComponent(child.getContext());
                gap.setHeight(bottomWidth);
                splitChildren.add(gap);
            }
            if(0==topWidth&&0==bottomWidth){
                splitChildren.add(child);
            }
        }
        // 去重
        splitChildren = duplicateSplitRemovalTo(splitChildren);
        // 返回处理后结果
        return splitChildren;
    }

    /**
     * 去重
     * @param children 需去重的视图列表
     * @return 以高度为依据去重
     */
    public static List<IViewComponent> duplicateSplitRemovalTo(List<IViewComponent> children){
        // Only neighbouring items are compared, and lastChild does not move when an item is
        // skipped, so a whole run of splits collapses to its tallest, with ties keeping the
        // earlier one. Example: split heights 2, 1, 3 in a row give just [3], and 2, 2 keeps the
        // first 2.
        List<IViewComponent> splitChildren = new ArrayList<IViewComponent>();
        if(children==null){
            return splitChildren;
        }
        IViewComponent lastChild = null;
        for (IViewComponent child : children) {
            // Hidden items are dropped without resetting lastChild, so splits separated only by a
            // hidden item are merged too.
            if(!child.isValidToDisplay()){
                continue;
            }
            if(lastChild==null) {
                splitChildren.add(child);
            }else if(!(lastChild instanceof ISplitComponent)||!(child instanceof ISplitComponent)){
                splitChildren.add(child);
            }else{
                int lastSplitHeight = ((ISplitComponent)lastChild).getSplitHeight();
                int splitHeight = ((ISplitComponent)child).getSplitHeight();
                // Example: child A with bottom border 1 followed by child B with top border 2
                // arrives as A, border 1, border 2, B and leaves as A, border 2, B.
                if(splitHeight<=lastSplitHeight){
                    // 不比已存在的Split高,跳过且保留已存在的Split
                    continue;
                }
                // 如果新加的高度比已经存在的Split大,则移除较小的Split
                splitChildren.remove(lastChild);
                splitChildren.add(child);
            }
            lastChild = child;
        }
        return splitChildren;
    }
}
