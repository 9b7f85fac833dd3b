/*
 * Talks to the cloud storage service over HTTP POST. asyncMkDir creates a remote directory and
 * asyncUploadFile streams a local file as the request body, each on its own background thread, and
 * both parse the JSON reply's code field, treating 0 as success. Results, progress and state
 * changes are posted to the main looper, so listeners run on the UI thread. Only the most recently
 * started upload is tracked; pause, resume and cancel act on it by setting volatile flags that the
 * upload loop checks between chunks, with a lock used to park the loop while paused.
 */
package com.cy.kindergarten.util.qcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cy.kindergarten.base.HttpRequestUrl;
import com.tencent.upload.Const;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Title: FClouldDataLayer
 * @Package com.cy.kindergarten.util.qcloud
 * @Description: 腾讯云（视频/文件）数据层：创建目录、上传文件（可暂停、恢复、取消），回调都在主线程
 */
public class FClouldDataLayer {

    /** 网络或本地读写出错 */
    public static final int ERR_NETWORK = -1;
    /** 目录已存在 */
    public static final int ERR_DIR_EXISTS = -178;

    /**
     * Timeouts in milliseconds, 10 s to connect and 60 s per read, applied to every connection by
     * open.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Upload chunk size; progress, pause and cancel are handled once per read. When each read
     * fills the buffer, a 20,000-byte file gives three progress posts: 8192, 16384 and 20000.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Exactly one of the two methods is called per asyncMkDir, on the main thread.
     */
    public interface IMkDirListener {
        void onMkDirSuccess(String path, String accessUrl);

        void onMkDirFailure(String path, int errcode, String errmsg);
    }

    /**
     * All callbacks arrive on the main thread through one handler, so they are delivered in the
     * order the worker posted them.
     */
    public interface IUploadListener {
        void onUploadSucceed(Dentry result);

        void onUploadFailed(int errorCode, String errorMsg);

        void onUploadProgress(long totalSize, long sendSize);

        void onUploadStateChange(ITask.TaskState state);
    }

    private final Context context;
    private final Const.FileType fileType;
    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever worker posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the control methods read it on the UI thread; starting a new upload
     * replaces it, leaving an earlier task running but out of reach of pause, resume and cancel.
     */
    private volatile UploadTask currentTask;

    public FClouldDataLayer(Context context, Const.FileType fileType) {
        this.context = context;
        this.fileType = fileType;
    }

    /**
     * 非阻塞创建目录
     */
    public boolean asyncMkDir(final Dentry dentry, final IMkDirListener listener) {
        // Captured before the thread starts and passed back to the listener unchanged.
        final String path = dentry.path;
        new Thread("qcloud-mkdir") {
            public void run() {
                int code;
                String message;
                String accessUrl = "";
                try {
                    HttpURLConnection conn = open(path, "mkdir");
                    // A zero-length body is declared and the output stream opened and closed, so
                    // the POST goes out with no payload before the reply is read.
                    conn.setFixedLengthStreamingMode(0);
                    conn.getOutputStream().close();
                    JSONObject reply = readReply(conn);
                    // A reply without a code counts as ERR_NETWORK; any nonzero code, including
                    // ERR_DIR_EXISTS when the server sends it, goes to onMkDirFailure.
                    code = reply.optInt("code", ERR_NETWORK);
                    message = reply.optString("message");
                    JSONObject data = reply.optJSONObject("data");
                    if (data != null) {
                        accessUrl = data.optString("access_url");
                    }
                } catch (IOException e) {
                    code = ERR_NETWORK;
                    message = e.toString();
                } catch (JSONException e) {
                    code = ERR_NETWORK;
                    message = e.toString();
                }
                // Copied into finals so the main-thread runnable can capture them.
                final int fCode = code;
                final String fMessage = message;
                final String fAccessUrl = accessUrl;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (fCode == 0) {
                            listener.onMkDirSuccess(path, fAccessUrl);
                        } else {
                            listener.onMkDirFailure(path, fCode, fMessage);
                        }
                    }
                });
            }
        }.start();
        // Returns true whatever happens; failures are reported only through the listener.
        return true;
    }

    /**
     * 非阻塞上传文件
     */
    public boolean asyncUploadFile(String srcFilePath, Dentry dest, Object externData, IUploadListener listener) {
        // The task is published to currentTask before its thread starts, so a pause or cancel
        // issued right after this call already finds it.
        UploadTask task = new UploadTask(srcFilePath, dest, listener);
        currentTask = task;
        new Thread(task, "qcloud-upload").start();
        return true;
    }

    public void pauseUploadTask() {
        UploadTask task = currentTask;
        // Only the flag is set here; the worker sees it before its next write and parks in
        // waitWhilePaused. PAUSED is posted at once, though a chunk already being written still
        // completes.
        if (task != null && task.running && !task.paused) {
            task.paused = true;
            task.postState(ITask.TaskState.PAUSED);
        }
    }

    public void resumeUploadTask() {
        UploadTask task = currentTask;
        if (task != null && task.running && task.paused) {
            // Cleared under the lock and followed by notifyAll so the worker blocked in lock.wait
            // wakes and rechecks paused.
            synchronized (task.lock) {
                task.paused = false;
                task.lock.notifyAll();
            }
            task.postState(ITask.TaskState.SENDING);
        }
    }

    public void cancelUploadTask() {
        UploadTask task = currentTask;
        if (task != null && task.running) {
            // notifyAll also wakes a paused worker, whose wait loop exits on cancelled; the worker
            // then disconnects and returns, and the result callback is suppressed whenever
            // cancelled is set.
            synchronized (task.lock) {
                task.cancelled = true;
                task.lock.notifyAll();
            }
            task.postState(ITask.TaskState.CANCEL);
        }
    }

    /**
     * 是否有正在进行（含暂停中）的上传
     */
    public boolean isUploading() {
        UploadTask task = currentTask;
        // running stays true while paused and turns false in the worker's finally block on
        // success, failure and cancel alike.
        return task != null && task.running;
    }

    /**
     * Builds base URL + path + "?op=" + op; a leading slash is dropped, so "/42/a.mp4" with op
     * upload becomes the base followed by "42/a.mp4?op=upload", and a null path targets the base
     * itself.
     */
    private HttpURLConnection open(String remotePath, String op) throws IOException {
        String path = remotePath == null ? "" : remotePath;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        URL url = new URL(HttpRequestUrl.QC_CLOUD_URL + path + "?op=" + op);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // The header is sent only after a signature has been stored through BizService.updateSign;
        // with an empty one the request goes out without it.
        if (!TextUtils.isEmpty(BizService.VIDEO_SIGN)) {
            conn.setRequestProperty("Authorization", BizService.VIDEO_SIGN);
        }
        return conn;
    }

    private static JSONObject readReply(HttpURLConnection conn) throws IOException, JSONException {
        try {
            int httpCode = conn.getResponseCode();
            // For status 400 and above the body comes from the error stream, so the service's JSON
            // error can still be parsed.
            InputStream is = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                is.close();
                body = baos.toString("UTF-8");
            }
            // A non-200 reply is still parsed when its body looks like JSON, letting the service's
            // own code and message through; otherwise it becomes an IOException naming the status.
            // An empty 200 body fails in the JSONObject constructor instead.
            if (httpCode != 200 && !body.trim().startsWith("{")) {
                throw new IOException("HTTP " + httpCode);
            }
            return new JSONObject(body);
        } finally {
            // The connection is released whether reading succeeds or throws.
            conn.disconnect();
        }
    }

    /**
     * 一个上传任务：把文件原样POST到云端
     */
    private class UploadTask implements Runnable {
        final String srcFilePath;
        final Dentry dest;
        final IUploadListener listener;
        /**
         * Monitor shared by the worker's pause wait and the resume and cancel calls that wake it.
         */
        final Object lock = new Object();
        /**
         * Starts true so isUploading reports the task from the moment it is created, before its
         * thread runs.
         */
        volatile boolean running = true;
        volatile boolean paused;
        volatile boolean cancelled;

        UploadTask(String srcFilePath, Dentry dest, IUploadListener listener) {
            this.srcFilePath = srcFilePath;
            this.dest = dest;
            this.listener = listener;
        }

        public void run() {
            postState(ITask.TaskState.WAITING);
            int code;
            String message;
            HttpURLConnection conn = null;
            try {
                File file = new File(srcFilePath);
                final long total = file.length();
                // Directories and missing paths are rejected here and reported as ERR_NETWORK with
                // the path in the message.
                if (!file.isFile()) {
                    throw new IOException("file not found: " + srcFilePath);
                }
                postState(ITask.TaskState.CONNECTING);
                conn = open(dest.path, "upload");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // Fixed-length streaming sends the file without buffering it all in memory; the
                // bytes written must add up to total or the request fails.
                conn.setFixedLengthStreamingMode(total);
                OutputStream out = conn.getOutputStream();
                postState(ITask.TaskState.SENDING);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    long sent = 0;
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        // Checked before each chunk is written, so a pause takes effect between
                        // chunks and a cancel stops before the next write.
                        waitWhilePaused();
                        if (cancelled) {
                            // Returning here skips readReply and the result post; both finally
                            // blocks still run, closing the file and clearing running.
                            conn.disconnect();
                            return;
                        }
                        out.write(buf, 0, len);
                        sent += len;
                        postProgress(total, sent);
                    }
                    out.flush();
                    out.close();
                } finally {
                    in.close();
                }
                // The reply is read only after the whole body has been flushed and the stream
                // closed.
                JSONObject reply = readReply(conn);
                code = reply.optInt("code", ERR_NETWORK);
                message = reply.optString("message");
            } catch (IOException e) {
                code = ERR_NETWORK;
                message = e.toString();
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (JSONException e) {
                code = ERR_NETWORK;
                message = e.toString();
            } catch (InterruptedException e) {
                code = ERR_NETWORK;
                message = e.toString();
            } finally {
                // Cleared on every exit path, including the cancel return, so isUploading and the
                // control methods stop treating the task as active.
                running = false;
            }
            final int fCode = code;
            final String fMessage = message;
            mainHandler.post(new Runnable() {
                public void run() {
                    // Checked at delivery time, so a cancel that lands while the reply is being
                    // read still suppresses the result.
                    if (cancelled) {
                        return;
                    }
                    if (fCode == 0) {
                        // SUCCEED is sent just before onUploadSucceed, which receives the
                        // destination Dentry passed in, not anything parsed from the reply.
                        listener.onUploadStateChange(ITask.TaskState.SUCCEED);
                        listener.onUploadSucceed(dest);
                    } else {
                        listener.onUploadStateChange(ITask.TaskState.FAILED);
                        listener.onUploadFailed(fCode, fMessage);
                    }
                }
            });
        }

        private void waitWhilePaused() throws InterruptedException {
            synchronized (lock) {
                // The loop guards against spurious wakeups, and cancel ends the wait even while
                // paused is still set.
                while (paused && !cancelled) {
                    lock.wait();
                }
            }
        }

        void postState(final ITask.TaskState state) {
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.onUploadStateChange(state);
                }
            });
        }

        private void postProgress(final long total, final long sent) {
            mainHandler.post(new Runnable() {
                public void run() {
                    // Progress posts already queued when a cancel lands are dropped, since the
                    // flag is read on the main thread when each post runs.
                    if (!cancelled) {
                        listener.onUploadProgress(total, sent);
                    }
                }
            });
        }
    }
}
