/*
 * Gives each kind of movie entry a fixed integer code starting at 1, and maps a code back to its
 * constant through a table filled when the enum loads.
 */
package com.quanora.Utils;

import java.util.HashMap;
import java.util.Map;

public enum MovieType {

    Movie (1),
    Catchup (2),
    MiniEpisode (3),
    SerieEpisode (4),
    SerieSeason (5),
    Serie (6);

    private final int value;
    private static final Map<Integer, MovieType> _map = new HashMap<Integer, MovieType>();
    MovieType(int Value) {
        this.value = Value;
    }
    /**
     * Returns null for a code outside 1 to 6, such as 0.
     */
    public static MovieType from(int i) {
        return _map.get(i);
    }
    static {
        for (MovieType fr : MovieType.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }
}
