/*
 * Reads the device MAC address and serial number through the bound security service, returning
 * null when the remote call fails.
 */
package com.tellato.platform;

import android.os.RemoteException;

public class DeviceInfoManager extends BaseManager {
    public String readDeviceMAC() {
        String value = null;
        try {
            // mSecurityApi stays null until BaseManager.init reports success, so call only after
            // onSuccess.
            value = mSecurityApi.readDeviceMAC();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return value;
    }

    public String readDeviceSN() {
        String value = null;
        try {
            value = mSecurityApi.readDeviceSN();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return value;
    }
}
