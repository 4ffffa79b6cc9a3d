/*
 * Array-backed LIFO stack that grows by a fixed increment instead of doubling; RenderTreeBuilder
 * uses it for open containers. Null elements may be pushed.
 */
package com.brivazo.xcore.parser;

import java.util.EmptyStackException;

public class ObjectStack<T> {
    protected Object[] elements;
    protected int growth;
    private int size;

    public ObjectStack() {
        // Defaults give room for 30 elements, growing by 15, so the 31st push reallocates to 45
        // slots.
        this(30, 15);
    }

    public ObjectStack(int capacity, int growth) {
        if (capacity < 0) {
            throw new IllegalArgumentException("capacity < 0: " + capacity);
        }
        if (growth < 1) {
            throw new IllegalArgumentException("capacityIncrement < 1: " + growth);
        }

        elements = new Object[capacity];
        size = 0;
        this.growth = growth;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public T peek() {
        try {
            // On an empty stack the index is -1, and the array exception is turned into
            // EmptyStackException.
            return (T) elements[size - 1];
        } catch (IndexOutOfBoundsException e) {
            throw new EmptyStackException();
        }
    }

    public T pop() {
        if (size == 0) {
            throw new EmptyStackException();
        }
        T result = (T) elements[--size];
        // Clears the freed slot so the stack no longer references the popped element.
        elements[size] = null;
        return result;
    }

    public void push(T t) {
        if (size == elements.length) {
            grow();
        }
        elements[size++] = t;
    }

    private void grow() {
        Object[] newArray = new Object[elements.length + growth];
        System.arraycopy(elements, 0, newArray, 0, size);
        elements = newArray;
    }
}
