/*
 * Edit screen for an activity summary. It pre-fills the editor from the "activitySummary" extra
 * and, on OK, POSTs the activity id and text to the server with the current user's name and token.
 * A success response goes through the handler, which returns result code 302 with the activity id
 * and closes the screen. A Volley error shows a failure toast and clears okFlag. clickOk sends
 * only while okFlag is false, and okFlag is set only after a success.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySummaryEditctivity extends Activity implements View.OnClickListener{
	
	private TextView summaryReturnTx;
	private TextView summaryOkTx;
	private EditText summaryContentEdi;
	/**
	 * Message codes handled by mHandler: save success, save failure, and empty input.
	 */
	private static final int SAVE_ACTIVITY_SUMMARY_SUC = 0;
	private static final int SAVE_ACTIVITY_SUMMARY_FAIL = 1;
	private static final int NO_ACTIVITY_SUMMARY = 3;
	
	/**
	 * Each defaults to "" when the matching extra is missing. activitySummary is overwritten with
	 * the editor text just before sending.
	 */
	private String subjectId = "";
	private String activityId = "";
	private String activitySummary = "";
	
	private RequestQueue mRequestQueue;
	
	/**
	 * Becomes true after a successful save and false after a failed one; a request is queued only
	 * while it is false.
	 */
	private boolean okFlag = false;  //保存请求是否已有结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_activity_summary_edi_layout);
		// The soft keyboard is shown whenever this window gains focus, so typing can start at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
    	SysApplication.getInstance().addActivity(this); 
		initView();
	}
    //添加百度统计代码
    @Override
    protected void onResume() {
        super.onResume();
        //此处添加统计代码-
        StatService.onPageStart(this,Constants.activityAlias.get(getClass()));
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }
	
	private void initView(){
		
		summaryReturnTx = (TextView) findViewById(R.id.activity_activity_summary_edi_return);
		summaryOkTx = (TextView) findViewById(R.id.activity_activity_summary_edi_ok);
    	
    	summaryContentEdi = (EditText) findViewById(R.id.activity_activity_summary_edi_content_name);
    	
    	Intent intent = getIntent();
    	//传递过来的专题Id
    	if(intent.hasExtra("subjectId")){
    		subjectId = intent.getStringExtra("subjectId");
    	}
    	//传递过来的活动Id
    	if(intent.hasExtra("activityId")){
    		activityId = intent.getStringExtra("activityId");
    	}
    	//传递过来的已有小结
    	if(intent.hasExtra("activitySummary")){
    		activitySummary = intent.getStringExtra("activitySummary");
    		// The editor is pre-filled only when an existing summary was passed in.
    		summaryContentEdi.setText(activitySummary);
    	}
    	
    	summaryReturnTx.setOnClickListener(this);
    	summaryOkTx.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_activity_summary_edi_return:
			clickReturn();
			break;
		case R.id.activity_activity_summary_edi_ok:
			clickOk();
			break;
		}		
	}
	
	private void clickOk(){
		//若小结内容不为空，进行保存操作
		if(summaryContentEdi.getText().toString().length() > 0){
			if(!okFlag){
				// getParams reads this field when Volley builds the form body, so it has to hold
				// the text before the request is queued.
				activitySummary = summaryContentEdi.getText().toString();
				mRequestQueue = SingletonRequestQueue.getInstance(this).getRequestQueue();
				String url = "http://www.app-server.example/proxy/subject/updateSubjectParseActivitySummary?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;        
				StringRequest stringRequest = new StringRequest(Request.Method.POST, url, 
						reqOkSuccessListener(subjectId),
						reqOkErrorListener()){
					// The form body has two fields, activityId and summaryContent; subjectId goes
					// only to the success listener.
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("activityId", activityId);
						map.put("summaryContent", activitySummary);
						return map;
					}			
				};
				mRequestQueue.add(stringRequest);
			}
		}else{
			mHandler.sendEmptyMessage(NO_ACTIVITY_SUMMARY);
		}		
	}


	/**
	 * Acts only when the body contains "errCode" and that code is "0". It then posts
	 * SAVE_ACTIVITY_SUMMARY_SUC with the activityId field and an empty subjectTitle. Other codes
	 * produce no toast, and JSON errors are only printed.
	 */
	private Response.Listener<String> reqOkSuccessListener(final String subjectId) {	
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	if(response.contains("errCode")){
           		 	try {
						JSONObject jsonObj = new JSONObject(response);
						if(jsonObj.getString("errCode").equals("0")){
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("activityId", activityId);
							bundle.putString("subjectTitle", "");
							msg.what = SAVE_ACTIVITY_SUMMARY_SUC;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            }
        };
    }
 	
    private Response.ErrorListener reqOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// Any Volley error, such as a timeout or a non-2xx status, leads to the failure
            	// toast.
            	mHandler.sendEmptyMessage(SAVE_ACTIVITY_SUMMARY_FAIL);
            }
        };
    }
        
	/**
	 * Routes the Back control through onKeyDown with repeat count 0, so it finishes the screen the
	 * same way the hardware key does.
	 */
	private void clickReturn(){
		KeyEvent keyEvent=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//如果是返回键,直接关闭当前页面
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		finish();
            return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Instance Handler on the creating thread's Looper; it turns the network outcomes into toasts
     * and the screen result.
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SAVE_ACTIVITY_SUMMARY_SUC:
				Toast.makeText(ActivitySummaryEditctivity.this, "保存活动小结成功", Toast.LENGTH_SHORT).show();
				okFlag = true;
				//把结果返回给上一页
				Intent intent = new Intent();
				String activityId = msg.getData().getString("activityId");
				String subjectTitle = msg.getData().getString("subjectTitle");
				// activityId is put only when it is non-empty, while subjectTitle, always "" here,
				// is put unconditionally.
				if(!TextUtils.isEmpty(activityId)){
					intent.putExtra("activityId", activityId);
				}
				intent.putExtra("subjectTitle", subjectTitle);
				// Result code 302 tells the caller the summary was saved; finish then closes this
				// screen.
				ActivitySummaryEditctivity.this.setResult(302,intent);
				finish();				
				break;
			case SAVE_ACTIVITY_SUMMARY_FAIL:
				Toast.makeText(ActivitySummaryEditctivity.this, "保存活动小结失败", Toast.LENGTH_SHORT).show();
				// Cleared so the user can press OK again and retry.
				okFlag = false;
				break;				
			case NO_ACTIVITY_SUMMARY:
				Toast.makeText(ActivitySummaryEditctivity.this, "请输入活动小结", Toast.LENGTH_SHORT).show();
				break;	
			}			
		}
		
	};

}
