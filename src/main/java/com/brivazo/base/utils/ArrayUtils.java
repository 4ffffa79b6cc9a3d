package com.brivazo.base.utils;

import java.util.List;

public class ArrayUtils {

    /**
     * Return first index of {@code value} in {@code array}, or {@code -1} if
     * {@code value} is not found.
     */
    public static int indexOf(int value, int[] array) {
        if (array == null || array.length == 0) {
            return -1;
        }

        for (int i = 0, length = array.length; i < length; ++i) {
            if (array[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null for a null list and a new empty array for an empty list. A null element throws
     * NullPointerException when it is unboxed.
     */
    public static int[] toIntArray(List<Integer> list) {
        if (list == null) {
            return null;
        }

        if (list.isEmpty()) {
            return new int[0];
        }

        int[] array = new int[list.size()];
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] = list.get(i);
        }

        return array;
    }

}
