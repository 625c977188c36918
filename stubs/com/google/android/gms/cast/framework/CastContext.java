// Stand-in for the Cast framework (not served here): one shared instance per application, set up
// from the options provider that the manifest names. deviceFound and deviceLost are the stand-in's
// way in for receiver devices appearing on the network.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteSelector;

import castdevice.ReceiverDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastContext {
    public static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static final String ROUTE_CATEGORY = "castdevice.CATEGORY_CAST/";

    private static CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new CopyOnWriteArrayList<>();
    private final List<ReceiverDevice> devices = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
    }

    /**
     * The Cast SDK must be called on the main thread and keeps one instance for the process. This
     * stub checks no thread and builds a new instance whenever the application context differs
     * from the cached one.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new CastContext(application, loadOptions(application));
        }
        return instance;
    }

    private static CastOptions loadOptions(Context application) {
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String providerName = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (providerName == null) {
                throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER_KEY);
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(providerName).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(application);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("The cast options provider could not be loaded", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Routes of receivers that run the app's receiver application. */
    public MediaRouteSelector getMergedSelector() {
        // The category prefix is not the Cast SDK's own. The selector therefore matches only
        // routes published under this prefix.
        return new MediaRouteSelector.Builder()
                .addControlCategory(ROUTE_CATEGORY + castOptions.getReceiverApplicationId())
                .build();
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    public void deviceFound(ReceiverDevice device) {
        if (!devices.contains(device)) {
            devices.add(device);
        }
        if (castState == CastState.NO_DEVICES_AVAILABLE) {
            setCastState(CastState.NOT_CONNECTED);
        }
    }

    public void deviceLost(ReceiverDevice device) {
        devices.remove(device);
        if (devices.isEmpty() && castState == CastState.NOT_CONNECTED) {
            setCastState(CastState.NO_DEVICES_AVAILABLE);
        }
    }

    void setCastState(int state) {
        if (state == castState) {
            return;
        }
        castState = state;
        for (CastStateListener listener : castStateListeners) {
            listener.onCastStateChanged(state);
        }
    }
}
