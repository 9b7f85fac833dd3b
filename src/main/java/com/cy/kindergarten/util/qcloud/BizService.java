/*
 * Holds upload settings in static fields: app id, bucket and the video signature that the upload
 * data layer reads for each request. A lazily created singleton keeps the current user's cloud
 * directory, cached in memory and persisted in SharedPreferences. init must be called with a
 * context before the directory can be read from or written to storage; without it only the
 * in-memory value is used.
 */
package com.cy.kindergarten.util.qcloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.cy.kindergarten.activity.MainActivity;
import com.tencent.upload.Const;

/**
 * @Title: BizService
 * @Package com.cy.kindergarten.util.qcloud
 * @Description: 腾讯云上传的签名、appid、bucket及用户目录
 */
public class BizService {

    public static String APPID = "YOUR_APP_ID";
    public static String VIDEO_BUCKET = "kinder";
    /** 视频上传签名，为空时需先向服务器获取 */
    public static String VIDEO_SIGN = "";

    private static final String PREFS_NAME = "qcloud_config";
    private static final String KEY_USER_PATH = "userPath";

    private static BizService instance;

    private Context context;
    private String userPath = "";

    private BizService() {
    }

    public static synchronized BizService getInstance() {
        if (instance == null) {
            instance = new BizService();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 更新签名
     */
    public void updateSign(String appid, Const.FileType fileType, String bucket, String sign) {
        // Null arguments leave the current value in place; the signature is stored only for the
        // Video file type, other types update just app id and bucket.
        if (appid != null) {
            APPID = appid;
        }
        if (bucket != null) {
            VIDEO_BUCKET = bucket;
        }
        if (fileType == Const.FileType.Video && sign != null) {
            VIDEO_SIGN = sign;
        }
    }

    /**
     * 当前用户（MainActivity.userId）在云端的目录，未创建或存的是别的用户的目录时为""
     */
    public String getUserPath() {
        // Storage is read only while the cached value is empty, so a saved empty path causes a
        // fresh read on every call.
        if (userPath.isEmpty() && context != null) {
            userPath = prefs().getString(KEY_USER_PATH, "");
        }
        // The path counts only if it is exactly "/" + userId + "/", e.g. userId 42 needs "/42/";
        // any other stored path yields "" but stays stored.
        return userPath.equals("/" + MainActivity.userId + "/") ? userPath : "";
    }

    public void saveUserPath(String path) {
        userPath = path == null ? "" : path;
        if (context != null) {
            // commit writes synchronously, so the path is persisted before this method returns.
            prefs().edit().putString(KEY_USER_PATH, userPath).commit();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
