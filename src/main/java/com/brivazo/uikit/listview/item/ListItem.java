package com.brivazo.uikit.listview.item;

/**
 * ListView打交道的具体数据项
 */
public interface ListItem<T> {

}
