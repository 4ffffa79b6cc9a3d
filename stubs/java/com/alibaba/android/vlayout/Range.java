package com.alibaba.android.vlayout;

/**
 * Stand-in for vlayout's Range (the served com.alibaba.android:vlayout, 1.3.0 and 1.2.40, has no
 * onSetViewHolderOffset, which SubAdapter overrides): a closed interval [lower, upper].
 */
public final class Range<T extends Comparable<? super T>> {

    private final T lower;
    private final T upper;

    /**
     * Unlike vlayout's Range, which rejects null bounds or a lower bound above the upper, this
     * stub accepts both without checking.
     */
    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public static <T extends Comparable<? super T>> Range<T> create(T lower, T upper) {
        return new Range<>(lower, upper);
    }

    public T getLower() {
        return lower;
    }

    public T getUpper() {
        return upper;
    }

    public boolean contains(T value) {
        return value.compareTo(lower) >= 0 && value.compareTo(upper) <= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && lower.equals(((Range<?>) o).lower) && upper.equals(((Range<?>) o).upper);
    }

    @Override
    public int hashCode() {
        return lower.hashCode() * 31 + upper.hashCode();
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }
}
