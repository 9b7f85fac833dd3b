/*
 * Lists the stages of the subject currently chosen in NewActivityFragment.belongThematicBeanShow,
 * fetched from the server when the screen opens. initView enqueues the Volley request and shows a
 * loading dialog; the success listener fills the static belongStageBeanList and posts a code that
 * makes mHandler bind BelongParseAdapter. When the server returns no list, the listener clears the
 * title and id of NewActivityFragment.belongStageBeanShow, then finishes BelongThematicActivity if
 * its instance is set, and finishes this screen. Errors post a code that shows a toast, and the
 * return text or back key finishes the screen.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.cy.kindergarten.adapter.BelongParseAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.NewActivityFragment;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 所属阶段的页面
 */
public class BelongParseActivity extends Activity implements OnClickListener {
	
	private final String TAG = BelongParseActivity.class.getSimpleName();
	
	private LoadingDialog dialog;
	
	private TextView belongParseReturnTx;
	
	private ListView belongParseLv;
	
	private BelongParseAdapter belongParseAdapter;
	
	/*阶段列表数据*/
	private static List<ThematicStageBean.StageBean> belongStageBeanList;
	
	/*阶段数据*/
	private ThematicStageBean.StageBean belongStageBean;
	
	/*用于显示的选定的阶段数据*/
	public static ThematicStageBean.StageBean belongStageBeanShow;
	
	/*volley请求对象*/
	private RequestQueue mRequestQueue;
	
	/*获取所属阶段列表成功状态*/
	public static final int BELONG_STAGE_LIST_SUCCESS = 0;
	
	/*获取所属阶段列表失败状态*/
	public static final int BELONG_STAGE_LIST_FAIL = 1;
	
	/*无阶段*/
	private static final int NO_PARSE = 2;
	
	public static Activity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_belong_parse);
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
		belongParseReturnTx = (TextView) findViewById(R.id.activity_belong_parse_return);
		belongParseLv = (ListView) findViewById(R.id.activity_belong_parse_list);
		
		belongParseReturnTx.setOnClickListener(this);
		
		// The request is enqueued before the dialog is built; Volley delivers the response through
		// the main thread's message loop, and the handler runs even later, so dialog is set before
		// any case uses it.
		getBelongParseList();
		
		dialog = new LoadingDialog(BelongParseActivity.this);
		dialog.show();
	}
	
	/**
	* Description: 获取所属阶段列表
	 */
	private void getBelongParseList() {
		// NewActivityFragment.belongThematicBeanShow must be non-null here because it is
		// dereferenced; with an empty subject id no request is sent.
		if (NewActivityFragment.belongThematicBeanShow.getSubjectId() != null &&
				!TextUtils.isEmpty(NewActivityFragment.belongThematicBeanShow.getSubjectId())) {
			String subjectId = NewActivityFragment.belongThematicBeanShow.getSubjectId();
			
			mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
			
			// The stage list is scoped by subjectId, so the result depends on the subject picked
			// before this screen opened.
			String url = "http://www.app-server.example/proxy/subject/subjectParseList?" + "userName=" + MainActivity.userName
					+ "&utoken=" + MainActivity.utoken + "&subjectId=" + subjectId;
			
			StringRequest stringRequest = new StringRequest(Method.GET, url, reqBelongStageListSuccess()
					, reqBelongStageListError());
			
			mRequestQueue.add(stringRequest);
		}
	}
	
	/**
	* Description: 获取所属阶段列表成功状态的监听器
	 */
	private Listener<String> reqBelongStageListSuccess() {
		return new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A body without "errCode" is ignored, and no code is posted.
				if (response.contains("errCode")) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.getString("errCode").equals("0")) {//正确状态
							// The list is replaced before the "list" check, so a success without
							// stages still drops any previously loaded stages.
							belongStageBeanList = new ArrayList<ThematicStageBean.StageBean>();
							if (jsonObj.getJSONObject("data").has("list")) {
								JSONArray listArray = jsonObj.getJSONObject("data").getJSONArray("list");
								for (int i = 0; i < listArray.length(); i++) {
									belongStageBean = new ThematicStageBean.StageBean();
									// Each item needs subjectId, parseId and parseTitle; if one is
									// missing, the JSONException below ends the whole parse and no
									// code is posted.
									String subjectId = listArray.getJSONObject(i).getString("subjectId");
									String parseId = listArray.getJSONObject(i).getString("parseId");
									String parseTitle = listArray.getJSONObject(i).getString("parseTitle");
									
									belongStageBean.setSubjectId(subjectId);
									belongStageBean.setParseId(parseId);
									belongStageBean.setParseTitle(parseTitle);
									
									belongStageBeanList.add(belongStageBean);
								}
								// Posted only after the loop, so the adapter receives the complete
								// list, e.g. two items give two rows.
								mHandler.sendEmptyMessage(BELONG_STAGE_LIST_SUCCESS);
							}else {//无阶段
								// A successful reply with no stages clears the stage selection to
								// empty strings and closes both picker screens, with no toast.
								NewActivityFragment.belongStageBeanShow.setParseTitle("");
								NewActivityFragment.belongStageBeanShow.setParseId("");
								if (BelongThematicActivity.instance != null) {
									BelongThematicActivity.instance.finish();
								}
								BelongParseActivity.this.finish();
							}
						} else {
							// Any errCode other than "0" shows the failure toast; a request error
							// below does the same.
							mHandler.sendEmptyMessage(BELONG_STAGE_LIST_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	* Description: 获取所属阶段列表失败状态的监听器
	 */
	private ErrorListener reqBelongStageListError() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(BELONG_STAGE_LIST_FAIL);
			}
		};
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it runs on the main looper
	 * and may touch the views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BELONG_STAGE_LIST_SUCCESS:
				dialog.hide();
				dialog.dismiss();
				// The adapter is given the static list built by the success listener.
				belongParseAdapter = new BelongParseAdapter
				(BelongParseActivity.this, belongStageBeanList);
				belongParseLv.setAdapter(belongParseAdapter);
				break;
				
			case BELONG_STAGE_LIST_FAIL:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "获取阶段列表失败", Toast.LENGTH_SHORT).show();
				break;
				
			case NO_PARSE:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "无阶段", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_belong_parse_return:
			clickReturn();
			break;
		}
	}

	/**
	* Description: 点击了返回键
	 */
	private void clickReturn() {
		// Sends a synthetic back key-down with repeat count 0, so the return text finishes the
		// screen the same way as the hardware back key.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, event);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held key and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
