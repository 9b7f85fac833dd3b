/*
 * Shows files queued for upload in a grid, merges them with entries kept in shared preferences,
 * and hands the list to UploadService. The list mSelectedItem and the cursor uploadingIndex are
 * shared state. Upload callbacks post result codes to mHandler, which marks the current item,
 * redraws its grid cell, counts successes and failures and advances the cursor. Items of type 2 go
 * as a multipart HTTP post through MyAsyncTask. Other items first need a signature and a per-user
 * cloud directory, are transcoded into a temporary file, uploaded to cloud storage and then
 * recorded on the server. On stop, every item whose status is not 1 is written back to
 * preferences.
 */
package com.cy.kindergarten.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.MyAdapter;
import com.cy.kindergarten.adapter.UploadItemAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.ffmpeg.FFmpegNative;
import com.cy.kindergarten.service.UploadService;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;
import com.cy.kindergarten.util.HttpUtils;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectDataFileUploadGridActivity extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * Result codes posted to mHandler. Statuses on UploadBean follow the handler: 2 after success,
	 * 3 after any failure; items already at status 1 are skipped by uploadFile and not persisted.
	 */
	private static final int UPLOAD_SUCESS = 1;
	private static final int UPLOAD_WAIT = 2;
	private static final int UPLOAD_FINISH = 3;
	private static final int UPLOAD_START = 4;
	private UploadItemAdapter adapter;
	
	private TextView uploadingBack;
	private TextView uploadingCancel;
	private GridView gridView;
	public Context getContext(){
		return this;
	}
	
	private String UPLOAD_URL = "http://www.upload-host.example/uploadProxy/upload/multiUpload";
	private final String ENCODING = "UTF-8";
	/**
	 * Shared between the grid adapter, the upload service and the handler; uploadingIndex points
	 * into it, so items must not be reordered or removed while uploads run.
	 */
	List<UploadBean> mSelectedItem = new ArrayList<UploadBean>();

	private List<FileBean> fileList;
	private FClouldDataLayer cloudDataLayer;
	MyAsyncTask myAsyncTask;
	boolean cancelFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileuploading2);
		SysApplication.getInstance().addActivity(this);
		gridView = (GridView) findViewById(R.id.uploadListView);
		uploadingCancel = (TextView) findViewById(R.id.uploading_cancel1);
		uploadingBack = (TextView) findViewById(R.id.fileuploading_back1);

		// Persisted entries are loaded first, so a newly selected file whose path is already in
		// the list is dropped by addNewBeanList rather than added twice.
		mSelectedItem = getOldBeanList();
		addNewBeanList(MyAdapter.mSelectedItem);
		// The selection lists are static on MyAdapter; clearing them stops the same picks from
		// being merged again the next time this screen opens.
		MyAdapter.mSelectedItem.clear();
		MyAdapter.mSelectedImage.clear();

		adapter = new UploadItemAdapter(this, mSelectedItem);
		
		gridView.setAdapter(adapter);
		uploadingCancel.setOnClickListener(this);
		uploadingBack.setOnClickListener(this);
		BizService.getInstance().init(getContext());
		uploadingIndex = 0;
		// The one-second pause runs off the UI thread. The start animation is requested through
		// mHandler, which delivers it back on the main thread, and only then is the service
		// started and bound.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
				Looper.prepare();
				mHandler.sendEmptyMessage(UPLOAD_START);
				
				Intent intent = new Intent(getApplicationContext(),UploadService.class);
				startService(intent);
				bindService(intent, serConn, Context.BIND_AUTO_CREATE);
				
			}
		}).start();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, Constants.activityAlias.get(getClass()));

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));

	}
	

	@Override
	protected void onStop() {
		// Saved before super.onStop so the state on disk matches the list as the screen leaves the
		// foreground.
		saveOldBeanList(mSelectedItem);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Serialises every bean except those with status 1 to JSON and replaces the whole
	 * "uploadHistory" set. A HashSet drops identical JSON strings, and empty strings are never
	 * stored. commit writes synchronously.
	 */
	private void saveOldBeanList(List<UploadBean> mSelectedItem) {
		Set<String> stringSet = new HashSet<String>();
		for (UploadBean bean : mSelectedItem) {
			if(bean.getStatus() == 1){
				continue;
			}else{
				String jsonString = bean.toJsonString();
				if (!TextUtils.isEmpty(jsonString))
					stringSet.add(jsonString);
			}
		}

		SharedPreferences mSharedPreferences = getSharedPreferences("upload",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.remove("uploadHistory");
		edit.putStringSet("uploadHistory", stringSet);
		edit.commit();
		
	}

	/**
	 * Deduplicates by file path against mSelectedItem. The update time is stamped on every
	 * incoming bean, duplicates included, but only new beans get the handler as actor and join the
	 * list.
	 */
	private void addNewBeanList(List<UploadBean> mSelectedItem2) {
		for (UploadBean b : mSelectedItem2) {
			b.setUpdateTime(System.currentTimeMillis());
			boolean isexist = false;
			for (UploadBean bean : mSelectedItem) {
				if(bean.getFilePath().equals(b.getFilePath()) ){
					 isexist = true;
					 break;
				}
			}
			if(!isexist){
				b.setActor(mHandler);
				mSelectedItem.add(b);
			}
		}
	}

	/**
	 * Rebuilds beans from the stored JSON set; with nothing stored it returns an empty list.
	 */
	private List<UploadBean> getOldBeanList() {
		List<UploadBean> list = new ArrayList<UploadBean>();
		Set<String> stringSet = getSharedPreferences("upload",
				Context.MODE_PRIVATE).getStringSet("uploadHistory", null);
		if (stringSet != null) {
			for (String s : stringSet) {
				UploadBean b = UploadBean.fromJsonString(s);
				// Because && binds tighter than ||, a bean is dropped if its status is 1, or if
				// its status is 2 and it was updated more than 36,000,000 ms (10 hours) ago. A
				// status-2 bean updated 11 hours ago is dropped; one updated 9 hours ago is kept.
				if(b.getStatus() == 1
						|| System.currentTimeMillis() - b.getUpdateTime() > 36000000L 
							&& b.getStatus() == 2){
					continue;
				}
				b.setActor(mHandler);
				list.add(b);
			}
		}
		
		return list;
	}

	int offset;
	/**
	 * On connection the service receives the whole list and starts at once. The connection is then
	 * released, leaving the service running through the earlier startService call.
	 */
	private ServiceConnection serConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			rMessenger = null;
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (UploadService.UploadBinder)service;
			binder.addTasks(mSelectedItem);
			binder.start();
			unbindService(serConn);
		}
	};
	
	private UploadService.UploadBinder binder;
	
	
	private Messenger rMessenger = null;
	private Messenger mMessenger = null;
	private int successCount;
	private int failCount;
	
	private static final int UPLOAD_FAIL = 10000;
	private static final int NET_UNCONNECTED = 10001;
	private static final int UPLOAD_OVERTIME = 10002;
	private static final int READ_OVERTIME = 10003;
	
	/**
	 * Created as a field, so it is bound to the main looper and handleMessage runs on the UI
	 * thread even when background callbacks post to it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Maps the list position to a visible child. getChildAt returns null when the item is
			// scrolled off screen, so every status branch below checks item before changing its
			// view.
			View item = gridView.getChildAt(uploadingIndex - gridView.getFirstVisiblePosition());
			boolean isNext = true;
			switch (msg.what) {
			case UPLOAD_SUCESS:
				mSelectedItem.get(uploadingIndex).setStatus(2);
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(2);
				}
				successCount ++;
				break;
			case UPLOAD_WAIT:
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(1);
				}
				// Waiting only redraws the cell; the cursor must stay on this item until a success
				// or failure code arrives.
				isNext = false;
				break;
			case UPLOAD_FINISH:
				uploadingCancel.setText("完成");
				TextView tvResult = (TextView) findViewById(R.id.upload_result_text);
				String message = "上传完成!成功"+successCount+"个";
				if(failCount > 0){
					message += (",失败"+failCount+"个!");
				}
				tvResult.setText(message);
				isNext = false;
				adapter.isUploadFinish = true;
				break;
			case UPLOAD_START:
				float density = getResources().getDisplayMetrics().density;
				// Converts 50dp to pixels with rounding, e.g. density 2.0 gives (int)(100 + 0.5) =
				// 100 px.
				offset = (int) (50 * density+0.5f);
				TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, offset);
				tAnim.setDuration( 500 );
				tAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				tAnim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						View view = findViewById(R.id.upload_result_view);
						// A TranslateAnimation only moves the drawing, so the views are shifted by
						// the same offset once it ends, otherwise they would snap back.
						gridView.setY(gridView.getY() + offset);//设置Y轴偏移量
						view.setY(view.getY() + offset);
					}
				});
				View view = findViewById(R.id.upload_result_view);
				view.startAnimation(tAnim);
				gridView.startAnimation(tAnim);
				isNext = false;
				break;
			case UPLOAD_FAIL:
				mSelectedItem.get(uploadingIndex).setStatus(3);
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(3);
				}
				failCount ++;
				break;
			case NET_UNCONNECTED:
				mSelectedItem.get(uploadingIndex).setStatus(3);
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(3);
				}
				failCount ++;
				break;
			case UPLOAD_OVERTIME:
				mSelectedItem.get(uploadingIndex).setStatus(3);
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(3);
				}
				failCount ++;
				break;
			case READ_OVERTIME:
				mSelectedItem.get(uploadingIndex).setStatus(3);
				if(item != null){
					((UploadItemAdapter.ViewHolder)item.getTag()).changeStatus(3);
				}
				failCount ++;
				break;
			// Code 0 comes from clickCancel: it opens MainActivity with tab "1" and returns early,
			// skipping the cursor advance.
			case 0:
				Intent intent =new Intent();  
				intent.putExtra("tab", "1");
				intent.setClass(CollectDataFileUploadGridActivity.this, MainActivity.class);  
				startActivity(intent);
				finish();
				isNext = false;
				return;
			}
			
			// Only success and failure codes reach here with isNext true, so each finished item
			// moves the cursor exactly once.
			if (isNext) {
				uploadingIndex++;
			}
		};
	};
	
	public int uploadingIndex ;
	/**
	 * Processes at most one item per call and returns; asynchronous callbacks call it again to
	 * continue on the same index. The finish message is sent only when the loop runs out of items,
	 * including when the list is empty (0 > -1).
	 */
	private void uploadFile() {
		cloudDataLayer = new FClouldDataLayer(this, Const.FileType.File);
		while (mSelectedItem.size() > 0 && uploadingIndex < mSelectedItem.size()) {
			final int i = uploadingIndex;
			final UploadBean uploadBean = mSelectedItem.get(i);
			if(uploadBean.getStatus() == 1){
				uploadingIndex++;
				continue;
			}
			mHandler.sendEmptyMessage(UPLOAD_WAIT);
			// Type-2 items are posted through MyAsyncTask as a one-element list; fileList is
			// reused and cleared each time.
			if(uploadBean.getType() == 2){
				FileBean fileBean = new FileBean();
				fileBean.setFile(new File(uploadBean.getFilePath()));
				long fileGatherTime = new File(uploadBean.getFilePath()).lastModified();
				fileBean.setFileGatherTime(fileGatherTime);
				if(fileList == null){
					fileList = new ArrayList<FileBean>();
				}
				fileList.clear();
				fileList.add(fileBean);
				myAsyncTask = new MyAsyncTask();
				myAsyncTask.execute(fileList);
				return;
			}
			
			// Without a video signature one is fetched first; on errCode "0" it is stored and
			// uploadFile reruns for the same item. Any other errCode, or unparsable JSON, stops
			// the chain.
			if (TextUtils.isEmpty(BizService.VIDEO_SIGN )) {
				getSign("", new UploadCallBack() {
					
					@Override
					public void onRequestComplete(String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.getString("errCode").equals("0")) {
								BizService
										.getInstance()
										.updateSign(
												BizService.APPID,
												Const.FileType.Video,
												BizService.VIDEO_BUCKET,
												jsonObj.getString("sign"));
								// 递归调用
								uploadFile();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				if(BizService.getInstance().getUserPath().isEmpty()){
					//创建目录
					doMakeDirProccess(MainActivity.userId);
				}else{
					//上传文件
					String destPath = BizService.getInstance().getUserPath() + System.currentTimeMillis();
					// The extension is taken from the second dot-separated part, e.g.
					// "/sdcard/a.mp4" gives ".mp4". The remote path is stored only when a dot is
					// present.
					if(uploadBean.getFilePath().split("\\.").length > 1){
						destPath = destPath +"."+uploadBean.getFilePath().split("\\.")[1];
						uploadBean.setRemotePath(destPath);
					}
					Dentry destDentry = new Dentry(3).setPath(destPath);
					doUploadProccess(uploadBean.getFilePath(), destDentry, null);
				}
				
			}
			return;
		}
		
		if(uploadingIndex > mSelectedItem.size() -1 ){
			//上传进度结束
			mHandler.sendEmptyMessage(UPLOAD_FINISH);
		}
	}
	
	private interface UploadCallBack{
		 void onRequestComplete(String result);
	}
	
	/**
	 * Creates "/<path>/" in cloud storage and saves the returned path as the user path before
	 * resuming uploadFile. On failure, only error code -178 is also treated as usable and resumes;
	 * other codes stop here.
	 */
	private void doMakeDirProccess(String path){
		String mkPath = "/" + path + "/";
		Dentry denstry = new Dentry(0).setPath(mkPath).setAttribute("");
		cloudDataLayer.asyncMkDir(denstry,
				new FClouldDataLayer.IMkDirListener() {
					@Override
					public void onMkDirSuccess(String dirPath, String access_url) {
						Log.i("Kindergarten","load path="+dirPath);
						BizService.getInstance().saveUserPath(dirPath);
						uploadFile();
					}

					@Override
					public void onMkDirFailure(String dirPath, int errcode,
							String errmsg) {
						String result = "创建目录失败:"+ dirPath;
						result += ("  errcode:" + errcode + " errmsg:" + errmsg);
						if(errcode == -178){
							BizService.getInstance().saveUserPath(dirPath);
							uploadFile();
						}
					}
				});
	}
	
	private final static String TAG = "upload";
	/**
	 * Uses one fixed temporary file, DCIM/temp.mp4: it is cleared, filled by the native transcoder
	 * from the source, uploaded, and deleted again on success or failure. So only one such upload
	 * can be in progress at a time.
	 */
	private void doUploadProccess(String srcFilePath,Dentry destDentry,Object externData){
		String srcpath = srcFilePath;
		String temPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/temp.mp4";
		File tempFile = new File(temPath);
		if(tempFile.exists()){
			tempFile.delete();
		}
		FFmpegNative fFmpegNative = new FFmpegNative();
		fFmpegNative.toTranscode(srcpath, temPath);
		
		boolean res = cloudDataLayer.asyncUploadFile(temPath,destDentry, null,new FClouldDataLayer.IUploadListener(){

			@Override
			public void onUploadSucceed(Dentry result) {
				String msg = "上传成功";
				Log.i(TAG, "第"+uploadingIndex+"个,"+msg);
				String temPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/temp.mp4";
				File tempFile = new File(temPath);
				if(tempFile.exists()){
					tempFile.delete();
				}
				reportToServer();
			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {
			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				String msg = "上传失败:";
				msg += ("  errcode:" + errorCode + " errmsg:" + errorMsg);
				Log.i(TAG, msg);
				String temPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/temp.mp4";
				File tempFile = new File(temPath);
				if(tempFile.exists()){
					tempFile.delete();
				}
				// Besides this message, which makes the handler set status 3, count the failure
				// and advance the cursor, the status is also set directly from the callback.
				mHandler.sendEmptyMessage(UPLOAD_FAIL);
				mSelectedItem.get(uploadingIndex).setStatus(3);
			}
			
		});
		System.out.println(res);
	
	}
	/**
	 * Requests an upload signature for the video bucket with the user name and token held on
	 * MainActivity, and forwards the raw response text to the callback.
	 */
	private void getSign(String param,final UploadCallBack callback) {
		String uri = "http://www.upload-host.example/uploadProxy/upload/upload/getSign?";
		uri += ("userName=" + MainActivity.userName);
		uri += "&utoken=" + MainActivity.utoken;
		uri += "&bucketName=" + BizService.VIDEO_BUCKET;
		HttpUtils.doGetAsyn(uri,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						callback.onRequestComplete(result);
					}
				});

	}
	
	/**
	 * Records the finished cloud upload on the server for the item at the cursor. The original
	 * file name is the last "/" segment, URL-encoded. fileUrl drops the first character of the
	 * remote path, and fileType is 3 for type 1, otherwise 2.
	 */
	private void reportToServer() {
		UploadBean uploadBean = mSelectedItem.get(uploadingIndex);
		String[] srcList = uploadBean.getFilePath().split("/");
		String orignfile = null;
		try {
			orignfile = URLEncoder.encode(srcList[srcList.length - 1], "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String uri = "http://www.upload-host.example/uploadProxy/upload/upload/saveRecord?";
		uri += ("userName=" + MainActivity.userName);
		uri += "&utoken=" + MainActivity.utoken;
		uri += ("&fileUrl="+uploadBean.getRemotePath().substring(1));
		uri += ("&origialFileName="+ orignfile);
		uri += "&fileType=" + (uploadBean.getType() == 1 ? 3 : 2);
		uri += "&gatherTime=" + System.currentTimeMillis();
		// Success is posted whatever the server's response text says, since the callback does not
		// inspect it.
		HttpUtils.doGetAsyn(uri,
				new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						mHandler.sendEmptyMessage(UPLOAD_SUCESS);
						mSelectedItem.get(uploadingIndex).setStatus(2);
					}
				});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileuploading_back1:
			clickCancel();
			break;

		case R.id.uploading_cancel1:
			clickCancel();
			break;

		default:
			break;
		}

	}

	/**
	 * Both the back and cancel buttons end up here; message 0 leaves for MainActivity.
	 */
	public void clickCancel() {
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Posts one file list to UPLOAD_URL on a background thread and maps the outcome to handler
	 * codes.
	 */
	private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String> {
		// 可以在任务执行前进行一些界面上初始化显示
		@Override
		protected void onPreExecute() {
		}

		// 调用execute(Params)方法后执行该方法
		@Override
		protected String doInBackground(List<FileBean>... native_variable) {
			// Cancellation is sampled once, before the post; onPostExecute reuses this flag.
			cancelFlag = isCancelled();
			if (!cancelFlag) {
				HttpClientUtil.ProgressListener progressListener = new HttpClientUtil.ProgressListener() {
					@Override
					public void cumulative(long totalSize) {
						Log.i("uplpad", String.valueOf(totalSize));
					}

					@Override
					public void progress(int progress) {
						Log.i("uplpad", String.valueOf(progress));
						publishProgress(Long.valueOf(progress));
					}
				};
				try {
					// Credentials come from the "config" preferences; missing values become empty
					// strings in the query.
					SharedPreferences sharedPre = getSharedPreferences("config",
							Context.MODE_PRIVATE);
					String userName = sharedPre.getString("userName", "");
					String utoken = sharedPre.getString("utoken", "");
					String upload_url = UPLOAD_URL + "?userName=" + userName
							+ "&utoken=" + utoken;
					return FileUpload.post(upload_url, native_variable[0],
							ENCODING, progressListener);
				} catch (ConnectTimeoutException e) {
					mHandler.sendEmptyMessage(UPLOAD_OVERTIME);
					e.printStackTrace();
				} catch (SocketTimeoutException e) {

					// Also updates static counters on the success screen: with no successes every
					// file counts as failed, e.g. 1 file gives failCount 1. Otherwise the failures
					// are the list size minus the successes.
					if (CollectDataFileUploadSucessActivity.successCount == 0) {
						CollectDataFileUploadSucessActivity.failCount = fileList
								.size();
					} else {
						CollectDataFileUploadSucessActivity.failCount = fileList
								.size()
								- CollectDataFileUploadSucessActivity.successCount;
					}
					mHandler.sendEmptyMessage(READ_OVERTIME);
					e.printStackTrace();
				} catch (HttpHostConnectException e) {
					// 网络不通
					mHandler.sendEmptyMessage(NET_UNCONNECTED);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (SocketException e) {
					e.printStackTrace();
				}catch (Exception e) {
					mHandler.sendEmptyMessage(UPLOAD_FAIL);
					e.printStackTrace();
				}
			}
			// Every caught exception falls through to this null return.
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			if (isCancelled()) {
			} else {
			}
		}

		// 当后台任务执行完毕并通过return语句进行返回时，这个方法就很快被调用
		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result from doInBackground posts UPLOAD_FAIL here, in addition to any
				// code already posted from the catch blocks.
				if (result == null) {
					mHandler.sendEmptyMessage(UPLOAD_FAIL);
					
				} else {
					JSONObject json = new JSONObject(result);
					// Success requires errCode "0" and no cancellation at the start of the task.
					// Any other errCode posts nothing, so the cursor stays on this item.
					if (json.getString("errCode").equals("0") && !cancelFlag) {
						mHandler.sendEmptyMessage(UPLOAD_SUCESS);
						mSelectedItem.get(uploadingIndex).setStatus(2);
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
}
