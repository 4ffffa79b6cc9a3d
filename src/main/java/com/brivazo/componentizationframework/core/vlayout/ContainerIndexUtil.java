/*
 * Pushes a sub-adapter index, stored as the SUB_ADAPTER_INDEX attribute, down a component tree.
 * Every non-null child receives that index, its position among its siblings as SUB_ADAPTER_POS,
 * and 0 as ADAPTER_ABS_POS. setIndex recurses into nested containers. gridLayoutSectionSetIndex
 * first derives and stores the container's own index when it is absent, then stamps only the list
 * it is given, without recursing.
 */
package com.brivazo.componentizationframework.core.vlayout;

import com.brivazo.componentizationframework.core.interfaces.IComponent;
import com.brivazo.componentizationframework.core.interfaces.IComponentParent;
import com.brivazo.componentizationframework.core.interfaces.IContainer;

import java.util.List;

public class ContainerIndexUtil {
    /**
     *
     * @param container 容器
     * SUB_ADAPTER_POS和ADAPTER_ABS_POS值默认给为0
     */
    public static void setIndex(IContainer container){
        int position;
        Object tempObj = container.getAttribute("SUB_ADAPTER_INDEX");
        if(tempObj instanceof Integer){
            position = (int)tempObj;
        }else{
            // A missing or non-Integer attribute becomes -1, and nothing is stamped.
            position = -1;
        }
        if(position>=0){
            List<IComponent> listTemp = container.getChildrenCopy();
            if(listTemp!=null&&listTemp.size()>0){
                for (int i = 0, size = listTemp.size(); i < size; i++) {
                    IComponent component = listTemp.get(i);
                    if ((component != null)) {
                        component.putAttribute("SUB_ADAPTER_INDEX", position);
                        // i also counts null entries, so positions match the children copy, gaps
                        // included.
                        component.putAttribute("SUB_ADAPTER_POS", i);
                        component.putAttribute("ADAPTER_ABS_POS",0);
                        if (component instanceof IContainer) {
                            // Nested containers inherit the same index, and their children get
                            // positions within their own sibling list.
                            setIndex((IContainer) component);
                        }
                    }
                }
            }
        }
    }
    
    static void gridLayoutSectionSetIndex(IContainer container,List<IComponent> childrenTemp){
        Object tempObj = container.getAttribute("SUB_ADAPTER_INDEX");
        int index = -1;
        // The index is derived only when the attribute is absent; an existing value, even a
        // non-Integer one, is kept.
        if(tempObj==null){
            IComponentParent tempParent = container.getParent();
            if(tempParent instanceof IContainer){
                List<IComponent> listTemp = ((IContainer)tempParent).getChildrenCopy();
                if(listTemp!=null&&listTemp.size()>0){
                    int count = 0;
                    for(IComponent tempBean:listTemp){
                        if(tempBean ==null){
                            continue;
                        }
                        // The index is the count of non-null, displayable siblings that come
                        // before this container. For example, with siblings [A visible, B hidden,
                        // container] the index is 1. The container itself is matched whether or
                        // not it is displayable.
                        if(tempBean == container||tempBean.isValidToDisplay()){
                            if(tempBean == container){
                                index = count;
                                break;
                            }else{
                                count++;
                            }
                        }
                    }
                }
            }
            // If the parent is not a container, or the container is not found in it, -1 is stored.
            // Later calls then skip the search but stamp nothing.
            container.putAttribute("SUB_ADAPTER_INDEX",index);
        }
        tempObj = container.getAttribute("SUB_ADAPTER_INDEX");
        if(tempObj instanceof Integer){
            index = (int)tempObj;
        }
        if(index>=0&&childrenTemp!=null&&childrenTemp.size()>0){
            for (int i = 0, size = childrenTemp.size(); i < size; i++) {
                IComponent componentTemp = childrenTemp.get(i);
                if ((componentTemp != null)) {
                    componentTemp.putAttribute("SUB_ADAPTER_INDEX", index);
                    componentTemp.putAttribute("SUB_ADAPTER_POS", i);
                    componentTemp.putAttribute("ADAPTER_ABS_POS",0);
                }
            }

        }

    }

}
