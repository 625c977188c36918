/*
 * Gives each brand a fixed integer code and maps a code back to its constant through a table
 * filled when the enum loads. It also maps a website name to a brand, with SKY as the fallback.
 */
package com.quanora.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum Environment implements Serializable {
    SKY(5),
    SKY_SPORT(2),
    SKY_SHOW(1),
    SKY_STORE(3),
    HOLLYSTAR(0),
    SUNRISE(6),
    SALT(7);

    private final int value;
    private static final Map <Integer, Environment> _map = new HashMap<>();
    Environment(int Value) {
        this.value = Value;
    }
    /**
     * Codes need not follow declaration order: from(5) gives SKY, from(0) gives HOLLYSTAR, and an
     * unused code such as 4 gives null.
     */
    public static Environment from(int i) {
        return _map.get(i);
    }
    static {
        for (Environment fr : Environment.values()) {
            _map.put(fr.getValue(), fr);
        }
    }
    public int getValue() { return value; }

    /**
     * Matches the exact, case-sensitive names only, so "skysport" falls back to SKY. A null name
     * throws NullPointerException from the string switch.
     */
    public static Environment valueFromWebSite(String website)
    {
        switch (website)
        {
            case "Sky":
                return SKY;
            case "SkySport":
                return SKY_SPORT;
            case "SkyShow":
                return SKY_SHOW;
            case "SkyStore":
                return SKY_STORE;
        }
        return SKY;
    }
}
