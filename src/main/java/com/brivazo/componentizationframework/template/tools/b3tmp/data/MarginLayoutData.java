package com.brivazo.componentizationframework.template.tools.b3tmp.data;

/**
 * A layout split in two by MarginUtils: the halved top margin alone, and the rest.
 */
public class MarginLayoutData {
    public String marginTopLayoutStr;
    public String marginTopRemainLayoutStr;
}
