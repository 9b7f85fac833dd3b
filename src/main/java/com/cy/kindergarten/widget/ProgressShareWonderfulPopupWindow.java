/*
 * Shows a full-screen progress popup and a loading dialog while an activity record is shared: it
 * turns the selected materials into material ids and upload tasks, then posts the record with
 * those ids and its visibility settings. One second after construction, a worker thread seeds the
 * image disk cache, starts and binds UploadService with the task list, and sends the record
 * request right away. Upload and request outcomes all go through mHandler, which updates the
 * progress bar, shows toasts and resets ShareWonderfulActivity.clickOkFlag. On success it returns
 * share data to the calling activity. The static updateMaterials list is shared by every step and
 * is cleared for each new popup.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ShareWonderfulActivity;
import com.cy.kindergarten.base.CGIDataFetcher;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.bean.NewsPermissSeeBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.service.UploadService;
import com.cy.kindergarten.util.AppUtil;
import com.cy.kindergarten.util.EmojiUtil;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.qcloud.BizService;
import com.cy.kindergarten.util.qcloud.FClouldDataLayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.upload.task.Dentry;
import com.tencent.upload.task.ITask;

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
 * Popup showing the progress while materials are uploaded and the activity record is shared.
 */
public class ProgressShareWonderfulPopupWindow extends PopupWindow implements View.OnClickListener {
	private final String TAG = "ShareWonderfulPopup";

	private View mMenuView;
	private ProgressBar progressBar;
	private TextView progressValue;
	private TextView popCancelTx;
	/**
	 * Message codes handled by mHandler; UPLOAD_START and UPLOAD_WAIT are received but do nothing,
	 * and the literal codes 10000 to 10003 are sent for upload errors.
	 */
	private static final int UPLOAD_START = 1;
	private static final int UPLOAD_WAIT = 2;
	private static final int UPLOAD_SUCESS = 3;
	private static final int UPLOAD_FINISH = 4;
	private static final int SHARE_SUC = 12;
	private static final int SHARE_FAIL = 13;

	private LoadingDialog dialog;

	private Messenger rMessenger;
	Messenger mMessenger = null;

	private Activity context;
	private String UPLOAD_URL = "http://www.school-share.example/uploadProxy/upload/multiUpload";
	private final String ENCODING = "UTF-8";
	List<ActivityMaterialBean> mSelectedItem = new ArrayList<ActivityMaterialBean>();
	private List<FileBean> fileList;
	MyAsyncTask myAsyncTask;

	/**
	 * Static, so it is shared by all instances; it is cleared in the constructor and holds
	 * material ids in input order, and its first entry picks the share image.
	 */
	public static List<String> updateMaterials = new ArrayList<String>();

	private List<UploadBean> taskList = new ArrayList<UploadBean>();

	/**
	 * Index into mSelectedItem of the item that the upload callbacks and reportToServer act on.
	 */
	public int uploadingIndex = 0;
	private int successCount = 0;
	private int failCount = 0;
	private boolean cancelFlag = false;
	private String msgcontentSuffix = "";

	List<NewsPermissSeeBean> newsPermissSeeBeanList;

	/**
	 * Created with no explicit Looper, so it is bound to the thread that constructs the popup;
	 * background threads, Volley listeners and upload callbacks send it codes so that views and
	 * toasts are touched only on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_START:
				break;
			case UPLOAD_SUCESS:
				successCount++;
				// Upload progress is capped at 95 percent so that 100 is shown only after the
				// share succeeds; for example, 2 successes out of needUploadCount 4 gives 0.5
				// times 95, which is 47.5, and the int cast turns it into 47.
				float pro = successCount / (float) needUploadCount;
				int progressInt = (int) (95 * pro);
				progressBar.setProgress(progressInt);
				progressValue.setText(progressInt + "%");
				break;
			case UPLOAD_WAIT:
				break;
			case UPLOAD_FINISH:
				Toast.makeText(context, "\u7d20\u6750\u4e0a\u4f20\u5b8c\u6210", Toast.LENGTH_SHORT).show();
				break;
			// Codes 10000 to 10003 share one handling: log, show a toast and clear the activity's
			// click flag; only the log label tells them apart.
			case 10000:
				Log.e(TAG, "ExceptionCode.EXCEPTION:\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
				Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				ShareWonderfulActivity.clickOkFlag = false;
				;
				break;
			case 10001:
				Log.e(TAG, "ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION:\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
				Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				ShareWonderfulActivity.clickOkFlag = false;
				;
				break;
			case 10002:
				Log.e(TAG, "ExceptionCode.CONNNECT_TIMEOUT_EXCEPTION:\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
				Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				ShareWonderfulActivity.clickOkFlag = false;
				;
				break;
			case 10003:
				Log.e(TAG, "ExceptionCode.SOCKET_TIMEOUT_EXCEPTION:\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
				Toast.makeText(context, "\u63d0\u4ea4\u5931\u8d25", Toast.LENGTH_SHORT).show();
				ShareWonderfulActivity.clickOkFlag = false;
				;
				break;
			case SHARE_SUC:
				// The success path hides the dialog, sets the bar to full, and builds the title,
				// image and page URL the caller needs to share the record.
				dialog.hide();
				dialog.dismiss();
				progressBar.setProgress(100);
				progressValue.setText(100 + "%");
				Toast.makeText(context, "\u5206\u4eab\u6210\u529f", Toast.LENGTH_SHORT).show();

				// hand the share data back to the calling activity
				String msgId = msg.getData().getString("msgId");
				String toShareTitle = "\u7cbe\u5f69\u8bb0\u5f55";
				String imageUrl = "http://upload.school-share.example/static/" + ResourceUtil.toImageUrl(MainActivity.imageId);
				// The first material in updateMaterials replaces the default image taken from
				// MainActivity.imageId, so the share image follows the first selected material.
				if (updateMaterials.size() > 0) {
					imageUrl = "http://upload.school-share.example/static/"
							+ ResourceUtil.toImageUrl(updateMaterials.get(0));
				}
				String pageUrl = "http://www.school-share.example/kindergarten/index-H5.html?#shareDetail-H5&msgId=" + msgId;
				Intent intent = new Intent();
				intent.putExtra("title", toShareTitle);
				intent.putExtra("imageUrl", imageUrl);
				intent.putExtra("pageUrl", pageUrl);

				// Result code 1002 with title, imageUrl and pageUrl extras is how the calling
				// activity receives the share data; finishing the activity closes this flow.
				context.setResult(1002, intent);
				context.finish();
				ShareWonderfulActivity.clickOkFlag = false;
				break;
			case SHARE_FAIL:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(context, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
				ShareWonderfulActivity.clickOkFlag = false;
				;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Receives the service binder, gives it the prepared taskList, initialises BizService with the
	 * activity, and starts the uploads.
	 */
	private ServiceConnection serConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			rMessenger = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UploadService.UploadBinder) service;
			binder.addTasks(taskList);
			BizService.getInstance().init(context);
			binder.start();
			// Unbinding right after start is possible because the service was also started with
			// startService, so it keeps running after the unbind.
			context.unbindService(serConn);

		}
	};

	private UploadService.UploadBinder binder;

	private FClouldDataLayer cloudDataLayer;

	private RequestQueue mRequestQueue;

	/**
	 * The loading dialog is shown before the view is built, and the bar starts at 100 percent
	 * until UPLOAD_SUCESS messages overwrite it. The constructor also kicks off all network work,
	 * so creating the popup starts the share.
	 */
	public ProgressShareWonderfulPopupWindow(final Activity context, List<ActivityMaterialBean> activityMaterialBeanList, List<NewsPermissSeeBean> newsPermissSeeBeanList) { 
		dialog = new LoadingDialog(context);
		if (dialog != null)
			dialog.show();
		this.context = context;
		this.newsPermissSeeBeanList = newsPermissSeeBeanList;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_progress, null);

		progressBar = (ProgressBar) mMenuView.findViewById(R.id.pop_progress_progressbar);
		progressValue = (TextView) mMenuView.findViewById(R.id.pop_progress_progress_value);
		popCancelTx=(TextView) mMenuView.findViewById(R.id.pop_progress_cancel);

		progressBar.setProgress(100);
		progressValue.setText("100%");

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.popuStyle);
		// semi-transparent mask background
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.g_mask_background));
		this.setBackgroundDrawable(dw);
		
		// Both lists are cleared before addNewBeanList fills updateMaterials again, so ids from an
		// earlier popup never reach this record.
		updateMaterials.clear();
		mSelectedItem.clear();
		addNewBeanList(activityMaterialBeanList);

		needUploadCount = mSelectedItem.size();

		popCancelTx.setOnClickListener(this);
		uploadingIndex=0;

		// The worker waits one second; an interrupt is only logged and the work continues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Gives this worker thread a Looper, which Android requires before any Handler can
				// be created on it.
				Looper.prepare();
				mHandler.sendEmptyMessage(UPLOAD_START);
				// With no local files, no service is started and only the record request is sent.
				if (taskList.size() > 0) {
					for (UploadBean task : taskList) {

						ImageLoader imgLoader = ImageLoader.getInstance();

						// pre-fill the disk cache with the local image under its remote urls
						Bitmap img = imgLoader.loadImageSync("file://" + task.getFilePath());
						// Each local image is saved under both the big and the normal remote URL,
						// so the app can show it from the cache before the upload lands. Any
						// failure, such as a null bitmap, is swallowed so one image cannot stop
						// the loop.
						try {
							imgLoader.getDiskCache().save(
									"http://upload.school-share.example/static/" + ResourceUtil
											.toImageUrlBig(task.getMateralId()),
									img);
							imgLoader.getDiskCache().save(
									"http://upload.school-share.example/static/" + ResourceUtil.toImageUrl(task.getMateralId()),
									img);
						} catch (Exception e) {
						}
					}
					// startService keeps the service alive past the bind; BIND_AUTO_CREATE makes
					// the bind also create it, and serConn then receives the binder
					// asynchronously.
					Intent intent = new Intent(context.getApplicationContext(), UploadService.class);
					context.startService(intent);
					context.bindService(intent, serConn, context.BIND_AUTO_CREATE);
				}
				// The record is posted without waiting for the uploads, because the material ids
				// of local files were already generated and stored in updateMaterials by
				// addNewBeanList.
				newActivityRecord();
			}
		}).start();

		
	}

	
	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Posts the activity record message with its materials and visibility settings.
	 */
	private void newActivityRecord() {
		List<String> groupIds = new ArrayList<String>();
		List<String> userIds = new ArrayList<String>();
		mRequestQueue = SingletonRequestQueue.getInstance(context.getApplicationContext()).getRequestQueue();
		// The user name, token and every id are appended to the query string unencoded, while the
		// message text and flags travel as POST form parameters.
		String requestUrl = "http://www.school-share.example/proxy/message/addMessage?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
		
		// "2" is the default for both flags, and "1" means everyone in that role may see the
		// record.
		String isAllTeachers = "2";
		String isAllParents = "2";

		// collect who may see the record
		int size = newsPermissSeeBeanList.size();
		// For example, entries group "laoshi" with the flag set, group "g7" and user "u3" give
		// isAllTeachers "1", groupIds [g7] and userIds [u3]. A special group whose permission flag
		// is false falls through to the last branch, so its own id is added to groupIds.
		for (int i = 0; i < size; i++) {
			NewsPermissSeeBean newsPermissSeeBean = newsPermissSeeBeanList.get(i);
			if (newsPermissSeeBean.getGroup()) {
				if (newsPermissSeeBean.getGroupId().equals("laoshi") && newsPermissSeeBean.getPermissFlag()) {
					isAllTeachers = "1";
				} else if (newsPermissSeeBean.getGroupId().equals("jiazhang") && newsPermissSeeBean.getPermissFlag()) {
					isAllParents = "1";
				} else if (newsPermissSeeBean.getGroupId().equals("laoshijiazhang") && newsPermissSeeBean.getPermissFlag()) {
					isAllTeachers = "1";
					isAllParents = "1";
				} else {
					groupIds.add(newsPermissSeeBean.getGroupId());
				}
			} else {
				userIds.add(newsPermissSeeBean.getUserId());
			}
		}
		
		// Each id becomes a repeated array-style parameter, for example
		// "&materialIds[]=a&materialIds[]=b".
		for (int i = 0; i < updateMaterials.size(); i++) {
			requestUrl = requestUrl + "&materialIds[]=" + updateMaterials.get(i);
		}
		for (int i = 0; i < groupIds.size(); i++) {
			requestUrl = requestUrl + "&groupIds[]=" + groupIds.get(i);
		}
		for (int i = 0; i < userIds.size(); i++) {
			requestUrl = requestUrl + "&userIds[]=" + userIds.get(i);
		}

		msgcontentSuffix = "<!--{\"module\":\"subjectActivityRecord\"}-->";
		// The text is read from the activity's static edit field when the request is built; only
		// the fixed module marker passes through the emoji filter.
		final String msgContent = ShareWonderfulActivity.shareWonderfulContentEdi.getText().toString() + EmojiUtil.filterEmoji(msgcontentSuffix);
		final String isAllTeacher = isAllTeachers;
		final String isAllParent = isAllParents;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, reqOkSuccessListener(), reqOkErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("msgContent", msgContent);
				map.put("isAllTeachers", isAllTeacher);
				map.put("isAllParents", isAllParent);
				return map;
			}
		};
		// 50,000 ms timeout, default retry count, and a backoff multiplier of 1.0, so each retry
		// keeps the same timeout.
		stringRequest.setRetryPolicy(
				new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Handles the response of the record request.
	 *
	 * @return
	 */
	private Response.Listener<String> reqOkSuccessListener() {
		// Success needs the body to contain "errCode" and that field to equal "0"; then data.msgId
		// is passed to SHARE_SUC in a Bundle, and any other body sends SHARE_FAIL.
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result != null) {
					try {
						if (result.contains("errCode")) {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.getString("errCode").equals("0")) {
								String msgId = jsonObj.getJSONObject("data").getString("msgId");
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putString("msgId", msgId);
								msg.what = SHARE_SUC;
								msg.setData(b);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(SHARE_FAIL);
							}
						} else {
							mHandler.sendEmptyMessage(SHARE_FAIL);
						}
					} catch (JSONException e) {
						// A body that fails to parse is only logged and sends no message, so the
						// dialog stays up; a null result is ignored the same way.
						e.printStackTrace();
					}
				}

			}
		};
	}

	/**
	 * Handles a failed record request.
	 *
	 * @return
	 */
	private Response.ErrorListener reqOkErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, including a timeout after the retries, ends as SHARE_FAIL.
				mHandler.sendEmptyMessage(SHARE_FAIL);
			}
		};
	};

	/**
	 * Asks the server for an upload signature for the video bucket and passes the raw response
	 * text, unparsed, to callBack; the flag argument is not read.
	 */
	private void getSign(String flag, final UploadCallBack callBack) {

		String requestUrl = "http://www.school-share.example/uploadProxy/upload/upload/getSign" + "?userName="
				+ MainActivity.userName + "&utoken=" + MainActivity.utoken;
		requestUrl += "&bucketName=" + BizService.VIDEO_BUCKET;

		HttpUtils.doGetAsyn(requestUrl, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				callBack.onRequestComplete(result);
			}
		});
	}

	/**
	 * The directory path is wrapped in slashes, for example "abc" becomes "/abc/", and on success
	 * the path is stored through BizService.
	 */
	private void doMakeDirProccess(String path) {

		String url = "/" + path + "/";
		Dentry dentry = new Dentry(0).setPath(url).setAttribute("");
		cloudDataLayer.asyncMkDir(dentry, new FClouldDataLayer.IMkDirListener() {
			public void onMkDirSuccess(String path, String accessUrl) {
				Log.i("Kindergarten", "load path=" + path);
				BizService.getInstance().saveUserPath(path);
			}

			public void onMkDirFailure(String path, int errcode, String errmsg) {
				String msg = "\u521b\u5efa\u76ee\u5f55\u5931\u8d25:" + path;
				msg += "  errcode:" + errcode + " errmsg:" + errmsg;
				// Error code -178 is handled like success, and the path is still saved.
				if(errcode==-178){
					BizService.getInstance().saveUserPath(path);
				}
			}
		});
	}

	/**
	 * Uploads one file through cloudDataLayer; on success reportToServer records the item at
	 * uploadingIndex, and the boolean result only says whether the async upload was accepted.
	 */
	private void doUploadProccess(String srcFilePath, Dentry destDentry, Object externData) {
		String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.mp4";
		boolean res = cloudDataLayer.asyncUploadFile(srcFilePath, destDentry, null,
				new FClouldDataLayer.IUploadListener() {
					public void onUploadStateChange(ITask.TaskState task) {
					}

					public void onUploadProgress(long total, long sended) {
					}

					public void onUploadSucceed(Dentry result) {
						String msg = "\u4e0a\u4f20\u6210\u529f";
						Log.i("upload", "\u7b2c" + uploadingIndex + "\u4e2a," + msg);
						reportToServer();
					}

					public void onUploadFailed(int errorCode, String errorMsg) {
						String msg = "\u4e0a\u4f20\u5931\u8d25:";
						msg += "  errcode:" + errorCode + " errmsg:" + errorMsg;
						Log.i("upload", msg);
						mHandler.sendEmptyMessage(10000);
						// On failure, code 10000 is sent and the current item is marked with
						// status 3.
						mSelectedItem.get(uploadingIndex).setStatus(3);
					}
				});

		System.out.println(res);
	}

	/**
	 * Records the uploaded file on the server; the item is read from mSelectedItem at
	 * uploadingIndex when this runs, so that index must still point at the uploaded file.
	 */
	private void reportToServer() {
		final ActivityMaterialBean bean = mSelectedItem.get(uploadingIndex);
		String URL = "http://www.school-share.example/uploadProxy/upload/upload/saveRecord" + "?userName=" + MainActivity.userName
				+ "&utoken=" + MainActivity.utoken;
		// The original name is the last path segment, URL-encoded; for example "/sdcard/a b.mp4"
		// gives "a+b.mp4".
		String[] srcList = bean.getFilePath().split("/");
		String orignfile = null;
		try {
			orignfile = URLEncoder.encode(srcList[srcList.length - 1], "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The leading character of the remote path is dropped, type 1 is sent as fileType 3 and
		// every other type as 2, and gatherTime is the current time in milliseconds.
		String requestUrl = URL + "&fileUrl=" + bean.getRemotePath().substring(1) + "&origialFileName=" + orignfile
				+ "&fileType=" + (bean.getType() == 1 ? 3 : 2) + "&gatherTime=" + System.currentTimeMillis();

		HttpUtils.doGetAsyn(requestUrl, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				try {
					if (result.contains("errCode")) {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.getString("errCode").equals("0")) {
							if (jsonObj.has("data")) {
								if (jsonObj.getJSONObject("data").has("materialId")) {
									String materialId = jsonObj.getJSONObject("data").getString("materialId");
									Log.i("ShareWonderfulPopup", "\u6210\u529f\u4e0a\u4f20\u97f3\u9891\u6216\u89c6\u9891,materialId=" + materialId);
									updateMaterials.add(materialId);
								}
							}
							// UPLOAD_SUCESS is sent for any errCode "0" reply, even when it has no
							// materialId; other replies send nothing.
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
	 * Posts a batch of files as one multipart request and turns the reply into material ids and
	 * one progress step.
	 */
	private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(List<FileBean>... params) {
			// Cancellation is checked once before the request starts; if the task is cancelled
			// here, null is returned and no request is made.
			cancelFlag = isCancelled();
			String dataString = null;
			if (!cancelFlag) {
				HttpClientUtil.ProgressListener listener = new HttpClientUtil.ProgressListener() {

					@Override
					public void progress(int progress) {
						Log.i("uplpad", String.valueOf(progress));
						publishProgress((long) (progress));
					}

					@Override
					public void cumulative(long num) {
						Log.i("uplpad", String.valueOf(num));
					}
				};
				// The catch order matters: HttpHostConnectException is a subclass of
				// SocketException, so it must be caught first to get code 10001.
				try {
					String url = UPLOAD_URL + "?userName=" + MainActivity.userName
							+ "&utoken=" + MainActivity.utoken;
					dataString = FileUpload.post(url, params[0], ENCODING, listener);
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
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (Exception e) {
					mHandler.sendEmptyMessage(10000);
					e.printStackTrace();
				}
			}
			// After an IllegalStateException or SocketException, null is returned with no code,
			// and onPostExecute then sends 10000.
			return dataString;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			if (isCancelled()) {
				return;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result == null) {
					mHandler.sendEmptyMessage(10000);
				} else {
					// Any errCode other than "0" sends no message at all, and a reply without
					// errCode throws JSONException, which is only logged.
					if (new JSONObject(result).getString("errCode").equals("0")) {
						if (!cancelFlag) {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.has("uploadResultList")) {
								JSONArray uploadResultList = jsonObj.getJSONArray("uploadResultList");
								for (int i = 0; i < uploadResultList.length(); i++) {
									if (uploadResultList.getJSONObject(i).has("materialId")) {
										String materialId = uploadResultList.getJSONObject(i).getString("materialId");
										Log.i("ShareWonderfulPopup", "\u6210\u529f\u4e0a\u4f20\u56fe\u7247,materialId=" + materialId);
										updateMaterials.add(materialId);
									}
								}
							}
							// One UPLOAD_SUCESS is sent per batch, however many material ids the
							// reply listed.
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

	/**
	 * Callback shape used by getSign to hand back the raw server response.
	 */
	private interface UploadCallBack {
		abstract void onRequestComplete(String result);
	}

	/**
	 * Denominator of the progress fraction in mHandler; it is set from mSelectedItem's size in the
	 * constructor.
	 */
	private int needUploadCount;

	/**
	 * Adds server materials by id and queues local files as upload tasks.
	 * 
	 * @param list
	 */
	private void addNewBeanList(List<ActivityMaterialBean> list) {
		// index counts only the files queued for upload, so it feeds the material id generator for
		// local files alone.
		int index = 0;
		for (ActivityMaterialBean bean : list) {
			// materials already on the server are referenced by their id
			if (bean.getFromType() == 1) {
				// For fromType 1, the file path field already holds a server material id, so it is
				// referenced directly with no upload; fromType 3 items are left out entirely.
				updateMaterials.add(bean.getFilePath());
			} else if (bean.getFromType() == 3) {
				// nothing to upload
			} else {
				UploadBean task = new UploadBean(bean.getFilePath(), bean.getType());
				{
					task.setUpdateTime(System.currentTimeMillis());

					// The user id comes from the "config" preferences, with an empty string when
					// it is missing, and goes into the generated material id.
					SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
					String userId = sp.getString("userId", "");

					String mateId = AppUtil.genrateMaterialId(bean.getFilePath(), userId, index);

					task.setMateralId(mateId);
					// When the service finishes a task, it reports the result for that material id
					// as 2 on success and 1 on failure; the reply is only logged.
					task.setCompletion(new UploadService.UploadCallBack() {

						@Override
						public void onRequestComplete(Boolean result, Integer index, final UploadBean task) {
							CGIDataFetcher.reposrRecordUploadResult(task.getMateralId(),
									result ? 2 : 1, new HttpUtils.CallBack() {

										@Override
										public void onRequestComplete(String result) {
											try {
												JSONObject jsonObj = new JSONObject(result);
												if (jsonObj.getString("errCode").equals("0")) {
													Log.i("ShareWonderfulPopup", "\u56fe\u7247\u4e0a\u4f20\u6210\u529f:" + String.valueOf(index));
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						}
					});
				}
				// The generated id is added before any upload, which is what lets the record
				// request reference local files straight away.
				updateMaterials.add(task.getMateralId());
				index++;
				taskList.add(task);
			}

		}
	}

	/**
	 * Adds only the fromType 1 entries, whose file path holds a server material id, to
	 * updateMaterials; no upload tasks are created.
	 */
	private void addUpdateList(List<ActivityMaterialBean> list) {
		for (ActivityMaterialBean bean : list) {
			// materials already on the server are referenced by their id
			if (bean.getFromType() == 1) {
				updateMaterials.add(bean.getFilePath());
			}
		}
	}
}
