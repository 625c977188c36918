// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

public class Config {
    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
