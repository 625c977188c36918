package com.bitmovin.player.cast.data.pairs;

import com.bitmovin.player.json.CastCallbackAdapter;
import com.google.gson.annotations.JsonAdapter;

/**
 * Pairs an integer code with a typed value; Gson converts it through CastCallbackAdapter rather
 * than by reflecting over these fields.
 */
@JsonAdapter(CastCallbackAdapter.class)
public class CastResult<T> {
    private int code;
    private T value;

    public CastResult(int code, T value) {
        this.code = code;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public int getCode() {
        return code;
    }
}
