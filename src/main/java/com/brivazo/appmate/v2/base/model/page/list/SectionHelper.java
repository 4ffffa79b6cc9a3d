/*
 * Treats a list of Sections as one flat sequence of rows, to find a row by flat position or count
 * all rows.
 */
package com.brivazo.appmate.v2.base.model.page.list;

import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.List;

/**
 * Section的帮助类
 */
public class SectionHelper {

    /**
     * 从section list中获得指定位置的row
     * @param list
     * @param index
     * @return 找不到时返回null
     */
    public static RowUnit getRowFromSectionList(List<Section> list, int index) {
        // Example: sizes 3 and 2 with index 4: 4 is not below 3, so index becomes 1; 1 is below 2,
        // so row 1 of the second section is returned. Past the total, or with an empty list, the
        // result is null.
        for(int inn = 0; inn<list.size(); inn++){
            int listServeSize = list.get(inn).size();
            if(index < listServeSize){
                return list.get(inn).getRowFromIndex(index);
            }
            index-=listServeSize;
        }
        return null;
    }

    /**
     * 获得该list中所有row的数量
     * @param list
     * @return
     */
    public static int getSectionListSize(List<Section> list){
        int size = 0;
        for(int inn = 0; inn<list.size(); inn++){
            size += list.get(inn).size();
        }
        return size;
    }
}
