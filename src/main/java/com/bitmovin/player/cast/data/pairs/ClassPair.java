package com.bitmovin.player.cast.data.pairs;

/**
 * An event class and the class of the value that it is built from.
 */
public class ClassPair {
    private Class first;
    private Class second;

    public ClassPair(Class eventClass, Class returnType) {
        first = eventClass;
        second = returnType;
    }

    public Class getEventClass() {
        return first;
    }

    public Class getReturnType() {
        return second;
    }
}
