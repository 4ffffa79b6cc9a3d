package com.alibaba.android.vlayout.layout;

/**
 * Stand-in for vlayout's DefaultLayoutHelper (the served com.alibaba.android:vlayout, 1.3.0 and
 * 1.2.40, has no onSetViewHolderOffset, which SubAdapter overrides): the linear layout a section
 * gets when it names none.
 */
public class DefaultLayoutHelper extends LinearLayoutHelper {
}
