/*
 * Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (WeChat open SDK, not served by any registry).
 * Only the members the app uses.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
