package com.bitmovin.player.cast.data.pairs;

/**
 * Holds two classes in constructor order. Only the second one has a getter.
 */
public class ClassPair {
    private Class first;
    private Class second;

    public ClassPair(Class clazz, Class pointerClass) {
        first = clazz;
        second = pointerClass;
    }

    public Class getSecond() {
        return second;
    }
}
