// Stand-in for the push SDK (an outside messaging service, not served here): it keeps what the app
// sets and has no push server behind it, so no message is ever pending.
package com.batch.android;

public class BatchUserDataEditor {
    private String identifier;

    public BatchUserDataEditor setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Only stores the id locally here; the SDK also sends it to its servers.
     */
    public void save() {
        Batch.User.identifier = identifier;
    }
}
