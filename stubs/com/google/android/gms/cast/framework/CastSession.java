// Stand-in for the Cast framework (not served here): a connection to one receiver device. Messages,
// volume and media commands go to the device; its answers arrive later on the main thread.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import castdevice.ReceiverDevice;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastSession {
    private final ReceiverDevice device;
    private final String sessionId;
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient;
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new ConcurrentHashMap<>();
    private final List<Cast.Listener> castListeners = new CopyOnWriteArrayList<>();

    private final ReceiverDevice.Listener deviceListener = new ReceiverDevice.Listener() {
        @Override
        public void onVolumeChanged() {
            for (Cast.Listener listener : castListeners) {
                listener.onVolumeChanged();
            }
        }

        @Override
        public void onMessage(String namespace, String message) {
            Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
            if (callback != null) {
                callback.onMessageReceived(castDevice, namespace, message);
            }
        }
    };

    CastSession(ReceiverDevice device, String sessionId) {
        this.device = device;
        this.sessionId = sessionId;
        this.castDevice = new CastDevice(device.getFriendlyName());
        device.connect();
        device.addListener(deviceListener);
        this.remoteMediaClient = new RemoteMediaClient(device);
    }

    void end(boolean stopCasting) {
        device.disconnect(stopCasting);
    }

    String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return device.isConnected();
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /** Dropped when the session is no longer connected. */
    public void sendMessage(String namespace, String message) {
        // Sends nothing and reports nothing when disconnected. The Cast SDK's sendMessage returns
        // a PendingResult with the outcome, which this stub does not.
        if (isConnected()) {
            device.receiveMessage(namespace, message);
        }
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (!isConnected()) {
            throw new IOException("The session is not connected");
        }
        messageCallbacks.put(namespace, callback);
    }

    public double getVolume() {
        return device.getVolume();
    }

    public void setVolume(double volume) throws IOException {
        if (!isConnected()) {
            throw new IOException("The session is not connected");
        }
        device.setVolume(volume);
    }

    public boolean isMute() {
        return device.isMuted();
    }

    public void setMute(boolean mute) throws IOException {
        if (!isConnected()) {
            throw new IOException("The session is not connected");
        }
        device.setMuted(mute);
    }

    public void addCastListener(Cast.Listener listener) {
        castListeners.add(listener);
    }

    public void removeCastListener(Cast.Listener listener) {
        castListeners.remove(listener);
    }
}
