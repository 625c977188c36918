// Stand-in for the ads SDK's error: a code and a message.
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    private final int errorCodeNumber;
    private final String message;

    AdError(int errorCodeNumber, String message) {
        this.errorCodeNumber = errorCodeNumber;
        this.message = message;
    }

    public int getErrorCodeNumber() {
        return errorCodeNumber;
    }

    public String getMessage() {
        return message;
    }
}
