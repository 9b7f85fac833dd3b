/*
 * Tells the server that a media upload has finished, for activity material, record material or
 * message material. Each method builds its URL from REQUEST_URL, a fixed path, and the current
 * MainActivity.utoken and userName as query parameters. It then builds a form-style body from the
 * ids and passes the URL, the body and the caller's callback to HttpUtils.doPostAsyn. Any
 * exception from that call is printed and swallowed, so it is never rethrown to the caller.
 */
package com.cy.kindergarten.base;

import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.util.HttpUtils;

public class CGIDataFetcher {

    /**
     * 上传多媒体成功后的回调
     */
    public static void reposrtActivityUploadResult(String materialId, Integer status, HttpUtils.CallBack callBack) {
        String requestUrl = HttpRequestUrl.REQUEST_URL + "subject/updateActivityMaterialState?utoken="
                + MainActivity.utoken + "&userName=" + MainActivity.userName;
        // status.toString() throws NullPointerException when status is null, and this happens
        // before any request is made.
        String params = "materialId=" + materialId + "&uploadStatus=" + status.toString();
        try {
            HttpUtils.doPostAsyn(requestUrl, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传多媒体成功后的回调
     */
    public static void reposrRecordUploadResult(String materialId, Integer status, HttpUtils.CallBack callBack) {
        String requestUrl = HttpRequestUrl.REQUEST_URL + "subject/updateRecordMaterialState?utoken="
                + MainActivity.utoken + "&userName=" + MainActivity.userName;
        String params = "materialId=" + materialId + "&uploadStatus=" + status.toString();
        try {
            HttpUtils.doPostAsyn(requestUrl, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传多媒体成功后的回调
     */
    public static void reposrtMsgUploadResult(String msgId, String materialId, HttpUtils.CallBack callBack) {
        String requestUrl = HttpRequestUrl.REQUEST_URL + "message/updateMsgMaterialState?utoken="
                + MainActivity.utoken + "&userName=" + MainActivity.userName;
        // Unlike the other two methods, this one sends no upload status, only the message id and
        // the material id.
        String params = "msgId=" + msgId + "&materialId=" + materialId;
        try {
            HttpUtils.doPostAsyn(requestUrl, params, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
