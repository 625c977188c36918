/*
 * Created only from one JSON object, and Serializable so it can travel with the object that holds
 * it.
 */
package com.quanora.services.http;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The movie metadata of an older stream response. It travels inside HollyStreamObject as an intent
 * extra, so it is Serializable.
 */
public class Metadatas implements Serializable {
    public Metadatas(JSONObject movieJson) {
    }
}
