/*
 * A value that can be replaced through setValue after the holder is passed around; null is
 * allowed.
 */
package com.misaren.wordhelp.util;

/** Represents a single value. */
public class ValueHolder<T> {
    private T value;

    public ValueHolder(T value) { this.value = value; }

    public T getValue() { return value; }

    public void setValue(T value) { this.value = value; }
}
