package com.alibaba.android.vlayout.layout;

/**
 * Stand-in for vlayout's DefaultLayoutHelper (not served): the linear layout a section gets when it
 * names none.
 */
public class DefaultLayoutHelper extends LinearLayoutHelper {
}
