/*
 * Shows the signed-in user's profile and lets the user replace the avatar. Creation calls
 * getMyInfo, which sends a Volley GET carrying MainActivity's userName and utoken; the JSON reply
 * fills the text views and loads the avatar through Universal Image Loader. Tapping the head
 * layout opens an image picker. A chosen jpg or jpeg file is uploaded by UploadAsyncTask, and the
 * returned materialId is posted to updateUser by updateHeadPic. A success reply sends UPDATE_OK to
 * mHandler, which calls getMyInfo again to refresh the screen. Background code uses mHandler to
 * get toasts and refreshes onto the main thread.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.FileBean;
import com.cy.kindergarten.util.FileUpload;
import com.cy.kindergarten.util.HttpClientUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.Uri2Path;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements OnClickListener{
	private static final String TAG = "MyInfoActivity";
	/**
	 * Message codes for mHandler. The literal codes 10000 to 10003 in handleMessage come from the
	 * upload task's exception handlers.
	 */
	private static final int UPDATE_OK=0;
	private static final int NOT_PIC=1;
	private RequestQueue mRequestQueue;
	private UploadAsyncTask uploadAsyncTask;
	private TextView myInfoBackText;
	private RelativeLayout myInfoHeadLayout;
	private ImageView myInfoHeadPic;
	private TextView myInfoName;
	private TextView myInfoMailbox;
	private TextView myInfoSex;
	private TextView myInfoPhoneNumber;
	private TextView myInfoSchoolName;
	private TextView myInfoIdentity;
	private TextView myInfoClass;
	/**
	 * The handler is created during activity construction, so it is bound to the main looper and
	 * its messages may touch views.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_OK:
				getMyInfo();
				break;
			case NOT_PIC:
				Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
				break;
			case 10000:
				Toast.makeText(getApplicationContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
				break;
			case 10001:
				Toast.makeText(getApplicationContext(), "无法连接网络", Toast.LENGTH_SHORT).show();
				break;
			case 10002:
				Toast.makeText(getApplicationContext(), "连接超时", Toast.LENGTH_SHORT).show();
				break;
			case 10003:
				Toast.makeText(getApplicationContext(), "响应超时", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myinfo);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
		myInfoBackText=(TextView)findViewById(R.id.myinfo_back);
		myInfoBackText.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause, and both use the same alias looked up from this class
		// in Constants.activityAlias.
		StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
	}
	@Override
    protected void onPause() {
     super.onPause();
     StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
	}

	/**
	 * Views must all be found before getMyInfo runs, because its response writes into them.
	 */
	private void initView() {
		myInfoHeadLayout=(RelativeLayout)findViewById(R.id.myinfo_head_layout);
		myInfoHeadPic=(ImageView)findViewById(R.id.myinfo_head_pic);
		myInfoName=(TextView)findViewById(R.id.myinfo_name);
		myInfoMailbox=(TextView)findViewById(R.id.myinfo_mailbox);
		myInfoSex=(TextView)findViewById(R.id.myinfo_sex);
		myInfoPhoneNumber=(TextView)findViewById(R.id.myinfo_phoneNumber);
		myInfoSchoolName=(TextView)findViewById(R.id.myinfo_schoolname);
		myInfoIdentity=(TextView)findViewById(R.id.myinfo_identity);
		myInfoClass=(TextView)findViewById(R.id.myinfo_class);
		myInfoHeadLayout.setOnClickListener(this);
		getMyInfo();
	}
	
	/**
	 * Also runs after each successful avatar update. It re-reads the shared queue and rebuilds the
	 * URL from the current MainActivity credentials.
	 */
	private void getMyInfo() {
		mRequestQueue=SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String requestUrl="http://www.school-portal.example/proxy/user/userDetail?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
		StringRequest stringRequest=new StringRequest(Method.GET, requestUrl, reqSuccessListener(), reqErrorListener());		
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * The screen changes only when the reply is non-empty, contains "errCode" and has errCode "0".
	 * Any missing key throws JSONException, for example an empty "schools" array at
	 * getJSONObject(0). That exception is printed and leaves the views unchanged.
	 */
	private Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					if(!TextUtils.isEmpty(result)&&result.contains("errCode")) {
						JSONObject jsonObject=new JSONObject(result);
						if(jsonObject.getString("errCode").equals("0")) {
							//解析用户详情
							JSONObject detailObj=jsonObject.getJSONObject("data").getJSONObject("detail");
							
							detailObj.getString("userNick");
							final String duty=detailObj.getString("duty");
							final String realName=detailObj.getString("realName");
							final String mail=detailObj.getString("mail");
							final String telphone=detailObj.getString("telphone");
							final String sex=detailObj.getString("sex");
							detailObj.getString("userType");
							final String schoolName=detailObj.getJSONArray("schools").getJSONObject(0).getString("schoolName");
							final String imageId=detailObj.getString("imageId");
							JSONArray classes=detailObj.getJSONArray("schools").getJSONObject(0).getJSONArray("classes");
							// Class names are joined with commas, and an empty "classes" array
							// leaves an empty string.
							String str="";
							for(int i=0;i<classes.length();i++) {
								if(i==0) {
									str=classes.getJSONObject(i).getString("className");
								}
								else {
									str=str+","+classes.getJSONObject(i).getString("className");
								}
							}
							// Text longer than 13 characters keeps its first 12 plus "...". For
							// example, "Class A,Class B" (15 chars) becomes "Class A,Clas...",
							// while a 13-character string is kept whole.
							if(str.length()>13) {
								str=str.substring(0, 12)+"...";
							}
							final String classNamesStr=str;
							
							// View updates run as a posted runnable on mHandler's main-thread
							// looper.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									// This inner post queues the avatar load behind the outer
									// runnable, so the text fields are set first.
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											// The URL is a fixed static base plus ResourceUtil's
											// conversion of imageId.
											String imageUrl="http://upload.school-portal.example/static/"+ResourceUtil.toImageUrl(imageId);
											ImageLoader imageLoader = ImageLoader.getInstance();
											// pictures_no is shown while loading, for an empty URI
											// and on failure. Images are cached in memory and on
											// disk, with a corner radius of 0.
											DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pictures_no)
											.showImageForEmptyUri(R.drawable.pictures_no)
											.showImageOnFail(R.drawable.pictures_no).cacheInMemory(true).cacheOnDisk(true)
											.displayer(new RoundedBitmapDisplayer(0)).build();
											imageLoader.displayImage(imageUrl, myInfoHeadPic,options);
										}
									});
									// org.json's getString returns the text "null" for a JSON
									// null. Both that and an empty value clear the field, so a
									// value from an earlier load does not remain.
									if(!TextUtils.isEmpty(realName)&&!realName.equals("null")) {
										myInfoName.setText(realName);
									}
									else {
										myInfoName.setText("");
									}
									if(!TextUtils.isEmpty(mail)&&!mail.equals("null")) {
										myInfoMailbox.setText(mail);
									}
									else {
										myInfoMailbox.setText("");
									}
									// Only "1" shows 男. Any other value, including "null", shows
									// 女.
									if(sex.equals("1")) {
										myInfoSex.setText("男");
									}
									else {
										myInfoSex.setText("女");
									}
									if(!TextUtils.isEmpty(telphone)&&!telphone.equals("null")) {
										myInfoPhoneNumber.setText(telphone);
									}
									else {
										myInfoPhoneNumber.setText("");
									}
									if(!TextUtils.isEmpty(schoolName)&&!schoolName.equals("null")) {
										myInfoSchoolName.setText(schoolName);
									}
									else {
										myInfoSchoolName.setText("");
									}
									if(!TextUtils.isEmpty(duty)&&!duty.equals("null")) {
										myInfoIdentity.setText(duty);
									}
									else {
										myInfoIdentity.setText("");
									}
									myInfoClass.setText(classNamesStr);
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_back:
			back();
			break;
		case R.id.myinfo_head_layout:
			updateHeadPicClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The picker result comes back to onActivityResult, which does not check request code 1.
	 */
	private void updateHeadPicClick() {
		Intent intent=new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 1);
	}

	/**
	 * The on-screen back button goes through the same onKeyDown path as the hardware back key.
	 */
	private void back() {
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		this.onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeats while the key is held. Result code 201 is set
		// before finish so the caller receives it.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(201);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unused")
	private void signOut() {
		SharedPreferences sharedPre = getSharedPreferences("config", 0);
		sharedPre.edit().clear().commit();
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Called from UploadAsyncTask.doInBackground, so this runs off the main thread. That is why
	 * success is reported through mHandler instead of touching views. A failed or non-zero reply
	 * is silently ignored.
	 */
	private void updateHeadPic(String imageId) {
		String requestUrl="http://www.school-portal.example/proxy/user/updateUser?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
		String params="imageId="+imageId;
		try {
			HttpUtils.doPostAsyn(requestUrl, params, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					if(result!=null&&!TextUtils.isEmpty(result)&&result.contains("errCode")) {
						try {
							JSONObject jsonObject=new JSONObject(result);
							if(jsonObject.getString("errCode").equals("0")) {
								mHandler.sendEmptyMessage(UPDATE_OK);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or any other result code, does nothing.
		if(resultCode==RESULT_OK) {
			final Uri uri=data.getData();
			String path=Uri2Path.getImageAbsolutePath(MyInfoActivity.this, uri);//Uri转换路径
			Log.e("path", path);
			// The check is case-sensitive, so "photo.JPG" or "photo.png" is rejected with the
			// NOT_PIC toast.
			if(!path.endsWith("jpg")&&!path.endsWith("jpeg")) {
				mHandler.sendEmptyMessage(NOT_PIC);
			}
			else {
				// FileUpload.post takes a list, so the single picked file is wrapped with its
				// last-modified time.
				List<FileBean> fileList=new ArrayList<FileBean>();  //文件集合
				FileBean fileBean=new FileBean();//  文件对象
				fileBean.setFile(new File(path));  //封装文件  
				fileBean.setFileGatherTime(new File(path).lastModified()); //封装文件修改时间
				fileList.add(fileBean); //集合添加文件
				uploadAsyncTask=new UploadAsyncTask();   //获取上传异步对象
				uploadAsyncTask.execute(fileList);  //执行
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 *  描述:上传文件的异步类
	 *	声明: Params参数类型 List<FileBean>   Long进度类型  String返回类型
	 */
	private class UploadAsyncTask extends AsyncTask<List<FileBean>, Long, String> {
		@Override
		protected void onPreExecute() {
		}
		//后台线程方法 可把进度信息当成参数给onprogressUpdate
		@Override
		protected String doInBackground(List<FileBean>... params) {
			// Each progress value is logged and also passed to publishProgress as a long.
			HttpClientUtil.ProgressListener listener=new HttpClientUtil.ProgressListener() {
				@Override
				public void cumulative(long num) {
					Log.i("uplpad",String.valueOf(num));
				}
				@Override
				public void progress(int progress) {
					Log.i("uplpad",String.valueOf(progress));
					publishProgress((long)progress);
				}
			};
			String response=null;
			try {
				String uploadUrl="http://www.school-portal.example/uploadProxy/upload/multiUpload"+"?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
				response=FileUpload.post(uploadUrl, params[0], "utf-8", listener);
				if(response!=null&&!TextUtils.isEmpty(response)&&response.contains("errCode")) {
					JSONObject jsonObj=new JSONObject(response);
					String errCode=jsonObj.getString("errCode");
					if(errCode.equals("0")) {
						// The first upload result's materialId becomes the new imageId sent to
						// updateUser.
						String materialId=jsonObj.getJSONArray("uploadResultList").getJSONObject(0).getString("materialId");
						updateHeadPic(materialId);
					}
				}
				return response;
			} catch(ConnectTimeoutException e) {
				e.printStackTrace();
			}catch(SocketTimeoutException e2){
				mHandler.sendEmptyMessage(10003);
				e2.printStackTrace();
			}
			catch(HttpHostConnectException e1){
				mHandler.sendEmptyMessage(10001);
				e1.printStackTrace();
			}catch(IllegalStateException e2){
				mHandler.sendEmptyMessage(10000);
				e2.printStackTrace();
			}catch(SocketException se) {
				mHandler.sendEmptyMessage(10000);
				se.printStackTrace();
			}catch(Exception e3){
				mHandler.sendEmptyMessage(10000);
				e3.printStackTrace();
			}
			return null;
		}
	}
}
