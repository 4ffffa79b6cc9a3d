/*
 * Ordered group of RowUnits, each created by name and Bundle through AmCreator; add returns this
 * so rows can be chained.
 */
package com.brivazo.appmate.v2.base.model.page.list;

import android.os.Bundle;

import com.brivazo.appmate.v2.base.AmCreator;
import com.brivazo.appmate.v2.base.unit.RowUnit;

import java.util.ArrayList;

/**
 * <p>
 *     一个包含了区域数据的定义，一般一个section对应一个区域的展示
 * </p>
 *
 */

public class Section{

    ArrayList<RowUnit> mRowMetaData = new ArrayList<RowUnit>();

    public Section() {
    }

    /**
     * 添加一个row
     * @param rowName
     */
    public Section add(String rowName,Bundle bundle){
        // If creation throws, the trace is printed and the row is skipped, so the section stays
        // one row shorter.
        try {
            RowUnit row = AmCreator.createRow(rowName,bundle);
            mRowMetaData.add(row);
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    int size(){
        return mRowMetaData.size();
    }

    public RowUnit getRowFromIndex(int inn){
        return mRowMetaData.get(inn);
    }
}
