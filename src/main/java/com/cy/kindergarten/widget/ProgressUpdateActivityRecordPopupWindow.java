/*
 * Shows a full-screen progress popup and a loading dialog while an activity observation record is
 * created or updated on the school server, and hands new local media to a background upload
 * service. The constructor splits the given materials into stored ids and new files and gives each
 * new file a generated material id. It seeds the image disk cache, starts and binds UploadService,
 * and posts the record through Volley from a worker thread. Every result comes back through
 * mHandler on the main thread, which moves the progress bar, shows toasts, resets static flags on
 * other screens and closes the host Activity or returns from it. A second path, uploadFile, walks
 * mSelectedItem at uploadingIndex through a multipart upload in MyAsyncTask or a cloud object
 * upload plus a saveRecord call, adding each returned material id to updateMaterials before the
 * record is submitted.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityContentEditctivity;
import com.cy.kindergarten.activity.ActivityEditctivity;
import com.cy.kindergarten.activity.EdiActivityRecordActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.base.CGIDataFetcher;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;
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

public class ProgressUpdateActivityRecordPopupWindow extends PopupWindow
		implements View.OnClickListener {
	/**
	 * Message codes handled by mHandler; the network code also sends the raw values 1 to 4 and
	 * 10000 to 10003 instead of these names.
	 */
	private static final int ADD_ACTIVITY_RECORD_FAIL = 13;
	private static final int ADD_ACTIVITY_RECORD_SUC = 12;
	private static final int UPDATE_ACTIVITY_CONTENT_FAIL = 11;
	private static final int UPDATE_ACTIVITY_CONTENT_SUC = 10;
	private static final int UPDATE_ACTIVITY_RECORD_FAIL = 15;
	private static final int UPDATE_ACTIVITY_RECORD_SUC = 14;
	private static final int UPLOAD_FINISH = 4;
	private static final int UPLOAD_START = 1;
	private static final int UPLOAD_SUCESS = 3;
	private static final int UPLOAD_WAIT = 2;

	private final  String TAG = "UpdateActRecordPopup";
	private Activity context;// 界面
	private View mMenuView;
	private TextView progressValue;
	private ProgressBar progressBar;
	private TextView popCancelTx;
	// 记录待提交的素材id
	List<String> updateMaterials = new ArrayList<String>();
	// 记录当前选择的已有的素材列表中的素材
	List<ActivityMaterialBean> mSelectedItem = new ArrayList<ActivityMaterialBean>();

	// 待上传文件列表
	private List<FileBean> fileList;
	/**
	 * Set by uploadFile for image uploads so that clickCancel can cancel the running transfer.
	 */
	MyAsyncTask myAsyncTask;
	/**
	 * Written from doInBackground and read in onPostExecute, which ignores a successful reply once
	 * this is true.
	 */
	private boolean cancelFlag;// 取消操作标记

	// 腾讯云cos
	private List<UploadBean> taskList = new ArrayList<UploadBean>();
	private Messenger rMessenger = null;
	private Messenger mMessenger = null;
	private UploadService.UploadBinder binder;
	private FClouldDataLayer cloudDataLayer;
	/**
	 * Multipart endpoint; MyAsyncTask appends the userName and utoken query parameters before
	 * posting.
	 */
	private String UPLOAD_URL = "http://www.school-portal.example/uploadProxy/upload/multiUpload";
	private static final String ENCODING = "UTF-8";

	/**
	 * Position in mSelectedItem of the material being uploaded; uploadFile, doUploadProccess and
	 * reportToServer all read the item at this index.
	 */
	public int uploadingIndex = 0;// 待上传文件
	/**
	 * Counts UPLOAD_SUCESS messages and is compared with needUploadCount to work out the progress
	 * percentage.
	 */
	private int successCount;// 记录上传成功的数量
	private int failCount;
	private int needUploadCount;// 一共需要上传的数量
	/**
	 * Used only by updateActivityRecord to say which existing record is changed.
	 */
	private String recordId = "";
	/**
	 * The literal "add" makes a successful create open ThematicContentDetailActivity; any other
	 * value returns result code 302 to the caller.
	 */
	private String mainAdd = "";
	private RequestQueue mRequestQueue;

	private String activityId = "";// 活动id
	private String recordContentStr = "";
	/**
	 * Chooses between updateActivityRecord and newActivityRecord once the materials are ready.
	 */
	private boolean updateOperateFlag = false;
	
	//设置dialog界面
	private LoadingDialog dialog;

	/**
	 * Needs a running Activity, because it shows a dialog, inflates views and later calls
	 * startService, setResult and finish on it.
	 */
	public ProgressUpdateActivityRecordPopupWindow(final Activity context,
			String recordContentStr,
			List<ActivityMaterialBean> activityMaterialBeanList,
			String activityId, boolean updateOperateFlag, String recordId,
			String mainAdd) {

		// 显示加载框
		dialog = new LoadingDialog(context);
		// Shown before any layout work so the user sees a busy state at once; every record result
		// case in mHandler dismisses it.
		if(dialog != null){
			dialog.show();
		}

		this.context = context;
		this.recordContentStr = recordContentStr;
		this.activityId = activityId;
		this.recordId = recordId;
		this.mainAdd = mainAdd;
		this.updateOperateFlag = updateOperateFlag;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载布局
		mMenuView = layoutInflater.inflate(R.layout.popupwindow_progress, null);

		progressBar = (ProgressBar) mMenuView
				.findViewById(R.id.pop_progress_progressbar);
		progressValue = (TextView) mMenuView
				.findViewById(R.id.pop_progress_progress_value);
		popCancelTx = (TextView) mMenuView
				.findViewById(R.id.pop_progress_cancel);

		// Starts at 100%; the UPLOAD_START message sent from the worker thread resets it to 0%.
		progressBar.setProgress(100);
		progressValue.setText("100%");

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.g_mask_background));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 待上传文件
		updateMaterials.clear();
		// Both lists are emptied before addNewBeanList fills updateMaterials and taskList from the
		// given materials.
		mSelectedItem.clear();
		// 区分已有素材和需要上传的素材
		addNewBeanList(activityMaterialBeanList);
		// 需要上传的数量
		needUploadCount = mSelectedItem.size();

		// The cancel label tears down all uploads through onClick and clickCancel.
		popCancelTx.setOnClickListener(this);
		// The shared cloud helper must be initialised before any upload or sign request uses its
		// bucket and path settings.
		BizService.getInstance().init(context);
		uploadingIndex = 0;
		// The work runs off the main thread; every UI change goes back through mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A one-second pause, presumably so the popup and dialog get a chance to
					// appear before the work begins.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Prepares a Looper for this worker thread; the loop is never started, and
				// mHandler stays bound to the main thread it was created on.
				Looper.prepare();
				mHandler.sendEmptyMessage(1);
				// Only new local files produce tasks, so with no new files the service is never
				// started and the record is posted straight away.
				if (taskList.size() > 0) {
					for (UploadBean task : taskList) {
						// Each local image is decoded and stored in the disk cache under both the
						// large and the normal remote URL of its generated material id. Screens
						// can then show it before the upload finishes. A failure for one file is
						// ignored so the others still get cached.
						ImageLoader imgLoader = ImageLoader.getInstance();
						Bitmap img = imgLoader.loadImageSync("file://"
								+ task.getFilePath());
						try {
							imgLoader.getDiskCache().save(
									"http://files.school-portal.example/static/"
											+ ResourceUtil
													.toImageUrlBig(task
															.getMateralId()),
									img);
							imgLoader.getDiskCache()
									.save("http://files.school-portal.example/static/"
											+ ResourceUtil
													.toImageUrl(task
															.getMateralId()),
											img);
						} catch (Exception e) {
						}
					}

					// Started as well as bound, so the service keeps running after serConn unbinds
					// right after handing over the tasks.
					Intent intent = new Intent(context.getApplicationContext(),
							UploadService.class);
					context.startService(intent);
					context.bindService(intent, serConn, context.BIND_AUTO_CREATE);
				}

				// The record is sent at once with the pre-generated material ids and does not wait
				// for the service's uploads to finish.
				if (updateOperateFlag) {
					updateActivityRecord();
				} else {
					newActivityRecord();
				}
			}
		}).start();
	}

	// 接收消息
	private Handler mHandler = new Handler() {

		// Runs on the main thread. Each record result ends with clickCancel, which dismisses the
		// popup, and the success cases also finish the host Activity.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			// Resets the bar to 0% when the worker thread starts.
			case UPLOAD_START:
				progressBar.setProgress(0);
				progressValue.setText("0%");
				break;
			case UPLOAD_WAIT:
				break;
			// Progress is capped at 95% so that 100% is shown only once the record call succeeds.
			// Example: 2 of 4 uploads done gives 2/4 = 0.5, times 95 = 47.5, truncated to 47%.
			case UPLOAD_SUCESS:
				successCount++;
				float pro = (float) successCount / (float) needUploadCount;
				int progressInt = (int) (pro * 95f);
				progressBar.setProgress(progressInt);
				progressValue.setText(progressInt + "%");
				break;
			case UPLOAD_FINISH:
				Toast.makeText(context, "素材上传完成", 0).show();
				break;
			// Successful create: closes the dialog and popup and clears the static edit flag in
			// RecordActivity1 before leaving the screen.
			case ADD_ACTIVITY_RECORD_SUC: {
				dialog.hide();
				dialog.dismiss();

				progressBar.setProgress(100);
				progressValue.setText("100%");
				Toast.makeText(context, "新增活动观察记录成功", 0).show();
				clickCancel();
				RecordActivity1.ediActivityFlag = false;

				// activityId and subjectTitle come from the bundle built by the success listener;
				// activityId is added to the Intent only when it is non-empty.
				Bundle bundler = msg.getData();
				String topSubjectId = bundler.getString("activityId");
				String topSubjectTitle = bundler.getString("subjectTitle");
				Intent intent = new Intent();
				if (!TextUtils.isEmpty(topSubjectId)) {
					intent.putExtra("activityId", topSubjectId);
				}
				intent.putExtra("subjectTitle", topSubjectTitle);

				if (mainAdd.equals("add")) {
					intent.setClass(context, ThematicContentDetailActivity.class);
					context.startActivity(intent);
				} else {
					// 302 is the result code the calling screen receives when the popup was not
					// opened from the "add" entry.
					context.setResult(302, intent);
				}

				context.finish();
			}
				break;
			// On failure the static click flags of the editing screens are reset so the user can
			// submit again.
			case ADD_ACTIVITY_RECORD_FAIL:
				dialog.hide();
				dialog.dismiss();

				Toast.makeText(context, "新增活动观察记录失败", 0).show();
				EdiActivityRecordActivity.clickOkFlag = false;
				clickCancel();
				RecordActivity1.ediActivityFlag = false;
				ActivityContentEditctivity.clickOkFlag = false;
				break;
			// Successful update always returns result code 302 to the caller and finishes,
			// whatever the value of mainAdd.
			case UPDATE_ACTIVITY_RECORD_SUC: {
				dialog.hide();
				dialog.dismiss();

				progressBar.setProgress(100);
				progressValue.setText("100%");
				Toast.makeText(context, "更新活动观察记录成功", 0).show();
				clickCancel();
				RecordActivity1.ediActivityFlag = false;

				Bundle bundler = msg.getData();
				String topSubjectId = bundler.getString("activityId");
				String topSubjectTitle = bundler.getString("subjectTitle");
				Intent intent = new Intent();
				if (!TextUtils.isEmpty(topSubjectId)) {
					intent.putExtra("activityId", topSubjectId);
				}
				intent.putExtra("subjectTitle", topSubjectTitle);
				context.setResult(302, intent);
				context.finish();
			}
				break;
			case UPDATE_ACTIVITY_RECORD_FAIL:
				dialog.hide();
				dialog.dismiss();

				Toast.makeText(context, "更新活动观察记录失败", 0).show();
				EdiActivityRecordActivity.clickOkFlag = false;
				clickCancel();
				RecordActivity1.ediActivityFlag = false;
				// Cleared so that a later call to uploadFile would post a new record rather than
				// try the failed update again.
				updateOperateFlag = false;
				break;
			// Codes 10000 to 10003 come from MyAsyncTask and doUploadProccess; each one cancels
			// every transfer and shows the same generic failure toast.
			case 10000:// 通用异常
				clickCancel();
				Log.e(TAG, "ExceptionCode.EXCEPTION:上传文件失败");
				Toast.makeText(context, "提交失败", 0).show();
				ActivityContentEditctivity.clickOkFlag= false;
				break;
			case 10001:// 无法连接主机
				clickCancel();
				Log.e(TAG, "ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION:上传文件失败");
				Toast.makeText(context, "提交失败", 0).show();
				ActivityContentEditctivity.clickOkFlag = false;
				break;
			case 10002:// 连接超时
				clickCancel();
				Log.e(TAG, "ExceptionCode.CONNNECT_TIMEOUT_EXCEPTION:上传文件失败");
				Toast.makeText(context, "提交失败", 0).show();
				ActivityContentEditctivity.clickOkFlag = false;
				break;
			case 10003:// 读取超时
				clickCancel();
				Log.e(TAG, "ExceptionCode.SOCKET_TIMEOUT_EXCEPTION:上传文件失败");
				Toast.makeText(context, "提交失败", 0).show();
				ActivityContentEditctivity.clickOkFlag = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the cancel label is wired to this listener; it stops uploads and closes the popup
	 * without finishing the Activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_progress_cancel:
			clickCancel();

			break;

		default:
			break;
		}

	}

	/**
	 * Posts the changed text of recordId, plus its material ids, as JSON. userName and utoken
	 * travel in the query string.
	 */
	private void updateActivityRecord() {
		mRequestQueue = SingletonRequestQueue.getInstance(context)
				.getRequestQueue();

		String addUrl = "http://www.school-portal.example/proxy/"
				+ "subject/updateSubjectParseActivityRecord?userName="
				+ MainActivity.userName + "&utoken=" + MainActivity.utoken;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("recordId", recordId);
		map.put("recordContent", recordContentStr);
		// materialIds is left out entirely when the list is empty, rather than sent as an empty
		// array.
		JSONArray jsonArrMaterils = new JSONArray(updateMaterials);
		if (updateMaterials.size() > 0) {
			map.put("materialIds", jsonArrMaterils);
		}

		JSONObject jsonObject = new JSONObject(map);

		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
				addUrl, jsonObject, reqUpdateActivityRecordSuccessListener(),
				reqUpdateActivityRecordErrorListener()) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * An errCode of "0" sends UPDATE_ACTIVITY_RECORD_SUC with this popup's activityId and an empty
	 * title; any other errCode sends the failure message.
	 */
	private Response.Listener<JSONObject> reqUpdateActivityRecordSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				try {
					// A null body or a reply without errCode sends no message, so the loading
					// dialog stays open.
					if (jsonObj != null) {
						if (jsonObj.getString("errCode").equals("0")) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("activityId", activityId);
							b.putString("subjectTitle", "");
							msg.what = UPDATE_ACTIVITY_RECORD_SUC;
							msg.setData(b);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(UPDATE_ACTIVITY_RECORD_FAIL);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Any Volley failure, such as a timeout or an HTTP error status, is reported as a failed
	 * update.
	 */
	private Response.ErrorListener reqUpdateActivityRecordErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(UPDATE_ACTIVITY_RECORD_FAIL);
			}
		};
	}

	// 新增活动观察记录
	private void newActivityRecord() {
		// Same request shape as updateActivityRecord, but keyed by activityId, so the server
		// creates a new record.
		mRequestQueue = SingletonRequestQueue.getInstance(context)
				.getRequestQueue();

		String addUrl = "http://www.school-portal.example/proxy/"
				+ "subject/addActivityRecord?userName=" + MainActivity.userName
				+ "&utoken=" + MainActivity.utoken;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("activityId", activityId);
		map.put("recordContent", recordContentStr);
		JSONArray jsonArrMaterils = new JSONArray(updateMaterials);
		if (updateMaterials.size() > 0) {
			map.put("materialIds", jsonArrMaterils);
		}

		JSONObject jsonObject = new JSONObject(map);

		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Method.POST,
				addUrl, jsonObject, reqOkSuccessListener(), reqOkErrorListener()) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * Mirrors reqUpdateActivityRecordSuccessListener but reports the result of adding a record.
	 */
	private Response.Listener<JSONObject> reqOkSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				try {
					if (jsonObj != null) {
						if (jsonObj.getString("errCode").equals("0")) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("activityId", activityId);
							b.putString("subjectTitle", "");
							msg.what = ADD_ACTIVITY_RECORD_SUC;
							msg.setData(b);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(ADD_ACTIVITY_RECORD_FAIL);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Any Volley failure on the create call is shown as a failed add.
	 */
	private Response.ErrorListener reqOkErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(ADD_ACTIVITY_RECORD_FAIL);
			}
		};
	}

	/**
	 * fromType 1 means the bean already names a stored material, and its filePath holds that id.
	 * fromType 3 is skipped. Every other bean becomes an upload task.
	 */
	private void addNewBeanList(List<ActivityMaterialBean> list) {
		int index = 0;
		for (ActivityMaterialBean bean : list) {
			// Stored materials need no upload; their id goes straight into the list sent with the
			// record.
			if (bean.getFromType() == 1) {
				updateMaterials.add(bean.getFilePath());
			} else if (bean.getFromType() != 3) {
				// add to normal list and determine which need upload
				UploadBean task = new UploadBean(bean.getFilePath(),
						bean.getType());
				// Each task gets a material id built from its path, the userId saved in the
				// "config" preferences and a running index. That id goes into the record before
				// the file is uploaded.
				task.setUpdateTime(System.currentTimeMillis());
				SharedPreferences preferences = context.getSharedPreferences(
						"config", Context.MODE_PRIVATE);
				String userId = preferences.getString("userId", "");
				// index counts only new files, so two new files after one stored material get
				// indexes 0 and 1.
				task.setMateralId(AppUtil.genrateMaterialId(bean.getFilePath(),
						userId, index));

				// When the service finishes a task, the outcome is reported to the server as 2 for
				// success or 1 for failure, keyed by the same material id.
				task.setCompletion(new UploadService.UploadCallBack() {

					@Override
					public void onRequestComplete(Boolean result, Integer index,
							UploadBean task) {
						// 上传记录上报
						CGIDataFetcher.reposrRecordUploadResult(
								task.getMateralId(), result ? 2 : 1,
								new HttpUtils.CallBack() {

									@Override
									public void onRequestComplete(String result) {
										try {
											JSONObject jsonObj = new JSONObject(
													result);
											if (jsonObj.getString("errCode")
													.equals("0")) {
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					}
				});

				// The generated id is listed for the record straight away, which lets the record
				// be saved while the file is still uploading.
				updateMaterials.add(task.getMateralId());
				index++;
				taskList.add(task);
			}
		}
	}

	/**
	 * Collects only the ids of stored materials (fromType 1), without building any upload tasks.
	 */
	private void addUpdateList(List<ActivityMaterialBean> list) {
		for (ActivityMaterialBean bean : list) {
			if (bean.getFromType() == 1) {
				updateMaterials.add(bean.getFilePath());
			}
		}
	}

	/**
	 * Called on cancel, on every failure and after a successful record call. It stops all three
	 * kinds of transfer, then dismisses the popup.
	 */
	private void clickCancel() {
		updateMaterials.clear();
		// Shutting down the connection manager of the client shared through FileUpload aborts any
		// multipart post in progress.
		if (FileUpload.client != null) {
			FileUpload.client.getConnectionManager().shutdown();
		}
		if (myAsyncTask != null) {
			myAsyncTask.cancel(true);
		}

		if (cloudDataLayer != null) {
			cloudDataLayer.cancelUploadTask();
		}

		dismiss();
	}

	private void uploadFile() {
		// A new cloud data layer is made on every call, and clickCancel cancels through the most
		// recent one.
		cloudDataLayer = new FClouldDataLayer(context, Const.FileType.File);
		// Handles the item at uploadingIndex only. With an empty list, 0 > -1 sends the code
		// straight to the submit branch below.
		if (mSelectedItem.size() > 0 && uploadingIndex < mSelectedItem.size()) {
			int i = uploadingIndex;
			ActivityMaterialBean bean = mSelectedItem.get(i);

			mHandler.sendEmptyMessage(2);// 等待上传图片
			// Type 2 is sent as a multipart post; every other type goes to cloud storage, which
			// first needs a signature and a user directory.
			if (bean.getType() != 2) {

				// Without a cached video signature, one is fetched and uploadFile runs again; if
				// errCode is not "0", nothing further happens.
				if (TextUtils.isEmpty(BizService.VIDEO_SIGN)) {
					getSign("", new UploadCallBack() {

						@Override
						public void onRequestComplete(String result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.getString("errCode").equals("0")) {

									BizService.getInstance().updateSign(
											BizService.APPID, Const.FileType.Video,
											BizService.VIDEO_BUCKET,
											jsonObj.getString("sign"));
									uploadFile();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					// With no saved user directory, the directory is created first and uploadFile
					// runs again from the mkdir callback.
					if (BizService.getInstance().getUserPath().isEmpty()) {
						doMakeDirProccess(MainActivity.userId);
					} else {
						// The remote name is the user directory plus the current milliseconds plus
						// the source extension. Example: "/sdcard/clip.mp4" splits on "." into
						// ["/sdcard/clip", "mp4"], giving userPath + "1234.mp4".
						String desPath = BizService.getInstance()
								.getUserPath()
								+ System.currentTimeMillis();
						// With no dot in the path, remotePath is not set, and the upload uses a
						// name without an extension.
						String[] pathParts = bean.getFilePath().split("\\.");
						if (pathParts.length > 1) {
							desPath += "."
									+ pathParts[pathParts.length - 1];
							bean.setRemotePath(desPath);
						}
						doUploadProccess(bean.getFilePath(),
								new Dentry(3).setPath(desPath), null);
					}
				}

			} else {
				// Each image goes up on its own: the reused fileList holds only the current file,
				// together with its last-modified time as the capture time.
				FileBean fileBean = new FileBean();
				fileBean.setFile(new File(bean.getFilePath()));
				long date = new File(bean.getFilePath()).lastModified();
				fileBean.setFileGatherTime(new File(bean.getFilePath())
						.lastModified());
				if (fileList == null) {
					fileList = new ArrayList<FileBean>();
				}
				fileList.clear();
				fileList.add(fileBean);

				myAsyncTask = new MyAsyncTask();
				myAsyncTask.execute(fileList);
			}
		} else if (uploadingIndex > mSelectedItem.size() - 1) {
			// Past the last item, code 4 shows the "upload finished" toast, then the record is
			// posted with every collected material id.
			mHandler.sendEmptyMessage(4);
			if (updateOperateFlag) {
				updateActivityRecord();
			} else {
				newActivityRecord();
			}
		}
	}

	/**
	 * Any Volley error is reported as a failed add.
	 */
	private Response.ErrorListener reqUpdateOkErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(ADD_ACTIVITY_RECORD_FAIL);
			}
		};
	}

	/**
	 * Handles a plain-text reply. Only errCode "0" sends a message; other codes and unparsable
	 * bodies do nothing.
	 */
	private Response.Listener<String> reqUpdateOkSuccessListener(final String subjectId) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String Result) {
				// A body without the text "errCode" is ignored before any JSON parsing.
				if (Result.contains("errCode")) {
					try {
						JSONObject jsonObj = new JSONObject(Result);
						if (jsonObj.getString("errCode").equals("0")) {
							String sid = "";
							// The reply's "data" may be JSON null, which getString returns as the
							// text "null", so both forms are checked before the activityId is
							// read.
							if (jsonObj.getString("data") != null
									&& !jsonObj.getString("data").equals(
											"null")) {
								if (jsonObj.getJSONObject("data").has(
										"activityId")) {
									sid = jsonObj.getJSONObject("data")
											.getString("activityId");
								}
							}
							// 获取所属主题标题
							String subjectTitle = ActivityEditctivity.belongThematicBeanShow
									.getSubjectTitle();

							// The title comes from static state in ActivityEditctivity, and its
							// activityId is used when the reply gives none.
							Message msg = new Message();
							Bundle b = new Bundle();
							if (TextUtils.isEmpty(sid)
									&& !TextUtils
											.isEmpty(ActivityEditctivity.activityId)) {
								sid = ActivityEditctivity.activityId;
							}
							b.putString("activityId", sid);
							b.putString("subjectTitle", subjectTitle);
							msg.what = ADD_ACTIVITY_RECORD_SUC;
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

	// 上传文件列表
	private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String> {

		/**
		 * Returns the server reply text, or null when the post throws. A few failures also send a
		 * specific error code first.
		 */
		@Override
		protected String doInBackground(List<FileBean>... params) {
			String ss = null;
			// Checked only once at the start; a cancel that arrives during the post is handled by
			// clickCancel closing the client connections.
			cancelFlag = isCancelled();
			if (!cancelFlag) {
				HttpClientUtil.ProgressListener listener = new HttpClientUtil.ProgressListener() {

					@Override
					public void cumulative(long num) {
						Log.i("uplpad", String.valueOf(num));
					}

					@Override
					public void progress(int progress) {
						Log.i("uplpad", String.valueOf(progress));
						publishProgress((long) progress);
					}
				};
				// The progress listener only logs and publishes values; onProgressUpdate does
				// nothing with them.
				try {
					String url = UPLOAD_URL + "?userName="
							+ MainActivity.userName + "&utoken="
							+ MainActivity.utoken;
					ss = FileUpload.post(url, params[0], ENCODING, listener);

				} catch (ConnectTimeoutException e) {
					mHandler.sendEmptyMessage(10002);
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					mHandler.sendEmptyMessage(10003);
					e.printStackTrace();
				} catch (HttpHostConnectException e) {
					// This handler must come before the SocketException one, because
					// HttpHostConnectException is a subclass of java.net.ConnectException and so
					// of SocketException.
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
			// After any caught exception this is still null, so onPostExecute also sends 10000,
			// following any specific code sent above.
			return ss;
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Long... values) {
			if (isCancelled()) {
			} else {
			}
		};

		/**
		 * Runs on the main thread, and only if the task was not cancelled.
		 */
		protected void onPostExecute(String result) {
			try {
				// A null result means the post failed or was skipped, and it is reported as the
				// generic failure 10000.
				if (result == null) {
					mHandler.sendEmptyMessage(10000);
				} else {
					JSONObject jsonObj = new JSONObject(result);
					// Success is counted only when errCode is "0" and no cancel was seen; any
					// other errCode sends no message.
					if (jsonObj.getString("errCode").equals("0") && !cancelFlag) {

						jsonObj = new JSONObject(result);
						// Every materialId in uploadResultList is added for the record; entries
						// without one are skipped.
						if (jsonObj.has("uploadResultList")) {
							JSONArray uploadResultList = jsonObj
									.getJSONArray("uploadResultList");
							for (int i = 0; i < uploadResultList.length(); i++) {
								if (uploadResultList.getJSONObject(i).has(
										"materialId")) {
									String materialId = uploadResultList
											.getJSONObject(i).getString(
													"materialId");
									Log.i(TAG, "成功上传图片,materialId="+materialId);
									updateMaterials.add(materialId);
								}
							}
						}
						// Code 3 (UPLOAD_SUCESS) moves the progress bar forward by one file.
						mHandler.sendEmptyMessage(3); // 上传成功！
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		};
	}

	/**
	 *  腾讯云服务端专用回调函数
	 */
	private interface UploadCallBack {
		/**
		 * Receives the raw response text, which the caller parses itself.
		 */
		public void onRequestComplete(String result);
	}

	/**
	 * Requests an upload signature for the video bucket with the current user's credentials;
	 * userId is not used in the URL.
	 */
	private void getSign(String userId, final UploadCallBack callBack) {
		String url = "http://www.school-portal.example/uploadProxy/upload"
				+ "/upload/getSign?userName=" + MainActivity.userName
				+ "&utoken=" + MainActivity.utoken + "&bucketName="
				+ BizService.VIDEO_BUCKET;
		HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				callBack.onRequestComplete(result);
			}
		});
	}

	/**
	 * Creates the user directory in cloud storage, saves its path in BizService and continues the
	 * upload by calling uploadFile again.
	 */
	private void doMakeDirProccess(String path) {

		// Directory paths start and end with a slash, for example "/42/".
		String url = "/" + path + "/";
		// 0 为目录类型
		Dentry dentry = new Dentry(0).setPath(url)
				.setAttribute("");
		cloudDataLayer.asyncMkDir(dentry, new FClouldDataLayer.IMkDirListener() {

			@Override
			public void onMkDirSuccess(String path, String accessUrl) {
				Log.i("Kindergarten", "load path=" + path);
				BizService.getInstance().saveUserPath(path);
				uploadFile();
			}

			@Override
			public void onMkDirFailure(String path, int errcode, String errmsg) {
				String msg = "创建目录失败:" + path;
				msg += "  errcode:" + errcode + " errmsg:" + errmsg;
				// Only error code -178 is handled like success: the path is saved and the upload
				// continues. Any other failure ends the chain without a message to the handler.
				if (errcode == -178) {
					BizService.getInstance().saveUserPath(path);
					uploadFile();
				}
			}
		});
	}

	/**
	 * Starts an asynchronous cloud upload. Success continues in reportToServer, and failure sends
	 * 10000 and marks the current item with status 3.
	 */
	private void doUploadProccess(String srcFilePath, Dentry destDentry,
			Object externData) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/temp.mp4";
		boolean res = cloudDataLayer.asyncUploadFile(srcFilePath, destDentry,
				null, new FClouldDataLayer.IUploadListener() {

					@Override
					public void onUploadStateChange(ITask.TaskState state) {
					}

					@Override
					public void onUploadSucceed(Dentry result) {
						String msg = "上传成功";
						Log.i("upload", "第" + uploadingIndex + "个," + msg);
						// The cloud copy only becomes a material once the saveRecord call in
						// reportToServer returns its id.
						reportToServer();
					}

					@Override
					public void onUploadProgress(long totalSize, long sendSize) {

					}

					@Override
					public void onUploadFailed(int errorCode, String errorMsg) {
						String msg = "上传失败:";
						msg += "  errcode:" + errorCode + " errmsg:" + errorMsg;
						Log.i("upload", msg);
						// Sends the generic failure code, which cancels every transfer and closes
						// the popup.
						mHandler.sendEmptyMessage(10000);
						mSelectedItem.get(uploadingIndex).setStatus(3);
					}
				});
		System.out.println(res);
	}

	/**
	 * Registers the uploaded cloud file with the server for the item at uploadingIndex, then adds
	 * the returned materialId to the record list.
	 */
	private void reportToServer() {
		ActivityMaterialBean bean = mSelectedItem.get(uploadingIndex);
		// The original name is the last path segment, URL-encoded in UTF-8. Example: "/sdcard/my
		// clip.mp4" becomes "my+clip.mp4".
		String[] srcList = bean.getFilePath().split("/");
		String orignfile = null;
		try {
			orignfile = URLEncoder.encode(srcList[srcList.length - 1],
					ENCODING);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// fileUrl drops the leading "/" of remotePath; fileType is 3 for bean type 1 and 2
		// otherwise; gatherTime is the current time, not the file's time.
		String url = "http://www.school-portal.example/uploadProxy/upload"
				+ "/upload/saveRecord?userName=" + MainActivity.userName
				+ "&utoken=" + MainActivity.utoken + "&fileUrl="
				+ bean.getRemotePath().substring(1) + "&origialFileName="
				+ orignfile + "&fileType="
				+ ((bean.getType() == 1) ? 3 : 2) + "&gatherTime="
				+ System.currentTimeMillis();

		HttpUtils.doGetAsyn(url, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				try {
					// Code 3 is sent on errCode "0" even when data carries no materialId; other
					// replies send nothing.
					if (result.contains("errCode")) {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.getString("errCode").equals("0")) {
							if (jsonObj.has("data")&&jsonObj.getJSONObject("data").has("materialId")) {
								String materialId = jsonObj.getJSONObject("data").getString("materialId");
								Log.i(TAG, "成功上传音频或视频,materialId="+materialId);
								updateMaterials.add(materialId);
							}
							mHandler.sendEmptyMessage(3);// 上传成功！
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Hands the prepared tasks to the service as soon as it connects, then unbinds; the service
	 * keeps going because it was also started.
	 */
	private ServiceConnection serConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			rMessenger = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UploadService.UploadBinder) service;
			// The service receives the same taskList built by addNewBeanList, each task with its
			// completion callback.
			binder.addTasks(taskList);
			BizService.getInstance().init(context);
			binder.start();
			// Unbinding inside the callback ends the binding at once, so onServiceDisconnected is
			// expected only if the service dies first.
			context.unbindService(serConn);
		}
	};

}
