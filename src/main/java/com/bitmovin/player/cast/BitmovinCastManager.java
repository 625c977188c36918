/*
 * Keeps one process-wide cast manager whose receiver application id, namespace, receiver version
 * and controller activity class are fixed by the first initialize call, with built-in receiver
 * defaults when no id is given. updateContext must run before messaging: it binds the shared
 * CastContext, re-registers the session and cast-state listeners, builds the route dialog
 * controller and attaches the message callback to an already connected session. Incoming namespace
 * messages fan out to every registered callback. Outgoing text and metadata go through
 * sendMessage, which returns false without a namespace or a connected session.
 */
package com.bitmovin.player.cast;

import android.content.Context;

import com.bitmovin.player.cast.data.MetadataMessage;
import com.bitmovin.player.cast.session.SessionListener;
import com.bitmovin.player.json.JsonConverter;
import com.bitmovin.player.util.helpers.ConversionUtils;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BitmovinCastManager {
    private static BitmovinCastManager instance;

    private String applicationId;
    /**
     * Copy-on-write list, so callbacks can be added or removed while messageCallback is iterating
     * over it during delivery.
     */
    private List<Cast.MessageReceivedCallback> messageReceivedCallbacks;
    private String messageNamespace;
    private Class castControllerActivityClass;
    private GoogleCastReceiverVersion googleCastReceiverVersion;

    private CastContext castContext;
    private CastRouteManager dialogController;
    /**
     * Stays at no devices available until configureCastContext reads the real state;
     * isCastAvailable, isConnected and isConnecting read only this field.
     */
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    /**
     * The single callback registered with a cast session; it forwards each message to every entry
     * of messageReceivedCallbacks in list order.
     */
    private Cast.MessageReceivedCallback messageCallback = (castDevice, nameSpace, message) -> {
        for (Cast.MessageReceivedCallback callback : messageReceivedCallbacks) {
            callback.onMessageReceived(castDevice, nameSpace, message);
        }
    };

    private CastStateListener castStateListener = state -> {
        castState = state;
    };

    /**
     * Attaches the message callback to each newly started session, so messages keep arriving after
     * a reconnect without another updateContext call.
     */
    private SessionListener sessionListener = new SessionListener() {
        @Override
        public void onSessionStarted(CastSession castSession, String sessionId) {
            attachMessageCallbacks(castSession);
        }
    };

    private BitmovinCastManager(String applicationId, String namespace, GoogleCastReceiverVersion googleCastReceiverVersion, Class castControllerActivityClass) {
        this.applicationId = applicationId;
        this.messageNamespace = namespace;
        this.castControllerActivityClass = castControllerActivityClass;
        this.googleCastReceiverVersion = googleCastReceiverVersion;
        messageReceivedCallbacks = new CopyOnWriteArrayList<>();
    }

    /**
     * Lazily creates the instance with V2 receiver defaults and ExpandedControllerActivity if no
     * initialize call has happened yet.
     */
    public static BitmovinCastManager getInstance() {
        if (instance == null) {
            BitmovinCastManager.initialize();
        }

        return instance;
    }

    /**
     * Manually initializes the CastManager singleton instance using @{@link ExpandedControllerActivity} for the casting screen.
     */
    public static void initialize() {
        initialize(ExpandedControllerActivity.class);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public void addMessageReceivedCallback(Cast.MessageReceivedCallback callback) {
        this.messageReceivedCallbacks.add(callback);
    }

    public void disconnect() {
        // castContext is null until updateContext has run, so this throws NullPointerException
        // before then; passing true asks for casting on the receiver to stop as well.
        castContext.getSessionManager().endCurrentSession(true);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Class getCastControllerActivityClass() {
        return castControllerActivityClass;
    }

    public GoogleCastReceiverVersion getGoogleCastReceiverVersion() {
        return googleCastReceiverVersion;
    }

    public String getMessageNamespace() {
        return messageNamespace;
    }

    public boolean isCastAvailable() {
        // Not connected, connecting and connected all count as available; only the no-devices
        // state does not.
        return castState != CastState.NO_DEVICES_AVAILABLE;
    }

    public boolean isConnected() {
        return castState == CastState.CONNECTED;
    }

    public boolean isConnecting() {
        return castState == CastState.CONNECTING;
    }

    public void removeMessageReceivedCallback(Cast.MessageReceivedCallback callback) {
        this.messageReceivedCallbacks.remove(callback);
    }

    public boolean sendMessage(String message) {
        return sendMessage(message, getMessageNamespace());
    }

    public boolean sendMetadata(Map<String, ?> metadata) {
        // V3 receivers expect a string message type, older ones a numeric one
        Object messageType;
        // A V3 receiver gets the type "METADATA"; any other version, V2 included, gets the number
        // 2. The wrapped map is serialized to JSON and sent on the configured namespace.
        switch (googleCastReceiverVersion) {
            case V3:
                messageType = "METADATA";
                break;
            default:
                messageType = 2;
                break;
        }
        MetadataMessage message = new MetadataMessage(messageType, metadata);
        return sendMessage(JsonConverter.getInstance().toJson(message));
    }

    public boolean showDialog() {
        // dialogController is created only in updateContext, so this throws NullPointerException
        // if called earlier.
        return dialogController.showDialog();
    }

    /**
     * Updates the chromeCastContext as well as the event listeners for this CastManager.
     *
     * @param activityContext The user activityContext.
     */
    public void updateContext(Context activityContext) {
        // The cast context must be configured first, because the route selector and the current
        // session are both read from it.
        configureCastContext(activityContext);
        dialogController = new CastRouteManager(activityContext);
        dialogController.setRouteSelector(castContext.getMergedSelector());

        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        // A session that was already connected before this call never reaches onSessionStarted, so
        // its callback is attached here directly.
        if (ConversionUtils.isConnected(castSession)) {
            attachMessageCallbacks(castSession);
        }
    }

    private void configureCastContext(Context activityContext) {
        castContext = CastContext.getSharedInstance(activityContext);

        // Each listener is removed before it is added, so repeated updateContext calls do not
        // stack registrations of the same listener.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        castContext.removeCastStateListener(castStateListener);
        castContext.addCastStateListener(castStateListener);

        // Seeds castState with the current value instead of waiting for the listener to report a
        // change.
        castState = castContext.getCastState();
    }

    /**
     * Manually initializes the CastManager singleton instance using @{@link ExpandedControllerActivity} for the casting screen.
     *
     * @param googleCastReceiverVersion The Google Cast Receiver version of your existing custom app
     */
    public static void initialize(GoogleCastReceiverVersion googleCastReceiverVersion) {
        // Delegates with a null application id and namespace, so the built-in id and namespace for
        // the given version are filled in.
        initialize(
                null, googleCastReceiverVersion,
                null);
    }

    public boolean sendMessage(String message, String namespace) {
        // Calling any send method before updateContext throws here rather than returning false.
        if (castContext == null) {
            throw new IllegalStateException("updateContext must be called before messages can be send");
        }

        if (message == null) {
            throw new IllegalArgumentException("message might not be null");
        }

        // A null namespace falls back to the configured one; if that is also null, the send is
        // skipped with false instead of an exception.
        if (namespace == null) {
            namespace = getMessageNamespace();
        }

        if (namespace == null) {
            return false;
        }

        CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
        // Returns false when there is no session or it is not connected. True only means the
        // message was handed to the session.
        if (!ConversionUtils.isConnected(castSession)) {
            return false;
        }

        castSession.sendMessage(namespace, message);
        return true;
    }

    /**
     * Manually initializes the CastManager singleton instance with provided parameters.
     *
     * @param castControllerActivityClass The custom cast activity class
     */
    public static void initialize(Class castControllerActivityClass) {
        // Uses the V2 receiver defaults and the given activity class.
        initialize(
                null, GoogleCastReceiverVersion.V2,
                null, castControllerActivityClass);
    }

    @Deprecated
    public static void initialize(String applicationId, String messageNamespace) {
        initialize(applicationId, GoogleCastReceiverVersion.V2, messageNamespace, ExpandedControllerActivity.class);
    }

    /**
     * Manually initializes the CastManager singleton instance using @{@link ExpandedControllerActivity} for the casting screen.
     *
     * @param applicationId                Google cast application id
     * @param googleCastReceiverVersion    The Google Cast Receiver version of your existing custom app
     * @param messageNamespace             Communication message namespace
     */
    public static void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace) {
        initialize(applicationId, googleCastReceiverVersion, messageNamespace, ExpandedControllerActivity.class);
    }

    @Deprecated
    public synchronized static void initialize(String applicationId, String messageNamespace, Class castControllerActivityClass) {
        initialize(applicationId, GoogleCastReceiverVersion.V2, messageNamespace, castControllerActivityClass);
    }

    /**
     * Manually initializes the CastManager singleton instance with provided parameters.
     *
     * @param applicationId                Google cast application id
     * @param googleCastReceiverVersion    The Google Cast Receiver version of your existing custom app
     * @param messageNamespace             Communication message namespace
     * @param castControllerActivityClass  The custom cast activity class
     */
    public synchronized static void initialize(String applicationId, GoogleCastReceiverVersion googleCastReceiverVersion, String messageNamespace, Class castControllerActivityClass) {
        // Only the first call takes effect, and later calls keep the earlier settings even when
        // their arguments differ. Synchronization keeps two threads from both passing this check.
        if (BitmovinCastManager.isInitialized()) {
            return;
        }

        // Defaults apply only when applicationId is null, and then the passed namespace is
        // replaced too. Any non-V3 version is normalized to V2, and a null version throws in the
        // switch. With an explicit id, the namespace and version are kept exactly as passed.
        if (applicationId == null) {
            switch (googleCastReceiverVersion) {
                case V3:
                    applicationId = "<CAST_RECEIVER_APP_ID_V3>";
                    messageNamespace = "urn:x-cast:com.example.player.caf";
                    break;
                case V2:
                default:
                    applicationId = "<CAST_RECEIVER_APP_ID_V2>";
                    messageNamespace = "urn:x-cast:com.example.player.cast2";
                    googleCastReceiverVersion = GoogleCastReceiverVersion.V2;
                    break;
            }
        }

        instance = new BitmovinCastManager(applicationId, messageNamespace, googleCastReceiverVersion, castControllerActivityClass);
    }

    private void attachMessageCallbacks(CastSession castSession) {
        try {
            // Exceptions from registering are printed and swallowed, so a failed attach leaves the
            // session without incoming messages instead of failing the caller.
            castSession.setMessageReceivedCallbacks(messageNamespace, messageCallback);
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
