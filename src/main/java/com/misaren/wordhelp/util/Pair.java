package com.misaren.wordhelp.util;

/** Represents a tuple of two objects. */
public class Pair<T, U> {
    /**
     * Both fields are final, but the objects they refer to can still change.
     */
    public final T first;
    public final U second;

    public Pair(T first, U second) {
        this.first = first;
        this.second = second;
    }
}
