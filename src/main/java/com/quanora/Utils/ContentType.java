/*
 * Gives each kind of content a fixed integer code and maps a code back to its constant through a
 * table filled once when the enum class loads.
 */
package com.quanora.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum ContentType implements Serializable {

    SPORT (1),
    MOVIE (2),
    TRAILER (3),
    TVCHANNEL (4),
    HIGHLIGHTS (5),
    TOKEN(6),
    VIDEO(7),
    EPG(8),
    DTGO(9);

    private final int value;
    private static final Map <Integer, ContentType> _map = new HashMap<Integer, ContentType>();
    ContentType(int Value) {
        this.value = Value;
    }
    /**
     * Returns null for a code with no constant, such as 0 or 10.
     */
    public static ContentType from(int i) {
        return _map.get(i);
    }
    static {
        for (ContentType fr : ContentType.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }

}
