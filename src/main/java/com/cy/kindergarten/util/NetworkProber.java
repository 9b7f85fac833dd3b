/*
 * Reports whether the device's active network is a connected Wi-Fi network.
 */
package com.cy.kindergarten.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Title: NetworkProber
 * @Package com.cy.kindergarten.util
 * @Description: 网络状态检测
 */
public class NetworkProber {

    /**
     * 当前是否连着wifi
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, when it is not connected, or when its
        // type is not Wi-Fi, such as mobile data.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
