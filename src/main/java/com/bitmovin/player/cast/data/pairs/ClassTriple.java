/*
 * Extends the event-class and value-class pair with a third class, returned by getExtraClass.
 */
package com.bitmovin.player.cast.data.pairs;

public class ClassTriple extends ClassPair {
    private Class extraClass;

    public ClassTriple(Class eventClass, Class returnType, Class extraClass) {
        super(eventClass, returnType);
        this.extraClass = extraClass;
    }

    public Class getExtraClass() {
        return extraClass;
    }
}
