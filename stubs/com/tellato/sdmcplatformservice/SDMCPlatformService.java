// Stand-in for the set-top box's platform service (a device service, not rebuilt): it answers the
// box's MAC address with this machine's first hardware address and the serial with Build.getSerial(),
// each ending with a line break as a value read from the system would.
package com.tellato.sdmcplatformservice;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tellato.aidl.SecurityApi;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class SDMCPlatformService extends Service {
    private final SecurityApi.Stub binder = new SecurityApi.Stub() {
        @Override
        public String readDeviceMAC() {
            return hardwareAddress() + "\n";
        }

        @Override
        public String readDeviceSN() {
            return Build.getSerial() + "\n";
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static String hardwareAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null && address.length == 6) {
                    StringBuilder mac = new StringBuilder();
                    for (byte part : address) {
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", part));
                    }
                    return mac.toString();
                }
            }
        } catch (SocketException ignored) {
        }
        return "00:00:00:00:00:00";
    }
}
