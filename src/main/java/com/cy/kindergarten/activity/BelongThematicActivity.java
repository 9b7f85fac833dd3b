/*
 * Lets the user pick a subject from a list fetched from the server when the screen opens. initView
 * enqueues a Volley GET and shows a loading dialog. The success listener turns data.list into
 * ThematicBean objects and posts a code to mHandler, which closes the dialog and binds
 * BelongThematicForEditActivityAdapter. A missing list, a nonzero errCode or a request error each
 * posts a code that shows a toast. The static instance field is read by BelongParseActivity to
 * finish this screen when the chosen subject has no stages.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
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
import com.cy.kindergarten.adapter.BelongThematicForEditActivityAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 选择所属专题的页面
 */
public class BelongThematicActivity extends Activity implements OnClickListener {
	
	private final String TAG = BelongThematicActivity.class.getSimpleName();
	
	private LoadingDialog dialog;
	
	private TextView belongThematicReturnTx;
	
	private ListView belongThematicLv;
	
	private BelongThematicForEditActivityAdapter belongThematicAdapter;
	
	/*所属专题列表数据*/
	private List<ThematicBean> belongThematicBeanList;
	
	/*所属专题数据*/
	private ThematicBean belongThematicBean;
	
	/*用于显示选择好的专题数据*/
	private ThematicBean belongThematicBeanShow;
	
	/*volley请求对象*/
	private RequestQueue mRequestQueue;
	
	/*获取所属专题列表成功*/
	private static final int BELONG_THEMATIC_LIST_SUCCESS = 0;
	
	/*获取所属专题列表失败*/
	private static final int BELONG_THEMATIC_LIST_FAIL = 1;
	
	/* 没专题 */
	private static final int NO_THEMATIC = 2;
	
	/**
	 * Assigned in onCreate; BelongParseActivity checks it for null before calling finish on it.
	 */
	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_belong_thematic);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		instance = this;
		initView();
	}
	
	@Override
	protected void onResume() {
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
		belongThematicReturnTx = (TextView) findViewById(R.id.activity_belong_thematic_return);
		belongThematicLv = (ListView) findViewById(R.id.activity_belong_thematic_list);
		
		belongThematicReturnTx.setOnClickListener(this);
		
		// Enqueued before the dialog is built; the response comes back through the main thread's
		// message loop after initView returns, so dialog is set when the handler uses it.
		getBelongThematicList();
		
		dialog = new LoadingDialog(BelongThematicActivity.this);
		dialog.show();
	}
	
	/**
	* Description: 获取所属专题列表
	 */
	private void getBelongThematicList() {
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		
		// User name and token are read from MainActivity's static fields; the query asks for page
		// 1 with 30 items and adds isFilterSubject=1.
		String url = "http://www.app-server.example/proxy/subject/subjectListForApp?" + "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken +
				"&pageNum=1&pageSize=30&isFilterSubject=1";
		
		StringRequest stringRequest = new StringRequest(Method.GET, url, reqBelongThematicListSuccess(), reqBelongThematicListError());
		
		mRequestQueue.add(stringRequest);
	}
	
	/**
	* Description: 获取所属专题列表成功状态的监听器
	 */
	private Listener<String> reqBelongThematicListSuccess() {
		return new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Bodies without "errCode" are skipped with no code posted.
				if (response.contains("errCode")) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						// getString returns numbers as text, so a numeric 0 and the string "0"
						// both count as success.
						if (jsonObj.getString("errCode").equals("0")) {//正确状态
							if (jsonObj.getJSONObject("data").has("list")) {
								// A new list is made only when data has "list"; an empty array
								// still posts the success code and shows no rows.
								belongThematicBeanList = new ArrayList<ThematicBean>();
								JSONArray listArray = jsonObj.getJSONObject("data").getJSONArray("list");
								
								for (int i = 0; i < listArray.length(); i++) {
									belongThematicBean = new ThematicBean();
									// Each item needs subjectId and subjectTitle; a missing key
									// throws, parsing stops, and no code is posted.
									String subjectId = listArray.getJSONObject(i).getString("subjectId");
									String subjectTitle = listArray.getJSONObject(i).getString("subjectTitle");
									
									belongThematicBean.setSubjectId(subjectId);
									belongThematicBean.setSubjectTitle(subjectTitle);
									
									belongThematicBeanList.add(belongThematicBean);
								}
								mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(NO_THEMATIC);
							}
						}else {
							mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_FAIL);
						}
					} catch (JSONException e) {
						// Parse failures are only printed; the handler receives nothing in that
						// case.
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	* Description: 获取所属专题列表失败状态的监听器
	 */
	private ErrorListener reqBelongThematicListError() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP failures reuse the code for a nonzero errCode.
				mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_FAIL);
			}
		};
	}
	
	/**
	 * Created during activity construction on the main thread, so it uses the main looper and may
	 * update views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BELONG_THEMATIC_LIST_SUCCESS:
				dialog.hide();
				dialog.dismiss();
				// Built from the list the success listener just filled, e.g. three items give
				// three rows.
				belongThematicAdapter = new BelongThematicForEditActivityAdapter(BelongThematicActivity.this, belongThematicBeanList);
				belongThematicLv.setAdapter(belongThematicAdapter);
				break;
			case BELONG_THEMATIC_LIST_FAIL:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "获取所属专题失败", Toast.LENGTH_SHORT).show();
				break;
			case NO_THEMATIC:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "无专题", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_belong_thematic_return:
			clickReturn();
			break;
		}
	}

	/**
	* Description: 点击了返回键
	 */
	private void clickReturn() {
		// A synthetic back key-down with repeat count 0 makes the return text take the same path
		// as the hardware back key.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down finishes the screen; repeats and other keys fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
