/*
 * Uploads a batch of files with one POST request per file, each a multipart body holding the file,
 * its gather time and an optional material id. JPEG images are first downscaled through
 * PictureUtil and sent as a temporary copy. Results are tallied in static counters on
 * CollectDataFileUploadSucessActivity, and progress in static fields of
 * CollectDataFileUploadActivity, so those screens read state this method writes. Any exception
 * stops the batch and is rethrown to the caller.
 */
package com.cy.kindergarten.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.cy.kindergarten.activity.CollectDataFileUploadActivity;
import com.cy.kindergarten.activity.CollectDataFileUploadSucessActivity;
import com.cy.kindergarten.bean.CustomMultipartEntity;
import com.cy.kindergarten.bean.FileBean;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @Title: FileUpload
 * @Package com.cy.kindergarten.util
 * @Description:批量收集素材上传
 */
public class FileUpload {

    private static final String TAG = "FileUpload";
    /**
     * 连接超时
     */
    public static final int CONNECTION_TIME_OUT = 20000;
    /**
     * 数据接收超时
     */
    public static final int SO_TIMEOUT = 100000;
    /**
     * 编码
     */
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static HttpClient client;


    /**
     * Files are sent in list order. The encoding argument only decodes response bodies, while
     * request parts always use UTF-8. The listener is handed to each CustomMultipartEntity.
     */
    public static String post(String url, List<FileBean> listFileBeans, String encoding, HttpClientUtil.ProgressListener listener) throws Exception {
        HttpClient client = null;
        String result = "";
        try {
            // Timeouts and charset are set once and shared by every client built in the loop: 20 s
            // to connect and 100 s for received data.
            HttpParams httpParameters = new BasicHttpParams();
            httpParameters.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, Charset.forName(DEFAULT_ENCODING));

            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
            /** 用于POST请求 */
            HttpPost httppost = new HttpPost(url);
            // Counters are reset before the loop so they reflect only this batch. A caller reading
            // them after an exception sees a partial tally.
            CollectDataFileUploadSucessActivity.successCount = 0;
            CollectDataFileUploadSucessActivity.failCount = 0;
            for (int i = 0; i < listFileBeans.size(); i++) {
                try {
                    // A fresh entity is built for each file because each request carries exactly
                    // one file.
                    CustomMultipartEntity mEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(DEFAULT_ENCODING), listener);
                    mEntity.setProgressListener(listener);
                    File resourceFile = null;
                    String preUrl = listFileBeans.get(i).getFile().getAbsolutePath();
                    String temId = System.currentTimeMillis() + "";
                    // For paths ending in jpg or jpeg, the image is decoded with 760 as both
                    // target width and height. It is saved as a jpg named by the current
                    // milliseconds, and the copy read back from the external storage root is
                    // uploaded instead.
                    if (preUrl.endsWith("jpg") || preUrl.endsWith("jpeg")) {
                        int imageSize = 760;
                        Bitmap temBitmap = PictureUtil.decodeSampledBitmapFromResource(preUrl, imageSize, imageSize);
                        String fileName = temId + ".jpg";
                        PictureUtil.saveBitmapFile(temBitmap, fileName);
                        String tempUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
                        resourceFile = new File(tempUrl);
                        // The bitmap is recycled only once the saved copy is found on disk.
                        if (resourceFile.exists()) {
                            temBitmap.recycle();
                        }
                        mEntity.addPart("file", new FileBody(resourceFile));
                    } else {
                        mEntity.addPart("file", new FileBody(listFileBeans.get(i).getFile()));
                    }

                    mEntity.addPart("file_gatherTime", new StringBody(String.valueOf(listFileBeans.get(i).getFileGatherTime()), Charset.forName(DEFAULT_ENCODING)));//加入参数

                    // The material id part is sent only when the bean has a non-empty id.
                    if (!StringUtils.isEmpty(listFileBeans.get(i).getMaterialId())) {
                        mEntity.addPart("file_materialId", new StringBody(String.valueOf(listFileBeans.get(i).getMaterialId()), Charset.forName(DEFAULT_ENCODING)));//加入参数
                    }

                    // The same HttpPost is reused, and setting the entity replaces the previous
                    // file's body.
                    httppost.setEntity(mEntity);
                    client = new DefaultHttpClient(httpParameters);
                    /**
                     * 采用HttpClient发送一个POST请求
                     */
                    HttpResponse response = client.execute(httppost);
                    Log.i(TAG, "the response code:" + response.getStatusLine().getStatusCode());
                    /**
                     * HttpEntity对象包装着从服务器发回的响应数据,通过HttpEntity的getContent()方法,可以返回一个InputStream流对象,
                     * 从而通过该流对象读取服务器发回的数据,不过往往习惯于读取字符串，所以,这里需要收集返回数据，避免得不到全部数据。
                     */
                    result = EntityUtils.toString(response.getEntity(), encoding);
                    // A file counts as a success only with HTTP 200 and errCode "0" in the JSON
                    // body, and any other outcome adds to failCount. If errCode is missing,
                    // getString throws and aborts the batch.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        JSONObject jsonObject = new JSONObject(result);
                        String errCode = jsonObject.getString("errCode");
                        if (errCode.equals("0")) {
                            if (resourceFile != null && preUrl.endsWith("jpg")) {//删除压缩的文件
                                if (resourceFile.isFile() && resourceFile.exists()) {
                                    resourceFile.delete();
                                }
                            }
                            CollectDataFileUploadSucessActivity.successCount++;

                            CollectDataFileUploadActivity.uploadingNum++;
                            // Progress is the truncated share of list positions done, set only on
                            // success: the second of four files gives (2 / 4.0) * 100 = 50.
                            CollectDataFileUploadActivity.uploadingPro = (long) (((i + 1) / (float) listFileBeans.size()) * 100);
                        } else {
                            CollectDataFileUploadSucessActivity.failCount++;
                        }
                    } else {
                        CollectDataFileUploadSucessActivity.failCount++;
                    }
                } catch (Exception e) {
                    // Rethrowing here ends the loop, so files after the failing one are not sent.
                    throw e;
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {//释放连接
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        // An empty list returns the empty string.
        return result;
    }
}
