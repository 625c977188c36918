/*
 * Binds the platform security service through RemoteApi and keeps the resulting SecurityApi for
 * subclasses. init must report onSuccess before subclasses use mSecurityApi, and release unbinds
 * the service.
 */
package com.tellato.platform;

import android.content.Context;
import android.util.Log;

import com.tellato.aidl.SecurityApi;
import com.tellato.service.OnServiceInitListener;
import com.tellato.service.RemoteApi;

public class BaseManager {
    private RemoteApi mRemoteApi;
    protected Context mContext;
    protected SecurityApi mSecurityApi;

    public void init(Context context, final OnInitListener listener) {
        mContext = context.getApplicationContext();
        mRemoteApi = new RemoteApi();
        mRemoteApi.init(mContext, new OnServiceInitListener() {
            @Override
            public void onSuccess(SecurityApi api) {
                Log.i("JOHN", "bind service success!!!");
                mSecurityApi = api;
                // listener must be non-null; mSecurityApi is set before onSuccess so the callback
                // can use it at once.
                listener.onSuccess();
            }

            @Override
            public void onFailed() {
                Log.i("JOHN", "bind service failed!!!");
                listener.onFailed();
            }
        });
    }

    public void release() {
        // mContext is set only by init, so calling release before init does nothing.
        if (mContext != null) {
            mRemoteApi.release(mContext);
        }
        mContext = null;
    }
}
