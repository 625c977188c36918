// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

import android.os.Bundle;

public class BatchPushPayload {
    private final Bundle pushBundle;

    public BatchPushPayload(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
