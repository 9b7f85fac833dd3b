/*
 * Lets the user choose who may see a thematic news report. It loads three built-in groups, plus
 * server-supplied groups and users, over Volley and shows them in a list. Choices are held in the
 * static newsPermissSees list, so other code can reach it, and the static permissHandler refreshes
 * the "完成(n)" count when sent PERMISS_OK. Typing in the search box sends a keyword request, and
 * clearing it reloads the default list; both responses go through one success listener that
 * rebuilds the rows. Tapping 完成 or going back returns newsPermissSees to the caller under
 * RESULT_CODE.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.NewsPermissSeeAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsPermissSeeBean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThematicNewsReportWhoSeeActivity extends Activity implements View.OnClickListener{
	private TextView whoSeeReturn;
	/**
	 * Static so the static permissHandler, which has no activity reference, can update its text.
	 */
	private static TextView permissCount;     // 完成按钮，显示已选择条数
	private RelativeLayout whoSeeSearchLayout;     // 搜索栏背景
	private EditText whoSeeSearch;                 // 搜索框
	private ListView whoSeeListview;
	private Button clearSearch;
	
	private RequestQueue mRequestQueue;
	
	private static final String TAG = "ThematicNewsReportWhoSeeActivity";
	
	/**
	 * Message codes handled by mHandler, except PERMISS_OK, which only permissHandler handles.
	 */
	private static final int LOAD_OK = 0;     // 加载群组（联系人）完成后
	private static final int PERMISS_OK = 1;   // 获取权限表中相应数据后
	private static final int LOAD_FAIL = 2;     // 加载失败
	private static final int CLEAR_EDI = 3;     // 清空搜索框
	
	/**
	 * Shared selected entries. Being static, it outlives each activity instance, so selections
	 * from earlier visits stay unless other code clears them.
	 */
	public static List<NewsPermissSeeBean> newsPermissSees = new ArrayList<NewsPermissSeeBean>();
	
	/**
	 * Scratch reference reused while parsing; each row gets a fresh bean before it is added.
	 */
	private NewsPermissSeeBean newsPermissSeeBean;
	private List<NewsPermissSeeBean> newsPermissSeeBeanList = new ArrayList<NewsPermissSeeBean>(); //群组（联系人）列表中的数据
	
	NewsPermissSeeAdapter newsPermissSeeAdapter;
	/**
	 * Passed as the resultCode to setResult on both the finish and back paths.
	 */
	public static final int RESULT_CODE = 1;     // 要传的值
	
	public static Handler permissHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PERMISS_OK:
				// Label shows the selection count, e.g. two selected entries give "完成(2)".
				permissCount.setText("完成" + "(" + newsPermissSees.size() +")");
				break;
			default:
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				// Rebuilds the adapter on every successful load, so the list always shows the
				// newest newsPermissSeeBeanList contents.
				permissCount.setText("完成" + "(" + newsPermissSees.size() +")");
				
				newsPermissSeeAdapter = new NewsPermissSeeAdapter(ThematicNewsReportWhoSeeActivity.this, newsPermissSeeBeanList);
				whoSeeListview.setAdapter(newsPermissSeeAdapter);

				break;
			case LOAD_FAIL:
				Toast.makeText(getApplicationContext(), "无法加载群组", Toast.LENGTH_SHORT).show();
				break;
			case CLEAR_EDI:
				whoSeeSearch.setText("");
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thematic_news_report_who_see);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The keyboard stays hidden until the user taps the search box.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);    //关闭虚拟键盘自动弹出
		SysApplication.getInstance().addActivity(this);     // 添加到Activity容器中
		
		initView();
		
	}
	/*百度统计*/
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the alias that Constants.activityAlias maps to
		// this class, so the two calls must use the same key.
		StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
	}

	private void initView(){
		whoSeeReturn = (TextView) findViewById(R.id.thematic_news_report_who_see_return);
		permissCount = (TextView) findViewById(R.id.thematic_news_report_permiss_count);
		whoSeeSearchLayout = (RelativeLayout) findViewById(R.id.thematic_news_report_who_see_search_layout);
		whoSeeSearch = (EditText) findViewById(R.id.thematic_news_report_who_see_search);
		whoSeeListview = (ListView) findViewById(R.id.thematic_news_report_who_see_listview);
		clearSearch = (Button) findViewById(R.id.thematic_news_report_who_see_clear_search);
		// Hidden until the search box is tapped (see clickSearchLayout).
		clearSearch.setVisibility(View.GONE);
		
		whoSeeReturn.setOnClickListener(this);
		whoSeeSearchLayout.setOnClickListener(this);
		whoSeeSearch.setOnClickListener(this);
		clearSearch.setOnClickListener(this);
		permissCount.setOnClickListener(this);

		whoSeeSearch.addTextChangedListener(new TextWatcher() {  
			    @Override  
			    public void onTextChanged(CharSequence s, int start, int before,  
			            int count) {  
			    }  
			    @Override  
			    public void beforeTextChanged(CharSequence s, int start, int count,  
			            int after) {  
			    }  
			  
			    @Override  
			    public void afterTextChanged(Editable s) {  
					// afterTextChanged fires on every edit, including the programmatic setText("")
					// from CLEAR_EDI, so each change sends one keyword request.
					mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
					String searchStr = whoSeeSearch.getText().toString();
					try {
						// The keyword is URL-encoded twice, e.g. "a b" becomes "a+b" and then
						// "a%2Bb". If encoding throws, the raw text is sent.
						searchStr = URLEncoder.encode(URLEncoder.encode(searchStr, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String userListUrl = "http://api.kindergarten.example/proxy/user/userAndGroupList?userName=" + MainActivity.userName +
											"&utoken=" + MainActivity.utoken +
											"&keyword=" + searchStr;
					// Uses the same listeners as the default load, so search results replace the
					// list in the same way.
					StringRequest userListRequest = new StringRequest(userListUrl, reqSuccessListener(), reqErrorListener());
					mRequestQueue.add(userListRequest);
			    }  
		   });
		
		// Fires the initial load right after the views are wired, so the handlers can rely on
		// whoSeeListview and permissCount being set.
		getDefaultGroupList();                 // 加载默认群组（联系人）列表
	}
	
	/**
	 * 加载群组（联系人）列表
	 */
	private void getDefaultGroupList(){
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String groupListUrl = "http://api.kindergarten.example/proxy/message/recentRevGroupUsers?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;   // 构造url
		// Responses arrive through reqSuccessListener; a network failure posts LOAD_FAIL.
		StringRequest groupListRequest = new StringRequest(Request.Method.GET, groupListUrl, reqSuccessListener(), reqErrorListener());
		mRequestQueue.add(groupListRequest);
	}
	
	/**
	 * 加载成功的监听器
	 * @return
	 */
	private Response.Listener<String> reqSuccessListener(){
		return new Response.Listener<String>() {
			public void onResponse(String response) {
				// Cleared before the response is checked, so a response without errCode, or with a
				// non-"0" errCode, leaves an empty list after the notify below.
				newsPermissSeeBeanList.clear();
				if(response != null && !TextUtils.isEmpty(response) && response.contains("errCode")){
					try {
						JSONObject dataJsonObject = new JSONObject(response);
						String errCode = dataJsonObject.getString("errCode");
						if(errCode.equals("0")){
							JSONObject dataObject = dataJsonObject.getJSONObject("data");
							JSONArray groupListArray = new JSONArray();
							// Always prepends three fixed groups; only the first is preselected.
							for (int i = 0; i < 3; i++) {
								if(i == 0){
									newsPermissSeeBean = new NewsPermissSeeBean();
									String groupId = "laoshijiazhang";
									String groupName = "老师和家长";
									newsPermissSeeBean.setUserId("");
									newsPermissSeeBean.setGroupId(groupId);
									newsPermissSeeBean.setName(groupName);
									newsPermissSeeBean.setGroup(true);
									newsPermissSeeBean.setPermissFlag(true);    // 先默认选中
									
									// 已选列表中没有老师和家长时，默认添加
									int count = 0;
									// Counts existing entries with groupId "laoshijiazhang" so
									// repeated loads or searches do not add the default group to
									// the selection twice.
									for (int j = 0; j < newsPermissSees.size(); j++) {
										if(newsPermissSees.get(j).getGroupId().equals("laoshijiazhang")){
											++count;
										}
									}
									if(count <= 0){
										newsPermissSees.add(newsPermissSeeBean);
									}
								}
								else if(i == 1){
									newsPermissSeeBean = new NewsPermissSeeBean();
									String groupId = "laoshi";
									String groupName = "老师";
									newsPermissSeeBean.setUserId("");
									newsPermissSeeBean.setGroupId(groupId);
									newsPermissSeeBean.setName(groupName);
									newsPermissSeeBean.setGroup(true);
									newsPermissSeeBean.setPermissFlag(false);
								} else if(i == 2){
									newsPermissSeeBean = new NewsPermissSeeBean();
									String groupId = "jiazhang";
									String groupName = "家长";
									newsPermissSeeBean.setUserId("");
									newsPermissSeeBean.setGroupId(groupId);
									newsPermissSeeBean.setName(groupName);
									newsPermissSeeBean.setGroup(true);
									newsPermissSeeBean.setPermissFlag(false);
								}
								newsPermissSeeBeanList.add(newsPermissSeeBean);    // 添加群组
							}
							
							// A missing groupList or userList key leaves the empty array, so that
							// section adds nothing. A present item without groupId, groupName,
							// userId or realName throws JSONException, which skips the LOAD_OK
							// message.
							if(dataObject.has("groupList")){
								groupListArray = dataObject.getJSONArray("groupList");
							}
							// Example: 2 groups and 5 users give 3 + 2 + 5 = 10 rows.
							for (int i = 0; i < groupListArray.length(); i++) {
								newsPermissSeeBean = new NewsPermissSeeBean();
								JSONObject groupListItemObject = groupListArray.getJSONObject(i);
								String groupId = groupListItemObject.getString("groupId");
								String groupName = groupListItemObject.getString("groupName");
								newsPermissSeeBean.setUserId("");
								newsPermissSeeBean.setGroupId(groupId);
								newsPermissSeeBean.setName(groupName);
								newsPermissSeeBean.setGroup(true);
								newsPermissSeeBean.setPermissFlag(false);
								
								newsPermissSeeBeanList.add(newsPermissSeeBean);    // 添加群组
								
							}
							JSONArray userListArray = new JSONArray();
							if(dataObject.has("userList")){
								userListArray = dataObject.getJSONArray("userList");
							}
							for (int i = 0; i < userListArray.length(); i++) {
								newsPermissSeeBean = new NewsPermissSeeBean();
								JSONObject userListItemObject = userListArray.getJSONObject(i);
								String userId = userListItemObject.getString("userId");
								String userName = userListItemObject.getString("realName");
								newsPermissSeeBean.setUserId(userId);
								// Users carry an empty groupId and groups an empty userId; the
								// isGroup flag tells them apart.
								newsPermissSeeBean.setGroupId("");
								newsPermissSeeBean.setName(userName);
								newsPermissSeeBean.setGroup(false);
								newsPermissSeeBean.setPermissFlag(false);
								newsPermissSeeBeanList.add(newsPermissSeeBean);    // 添加用户
							}
							
							mHandler.sendEmptyMessage(LOAD_OK);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Refreshes the adapter that already exists. On success, the adapter built later
				// by LOAD_OK shows the same list.
				if(newsPermissSeeAdapter != null){
					newsPermissSeeAdapter.notifyDataSetChanged();
				}
			}
		} ;
	}
	
	/**
	 * 加载异常的监听器
	 * @return
	 */
	private Response.ErrorListener reqErrorListener(){
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Only shows a toast; the current rows stay as they are.
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thematic_news_report_who_see_return:
			clickReturn();
			break;
		// Tapping the count label is the "完成" action.
		case R.id.thematic_news_report_permiss_count:      // 完成时，返回所选数据
			clickFinish();
			break;
		case R.id.thematic_news_report_who_see_search:
			clickSearchLayout();
			break;
		case R.id.thematic_news_report_who_see_clear_search:
			// The text clear is posted, so it runs after this click. The clear then triggers a
			// keyword request with an empty keyword, alongside the default reload, and whichever
			// response arrives last fills the list.
			mHandler.sendEmptyMessage(CLEAR_EDI);
			getDefaultGroupList();
		default:
			break;
		}
	}

	/**
	 * 点击完成时
	 */
	private void clickFinish(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The static list is cast to Serializable; the ArrayList it is initialised with is
		// serializable.
		bundle.putSerializable("newsPermissSees", (Serializable) newsPermissSees);
		intent.putExtras(bundle);
		setResult(RESULT_CODE, intent);
		// setResult must come before finish, or the caller does not receive the data.
		finish();   // must be executed after setResult()
	}
	
	/**
	 * 点击返回时
	 */
	private void clickReturn(){
		// Builds a down event with repeat count 0, so the return button takes the same path as a
		// hardware back press.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; repeats from a held key fall through to the
		// default behaviour.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("newsPermissSees", (Serializable) newsPermissSees); 
			intent.putExtras(bundle);
			setResult(RESULT_CODE, intent);  
			finish();   // must be executed after setResult()
			// Returning true consumes the event, so the default back handling does not run as
			// well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点击搜索框时
	 */
	private void clickSearchLayout(){
		// Removes the hint and icons and shows the clear button. Nothing restores them after
		// clearing.
		whoSeeSearch.setHint("");
		whoSeeSearch.setCompoundDrawables(null, null, null, null);
		clearSearch.setVisibility(View.VISIBLE);
	}
	
}
