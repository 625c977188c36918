package com.bitmovin.player.cast.data.pairs;

/**
 * Extends ClassPair with a third class, which is returned by getExtraClass.
 */
public class ClassTriple extends ClassPair {
    private Class extraClass;

    public ClassTriple(Class clazz, Class pointerClass, Class o) {
        super(clazz, pointerClass);
        extraClass = o;
    }

    public Class getExtraClass() {
        return extraClass;
    }
}
