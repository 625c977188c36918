// Stand-in for the set-top box's platform service interface (a device's AIDL API that is not
// served anywhere). Only the members that com/tellato calls; the binder is handed over in-process.
package com.tellato.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface SecurityApi extends IInterface {
    String readDeviceMAC() throws RemoteException;

    String readDeviceSN() throws RemoteException;

    abstract class Stub extends Binder implements SecurityApi {
        private static final String DESCRIPTOR = "com.tellato.aidl.SecurityApi";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SecurityApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null in this stub, unlike an AIDL-generated
            // Stub, which wraps it in a Proxy.
            return local instanceof SecurityApi ? (SecurityApi) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
