/*
 * Uploads the images picked in MyAdapter.mSelectedImage as one batch and then opens a result
 * screen, or returns to MainActivity on cancel. onCreate binds the views and calls uploadFile,
 * which wraps each path in a FileBean and starts MyAsyncTask. The task posts the list with
 * FileUpload.post, adding the stored user name and token to the URL, and turns each failure into a
 * Handler code. onPostExecute reads errCode from the JSON reply. The cancel button and the back
 * key both go through clickCancel. The Handler, running on the main thread, does every screen
 * change.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.MyAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectDataFileUploadActivity extends Activity implements View.OnClickListener {

	private long uploadSpeed;
	private long averageUpload;
	private TextView uploadingCancel;
	/**
	 * Not final, because doInBackground reassigns it by appending the encoded userName and utoken
	 * query parameters.
	 */
	private String UPLOAD_URL = "http://upload.example/uploadProxy/upload/multiUpload";
	private final String ENCODING = "UTF-8";
	/**
	 * Handler message code for success; it must differ from 0 (cancel) and from 10000–10003
	 * (errors).
	 */
	private final int UPLOAD_SUCESS = 1;
	private long uploadCount=0;
	private Animation operatingAnim;
	private ProgressDialog mProgressDialog;
	private ImageView loadingImg;
	/**
	 * Static so it outlives this activity; uploadFile resets both counters to zero before each
	 * batch, and onProgressUpdate displays them.
	 */
	public static long uploadingPro=0;
	public static int uploadingNum=0;
	/**
	 * Batch size, shown as the denominator of the counter and passed as the "fileCount" extra on
	 * success.
	 */
	private int uploadingCount;
	private ProgressBar uploadProgress;
	private TextView progress;
	private TextView uploadingNumText;
	private TextView uploadingCountText;
	List<FileBean> fileList = new ArrayList<FileBean>();
	/**
	 * Set once, at the start of doInBackground; onPostExecute checks it before reporting success.
	 */
	boolean cancelFlag=false;
	MyAsyncTask myAsyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileuploading);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);  
		uploadingCancel = (TextView) findViewById(R.id.uploading_cancel);
		loadingImg = (ImageView) findViewById(R.id.fileuploading_loading);
		uploadProgress=(ProgressBar) findViewById(R.id.uploadProgress);
		progress=(TextView) findViewById(R.id.progress);
		uploadingNumText=(TextView) findViewById(R.id.fileuploading_num);
		uploadingCountText=(TextView) findViewById(R.id.fileuploading_count);
		 //加载上传动画  
        operatingAnim = AnimationUtils.loadAnimation(this, R.drawable.upload_anim);  
        LinearInterpolator lin = new LinearInterpolator();  
        operatingAnim.setInterpolator(lin); 
		uploadingCancel.setOnClickListener(this);
		// Starts the upload right away, so the animation and progress views above must already be
		// bound.
		uploadFile();
	}


	private void uploadFile() {
		if (operatingAnim != null) {  
		 loadingImg.startAnimation(operatingAnim);  
		}
		// With an empty selection no task starts and no message is sent, so the screen stays open
		// with the animation running.
		List<String> mSelectedImage = MyAdapter.mSelectedImage;

		if(mSelectedImage.size()>0){
			for (int i = 0; i < mSelectedImage.size(); i++) {  
				FileBean fileBean=new FileBean();
				fileBean.setFile(new File(mSelectedImage.get(i)));
				long lastModifiedDate = new File(
						mSelectedImage.get(i)).lastModified();
				// Gather time is the file's last-modified time in epoch milliseconds;
				// File.lastModified gives 0 if the path does not exist.
				fileBean.setFileGatherTime(new File(mSelectedImage.get(i)).lastModified());
				fileList.add(fileBean);
			}
			uploadingPro=0;
			uploadingNum=0;
			uploadingCount=fileList.size();
			myAsyncTask=new MyAsyncTask();
			// The whole list is passed as a single argument, which doInBackground reads as
			// params[0].
			myAsyncTask.execute(fileList);
		}
	}
	private class MyAsyncTask extends AsyncTask<List<FileBean>, Long, String>{  
        @Override  
        protected void onPreExecute() {  
        	Toast.makeText(CollectDataFileUploadActivity.this, "正在上传...", Toast.LENGTH_SHORT).show();
        }  
  
        @Override  
        protected String doInBackground(List<FileBean>... params) {  
        	String result =null;
        	// If cancel() already happened, no request is made and null is returned.
        	cancelFlag=this.isCancelled();
    		if (!cancelFlag) {
    			HttpClientUtil.ProgressListener listener = new HttpClientUtil.ProgressListener() {

    				@Override
    				public void cumulative(long num) {
    					Log.i("uplpad", String.valueOf(num));
    				}

    				@Override
    				public void progress(int progress) {
    					Log.i("uplpad", String.valueOf(progress));
    					// Publishing triggers onProgressUpdate on the UI thread, but that method
    					// shows the static counters, not this value.
    					MyAsyncTask.this.publishProgress((long) progress);
    				}
    			};
    			try {
					// Missing keys fall back to empty strings, which are still sent as empty query
					// values.
					SharedPreferences sharedPre=getSharedPreferences("config", MODE_PRIVATE);
					String userName=sharedPre.getString("userName", "");
					String utoken=sharedPre.getString("utoken", "");

					// Encoding keeps characters such as '&' or spaces in the credentials from
					// breaking the query string.
					UPLOAD_URL = UPLOAD_URL+"?userName="+URLEncoder.encode(userName, ENCODING)
							+"&utoken="+URLEncoder.encode(utoken, ENCODING);
					// Blocking call whose response body becomes the result that onPostExecute
					// parses.
					result = FileUpload.post(UPLOAD_URL, params[0],ENCODING,
							listener);

				}catch (ConnectTimeoutException e) {
					// Error codes: 10002 connect timeout, 10003 read timeout, 10001 host refused,
					// 10000 anything else; the Handler forwards the code as the "exception" extra.
					mHandler.sendEmptyMessage(10002);
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					// Example: 5 files with successCount 2 gives failCount 3; with successCount 0
					// all 5 count as failed.
					if(CollectDataFileUploadSucessActivity.successCount==0){
						CollectDataFileUploadSucessActivity.failCount=fileList.size();
					}else{
						CollectDataFileUploadSucessActivity.failCount=fileList.size()-CollectDataFileUploadSucessActivity.successCount;
					}
					mHandler.sendEmptyMessage(10003);
					e.printStackTrace();
				} catch (HttpHostConnectException e) {
					mHandler.sendEmptyMessage(10001);
					e.printStackTrace();
				}catch (IllegalStateException e) {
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
        protected void onProgressUpdate(Long... values) {  
        	// After cancellation the bars are left as clickCancel reset them.
        	if(!isCancelled()){
        		uploadProgress.setProgress((int) uploadingPro);
    			progress.setText(uploadingPro + "%");
    			// Together with the next line this renders a counter such as "3/" then "5".
    			uploadingNumText.setText(uploadingNum+"/");
    			uploadingCountText.setText(""+uploadingCount);
        	}
        }  
        @Override  
        protected void onPostExecute(String result) {
    		//errCode为0说明上传成功
			try {
				// A null result means an exception path already sent its own message, so there is
				// nothing to parse.
				if(result!=null){
					JSONObject jsonObject= new JSONObject(result);
					// getString throws JSONException when the key is absent; that case is only
					// logged and no screen is opened.
					String errCode=jsonObject.getString("errCode");
					if(errCode.equals("0")){

						if(!cancelFlag){
		    				mHandler.sendEmptyMessage(UPLOAD_SUCESS);
		    			}
					}else{
						mHandler.sendEmptyMessage(10000);
					}
		    		
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		if (operatingAnim != null) {
    			if (null != loadingImg) {
    				// 清除动画(非常重要)
    				if (operatingAnim.hasStarted()) {
    					loadingImg.clearAnimation();
    				}
    			}
    		}
        }  
        @Override  
        protected void onCancelled() {  
        	super.onCancelled();
        }  
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploading_cancel:
			clickCancel();
			break;
		default:
			break;
		}
	}
	
	public void clickCancel() {
		// Shutting down the shared client's connection manager aborts the in-flight post, before
		// the task itself is cancelled.
		FileUpload.client.getConnectionManager().shutdown();
		mProgressDialog = ProgressDialog.show(CollectDataFileUploadActivity.this,  
                null, "正在取消上传...");  
		uploadProgress.setProgress(0);
		progress.setText("");
		Toast.makeText(CollectDataFileUploadActivity.this,"上传已取消",Toast.LENGTH_SHORT).show();
		if (myAsyncTask != null) {
			// Passing true interrupts the background thread if it is still running.
			myAsyncTask.cancel(true);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Case 0 dismisses mProgressDialog, so that message relies on the dialog created above.
		mHandler.sendEmptyMessage(0);
	}
	
	/** 
     * 在主线程中处理上传结果并跳转页面 
     */ 
    private Handler mHandler=new Handler(){
        // This handler is created with the activity on the main thread, so every case can touch
        // views and start activities.
        @Override
		public void handleMessage(Message msg) {
        	Intent intent = new Intent();
            switch (msg.what) {
	            // finish() comes before startActivity, so this screen is not left on the back
	            // stack.
	            case UPLOAD_SUCESS:
	        		finish();
					intent.putExtra("fileCount",String.valueOf(uploadingCount));
					intent.setClass(CollectDataFileUploadActivity.this, CollectDataFileUploadSucessActivity.class);
					startActivity(intent);
	            	break;  
	            case 0:
	            	mProgressDialog.dismiss();
	    			intent.setClass(CollectDataFileUploadActivity.this, MainActivity.class);
	    			startActivity(intent);
	    			finish();
	            	break;
	            // The four error cases differ only in the code passed as the "exception" extra.
	            case 10000:
	            	finish();
	            	intent.putExtra("exception", String.valueOf(10000));
	        		intent.setClass(CollectDataFileUploadActivity.this,CollectDataFileUploadSucessActivity.class);
	        		startActivity(intent);
	        		break;
	            case 10001:
	            	finish();
	            	intent.putExtra("exception", String.valueOf(10001));
	        		intent.setClass(CollectDataFileUploadActivity.this,CollectDataFileUploadSucessActivity.class);
	        		startActivity(intent);
	        		break;
	            case 10002:
	            	finish();
	            	intent.putExtra("exception", String.valueOf(10002));
	        		intent.setClass(CollectDataFileUploadActivity.this,CollectDataFileUploadSucessActivity.class);
	        		startActivity(intent);
	        		break;
	            case 10003:
	            	finish();
	            	intent.putExtra("exception", String.valueOf(10003));
	        		intent.setClass(CollectDataFileUploadActivity.this,CollectDataFileUploadSucessActivity.class);
	        		startActivity(intent);
	        		break;
	            default:
	                break;
            }
        }
    };  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();
        
        setContentView(R.layout.activity_empty_layout);
    }  
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The first back press cancels the upload instead of leaving; repeated key events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
        	clickCancel();
            return true;
        } else { 
            return super.onKeyDown(keyCode, event);
        } 
    }
    
    public void showToast(String msg){
    	// Toasts need a Looper on the calling thread; Looper.loop() then blocks that thread until
    	// the looper quits.
    	Looper.prepare();
		Toast.makeText(CollectDataFileUploadActivity.this,msg,Toast.LENGTH_SHORT).show();
		Looper.loop();
    }
}
