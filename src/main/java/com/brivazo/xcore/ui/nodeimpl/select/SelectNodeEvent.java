/*
 * A select's change event: the chosen option indexes are kept as an int array for Java and copied,
 * in the order given, into a JS array under "indexs".
 */
package com.brivazo.xcore.ui.nodeimpl.select;

import com.brivazo.jscore.adapter.JSEvent;

/**
 * A select's choice: the indexes of the chosen options.
 */
public class SelectNodeEvent extends JSEvent {
    private final int[] indexs;

    public SelectNodeEvent(String type, int[] indexs) {
        super(type);
        this.indexs = indexs;
        // Each int is added in turn; an empty array gives an empty JS list.
        com.brivazo.jscore.core.JSArray list = new com.brivazo.jscore.core.JSArray();
        for (int index : indexs) {
            list.add(index);
        }
        setProperty("indexs", list);
    }

    public int[] getIndexs() {
        return indexs;
    }
}
