/*
 * Lets the user edit the stage summary for one parse and save it to the server. initView copies
 * ids and any existing summary from the launching Intent into fields and pre-fills the edit box.
 * clickOk posts parseId and the text with Volley; the listeners turn the outcome into a message
 * for mHandler, which shows a toast and, on success, returns result code 1011 and finishes. The
 * return label and the hardware back key both finish the page through onKeyDown.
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

/**
 * @ClassName: ThematicStageSummaryEditctivity 
 * @Description: 阶段小结编辑页面
 */
public class ThematicStageSummaryEditctivity extends Activity implements View.OnClickListener{
	private TextView summaryReturnTx,summaryOkTx;
	private EditText summaryContentEdi;
	/**
	 * Message codes that clickOk and the Volley listeners send to mHandler, so toasts and finish()
	 * run from one switch.
	 */
	private static final int SAVE_STAGE_SUMMARY_SUC = 0;
	private static final int SAVE_STAGE_SUMMARY_FAIL = 1;
	private static final int NO_STAGE_SUMMARY = 3;
	
	/**
	 * Ids default to "" so a missing Intent extra leaves an empty string rather than null; parseId
	 * goes into the POST body, the others only into the success bundle.
	 */
	private RequestQueue mRequestQueue;
	private String subjectId = "";
	private String parseId = "";
	private String materialId = "";
	private String materialIds = "";
	private String thematicSummary = "";
	
	/**
	 * Set true on a successful save and false on a failed one; clickOk sends a request only while
	 * it is false.
	 */
	private boolean okFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thematic_stage_summary_edi_layout);
		// The keyboard opens with the page, since its only input is the summary text.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The page name comes from Constants.activityAlias keyed by this class, and is paired with
	    // the onPageEnd call in onPause.
	    StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
	}


	private void initView(){
		summaryReturnTx = (TextView)findViewById(R.id.activity_thematic_stage_summary_edi_return);
		summaryOkTx = (TextView)findViewById(R.id.activity_thematic_stage_summary_edi_ok);
		summaryContentEdi = (EditText)findViewById(R.id.activity_thematic_stage_summary_edi_content_name);
		
		
		// 通过Intent传进来的值
		Intent intent = getIntent();
		if(intent.hasExtra("subjectId")){
			subjectId = intent.getStringExtra("subjectId");
		}
		if(intent.hasExtra("parseId")){
			parseId = intent.getStringExtra("parseId");
		}
		if(intent.hasExtra("materialId")){
			materialId = intent.getStringExtra("materialId");
		}
		if(intent.hasExtra("materialIds")){
			materialIds = intent.getStringExtra("materialIds");
		}
		// Only when this extra is present is the box pre-filled; otherwise it starts empty and
		// thematicSummary stays "".
		if(intent.hasExtra("thematicSummary")){
			thematicSummary = intent.getStringExtra("thematicSummary");
			summaryContentEdi.setText(thematicSummary);
		}
		
		summaryReturnTx.setOnClickListener(this);
		summaryOkTx.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_thematic_stage_summary_edi_return:// 返回
			clickReturn();
			break;
		case R.id.activity_thematic_stage_summary_edi_ok:// 确定
			clickOk();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * @Description: 点击确认
	 */
	private void clickOk(){
		// Only an empty box is refused; text made of spaces has length > 0 and is sent.
		if(summaryContentEdi.getText().toString().length() > 0){
			if(!okFlag){
				// The text is captured here because Volley calls getParams later, when it builds
				// the body, and reads this field rather than the live box.
				thematicSummary = summaryContentEdi.getText().toString();
				
				mRequestQueue = SingletonRequestQueue.getInstance(ThematicStageSummaryEditctivity.this).getRequestQueue();
				String requestUrl = "http://www.school-server.example/proxy/subject/updateSubjectParseSummary?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
				
				StringRequest stringRequest = new StringRequest(Request.Method.POST,requestUrl,
						reqOkSuccessListener(subjectId),  reqOkErrorListener()){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("parseId", parseId);
						map.put("summaryContent", thematicSummary);
						return map;
					}
				};
				mRequestQueue.add(stringRequest);
			}
		}else{
			// Nothing is sent; mHandler shows the "enter a stage summary" prompt.
			mHandler.sendEmptyMessage(NO_STAGE_SUMMARY);
		}
	}

	/**
	 * @Description: 保存阶段小结成功返回结果监听
	 */
	private Response.Listener<String> reqOkSuccessListener(final String subjectId) {
		return new Response.Listener<String>(){
			@Override
			public void onResponse(String result) {
				// A reply without "errCode", a parse error, or any errCode other than "0" sends no
				// message, so the page stays open and okFlag is unchanged.
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						String errCode = jsonObj.getString("errCode");
						if(errCode.equals("0")){
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("subjectId", subjectId);
							b.putString("materialId", materialId);
							b.putString("materialIds", materialIds);
							msg.what = SAVE_STAGE_SUMMARY_SUC;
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

	/**
	 * @Description: 保存阶段小结失败返回结果监听
	 */
	private Response.ErrorListener reqOkErrorListener() {
		return new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, such as a timeout or an error HTTP status, shows the failure
				// toast and clears okFlag so another tap can resend.
				mHandler.sendEmptyMessage(SAVE_STAGE_SUMMARY_FAIL);
			}
		};
	}
	
	/**
	 * @Description: 返回
	 */
	private void clickReturn(){
		// A synthetic ACTION_DOWN back event has repeat count 0, so onKeyDown takes its finish
		// branch.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		this.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back press finishes the page; held-key repeats and other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_STAGE_SUMMARY_SUC:// 保存阶段小结成功
				okFlag = true;
				Toast.makeText(ThematicStageSummaryEditctivity.this, "保存阶段小结成功", Toast.LENGTH_SHORT).show();
				// The caller receives result code 1011 in onActivityResult, with no data Intent.
				setResult(1011);
				finish();
				break;
			case SAVE_STAGE_SUMMARY_FAIL:// 保存阶段小结失败
				okFlag = false;
				Toast.makeText(ThematicStageSummaryEditctivity.this, "保存阶段小结失败", Toast.LENGTH_SHORT).show();
				break;
			case NO_STAGE_SUMMARY:
				Toast.makeText(ThematicStageSummaryEditctivity.this, "请输入阶段小结", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
