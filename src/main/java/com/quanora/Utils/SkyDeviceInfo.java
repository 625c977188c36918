/*
 * Reads the device MAC address and serial number through the platform DeviceInfoManager and keeps
 * them on one shared instance. readDeviceInfo reads at once when the manager is already
 * initialised; otherwise it starts initialisation and reads inside the success callback. mac and
 * sn therefore stay null until that callback has run. release frees the manager only after a
 * successful init.
 */
package com.quanora.Utils;

import android.content.Context;
import android.util.Log;

import com.tellato.platform.DeviceInfoManager;
import com.tellato.platform.OnInitListener;

public class SkyDeviceInfo {
    private DeviceInfoManager mDeviceInfoManager = new DeviceInfoManager();
    public String mac ;
    public String sn;
    public boolean mIsInit = false;

    private SkyDeviceInfo() {
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and class
     * initialisation in the JVM creates it exactly once.
     */
    private static class SingletonHolder{
        private static final SkyDeviceInfo instance = new SkyDeviceInfo();
    }

    public static SkyDeviceInfo getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * When init is still needed, this returns before mac and sn are set, so callers must not read
     * them straight after the call.
     */
    public void readDeviceInfo(Context context){
        if (mIsInit) {
            // If the manager returns null here, trim throws NullPointerException.
            mac = mDeviceInfoManager.readDeviceMAC().trim();
            sn = mDeviceInfoManager.readDeviceSN().trim();
            Log.i("myLog" ,"mac:"+mac+",sn:"+sn);
        } else {
            Log.e("myLog","mDeviceInfoManager not init ,need init");
            mDeviceInfoManager.init(context, new OnInitListener() {
                @Override
                public void onSuccess() {
                    mIsInit = true;
                    mac = mDeviceInfoManager.readDeviceMAC().trim();
                    sn = mDeviceInfoManager.readDeviceSN().trim();
                    Log.i("myLog" ,"mac:"+mac+",sn:"+sn);
                }

                @Override
                public void onFailed() {
                    // A failure leaves mac and sn as they were, and the next readDeviceInfo call
                    // tries init again.
                    mIsInit = false;
                    Log.e("myLog","readDeviceInfo failed!!!");
                }
            });
        }
    }
    public void release(){
        if (mIsInit) {
            mDeviceInfoManager.release();
        }
    }
}
