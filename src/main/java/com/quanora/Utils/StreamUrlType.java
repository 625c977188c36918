/*
 * Names stream URL purposes by integer code and maps a code back to its constant through a table
 * filled when the enum loads.
 */
package com.quanora.Utils;

import java.util.HashMap;
import java.util.Map;

public enum StreamUrlType {
    MAIN(0),
    CAST (1),
    D2GO (2);

    private final int value;
    private static final Map<Integer, StreamUrlType> _map = new HashMap<Integer, StreamUrlType>();
    StreamUrlType(int Value) {
        this.value = Value;
    }
    /**
     * Returns null for any code other than 0, 1 or 2.
     */
    public static StreamUrlType from(int i) {
        return _map.get(i);
    }
    static {
        for (StreamUrlType fr : StreamUrlType.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }
}
