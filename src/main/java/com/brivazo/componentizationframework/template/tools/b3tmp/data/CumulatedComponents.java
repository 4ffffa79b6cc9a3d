package com.brivazo.componentizationframework.template.tools.b3tmp.data;

import com.brivazo.componentizationframework.template.data.ComponentConfigData;

import java.util.ArrayList;

/**
 * The converted children so far, and the old and new data id of the run being built.
 */
public class CumulatedComponents {
    public String oldDataId = "";
    public String newDataId = "";
    public ArrayList<ComponentConfigData> childrenList = new ArrayList<>();
}
