/*
 * Lists the stages of the subject currently chosen on ActivityEditctivity. initView queues a
 * Volley GET for that subject and shows a LoadingDialog. The reply is parsed on the main thread
 * into StageBean objects, and a message to mHandler closes the dialog and builds the list adapter.
 * When the reply has no list, the stage choice stored on ActivityEditctivity is cleared, and both
 * this screen and the subject screen are finished.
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
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.ActivityEdiBelongParseAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicStageBean.StageBean;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*   活动信息编辑所属专题解析界面，
 *   解析页面请求接口：“/proxy/subject/subjectParseList”
 * */
public class ActivityEdiBelongParseActivity extends Activity implements View.OnClickListener{
	private final String TAG = "ActivityEdiBelongParseActivity";
	private TextView belongParseReturnTx;
	private ListView belongParseLv;
	private ActivityEdiBelongParseAdapter belongParseAdapter;
	/**
	 * Static, so the list outlives this instance; each successful reply replaces it with a new
	 * list, which is what the adapter receives.
	 */
	private static List<StageBean> belongStageBeanList;
	private StageBean belongStageBean;
	public static StageBean belongStageBeanShow;
	
    private RequestQueue mRequestQueue;
    private static final int NO_PARSE = 2;
    public static final int BELONG_STAGE_LIST_SUCCESS = 0;
    public static final int BELONG_STAGE_LIST_FAIL = 1;
    private LoadingDialog dialog;
    /**
     * Set in onCreate so other code can finish this screen through the static reference.
     */
    public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_belong_parse);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		instance = this;
		initView();
	}
	
	private void initView(){
		belongParseReturnTx = (TextView) findViewById(R.id.activity_belong_parse_return);
		belongParseLv = (ListView) findViewById(R.id.activity_belong_parse_list);
		belongParseReturnTx.setOnClickListener(this);
		// The request is queued before the dialog exists, but Volley delivers the reply on the
		// main looper only after onCreate returns, so dialog is set by then.
		getBelongParseList();
		dialog = new LoadingDialog(this);
		dialog.show();
	}
	
	//下面的两个方法（getBelongParseList和reqBelongStageListSuccess）一起获取所有活动信息编辑解析信息
	private void getBelongParseList(){
		// With no subject id, no request is queued.
		if(ActivityEditctivity.belongThematicBeanShow.getSubjectId() != null && !TextUtils.isEmpty(ActivityEditctivity.belongThematicBeanShow.getSubjectId())){
			String subjectId = ActivityEditctivity.belongThematicBeanShow.getSubjectId();
        	mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        	// The query carries the user name and token kept statically on MainActivity, plus the
        	// subject id.
        	String url = "http://www.service-host.example/proxy/subject/subjectParseList?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&subjectId=" + subjectId;
        	StringRequest stringRequest = new StringRequest(
            					Request.Method.GET,
            					url,
            					reqBelongStageListSuccess(),
            					reqBelongStageListError());
        	mRequestQueue.add(stringRequest);
		}
	}
	private Response.Listener<String> reqBelongStageListSuccess(){
        return new Response.Listener<String>() {
    		@Override
    		public void onResponse(String response) {
    			// Only replies containing errCode are parsed, and only errCode "0" is acted on. A
    			// JSONException from a missing key is printed and the reply is dropped.
    			if(response.contains("errCode")){
    				JSONObject jsonObj;
    				try {
    					jsonObj = new JSONObject(response);
    					if(jsonObj.getString("errCode").equals("0")){
    						belongStageBeanList = new ArrayList<StageBean>();
    						if(jsonObj.getJSONObject("data").has("list")){
    							JSONArray dataArray = jsonObj.getJSONObject("data").getJSONArray("list");
        						// Each element supplies subjectId, parseId and parseTitle; three
        						// elements give three StageBean entries in reply order before the
        						// success message is posted.
        						for(int i = 0; i < dataArray.length(); i ++){
    	    						belongStageBean = new StageBean();
    	    						String subjectId = dataArray.getJSONObject(i).getString("subjectId");
    	    						String parseId = dataArray.getJSONObject(i).getString("parseId");
    	    						String parseTitle = dataArray.getJSONObject(i).getString("parseTitle");
    	    						belongStageBean.setSubjectId(subjectId);
    	    						belongStageBean.setParseId(parseId);
    	    						belongStageBean.setParseTitle(parseTitle);
    	    						belongStageBeanList.add(belongStageBean);
    	    					}
    	        					mHandler.sendEmptyMessage(BELONG_STAGE_LIST_SUCCESS);
    						}else{
    							// No list means the subject has no stages. The stage title and id
    							// on ActivityEditctivity are blanked, and the subject screen, if
    							// its instance is set, is finished together with this one.
    							ActivityEditctivity.belongStageBeanShow.setParseTitle("");
    							ActivityEditctivity.belongStageBeanShow.setParseId("");
    							if (ActivityEdiBelongThematicActivity.instance != null) {
    								ActivityEdiBelongThematicActivity.instance.finish();
    							}
    							finish();
    						}
    					}
    				} catch (JSONException e1) {
    						e1.printStackTrace();
    				}
    			}
    		}
        };
    }   

	private Response.ErrorListener reqBelongStageListError(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley failure, network or HTTP status, becomes the failure toast via
				// mHandler.
				mHandler.sendEmptyMessage(BELONG_STAGE_LIST_FAIL);
			}
		};
	}
	
    /**
     * Each case closes the loading dialog first; success then binds belongStageBeanList to a new
     * adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BELONG_STAGE_LIST_SUCCESS:
            	dialog.hide();
            	dialog.dismiss();
            	belongParseAdapter = new ActivityEdiBelongParseAdapter(ActivityEdiBelongParseActivity.this, belongStageBeanList);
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
		switch(v.getId()){
		case R.id.activity_belong_parse_return:
			clickReturn();
			break;
		}
	}

	//下面两个方法（clickReturn和onKeyDown）模拟按返回键退出
	private void clickReturn(){
		// A constructed ACTION_DOWN event has repeat count 0, so onKeyDown finishes the activity
		// as a first back press would.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats and other keys go to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		      finish();
		      return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
