/*
 * Lets the user pick an activity from a list fetched from the server when the screen opens.
 * onCreate reads an optional "belongActivity" extra, then initView shows a loading dialog and
 * enqueues a Volley GET. The success listener turns data.list into ActivityBean objects and posts
 * a code to mHandler, which closes the dialog and binds one of two adapters depending on that
 * extra. Request errors, a nonzero errCode or a missing list post codes that show a toast instead.
 * The return text and the hardware back key both finish the screen through onKeyDown.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.BelongActivityAdapter;
import com.cy.kindergarten.adapter.BelongActivityForEdiRecordAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 选择所属活动的页面
 */
public class BelongActivityActivity extends Activity implements OnClickListener {
	
	private final String TAG = BelongActivityActivity.class.getSimpleName();
	
	private LoadingDialog dialog;
	
	private TextView belongActivityReturnTx;
	
	private ListView belongActivityLv;
	
	private BelongActivityAdapter belongActivityAdapter;
	
	/*所属活动列表数据*/
	private List<ThematicStageBean.ActivityBean> activityBeanList;
	
	/*所属活动数据*/
	private ThematicStageBean.ActivityBean activityBean;
	
	/*volley请求对象*/
	private RequestQueue mRequestQueue;
	
	/**
	 * Codes posted to mHandler; the two success codes carry the same list and differ only in which
	 * adapter gets bound.
	 */
	private static final int BELONG_ACTIVITY_LIST_SUCCESS = 0;
	
	private static final int BELONG_ACTIVITY_LIST_SUCCESS2 = 1;
	
	private static final int BELONG_ACTIVITY_LIST_FAIL = 2;
	
	private static final int NO_ACTIVITY = 3;
	
	/*用来区分哪个页面跳转到此页面*/
	private String belongActivity = "";
	
	/**
	 * Assigned the newest instance in onCreate; nothing in this class resets it.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_belong_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		instance = this;
		Intent intent = getIntent();
		// Without the extra, belongActivity stays empty, which later selects BelongActivityAdapter
		// rather than the edit-record adapter.
		if (intent.hasExtra("belongActivity")) {
			belongActivity = intent.getStringExtra("belongActivity");
		}
		initView();
	}
	
	@Override
	protected void onResume() {
		// Page statistics are keyed by the alias that Constants.activityAlias maps this class to;
		// this start is paired with onPageEnd in onPause.
		super.onResume();
		// （在此方法中统计页面）
		StatService.onPageStart(this, Constants.activityAlias
				.get(this.getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// （在此方法中统计页面）
		StatService.onPageEnd(this, Constants.activityAlias
				.get(this.getClass()));
	}
	
	private void initView() {
		belongActivityReturnTx = (TextView) findViewById(R.id.activity_belong_activity_return);
		belongActivityLv = (ListView) findViewById(R.id.activity_belong_activity_list);
		
		belongActivityReturnTx.setOnClickListener(this);
		
		// The dialog stays up until mHandler handles one of its four codes, and each case closes
		// it.
		dialog = new LoadingDialog(BelongActivityActivity.this);
		dialog.show();
		
		getBelongActivityList();
	}
	
	/**
	* Description: 获取所属活动列表
	 */
	private void getBelongActivityList() {
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		
		// User name and token come from MainActivity's static fields; the query asks for page 1
		// with 30 items per page, so at most that first page is shown.
		String url = "http://www.app-server.example/proxy/subject/activityListForApp?" + "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken +
				"&pageNum=1&pageSize=30";
		
		StringRequest stringRequest = new StringRequest(Method.GET, url, reqBelongThematicListSuccess(), reqBelongThematicListError());
		
		mRequestQueue.add(stringRequest);
	}
	
	/**
	* Description: 获取所属活动列表成功状态的监听器
	 */
	private Listener<String> reqBelongThematicListSuccess() {
		return new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A cheap text check before parsing: a body without "errCode" is ignored, and no
				// code is posted.
				if (response.contains("errCode")) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						// getString also returns a numeric value as text, so {"errCode":0} and
						// {"errCode":"0"} both pass, while "1" posts BELONG_ACTIVITY_LIST_FAIL.
						if (jsonObj.getString("errCode").equals("0")) {//正确状态
							if (jsonObj.getJSONObject("data").has("list")) {
								// The list is replaced only when data has a "list" key; an empty
								// array still gives an empty list and a success code.
								activityBeanList = new ArrayList<ThematicStageBean.ActivityBean>();
								JSONArray listArray = jsonObj.getJSONObject("data").getJSONArray("list");
								
								for (int i = 0; i < listArray.length(); i++) {
									// A new bean is made on each pass so list entries are
									// distinct; the field ends up holding the last item.
									activityBean = new ThematicStageBean.ActivityBean();
									String activityId = listArray.getJSONObject(i).getString("activityId");
									String activityTitle = listArray.getJSONObject(i).getString("activityTitle");
									
									activityBean.setActivityId(activityId);
									activityBean.setActivityTitle(activityTitle);
									
									activityBeanList.add(activityBean);
								}
								
								// For example, an intent extra of "activityDetail" posts
								// BELONG_ACTIVITY_LIST_SUCCESS2, while any other value or no extra
								// posts BELONG_ACTIVITY_LIST_SUCCESS.
								if (belongActivity.equals("activityDetail")) {
									mHandler.sendEmptyMessage(BELONG_ACTIVITY_LIST_SUCCESS2);
								}else {
									mHandler.sendEmptyMessage(BELONG_ACTIVITY_LIST_SUCCESS);
								}
							}else {
								mHandler.sendEmptyMessage(NO_ACTIVITY);
							}
						}else {
							mHandler.sendEmptyMessage(BELONG_ACTIVITY_LIST_FAIL);
						}
					} catch (JSONException e) {
						// A malformed body, a missing "data", or an item without activityId or
						// activityTitle ends parsing here; the stack trace is printed and no code
						// is posted.
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	* Description: 获取所属活动列表失败状态的监听器
	 */
	private ErrorListener reqBelongThematicListError() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors share the failure code with a nonzero errCode, so the
				// user sees the same toast.
				mHandler.sendEmptyMessage(BELONG_ACTIVITY_LIST_FAIL);
			}
		};
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so it uses the
	 * main looper and every view change below runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BELONG_ACTIVITY_LIST_SUCCESS:
				dialog.hide();
				dialog.dismiss();
				belongActivityAdapter = new BelongActivityAdapter(BelongActivityActivity.this,activityBeanList);
				belongActivityLv.setAdapter(belongActivityAdapter);
				break;
				
			case BELONG_ACTIVITY_LIST_SUCCESS2:
				dialog.hide();
				dialog.dismiss();
				BelongActivityForEdiRecordAdapter belongActivityForEdiRecord = new
				BelongActivityForEdiRecordAdapter
				(BelongActivityActivity.this, activityBeanList);
				belongActivityLv.setAdapter(belongActivityForEdiRecord);
				break;
				
			case BELONG_ACTIVITY_LIST_FAIL:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "获取所属活动失败", Toast.LENGTH_SHORT).show();
				break;
				
			case NO_ACTIVITY:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "无活动", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_belong_activity_return:
			clickReturn();
			break;
		}
	}

	/**
	* Description: 点击了返回键
	 */
	private void clickReturn() {
		// Builds a back key-down event with repeat count 0, so the return text goes through the
		// same path as the hardware back key.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen; held-key repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
