package com.cy.kindergarten.util;

/**
 * @Title: HttpClientUtil
 * @Package com.cy.kindergarten.util
 * @Description: 上传进度监听（CustomMultipartEntity写出数据时回调）
 */
public class HttpClientUtil {

    public interface ProgressListener {
        /** 已写出的字节数 */
        void cumulative(long num);

        /** 进度百分比 0-100 */
        void progress(int progress);
    }
}
