/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat open SDK, not served by any registry).
 * Only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
