/*
 * Represents a dot-separated key path such as mobile.category.homeArea, where the first segment
 * names the group file and the rest address data inside it. Only the raw path string is stored;
 * size, equality, hashing, iteration and the root and sub keys all re-split it on dots each time.
 * Blank input maps to the shared EMPTY instance.
 */
package com.brivazo.houstonsdk;

import android.text.TextUtils;
import android.util.Log;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class HoustonKey implements Iterable {

    /**
     * Its path is the empty string, which split turns into one empty segment, so its size is 1
     * rather than 0.
     */
    static final HoustonKey EMPTY = new HoustonKey("");
    private String path;

    /**
     * Joins the parts with dots and drops one trailing dot; only the first part is checked for
     * emptiness. of("home", "") builds home.. and then home., which splits to the single segment
     * home and so equals of("home").
     */
    public static HoustonKey of(String... paths) {
        if (paths == null || paths.length == 0) {
            return EMPTY;
        }
        if (TextUtils.isEmpty(paths[0])) {
            return EMPTY;
        }

        StringBuilder builder = new StringBuilder();
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            builder.append(paths[i]);
            builder.append(".");
        }
        int index = builder.lastIndexOf(".");
        int targetIndex = builder.length() - 1;
        if (index == targetIndex) {
            builder.replace(index, targetIndex + 1, "");
        }
        return HoustonKey.fromString(builder.toString());
    }

    public static HoustonKey fromString(String keyPath) {
        if (TextUtils.isEmpty(keyPath)) {
            return EMPTY;
        }
        // Whitespace-only paths map to EMPTY, but other paths are kept untrimmed.
        int len = TextUtils.getTrimmedLength(keyPath);
        if (len == 0) {
            return EMPTY;
        }
        return new HoustonKey(keyPath);
    }

    private HoustonKey(String path) {
        this.path = path;
    }

    public int size() {
        String[] subkeys = splitPath();
        return null == subkeys ? 0 : subkeys.length;
    }

    /**
     * 特别注意String#split函数的使用
     */
    private String[] splitPath() {
        String[] subKeys = null;
        try {
            // split keeps leading and inner empty segments but drops trailing ones: a..b gives
            // three segments, .a gives an empty one then a, and a single dot gives none.
            subKeys = path.split("\\.");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(this.getClass().getName(),
                    path + " may have unexpected chars that can not be resolved"
            );
        }
        return subKeys;
    }

    @Override
    public Iterator iterator() {
        return new KeyIterator();
    }

    @Override
    public int hashCode() {
        // Combines segments like List.hashCode with empty ones counting as 0, so keys equal by
        // segments hash alike even when their raw paths differ, such as home and home. with a
        // trailing dot.
        String[] hkeys = splitPath();
        int length = (hkeys == null) ? 0 : hkeys.length;
        int hashCode = 1;
        for (int i = 0; i < length; i++) {
            String item = hkeys[i];
            hashCode = 31 * hashCode + (TextUtils.isEmpty(item) ? 0 : item.hashCode());
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HoustonKey)) {
            return false;
        }
        HoustonKey that = (HoustonKey) o;
        // Two keys with no segments, such as . and .., count as equal.
        if (o == this || size() == 0 && that.size() == 0) {
            return true;
        }
        if (size() != that.size()) {
            return false;
        }
        Iterator iterator1 = iterator();
        Iterator iterator2 = that.iterator();

        while (iterator1.hasNext()) {
            String item1 = (String) iterator1.next();
            String item2 = (String) iterator2.next();

            if (!TextUtils.equals(item1, item2)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("HustonKey@" + super.toString() + " with key path [");
        Iterator iterator1 = iterator();
        while (iterator1.hasNext()) {
            String next = (String) iterator1.next();
            sb.append(next + ",");
        }
        int index = sb.lastIndexOf(",");
        int lastIndex = sb.length() - 1;
        if (index == lastIndex) {
            sb.replace(index, lastIndex + 1, "]");
        }
        return sb.toString();
    }

    public String getPath() {
        return path;
    }

    /**
     * 根Key的含义是，进行深度搜索时，最上层的Key应该对应分组数据文件
     */
    public HoustonKey getRootKey() {
        // home.banner.title gives home; a path starting with a dot has an empty first segment and
        // so gives EMPTY.
        String[] paths = splitPath();
        if (paths == null || paths.length == 0) {
            return EMPTY;
        }
        return HoustonKey.fromString(paths[0]);
    }

    /**
     * 获取一个KEY的子Key（去掉根Key）
     */
    public HoustonKey getSubKey() {
        // home.banner.title gives banner.title; a one-segment path gives EMPTY.
        String[] paths = splitPath();
        if (paths == null || paths.length <= 1) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < paths.length; i++) {
            sb.append(paths[i]);
            sb.append(".");
        }
        int index = sb.lastIndexOf(".");
        int lastIndex = sb.length() - 1;
        if (index == lastIndex) {
            sb.replace(index, lastIndex + 1, "");
        }
        return HoustonKey.fromString(sb.toString());
    }

    /**
     * 分步骤将一个PATH分解为一个一个的子KEY,比如mobile.category.homeArea就是一个PATH，
     * 分解过程就是mobile--&gt;category--&gt;homeArea
     */
    private class KeyIterator implements Iterator<String> {

        /**
         * The segment count is fixed when the iterator is made; each step re-splits and throws
         * ConcurrentModificationException if that count no longer matches.
         */
        private int count = size();

        private int remaining = count;

        @Override
        public boolean hasNext() {
            return remaining > 0;
        }

        @Override
        public String next() {
            return nextSegment();
        }

        @Override
        public void remove() {

        }

        public String nextSegment() {
            String[] hkeys = splitPath();
            int length = (hkeys == null) ? 0 : hkeys.length;
            if (length != count) {
                // The underlying KeyPath may have changed mid iteration, so
                // abort.
                throw new ConcurrentModificationException();
            }

            // With three segments, remaining runs 3, 2, 1, giving indexes 0, 1, 2.
            String keySegment = hkeys[count - remaining];
            remaining--;
            return keySegment;
        }
    }
}
