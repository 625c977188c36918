/*
 * Names the stream kinds by integer code and maps a code back to its constant through a table
 * filled when the enum loads.
 */
package com.quanora.Utils;

import java.util.HashMap;
import java.util.Map;

public enum StreamType
{
    TRAILER (0),
    VOD (1),
    D2GO (2),
    LIVE_STREAM(3),
    REPLAY(4),
    LIVE_START_OVER_STREAM(5);

    private final int value;
    private static final Map<Integer, StreamType> _map = new HashMap<Integer, StreamType>();
    StreamType(int Value) {
        this.value = Value;
    }
    /**
     * Returns null for any code outside 0 to 5, such as -1.
     */
    public static StreamType from(int i) {
        return _map.get(i);
    }
    static {
        for (StreamType fr : StreamType.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }
}
