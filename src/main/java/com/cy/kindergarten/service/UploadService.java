/*
 * Runs a bound Android service that uploads a queue of UploadBean items one at a time. Images go
 * out as a multipart HTTP post through an AsyncTask; other types are transcoded with FFmpeg, sent
 * through the cloud data layer, then recorded with the server. Every outcome is posted as a
 * numbered message to mHandler, which marks the current bean, calls its completion, forwards a
 * copy of the message to the bean's actor handler, and advances uploadingIndex by running
 * uploadFile on a new thread. Clients use UploadBinder: addTasks, then start, with pause, resume
 * and cancel, while state (-1 not started, 0 uploading, 5 paused) gates uploadFile. Two broadcast
 * receivers pause or resume the queue when connectivity or the wifiLock preference changes.
 */
package com.cy.kindergarten.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cy.kindergarten.activity.CollectDataFileUploadSucessActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.ffmpeg.FFmpegNative;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.NetworkProber;
import com.cy.kindergarten.util.StringUtils;
import com.cy.kindergarten.util.qcloud.BizService;
import com.cy.kindergarten.util.qcloud.FClouldDataLayer;
import com.tencent.upload.Const;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

//自动采集的文件上传
/*
 * 任务流程：
 * 添加任务:addTasks(List<UploadBean>)
 * 开始任务:start()
 * 取消任务：cancel()
 * */
public class UploadService extends Service {

    //已承载的Binder
    private UploadBinder binder = new UploadBinder();
    //进入回调，此回调中进行界面刷新及上传接口的调用
    private Handler mHandler = new Handler() {
        // Handles every status code: 1 to 5 from the UPLOAD_* constants and 10000 to 10003 from
        // MyAsyncTask. Codes other than 0, UPLOAD_WAIT and UPLOAD_FINISH leave continueLoad true,
        // so the queue moves on to the next index after this message, including after failures and
        // after UPLOAD_START.
        @Override
        public void handleMessage(Message msg) {
            boolean continueLoad = true;
            // A copy is needed because the looper recycles the original once handleMessage
            // returns, while the copy is re-targeted to an actor handler below.
            Message sendMsg = Message.obtain(msg);//复制消息，转发给当前任务的actor
            Handler actorHandler = null;
            Log.i("upload msg: ", "id=" + msg.what + ",task index="
                    + uploadingIndex);
            // The lookup is guarded because at UPLOAD_FINISH uploadingIndex equals
            // taskList.size(), and after cancel the list is empty; calling get there would throw
            // IndexOutOfBoundsException.
            if (uploadingIndex < taskList.size() && taskList.get(uploadingIndex) != null && taskList.get(uploadingIndex).getActor() != null) {
                actorHandler = taskList.get(uploadingIndex).getActor();
            }

            switch (msg.what) {
                case 0:
                    continueLoad = false;
                    break;
                // executeCompetion receives the outcome together with the bean's index, and
                // successCount counts it.
                case UPLOAD_SUCESS:
                    taskList.get(uploadingIndex).setStatus(2);//上传成功
                    taskList.get(uploadingIndex).executeCompetion(true, uploadingIndex);
                    successCount++;
                    break;
                // Sent by uploadFile just before each upload begins. It only informs the actor and
                // must not advance the index, because the real result message for this item
                // arrives later.
                case UPLOAD_WAIT:
                    continueLoad = false;
                    break;
                case UPLOAD_FINISH:
                    // uploadingIndex is already past the last bean here, so the finish notice goes
                    // to the actor of the last bean at index - 1. With an empty list the index is
                    // 0 and no actor is notified.
                    if (sendMsg != null && uploadingIndex > 0) {
                        if (taskList.get(uploadingIndex - 1).getActor() != null) {
                            actorHandler = taskList.get(uploadingIndex - 1).getActor();
                            sendMsg.what = UPLOAD_FINISH;
                        }
                    }
                    //如果失败的待重试的话，加入到重试集合中
                    if (failCount > 0) {
                        // Collects each bean whose status is 3 and that asks for a retry.
                        for (UploadBean bean : taskList) {
                            if (bean.getStatus() == 3 && bean.isNeedRetry()) {//失败的任务
                                UploadBean dataBean = new UploadBean();
                                dataBean.setCompletion(bean.getCompletion());
                                dataBean.setMateralId(bean.getMateralId());
                                dataBean.setUpdateTime(bean.getUpdateTime());
                                dataBean.setActor(bean.getActor());
                                dataBean.setBeforeAction(bean.getBeforeAction());
                                dataBean.setFilePath(bean.getFilePath());
                                dataBean.setIsNeedRetry(bean.isNeedRetry());
                                dataBean.setRemotePath(bean.getRemotePath());
                                dataBean.setType(bean.getType());

                                // The original bean object is queued, so it keeps its status of 3
                                // when it reappears in the task list.
                                retryList.add(bean);
                            }
                        }
                    }
                    //上传完毕之后，任务重头开始
                    historyList.addAll(taskList);
                    // The list is copied into historyList before it is cleared, so getHistorybean
                    // keeps every processed bean, including those that come back through
                    // retryList.
                    taskList.clear();
                    uploadingIndex = 0;
                    // Returning state to -1 lets a later start() begin a new round.
                    state = -1;
                    continueLoad = false;
                    // Queued retries become the new list. The continueLoad path then calls
                    // uploadFile with index 0, and uploadFile only uploads when state is 0.
                    if (retryList.size() > 0) {
                        taskList.addAll(retryList);
                        retryList.clear();

                        //由于上面的continueLoad为false，所以需要主动去造成continueLoad为true；这里取到索引-1，则在下面+1之后才能恢复为初值0
                        uploadingIndex = -1;
                        continueLoad = true;
                    }
                    break;
                // Changes nothing for the bean, but unlike UPLOAD_WAIT it leaves continueLoad
                // true.
                case UPLOAD_START:
                    break;
                // Each of the four failure codes marks status 3, reports failure to the completion
                // and counts it. The queue then moves on instead of stopping.
                case MyAsyncTask.HTTP_CONN_EXCEE:
                    taskList.get(uploadingIndex).setStatus(3);//上传失败
                    taskList.get(uploadingIndex).executeCompetion(false, uploadingIndex);
                    failCount++;
                    break;
                case MyAsyncTask.CONNECT_TIMEOUT:
                    taskList.get(uploadingIndex).setStatus(3);//上传失败
                    taskList.get(uploadingIndex).executeCompetion(false, uploadingIndex);
                    failCount++;
                    break;
                case MyAsyncTask.SOCKET_TIMEOUT:
                    taskList.get(uploadingIndex).setStatus(3);//上传失败
                    taskList.get(uploadingIndex).executeCompetion(false, uploadingIndex);
                    failCount++;
                    break;
                case MyAsyncTask.UNKNOWN_EXCEPTION:
                    taskList.get(uploadingIndex).setStatus(3);//上传失败
                    taskList.get(uploadingIndex).executeCompetion(false, uploadingIndex);
                    failCount++;
                    break;
            }
            // Forwarding happens after the switch, so the actor sees the bean's updated status. A
            // delivery failure is only logged.
            if (sendMsg != null && actorHandler != null) {
                try {
                    sendMsg.setTarget(actorHandler);
                    sendMsg.sendToTarget();
                } catch (Exception e) {
                    Log.d("uploadService", e.getMessage());
                }
            }
            if (continueLoad) {
                // Example with two beans that both succeed: index 0 succeeds and becomes 1, index
                // 1 succeeds and becomes 2, then uploadFile finds 2 > 1 and sends UPLOAD_FINISH.
                // The new thread keeps uploadFile's work off the handler's thread.
                uploadingIndex++;
                new Thread(new Runnable() {
                    public void run() {
                        uploadFile();
                    }
                }).start();
            }
        }
    };

    //网络切换监听
    private BroadcastReceiver netWorkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi resumes the queue, while Ethernet, mobile or no network pauses it. pause only
            // acts when wifiLock is on, and resume only acts from the paused state, so with the
            // lock off these calls leave a running queue alone.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    /////////////网络连接
                    String name = netInfo.getTypeName();

                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        ///WiFi网络
                        binder.resume();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        ///有线网络
                        binder.pause();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        ///////////3g网络
                        binder.pause();
                    }
                } else {
                    binder.pause();
                }
            }
        }
    };

    //wifi开关
    private BroadcastReceiver wifiSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current value is read from user_config on each broadcast rather than cached.
            boolean wifiLock = getApplicationContext()
                    .getSharedPreferences(
                            "user_config",
                            MODE_PRIVATE)
                    .getBoolean("wifiLock", false);
            // With the lock on, a non-Wi-Fi or absent network pauses. With the lock off, resume
            // restarts a paused queue whatever the network type.
            if (wifiLock) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    String name = netInfo.getTypeName();
                    Log.i("upload msg: ", "network name is " + name);
                    if (netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                        binder.pause();
                    }
                } else {
                    binder.pause();
                }
            } else {
                binder.resume();
            }
        }
    };

    /**
     * The same UploadBinder instance is returned to every client, so all clients share one queue.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receivers are registered here and unregistered in onDestroy, which ties their
        // lifetime to the service.
        IntentFilter mFilter1 = new IntentFilter();
        mFilter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netWorkStateReceiver, mFilter1);

        IntentFilter mFilter2 = new IntentFilter();
        // A custom action string, so this receiver reacts only to broadcasts that carry exactly
        // this action.
        mFilter2.addAction("com.cy.kindergarten.WIFISWITCH");
        registerReceiver(wifiSwitchReceiver, mFilter2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netWorkStateReceiver);
        unregisterReceiver(wifiSwitchReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);//super的方法会调用转到onstart方法上上去
    }

    /**
     * Binder calls run on the caller's thread and touch the same taskList, uploadingIndex and
     * state as the handler and the upload threads.
     */
    public class UploadBinder extends Binder {
        ////////////////////////可调用接口
        //开始
        public void start() {
            boolean wifiLock = getApplicationContext()
                    .getSharedPreferences(
                            "user_config",
                            MODE_PRIVATE)
                    .getBoolean("wifiLock", false);
            // Acts only from -1. With the lock off, or on Wi-Fi, it begins at the current index;
            // otherwise it parks the queue as paused, so a later resume() on Wi-Fi starts it. A
            // second start while uploading or paused does nothing.
            if (state == -1 && (!wifiLock || NetworkProber.isWifi(getApplicationContext()))) {//第一次启动
                state = 0;
                uploadFile();
            } else if (state == -1) {
                state = UPLOAD_PAUSE;
            }
        }

        //暂停
        public void pause() {
            // With the lock off the state is left unchanged. Only the cloud transfer is paused. An
            // image post already running in MyAsyncTask still reports its result, but uploadFile
            // starts nothing new while state is 5.
            if (state != UPLOAD_PAUSE) {
                boolean wifiLock = getApplicationContext()
                        .getSharedPreferences(
                                "user_config",
                                MODE_PRIVATE)
                        .getBoolean("wifiLock", false);
                if (wifiLock) {
                    state = UPLOAD_PAUSE;
                    if (cloudDataLayer != null)
                        cloudDataLayer.pauseUploadTask();
                }
            }
        }

        //恢复
        public void resume() {
            boolean wifiLock = getApplicationContext()
                    .getSharedPreferences(
                            "user_config",
                            MODE_PRIVATE)
                    .getBoolean("wifiLock", false);
            // Needs the paused state, plus either no lock or Wi-Fi. A paused cloud transfer
            // resumes in place. Otherwise the item at uploadingIndex is started again, or, with an
            // empty list, state drops to -1 so start() works later.
            if (state == UPLOAD_PAUSE
                    && (!wifiLock || NetworkProber.isWifi(getApplicationContext()))) {

                state = 0;
                if (cloudDataLayer != null && cloudDataLayer.isUploading())
                    cloudDataLayer.resumeUploadTask();
                else if (taskList.isEmpty())
                    state = -1;//没有任务: 回到未开始
                else
                    uploadFile();
            }
        }

        public void cancel() {
            // Shutting down the connection manager closes connections used by a post in progress,
            // and cancel(true) interrupts the AsyncTask's thread. cancelled stays true afterwards.
            cancelled = true;
            if (FileUpload.client != null)
                FileUpload.client.getConnectionManager().shutdown();

            if (myAsyncTask != null)
                myAsyncTask.cancel(true);

            if (cloudDataLayer != null)
                cloudDataLayer.cancelUploadTask();

            // Only the queue, index and state are reset; historyList, retryList and the counters
            // are kept.
            taskList.clear();
            uploadingIndex = 0;
            state = -1;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Beans are appended. A running round picks them up as the index reaches them, because
         * uploadFile checks taskList.size() on every pass.
         */
        public void addTasks(List<UploadBean> newList) {
            taskList.addAll(newList);
        }

        /**
         * Returns the live list rather than a copy, so callers see later changes, and changes they
         * make affect the service.
         */
        public List<UploadBean> getHistorybean() {
            return historyList;
        }

        public List<UploadBean> getTaskList() {
            return taskList;
        }
    }

    /**
     * Base endpoint for image posts. userName and utoken from the config preferences are appended
     * on each request.
     */
    private String UPLOAD_URL = "http://upload.example/uploadProxy/upload/multiUpload"; //上传文件的请求地址
    private final String ENCODING = "UTF-8";// 设置编码

    /**
     * Reused for every image: it is cleared and refilled with one FileBean before each post, and
     * the socket-timeout branch reads its size.
     */
    private List<FileBean> fileList;//multipart 图片上传集合
    private MyAsyncTask myAsyncTask;
    /**
     * Created lazily by uploadFile. pause, resume and cancel check it for null because they can
     * run before any upload.
     */
    private FClouldDataLayer cloudDataLayer;
    //任务相关变量
    private List<UploadBean> taskList = new ArrayList<>();//总任务集合
    private List<UploadBean> historyList = new ArrayList<>();//已执行过的任务集合
    private List<UploadBean> retryList = new ArrayList<>();//待重试任务的集合；在一轮走完之后再走
    public int uploadingIndex = 0;//当前上传的索引
    public int uploadingTail = 0;
    /**
     * Counted by the handler across rounds. failCount also decides whether UPLOAD_FINISH scans for
     * retries.
     */
    private int successCount = 0, failCount = 0;
    private boolean cancelled = false;//是否已取消任务
    /**
     * Copy of the AsyncTask's cancelled flag, taken before the post. onPostExecute returns early
     * on it, so that task sends no success.
     */
    boolean cancelFlag;

    //任务状态变量
    private int state = -1;//-1：未开始	0：上传中	5：暂停

    //任务操作变量
    private final static int UPLOAD_SUCESS = 1, UPLOAD_WAIT = 2, UPLOAD_FINISH = 3, UPLOAD_START = 4, UPLOAD_PAUSE = 5;

    //上传任务回调接口
    public interface UploadCallBack {
        void onRequestComplete(Boolean isSuccess, Integer id, UploadBean bean);
    }

    /**
     * Posts one list of files and turns the outcome into handler messages. Exceptions in
     * doInBackground become failure codes, and the server's JSON reply is judged in onPostExecute.
     */
    private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String> {
        /**
         * These codes sit above the UPLOAD_* values 1 to 5, so both sets share mHandler without
         * clashing.
         */
        public final static int UNKNOWN_EXCEPTION = 10000;
        public final static int HTTP_CONN_EXCEE = 10001;
        public final static int CONNECT_TIMEOUT = 10002;
        public final static int SOCKET_TIMEOUT = 10003;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(List<FileBean>... params) {
            // Inside this class isCancelled() is AsyncTask's own flag, which cancel(true) sets.
            cancelFlag = isCancelled();
            if (!cancelFlag) {

                String res = null;
                HttpClientUtil.ProgressListener progressListener = new HttpClientUtil.ProgressListener() {
                    @Override
                    public void cumulative(long num) {
                        Log.i("uplpad", String.valueOf(num));
                    }

                    @Override
                    public void progress(int progress) {
                        Log.i("uplpad", String.valueOf(progress));

                        // Progress is logged and published, but onProgressUpdate does nothing with
                        // it.
                        publishProgress((long) progress);
                    }
                };
                try {
                    SharedPreferences sharedPre = getSharedPreferences(
                            "config", Context.MODE_PRIVATE);
                    String userName = sharedPre.getString(
                            "userName", "");
                    String utoken = sharedPre.getString(
                            "utoken", "");

                    // The credentials are concatenated into the query string without URL encoding.
                    String url = UPLOAD_URL + "?userName=" + userName + "&utoken=" + utoken;
                    res = FileUpload.post(url, params[0], ENCODING, progressListener);

                } catch (ConnectTimeoutException e) {
                    mHandler.sendEmptyMessage(CONNECT_TIMEOUT);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    // Besides the failure message, the result screen's counters are set. With no
                    // recorded successes every fileList entry counts as failed, otherwise only the
                    // remainder does. For example, one file and 0 successes gives failCount 1.
                    if (CollectDataFileUploadSucessActivity.successCount == 0) {
                        CollectDataFileUploadSucessActivity.failCount = fileList.size();
                    } else {
                        CollectDataFileUploadSucessActivity.failCount = fileList.size() - CollectDataFileUploadSucessActivity.successCount;
                    }

                    mHandler.sendEmptyMessage(SOCKET_TIMEOUT);
                    e.printStackTrace();
                } catch (HttpHostConnectException e) {
                    mHandler.sendEmptyMessage(HTTP_CONN_EXCEE);
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    mHandler.sendEmptyMessage(UNKNOWN_EXCEPTION);
                    e.printStackTrace();
                } catch (SocketException e) {
                    mHandler.sendEmptyMessage(UNKNOWN_EXCEPTION);
                    e.printStackTrace();
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(UNKNOWN_EXCEPTION);
                    e.printStackTrace();
                }
                // res stays null after any exception, so onPostExecute sends nothing more for this
                // item.
                return res;


            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (!isCancelled()) {
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                //服务器验证
                if (result == null) {
                    //mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);//失败已在doInBackground中通知,重复发送会把下一个任务也算作失败
                } else {
                    JSONObject json = new JSONObject(result);

                    // getString throws JSONException when errCode is missing, and the catch below
                    // turns that into a failure. Any value other than "0" is also a failure.
                    if (json.getString("errCode").equals("0")) {

                        if (cancelFlag) return;

                        mHandler.sendEmptyMessage(UPLOAD_SUCESS);
                        (taskList.get(uploadingIndex)).setStatus(2);//上传成功
                    } else {
                        mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);//服务器拒收,算作失败,继续下一个
                    }
                }
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Starts the item at uploadingIndex, or signals the end of the round, and then returns.
     * Results come back later as handler messages, which call it again for the next index. It does
     * nothing unless state is 0.
     */
    private void uploadFile() {
        if (cloudDataLayer == null)
            cloudDataLayer = new FClouldDataLayer(UploadService.this, Const.FileType.File);
        if (state == 0) {

            // The loop repeats only to step over beans with status 1. Every other path starts one
            // piece of work, or sends UPLOAD_FINISH, and then returns.
            do {
                if (taskList.size() > 0 && uploadingIndex < taskList.size()) {
                    UploadBean uploadBean = taskList.get(uploadingIndex);

                    if (uploadBean.getStatus() == 1) {
                        uploadingIndex++;
                        continue;
                    }
                    // Sent first so the actor learns which item is starting. The handler does not
                    // advance on it.
                    mHandler.sendEmptyMessage(UPLOAD_WAIT);
                    if (uploadBean.getType() == 2) {//图片

                        FileBean fileBean = new FileBean();
                        fileBean.setFile(new File(uploadBean.getFilePath()));
                        new File(uploadBean.getFilePath()).lastModified();
                        // The file's last-modified time is sent as its gather time.
                        fileBean.setFileGatherTime(new File(uploadBean.getFilePath()).lastModified());
                        fileBean.setMaterialId(uploadBean.getMateralId());

                        if (null == fileList) {
                            fileList = new ArrayList<FileBean>();
                        }
                        fileList.clear();
                        fileList.add(fileBean);

                        myAsyncTask = new MyAsyncTask();
                        myAsyncTask.execute(fileList);
                    } else {//视频

                        // A video needs a sign, a user directory and a remote path. Each missing
                        // prerequisite is fetched asynchronously, and its callback re-enters
                        // uploadFile, which tries the same index again.
                        if (TextUtils.isEmpty(BizService.VIDEO_SIGN)) {

                            getSign("", new HttpUtils.CallBack() {
                                @Override
                                public void onRequestComplete(String result) {

                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        if (jsonObj.getString("errCode").equals("0")) {
                                            BizService.getInstance().updateSign(BizService.APPID, Const.FileType.Video, BizService.VIDEO_BUCKET, jsonObj.getString("sign"));
                                            uploadFile();
                                        } else {
                                            // A refused sign request fails the current item, and
                                            // the handler moves on.
                                            mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);
                                        }
                                    } catch (JSONException e) {
                                        mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);
                                        e.printStackTrace();
                                    }

                                }
                            });
                        } else {
                            if (BizService.getInstance().getUserPath().isEmpty()) {
                                doMakeDirProccess(MainActivity.userId);
                            } else {

                                String desPath = BizService.getInstance().getUserPath();
                                if (StringUtils.isEmpty(uploadBean.getMateralId())) {
                                    // Example: filePath "/sdcard/a.mp4" splits into "/sdcard/a"
                                    // and "mp4", giving userPath + millis + ".mp4". Only the text
                                    // between the first and second dot is used, and with no dot no
                                    // extension is added.
                                    desPath += System.currentTimeMillis() + (uploadBean.getFilePath().split("\\.").length > 1 ? "." + uploadBean.getFilePath().split("\\.")[1] : "");
                                } else {
                                    // Expects at least three underscore-separated parts. For
                                    // example, "x_abc_mp4" gives userPath + "abc.mp4".
                                    String strs[] = uploadBean.getMateralId().split("_");
                                    desPath += strs[1] + "." + strs[2];
                                }
                                // Stored on the bean because reportToServer reads it after the
                                // transfer.
                                uploadBean.setRemotePath(desPath);
                                doUploadProccess(uploadBean.getFilePath(), new Dentry(3).setPath(uploadBean.getRemotePath()), null);
                            }

                        }
                    }

                    return;
                } else {
                    // An empty list also lands here, because 0 > -1, so the round finishes at
                    // once.
                    if (uploadingIndex > taskList.size() - 1) {//上传完毕
                        mHandler.sendEmptyMessage(UPLOAD_FINISH);
                    }
                    return;
                }
            } while (true);
        }
    }


    private void doMakeDirProccess(String accountname) {

        // Example: accountname "42" gives "/42/".
        String url = "/" + accountname + "/";

        // 构造Dentry，填入path和attr。
        Dentry dentry = new Dentry(0).setPath(url).setAttribute("");
        // 非阻塞模式创建
        cloudDataLayer.asyncMkDir(dentry, new FClouldDataLayer.IMkDirListener() {

            @Override
            public void onMkDirSuccess(String path, String accessUrl) {
                Log.i("Kindergarten", "load path=" + path);
                // The returned path becomes the user path, and the same item is tried again.
                BizService.getInstance().saveUserPath(path);
                uploadFile();
            }

            @Override
            public void onMkDirFailure(String path, int errcode, String errmsg) {
                String msgString = ("创建目录失败:" + path) + ("  errcode:" + errcode + " errmsg:" + errmsg);

                if (errcode == -178) {//该目录已存在
                    BizService.getInstance().saveUserPath(path);
                    uploadFile();
                } else {
                    // Any other error fails the current item.
                    mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);
                }
            }
        });
    }

    // 上传
    private void doUploadProccess(final String srcFilePath, final Dentry destDentry, Object externData) {
        // Runs on its own thread because transcoding is called inline, before the upload call.
        new Thread(new Runnable() {
            public void run() {

        // Every video shares this one temp file, so it is deleted before transcoding and again
        // after success or failure.
        String temPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/DCIM/temp.mp4";
        File tempFile = new File(temPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        FFmpegNative fFmpegNative = new FFmpegNative();
        fFmpegNative.toTranscode(srcFilePath, temPath);


        // 非阻塞模式上传
        final boolean res = cloudDataLayer.asyncUploadFile(temPath, destDentry, null, new FClouldDataLayer.IUploadListener() {

            public void onUploadSucceed(Dentry result) {

                String msg = "上传成功";
                Log.i("upload", "第" + uploadingIndex + "个," + msg);

                String temPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/DCIM/temp.mp4";
                File tempFile = new File(temPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                // A finished transfer does not yet mark the item as done; reportToServer sends
                // UPLOAD_SUCESS once its request completes.
                reportToServer();// 完成上报

            }


            public void onUploadFailed(int errorCode, String errorMsg) {
                String msg = "上传失败:";
                msg += ("  errcode:" + errorCode + " errmsg:" + errorMsg);
                Log.i("upload", msg);
                String temPath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/DCIM/temp.mp4";
                File tempFile = new File(temPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                // The handler marks the failure and advances to the next item.
                mHandler.sendEmptyMessage(MyAsyncTask.UNKNOWN_EXCEPTION);
                (taskList.get(uploadingIndex)).setStatus(3);//上传失败
            }

            public void onUploadProgress(long totalSize, long sendSize) {
            }


            public void onUploadStateChange(ITask.TaskState state) {
            }
        });
        System.out.println(res);
            }
        }).start();

    }

    private void getSign(String flag, final HttpUtils.CallBack callBack) {

        // Credentials come from MainActivity's static fields here, while the image post reads them
        // from preferences.
        String requestUrl = "http://upload.example" + "/uploadProxy/upload/upload/getSign?" + "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&bucketName=" + BizService.VIDEO_BUCKET;

        HttpUtils.doGetAsyn(requestUrl, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                callBack.onRequestComplete(result);
            }
        });
    }

    private void reportToServer() {
        // Reads the bean at uploadingIndex at call time, so the index must still point at the
        // video that was just transferred.
        final UploadBean uploadBean = (taskList.get(uploadingIndex));
        String srcList[] = uploadBean.getFilePath().split("/");
        String orignfile = null;
        try {
            // Only the last path segment is sent, URL-encoded. For example, "/DCIM/clip one.mp4"
            // becomes "clip+one.mp4".
            orignfile = URLEncoder.encode(srcList[srcList.length - 1], "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestUrl = new StringBuilder()
                .append("http://upload.example")
                .append("/uploadProxy/upload/upload/saveRecord?")
                .append("userName=").append(MainActivity.userName)
                .append("&utoken=").append(MainActivity.utoken)
                .append("&fileUrl=").append(uploadBean.getRemotePath().substring(1))
                .append("&origialFileName=").append(orignfile)
                .append("&fileType=").append(uploadBean.getType() == 1 ? 3 : 2)
                .append("&gatherTime=").append(System.currentTimeMillis())
                .toString();

        HttpUtils.doGetAsyn(requestUrl, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {

                // The reply body is not read, so a completed request is what marks the item
                // successful.
                mHandler.sendEmptyMessage(UPLOAD_SUCESS);
                (taskList.get(uploadingIndex)).setStatus(2);//上传成功
            }
        });
    }
}
