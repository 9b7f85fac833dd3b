/*
 * Shows a full-screen progress popup while an activity's materials and text are saved. Local
 * pictures are cached under their future remote keys and queued to UploadService, then the
 * activity content and its material ids are posted to the server. The worker thread, Volley
 * listeners, the AsyncTask and the cloud upload listeners all report back by sending codes to
 * mHandler, which updates the bar, shows toasts, clears ActivityContentEditctivity.clickOkFlag
 * and, after a successful save, sets result 302 and finishes the host activity. updateMaterials is
 * the shared id list: addNewBeanList builds it, each finished upload adds to it,
 * updateActivityContent reads it and clickCancel empties it. A second path, uploadFile, uploads
 * mSelectedItem one item at a time, fetching a sign and a user folder first when needed.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityContentEditctivity;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.base.CGIDataFetcher;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.service.UploadService;
import com.cy.kindergarten.util.AppUtil;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.qcloud.BizService;
import com.cy.kindergarten.util.qcloud.FClouldDataLayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.upload.Const;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传素材进度
 */
public class ProgressPopupWindow extends PopupWindow implements View.OnClickListener {
    private final String TAG = "progressPopupWindow";
    private View mMenuView; // 布局对象
    private TextView popCancelTx;
    private ProgressBar progressBar;
    private TextView progressValue;
    /**
     * Denominator for the UPLOAD_SUCESS progress; set once in the constructor from mSelectedItem's
     * size after addNewBeanList has run.
     */
    private int needUploadCount; // 需要上传素材数目
    /**
     * Multipart endpoint for pictures; MyAsyncTask appends userName and utoken as query parameters
     * before posting.
     */
    private String UPLOAD_URL = "http://www.school-app.example/uploadProxy/upload/multiUpload"; // 上传素材地址
    private  final  String ENCODING = "UTF-8"; // 编码
    /**
     * Message codes for mHandler; the failure codes 10000 to 10003 are written as literals where
     * they are sent and handled.
     */
    private static final int UPLOAD_START = 1; // 素材上传开始
    private static final int UPLOAD_WAIT = 2; // 素材上传等待
    private static final int UPLOAD_SUCESS = 3; // 素材上传成功
    private static final int UPLOAD_FINISH = 4; // 素材上传完成
    private List<FileBean> fileList;
    MyAsyncTask myAsyncTask;
    private static final int UPDATE_ACTIVITY_CONTENT_SUC = 10;
    private static final int UPDATE_ACTIVITY_CONTENT_FAIL = 11;
    private static final int UPDATE_ACTIVITY_SUCESS = 12; // 更新活动成功
    private static final int UPDATE_ACTIVITY_FAIL = 13; // 更新活动失败
    /**
     * Material ids sent as repeated materialIds[] query parameters by updateActivityContent;
     * filled in input order by addNewBeanList, appended to by each completed upload, and emptied
     * by clickCancel.
     */
    List<String> updateMaterials = new ArrayList<String>();  // 要更新的活动素材
    /**
     * Source list for the one-at-a-time uploadFile path, indexed by uploadingIndex;
     * needUploadCount is taken from its size.
     */
    List<ActivityMaterialBean> mSelectedItem = new ArrayList<ActivityMaterialBean>(); // 活动中所有的素材
    private RequestQueue mRequestQueue;
    private Activity context;
    private LoadingDialog dialog;
    private FClouldDataLayer cloudDataLayer;
    /**
     * Pictures still to be uploaded; handed over as a whole to UploadService once the service
     * connects.
     */
    private List<UploadBean> taskList = new ArrayList<UploadBean>();
    private UploadService.UploadBinder binder;
    /**
     * Position in mSelectedItem of the item that uploadFile, reportToServer and the upload failure
     * listener work on; once it passes the last index, uploadFile ends the run.
     */
    public int uploadingIndex = 0;
    /**
     * Counts UPLOAD_SUCESS messages; only read and written on mHandler's thread.
     */
    private int successCount = 0;
    private int failCount = 0;
    /**
     * Snapshot of isCancelled() taken when doInBackground starts; onPostExecute records no ids
     * when it was set.
     */
    private boolean cancelFlag = false;
    private String subjectId = "";
    private String activityId = "";

    /**
     * Must be built on a thread with a Looper, normally the UI thread, because mHandler is created
     * during construction; the popup itself is not shown here.
     */
    public ProgressPopupWindow(Activity context
            , final List<ActivityMaterialBean> activityMaterialBeanList
            , String subjectId
            , String activityId) {
        // The loading dialog appears first and stays up until one of the UPDATE_* results hides
        // and dismisses it.
        dialog = new LoadingDialog(context);
        if (dialog != null) {
            dialog.show();
        }
        this.context = context;

        this.subjectId = subjectId;
        this.activityId = activityId;
        // 布局
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params are not applied; the popup size
        // is set explicitly below.
        mMenuView = inflater.inflate(R.layout.popupwindow_progress, null);

        progressBar = (ProgressBar) mMenuView.findViewById(R.id.pop_progress_progressbar);
        progressValue = (TextView) mMenuView.findViewById(R.id.pop_progress_progress_value);
        popCancelTx = (TextView) mMenuView.findViewById(R.id.pop_progress_cancel);
        this.setContentView(mMenuView);

        // Covers the whole window and takes focus; the mask colour is drawn behind the layout.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popuStyle);

        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));
        this.setBackgroundDrawable(dw);

        // Both lists are emptied before addNewBeanList, so only the given list's materials are
        // sent; needUploadCount is read only after that sort.
        updateMaterials.clear();
        mSelectedItem.clear();
        addNewBeanList(activityMaterialBeanList);
        needUploadCount = mSelectedItem.size();
        popCancelTx.setOnClickListener(this);
        // Initialises the cloud upload helper with the activity before any sign, folder or upload
        // call uses it.
        BizService.getInstance().init(context);
        uploadingIndex = 0;

        // Work runs off the UI thread because loadImageSync and the disk cache writes block;
        // mHandler already exists here, since field initialisers run before the constructor body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before any work; an interrupt is only logged and the work
                    // still goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Attaches a Looper to this worker thread; a Handler built without an explicit
                // Looper on a thread that has none throws.
                Looper.prepare();
                // UPLOAD_START shows 100% at once; the uploads themselves are handed to
                // UploadService and do not move this bar.
                mHandler.sendEmptyMessage(UPLOAD_START);
                if (taskList.size() > 0) {
                    for (UploadBean task : taskList) {
                        ImageLoader imgLoader = ImageLoader.getInstance();
                        String tempStr = task.getFilePath();
                        // Decodes each local file synchronously and stores the bitmap in the image
                        // loader's disk cache under both the big and the normal remote keys built
                        // from its material id, so those remote addresses resolve to the local
                        // picture before the upload finishes.
                        Bitmap bitmap = imgLoader.loadImageSync("file://" + tempStr);
                        // A failure while caching one picture is dropped and the loop moves on to
                        // the next task.
                        try {
                            imgLoader.getDiskCache().save("http://static.school-app.example/static/" + ResourceUtil.toImageUrlBig(task.getMateralId()), bitmap);
                            imgLoader.getDiskCache().save("http://static.school-app.example/static/" + ResourceUtil.toImageUrl(task.getMateralId()), bitmap);
                        } catch (Exception e) {}
                    }
                    // startService keeps UploadService running after the immediate unbind in
                    // serConn; bindService only serves to reach the binder and pass taskList.
                    Intent serIntent = new Intent(context.getApplicationContext(), UploadService.class);
                    context.startService(serIntent);
                    context.bindService(serIntent,serConn, context.BIND_AUTO_CREATE);
                }
                // Posts the activity content at once with the ids of both already uploaded and
                // newly queued materials, without waiting for the queued uploads; it also runs
                // when nothing is queued.
                updateActivityContent();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text is wired to this listener; cancelling stops running uploads and
        // dismisses the popup.
        switch (v.getId()) {
            case R.id.pop_progress_cancel:
                clickCancel();
                break;
            default:
                break;
        }
    }

    /** 处理子线程提交其他逻辑 */
    private Handler mHandler = new Handler() {
        // Created with the Looper of the thread that builds the popup, so handleMessage runs there
        // and may touch the views and the activity; worker threads, Volley and upload callbacks
        // all report through it.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOAD_START:
                    progressBar.setProgress(100);
                    progressValue.setText(100 + "%");
                    break;
                case UPLOAD_SUCESS:
                    // Upload progress is scaled to at most 95; e.g. 2 of 4 done gives 0.5 × 95 =
                    // 47.5, cast down to 47%.
                    successCount = successCount + 1;
                    float per = (float) successCount / (float) needUploadCount;
                    int progress = (int)((float)95 * per);
                    progressBar.setProgress(progress);
                    progressValue.setText( progress + "%");
                    break;
                case UPLOAD_FINISH:
                    Toast.makeText(context, "素材上传完成", Toast.LENGTH_SHORT).show();
                    break;
                // Codes 10000 to 10003 come from MyAsyncTask and the cloud upload listener; each
                // cancels all uploads, closes the popup and clears
                // ActivityContentEditctivity.clickOkFlag.
                case 10000: // 上传异常
                    clickCancel();
                    Log.e(TAG, "ExceptionCode.EXCEPTION:上传文件失败");
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
                case 10001: // 无法连接主机
                    clickCancel();
                    Log.e(TAG, "ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION:上传文件失败");
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
                case 10002: // 连接超时
                    clickCancel();
                    Log.e(TAG, "ExceptionCode.CONNNECT_TIMEOUT_EXCEPTION:上传文件失败");
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
                case 10003: // 读取超时
                    clickCancel();
                    Log.e(TAG, "ExceptionCode.SOCKET_TIMEOUT_EXCEPTION:上传文件失败");
                    Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
                // Content saved: the dialog and popup close and the host activity finishes with
                // result code 302, carrying the returned activityId when it is not empty and an
                // empty subjectTitle.
                case UPDATE_ACTIVITY_CONTENT_SUC:
                    dialog.hide();
                    dialog.dismiss();
                    progressBar.setProgress(100);
                    progressValue.setText(100 + "%");
                    Toast.makeText(context, "保存活动内容成功", Toast.LENGTH_SHORT).show();
                    clickCancel();
                    ActivityContentEditctivity.clickOkFlag = false;
                    String acId_act = msg.getData().getString("activityId");
                    String subjectTitleAct = msg.getData().getString("subjectTitle");
                    Intent intentAct = new Intent();
                    if(!TextUtils.isEmpty(acId_act)){
                        intentAct.putExtra("activityId", acId_act);
                    }
                    intentAct.putExtra("subjectTitle",subjectTitleAct);
                    context.setResult(302, intentAct);
                    context.finish();
                    break;
                case UPDATE_ACTIVITY_CONTENT_FAIL:
                    dialog.hide();
                    dialog.dismiss();
                    Toast.makeText(context, "保存活动失败", Toast.LENGTH_SHORT).show();
                    clickCancel();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
                // Same as the content success case, but the result also carries moreOperate set to
                // true and the subject title taken from ActivityEditctivity.
                case UPDATE_ACTIVITY_SUCESS:
                    dialog.hide();
                    dialog.dismiss();
                    progressBar.setProgress(100);
                    progressValue.setText(100 + "%");
                    Toast.makeText(context, "更新活动成功", Toast.LENGTH_SHORT).show();
                    clickCancel();
                    ActivityContentEditctivity.clickOkFlag = false;
                    String acId = msg.getData().getString("activityId");
                    String subjectTitle = msg.getData().getString("subjectTitle");
                    Intent intent = new Intent();
                    intent.putExtra("moreOperate", "true");
                    if(!TextUtils.isEmpty(acId)){
                        intent.putExtra("activityId", acId);
                    }
                    intent.putExtra("subjectTitle",subjectTitle);
                    context.setResult(302, intent);
                    context.finish();
                    break;
                case UPDATE_ACTIVITY_FAIL:
                    dialog.hide();
                    dialog.dismiss();
                    Toast.makeText(context, "更新活动失败", Toast.LENGTH_SHORT).show();
                    clickCancel();
                    ActivityContentEditctivity.clickOkFlag = false;
                    break;
            }
        }
    };

    /** 更新活动 */
    private void updateActivityContent() {
        // 获取网络连接的类
        mRequestQueue = SingletonRequestQueue.getInstance(context).getRequestQueue();
        // Ids are appended raw as repeated query parameters, e.g. ids a and b give
        // &materialIds[]=a&materialIds[]=b; they are not URL-encoded here.
        String CGIUrl = "http://www.school-app.example/proxy/subject/updateActivityContentForApp"
                + "?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
        // 拼接请求参数
        for (String material : updateMaterials) {
            CGIUrl += "&materialIds[]=" + material;
        }
        // The POST body carries activityId and the static content editor's text, read when Volley
        // builds the body, not when the request is created.
        StringRequest request = new StringRequest(Request.Method.POST,
                CGIUrl , reqOkSuccessListener(this.subjectId), reqOkErrorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("activityId",activityId); // 活动id
                params.put("activityContent",ActivityContentEditctivity.activityContentEdi.getText().toString()); // 活动内容
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, and they forward results to mHandler.
        mRequestQueue.add(request);
    }

    /**
     * 取消上传
     */
    private void clickCancel() {
        // Once updateMaterials is cleared, a later updateActivityContent call sends no material
        // ids.
        updateMaterials.clear();
        if (FileUpload.client != null) {
            // Closes the connections of the shared HttpClient that FileUpload posts through.
            FileUpload.client.getConnectionManager().shutdown();
        }
        // cancel(true) interrupts the background thread and makes onCancelled run instead of
        // onPostExecute, so no result is recorded.
        if(myAsyncTask != null)
            myAsyncTask.cancel(true);
        if(cloudDataLayer != null)
            cloudDataLayer.cancelUploadTask();
        dismiss();
    }

    private void uploadFile() {
        // A new cloud data layer is made on every call, so cancelUploadTask in clickCancel reaches
        // only the latest one.
        cloudDataLayer = new FClouldDataLayer(context, Const.FileType.File);
        // Works on the single item at uploadingIndex; pictures (type 2) go through MyAsyncTask,
        // any other type through the cloud helper once a sign and a user folder exist.
        if (mSelectedItem.size() > 0 && uploadingIndex < mSelectedItem.size()) {
            int index = uploadingIndex;
            final ActivityMaterialBean bean = mSelectedItem.get(index);
            mHandler.sendEmptyMessage(UPLOAD_WAIT);
            // 图片提交
            if (bean.getType() == 2) {
                // FileUpload receives a one-item list holding the file and its last-modified time
                // as gather time; fileList is reused between calls, so it is cleared first.
                FileBean fileBean =new FileBean();
                fileBean.setFile(new File(bean.getFilePath()));
                new File(bean.getFilePath()).lastModified();
                fileBean.setFileGatherTime(new File(bean.getFilePath()).lastModified());
                if(fileList == null){
                    fileList =new ArrayList<FileBean>();
                }
                fileList.clear();
                fileList.add(fileBean);
                myAsyncTask = new MyAsyncTask();
                myAsyncTask.execute(fileList);
            } else { // 音频、视频提交
                // No video sign yet: fetch one, store it with updateSign, then call uploadFile
                // again for the same index; a non-zero errCode or bad JSON stops here with no
                // message to mHandler.
                if(TextUtils.isEmpty(BizService.VIDEO_SIGN)){
                    getSign("", new UploadCallBack() {
                        @Override
                        public void onRequestComplete(String result) {
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                if (jsonObj.getString("errCode").equals("0")) {
                                    BizService.getInstance().updateSign(BizService.APPID,  Const.FileType.Video, BizService.VIDEO_BUCKET, jsonObj.getString("sign"));
                                    uploadFile();         //重新上传
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // No user folder yet: create one named after the user id; its listener calls
                    // uploadFile again once the path is saved.
                    if(BizService.getInstance().getUserPath().isEmpty()){
                        doMakeDirProccess(MainActivity.userId);
                    }else{
                        // Remote path is the user folder plus the current time in ms plus the
                        // source extension; e.g. folder /42/, time 123 and /sdcard/a.b/clip.mp4,
                        // split on dots into /sdcard/a, b/clip and mp4, give /42/123.mp4; a name
                        // with no dot gets no extension.
                        String localVideoPath = BizService.getInstance().getUserPath() + System.currentTimeMillis();
                        String[] pathParts = bean.getFilePath().split("\\.");
                        if (pathParts.length > 1) {
                            localVideoPath = localVideoPath + "." + pathParts[pathParts.length - 1];       //获取视频后缀
                        }
                        // Stored on the bean because reportToServer reads it back after the upload
                        // succeeds.
                        bean.setRemotePath(localVideoPath);
                        // Success and failure come back through the listener in doUploadProccess.
                        doUploadProccess(bean.getFilePath(), new Dentry(3).setPath(localVideoPath), null);
                    }
                }
            }
        } else if (uploadingIndex > mSelectedItem.size() - 1){// 传完
            mHandler.sendEmptyMessage(UPLOAD_FINISH);
            // 上传完更新活动
            updateActivityContent();
        }
    }

    /**
     * errCode "0" sends UPDATE_ACTIVITY_CONTENT_SUC with data.activityId or an empty id; any other
     * code, a body without errCode or bad JSON sends UPDATE_ACTIVITY_CONTENT_FAIL.
     */
    private Response.Listener<String> reqOkSuccessListener(final String subjectId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                // The substring test lets bodies that are not JSON fail without reaching the
                // parser.
                if (jsonStr.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getString("errCode").equals("0")) {
                            String acId = "";
                            // optJSONObject gives null when data is missing or not an object, so
                            // the getJSONObject calls that follow cannot throw for that reason.
                            if (jsonObj.optJSONObject("data") != null && jsonObj.getJSONObject("data").has("activityId")) {
                                acId = jsonObj.getJSONObject("data").getString("activityId");
                            }
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putString("activityId",acId);
                            b.putString("subjectTitle","");
                            msg.what = UPDATE_ACTIVITY_CONTENT_SUC;
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_ACTIVITY_CONTENT_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(UPDATE_ACTIVITY_CONTENT_FAIL);
                    }
                } else {
                    mHandler.sendEmptyMessage(UPDATE_ACTIVITY_CONTENT_FAIL);
                }
            }
        };
    }

    /**
     * Any Volley failure, such as no network, a timeout or an error status, is reported as a
     * failed content save.
     */
    private Response.ErrorListener reqOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(UPDATE_ACTIVITY_CONTENT_FAIL);
            }
        };
    }

    /**
     * For the general activity update only errCode "0" produces a message, falling back to
     * ActivityEditctivity.activityId when the response has no id; other codes and parse errors
     * send nothing.
     */
    private Response.Listener<String> reqUpdateOkSuccessListener(final String subjectId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                if (jsonStr.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        if (jsonObj.getString("errCode").equals("0")) {
                            String acId = "";
                            // getString throws when data is absent, which the catch below handles;
                            // a JSON null comes back from getString as the text "null", which the
                            // comparison rules out.
                            if (jsonObj.getString("data") != null && !jsonObj.getString("data").equals("null") && jsonObj.getJSONObject("data").has("activityId")) {
                                acId = jsonObj.getJSONObject("data").getString("activityId");
                            }
                            // The static bean on ActivityEditctivity must be set before this
                            // response arrives, or a NullPointerException is thrown here on the
                            // main thread.
                            String subjectTitle = ActivityEditctivity.belongThematicBeanShow.getSubjectTitle();
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            if(TextUtils.isEmpty(acId) && !TextUtils.isEmpty(ActivityEditctivity.activityId)){
                                acId = ActivityEditctivity.activityId;
                            }
                            b.putString("activityId",acId);
                            b.putString("subjectTitle", subjectTitle);
                            msg.what = UPDATE_ACTIVITY_SUCESS;
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Volley failures of the general update map to UPDATE_ACTIVITY_FAIL.
     */
    private Response.ErrorListener reqUpdateOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(UPDATE_ACTIVITY_FAIL);
            }
        };
    }

    /**
     * 异步上传文件类
     */
    private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(List<FileBean>... params) {
            String result = null;
            cancelFlag = isCancelled();
            if (!cancelFlag) {
                HttpClientUtil.ProgressListener pListener = new HttpClientUtil.ProgressListener() {
                    @Override
                    public void cumulative(long amount) {
                        Log.i("uplpad", String.valueOf(amount));
                    }

                    @Override
                    public void progress(int pro) {
                        Log.i("uplpad", String.valueOf(pro));
                        // Values are published, but onProgressUpdate does not update the bar; only
                        // completed uploads move it, through UPLOAD_SUCESS.
                        publishProgress((long) pro);
                    }
                };
                // Connect timeout maps to 10002, read timeout to 10003 and a refused host to
                // 10001; HttpHostConnectException is a SocketException, so it must be caught
                // before the SocketException branch.
                try {
                    String tempUploadUrl = UPLOAD_URL + "?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
                    result = FileUpload.post(tempUploadUrl, params[0], ENCODING, pListener);
                } catch (ConnectTimeoutException e) {
                    mHandler.sendEmptyMessage(10002);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    mHandler.sendEmptyMessage(10003);
                    e.printStackTrace();
                } catch (HttpHostConnectException e) {
                    mHandler.sendEmptyMessage(10001);
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    // result stays null for every caught exception, and onPostExecute then sends
                    // 10000; this branch and the SocketException one send nothing themselves.
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(10000);
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (isCancelled()) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread; with errCode "0" and no cancel at start, it adds one id per
            // uploadResultList entry that has a materialId and advances progress; any other
            // errCode sends nothing.
            try {
                if(result == null){
                    mHandler.sendEmptyMessage(10000);
                }else{
                    JSONObject jsonObj = new JSONObject(result);
                    if (jsonObj.getString("errCode").equals("0")) {
                        if(!cancelFlag) {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("uploadResultList")) {
                                JSONArray uploadResultList = jsonObject.getJSONArray("uploadResultList");
                                for(int i= 0; i< uploadResultList.length(); i++) {
                                    if (uploadResultList.getJSONObject(i).has("materialId")) {
                                        String strId = uploadResultList.getJSONObject(i).getString("materialId");
                                        Log.i("progressPopupWindow", "成功上传图片,materialId=" + strId);
                                        updateMaterials.add(strId);
                                    }
                                }
                            }
                            mHandler.sendEmptyMessage(UPLOAD_SUCESS);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    //获取签名
    private interface UploadCallBack {
        /**
         * Receives the raw body of the sign request.
         */
        void onRequestComplete(String result);
    }
    /**
     * Asks the upload proxy for a sign for the video bucket, passing user name and token in the
     * query.
     */
    private void getSign(String mtypefalg, final UploadCallBack callBack) {
        String signUrl = "http://www.school-app.example/uploadProxy/upload/upload/getSign?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&bucketName=" + BizService.VIDEO_BUCKET;
        HttpUtils.doGetAsyn(signUrl, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                callBack.onRequestComplete(result);
            }
        });
    }

    private void doMakeDirProccess(String folder) {
        // 利用userId创建一个文件夹
        String dstFolderPath = "/" + folder + "/";
        // Dentry(0) with path /userId/ is the folder to create, e.g. user 42 gives /42/.
        final Dentry dentry = new Dentry(0).setPath(dstFolderPath).setAttribute("");
        cloudDataLayer.asyncMkDir(dentry, new FClouldDataLayer.IMkDirListener() {
            @Override
            public void onMkDirSuccess(String path, String accessUrl) {
                Log.i("Kindergarten","load path="+path);
                // Saving the path makes getUserPath non-empty, so the retried uploadFile goes to
                // the upload branch instead of creating the folder again.
                BizService.getInstance().saveUserPath(path);
                uploadFile();         //重新上传
            }

            @Override
            public void onMkDirFailure(String path, int retCode, String msg) {
                String errorInfo = "创建目录失败:" + path;
                errorInfo += "  errcode:" + retCode + " errmsg:" + msg;
                // Return code -178 is handled like success, saving the path and retrying; any
                // other failure ends the run with no message to mHandler.
                if (retCode == -178) {
                    BizService.getInstance().saveUserPath(path);
                    uploadFile();         //重新上传
                }
            }
        });
    }

    private void doUploadProccess(final String srcFilePath, final Dentry dentry, Object customData) {
        final String tempVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.mp4";
        // Success reports the file to the server, which adds its material id and advances
        // progress; failure sends 10000, which cancels everything, and marks the item at
        // uploadingIndex with status 3.
        boolean upload = cloudDataLayer.asyncUploadFile(srcFilePath, dentry, null, new FClouldDataLayer.IUploadListener() {
            @Override
            public void onUploadSucceed(Dentry result) {
                final String msg = "上传成功";

                Log.i("upload", "第" + uploadingIndex + "个," + msg);
                reportToServer();
            }

            @Override
            public void onUploadFailed(int errCode, String msg) {
                String errorInfo = "上传失败:";
                errorInfo += "  errcode:" + errCode + " errmsg:" + msg;
                Log.i("upload", errorInfo);
                mHandler.sendEmptyMessage(10000);
                mSelectedItem.get(uploadingIndex).setStatus(3);
            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {

            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {

            }

        });

        // The flag returned by asyncUploadFile is only printed; a failure to start is not sent to
        // mHandler.
        System.out.println(upload);

    }

    //上报结果给服务器
    private void reportToServer() {
        // Records the finished cloud upload of the item at uploadingIndex with the server and
        // collects the material id it returns.
        ActivityMaterialBean bean = mSelectedItem.get(uploadingIndex);
        String[] srcList = bean.getFilePath().split("/");
        String orignfile = null;
        try {
            // The original name is the last path segment, URL-encoded as UTF-8; e.g.
            // /sdcard/DCIM/v 1.mp4 gives v+1.mp4.
            orignfile = URLEncoder.encode(srcList[srcList.length - 1], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // fileUrl drops the leading slash of the remote path, e.g. /42/123.mp4 becomes 42/123.mp4;
        // fileType is 3 for bean type 1 and 2 otherwise, and gatherTime is the report time.
        String url = "http://www.school-app.example/uploadProxy/upload/upload/saveRecord?userName=" + MainActivity.userName +
                "&utoken=" + MainActivity.utoken +
                "&fileUrl=" + bean.getRemotePath().substring(1)+
                "&origialFileName=" + orignfile +
                "&fileType=" + (bean.getType() == 1 ? 3:2) +
                "&gatherTime=" + System.currentTimeMillis();

        HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                try {
                    // Only errCode "0" counts; UPLOAD_SUCESS is sent whether or not data carries a
                    // materialId.
                    if (result.contains("errCode")) {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getString("errCode").equals("0")) {
                            if (jsonObj.has("data") && jsonObj.getJSONObject("data").has("materialId")) {
                                String strId = jsonObj.getJSONObject("data").getString("materialId");
                                Log.i("progressPopupWindow", "成功上传音频或视频,materialId=" + strId);
                                updateMaterials.add(strId);
                            }
                            mHandler.sendEmptyMessage(UPLOAD_SUCESS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * rMessenger is cleared when the upload service disconnects.
     */
    private Messenger rMessenger = null;
    private Messenger mMessenger = null;
    /**
     * 整理要更新的素材和待上传的任务
     */
    private void addNewBeanList(List<ActivityMaterialBean> list) {
        // Counts only queued items, so each new id in this batch gets a distinct index; e.g.
        // fromType values 1, 2, 3, 2 give indexes 0 and 1 to the second and fourth items.
        int index = 0;
        for (ActivityMaterialBean bean : list) {
            // 如果是已上传,则不再上传
            if (bean.getFromType() == 1) {
                updateMaterials.add(bean.getFilePath());
            }
            // 如果是待上传再上传
            else if (bean.getFromType() != 3) {
                UploadBean task = new UploadBean(bean.getFilePath(), bean.getType());
                task.setUpdateTime(System.currentTimeMillis());
                // The user id from the config preferences goes into the generated id; an empty
                // string is used when it is missing.
                String userId = context.getSharedPreferences("config", context.MODE_PRIVATE).getString("userId", "");
                task.setMateralId(AppUtil.genrateMaterialId(bean.getFilePath(),userId,index));
                // When UploadService finishes a task it reports the result for that material id, 2
                // for success and 1 for failure; the reply is parsed but changes nothing here.
                task.setCompletion(new UploadService.UploadCallBack() {
                    @Override
                    public void onRequestComplete(Boolean result, Integer successindex, UploadBean task) {
                        //上报给服务器
                        CGIDataFetcher.reposrRecordUploadResult(task.getMateralId(), result ? 2:1, new HttpUtils.CallBack() {
                            @Override
                            public void onRequestComplete(String result) {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj.getString("errCode").equals("0")) {

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
                // The generated id is added before the upload happens, so the content request can
                // reference the material while it is still uploading.
                updateMaterials.add(task.getMateralId());
                index++;
                taskList.add(task);
            }
        }
    }

    /**
     * 添加本地更新列表
     */
    private void addUpdateList(List<ActivityMaterialBean> list) {
        // Collects only already uploaded materials (fromType 1), creating no tasks.
        for (ActivityMaterialBean bean : list) {
            if (bean.getFromType() == 1) {
                updateMaterials.add(bean.getFilePath());
            }
        }
    }

    /** 绑定上传服务 */
    private ServiceConnection serConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            rMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only when the service runs in this process and returns an
            // UploadService.UploadBinder.
            binder = (UploadService.UploadBinder) service;
            // The whole taskList is handed over, the helper initialised again and the service
            // started; the connection is then released at once, and the service keeps running
            // because it was also started with startService.
            binder.addTasks(taskList);
            BizService.getInstance().init(context);
            binder.start();
            context.unbindService(serConn);
        }
    };
}
