/*
 * Holds connection flags in one shared, lazily created instance; both flags are false until some
 * caller sets them.
 */
package com.quanora.Utils;

public class Properties {

    public boolean isWifi; // connection type
    public boolean hasInternetConnection;

    private static Properties mInstance = null;

    protected Properties(){}

    /**
     * Synchronized so that two first calls racing each other cannot create two instances.
     */
    public static synchronized Properties getInstance(){
        if(null == mInstance){
            mInstance = new Properties();
        }
        return mInstance;
    }
}
