/*
 * Stand-in for com.tencent.tauth.Tencent (Tencent QQ open SDK, not served by any registry).
 * There is no QQ app here and the share service is not rebuilt: shareToQQ reports an error to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", "app " + appId));
        }
    }
}
