/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK, not served by any registry).
 * There is no WeChat app here and the share service is not rebuilt: the api it makes registers nothing and
 * sends nothing (both calls return false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
