/*
 * Receives the three outcomes of a QQ share, completion, error or cancellation, and only logs each
 * one: the response, the error code with its message and detail, or the cancellation.
 */
package com.cy.kindergarten.wxapi;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享回调
 */
public class BaseUiListener implements IUiListener {

    private static final String TAG = "BaseUiListener";

    @Override
    public void onComplete(Object response) {
        Log.i(TAG, "分享到QQ成功: " + response);
    }

    @Override
    public void onError(UiError e) {
        Log.e(TAG, "分享到QQ失败: " + e.errorCode + " " + e.errorMessage + " " + e.errorDetail);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "取消分享到QQ");
    }
}
