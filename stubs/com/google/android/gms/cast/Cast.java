// Stand-in for the Cast framework (not served here): the callbacks a sender registers on a session.
package com.google.android.gms.cast;

public final class Cast {
    private Cast() {
    }

    /** Receives the messages that the receiver app sends in one namespace. */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    /** Told when the receiver device's volume or mute state changed. */
    public abstract static class Listener {
        public void onVolumeChanged() {
        }
    }
}
