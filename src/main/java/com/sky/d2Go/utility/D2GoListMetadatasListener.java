/*
 * Callback that receives a D2GoMetadata through onListChanged.
 */
package com.sky.d2Go.utility;

public interface D2GoListMetadatasListener {
    public void onListChanged(D2GoMetadata metadata);
}
