/*
 * Binds an explicit external platform service and reports the outcome through an
 * OnServiceInitListener. If binding is refused, onFailed is called at once. Otherwise onSuccess or
 * onFailed is called when the connection arrives. release unbinds only if the bind was accepted.
 */
package com.tellato.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tellato.aidl.SecurityApi;

public class RemoteApi {
    private static final String SDMC_PLATFORM_SERVICE_PKGNAME = "com.tellato.sdmcplatformservice";
    private static final String SDMC_PLATFORM_SERVICE_CLSNAME = "com.tellato.sdmcplatformservice.SDMCPlatformService";
    private SecurityApi mSecurityApi;
    private OnServiceInitListener mOnInitListener;
    private boolean mBound;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Without a listener from init there is no one to notify, so the binder is left
            // unconverted.
            if (mOnInitListener == null) {return;}
            mSecurityApi = SecurityApi.Stub.asInterface(service);
            if (mSecurityApi != null)
                mOnInitListener.onSuccess(mSecurityApi);
            else
                mOnInitListener.onFailed();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void init(Context context, OnServiceInitListener listener) {
        mOnInitListener = listener;
        Intent intent = new Intent();
        ComponentName name = new ComponentName(SDMC_PLATFORM_SERVICE_PKGNAME,
                SDMC_PLATFORM_SERVICE_CLSNAME);
        intent.setComponent(name);
        // BIND_AUTO_CREATE starts the service if it is not running; mBound records whether release
        // must unbind.
        mBound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mBound)
            listener.onFailed();
    }

    public void release(Context context) {
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
            mSecurityApi = null;
        }
    }
}
