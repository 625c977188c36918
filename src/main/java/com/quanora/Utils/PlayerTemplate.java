/*
 * Names the player layouts by integer code and maps a code back to its constant through a table
 * filled when the enum loads. The codes 0 to 5 match StreamType's codes in the same order.
 */
package com.quanora.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum PlayerTemplate implements Serializable {

    Trailer (0),
    Vod (1),
    D2Go (2),
    Live (3),
    Replay (4),
    LiveStartOver(5);

    private final int value;
    private static final Map<Integer, PlayerTemplate> _map = new HashMap<Integer, PlayerTemplate>();
    PlayerTemplate(int Value) {
        this.value = Value;
    }
    /**
     * Returns null for any code outside 0 to 5.
     */
    public static PlayerTemplate from(int i) {
        return _map.get(i);
    }
    static {
        for (PlayerTemplate fr : PlayerTemplate.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }
}
