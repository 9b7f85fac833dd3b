/*
 * Loads, shows and saves the overall summary of one subject. initView stores subjectId and
 * subjectTitle from the Intent in the static belongThematicBeanShow, adds a TextWatcher that
 * enables confirm only when the text and the title are both non-empty, then starts a GET whose
 * result mHandler puts into the edit box. Confirm posts the text and subjectId; on errCode "0"
 * mHandler finishes the open ThematicContentActivity, starts a new one for the subject and closes
 * this page. Several views, the bean, clickOkFlag, activity and mHandler are static, so they hold
 * the state of the most recently created instance and are reachable from other classes.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.cy.kindergarten.bean.ThematicBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ThematicSummaryActivity 
 * @Description: 专题总结，属于哪一个专题
 */
public class ThematicSummaryActivity extends Activity implements View.OnClickListener{
    private TextView thematicSummaryReturnTx/*返回*/;
    /**
     * Static views are reassigned in each initView; the static mHandler reads them directly.
     */
    private static TextView belongThematicNameTx;/*属于哪一个专题*/
    public static EditText thematicSummaryEdi;/*输入专题总结*/
    private RelativeLayout belongThematicLayout/*属于哪一个专题layout*/;
    
    private static final String TAG = "ThematicSummaryActivity";
    
    private static final int EDI_SUMMARY_SUCCESS = 0;/*编辑专题总结成功*/
    private static final int EDI_SUMMARY_FAIL = 1;/*编辑专题总结失败*/
    private static final int GET_SUMMARY_SUCCESS = 2;/*获取专题总结接口成功*/
    private static final int GET_SUMMARY_FAIL = 3;/*获取专题总结接口失败*/
    private static final int UN_INPUT_THEMATIC_SUMMARY = 4;// 未输入专题总结内容
    /**
     * Public so other classes can send this code to mHandler, which copies
     * belongThematicBeanShow's title into the subject label.
     */
    public static final int BELONG_THEMAITC_SHOW =30;/*显示当前专题*/
    
    public static TextView thematicSummaryOkTx;/*确认*/
    public static ThematicBean belongThematicBeanShow;/*属于当前专题*/
	
    private RequestQueue mRequestQueue;
    /**
     * Reset in initView and then driven only by the TextWatcher; clickOk reads it to decide
     * whether to send.
     */
    public static boolean clickOkFlag = false;
    
    private LayoutInflater inflater;
	/**
	 * A second copy of the layout inflated on its own; findViewById calls below search the view
	 * set by setContentView, not this one.
	 */
	private static View convertView;
	/**
	 * Set in onCreate and used by the static mHandler for toasts, resources, startActivity and
	 * finish().
	 */
	private static Activity activity;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getApplicationContext());
        convertView = inflater.inflate(R.layout.activity_thematic_summary_layout, null);
        activity = ThematicSummaryActivity.this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thematic_summary_layout);
        // The keyboard stays closed on open, even though the page holds an edit box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 总是隐藏键盘
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SysApplication.getInstance().addActivity(this);
        initView();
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
    
	/** 
	 * @Description: 初始化布局组件
	 */
	private void initView(){
		// Static, so it may still hold true from an earlier instance until reset here.
		clickOkFlag = false;
		
		String subjectId = "";
		String subjectTitle = "";
		// 通过Intent传进来的值
		Intent intent = getIntent();
		if(intent.hasExtra("subjectId")){
			subjectId = intent.getStringExtra("subjectId");
		}
		if(intent.hasExtra("subjectTitle")){
				subjectTitle = intent.getStringExtra("subjectTitle");
		}
		
		// 当前专题
		belongThematicBeanShow = new ThematicBean();
		belongThematicBeanShow.setSubjectId(subjectId);// 当前专题id
		belongThematicBeanShow.setSubjectTitle(subjectTitle);// 当前专题标题
		
		thematicSummaryReturnTx = (TextView)findViewById(R.id.thematic_summary_return);// 返回
		thematicSummaryOkTx = (TextView)findViewById(R.id.thematic_summary_ok);// 确认
		thematicSummaryEdi = (EditText)findViewById(R.id.thematic_summary_content);// 输入专题总结内容
		thematicSummaryEdi.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG,"输入文本中...");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i(TAG,"输入文本之前...");
				// temp keeps the text as it was before each change.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG,"输入文本后");
				String content = s.toString();
				// Example: title "Spring" and text "a" turn confirm white and set the flag;
				// clearing the text or an empty title grays it and clears the flag. setText from
				// the loaded summary also runs this, so a non-empty saved summary enables confirm
				// without typing.
				if(content.length() > 0){
					if(belongThematicBeanShow.getSubjectTitle() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectTitle())){
						thematicSummaryOkTx.setTextColor(getResources().getColor(R.color.g_white));
						clickOkFlag = true;
					}else{
						thematicSummaryOkTx.setTextColor(getResources().getColor(R.color.g_unclick));
						clickOkFlag = false;
					}
				}else{
					thematicSummaryOkTx.setTextColor(getResources().getColor(R.color.g_unclick));
					clickOkFlag = false;
				}
			}
		});
		belongThematicLayout = (RelativeLayout)findViewById(R.id.thematic_summary_belong_to_thematic_layout);// 属于哪一个专题layout
		belongThematicNameTx = (TextView)findViewById(R.id.thematic_summary_belong_to_thematic);// 从属于哪一个专题
		
		// With an empty title the label keeps its layout text and colour.
		if(!subjectTitle.equals("")){
			belongThematicNameTx.setText(subjectTitle);
			belongThematicNameTx.setTextColor(getResources().getColor(R.color.g_light_dark));
		}
		
		// 调用总结接口
		thematicSummary(subjectId);
		
		thematicSummaryOkTx.setOnClickListener(this);
		belongThematicLayout.setOnClickListener(this);
		thematicSummaryReturnTx.setOnClickListener(this);
	}
	
	/**
	 * @Description: 专题总结接口
	 */
	private void thematicSummary(String subjectId){
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		// subjectId goes into the query string as is, empty when the extra was absent.
		String requestUrl = "http://www.school-server.example/proxy/subject/subjectSummary?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&subjectId="+subjectId;
		
		StringRequest stringRequest = new StringRequest(Request.Method.GET,requestUrl,
				reqThematicSummarySuccess(),  reqThematicSummaryFail());
		mRequestQueue.add(stringRequest);
	}
	
	/** 
	 * @Description: 获取专题总结主题成功返回结果监听
	 */
	private Response.Listener<String> reqThematicSummarySuccess() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						String errCode = jsonObj.getString("errCode");
						if(errCode.equals("0")){// 表示请求成功
							if(jsonObj.has("data")){
								String summaryContent = "";
								// getString returns the text "null" for a JSON null, so both that
								// and an empty value become "". A missing "data" object or
								// "summaryContent" key throws and is only printed.
								if(jsonObj.getJSONObject("data").getString("summaryContent").equals("null") || TextUtils.isEmpty(jsonObj.getJSONObject("data").getString("summaryContent"))){
									summaryContent = "";
								}else{
									summaryContent = jsonObj.getJSONObject("data").getString("summaryContent");
								}
								Message msg = new Message();
								msg.what = GET_SUMMARY_SUCCESS;// 获取专题总结接口成功
								Bundle b = new Bundle();
								b.putString("summaryContent", summaryContent);
								msg.setData(b);
								// An empty summary is still sent, so the box is cleared through
								// setText("").
								mHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/** 
	 * @Description: 获取专题总结主题失败返回结果监听
	 */
	private Response.ErrorListener reqThematicSummaryFail() {
		return new Response.ErrorListener(){
			// A failed load sends no message; the box keeps its current text.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private CharSequence temp;
	private int editStart ;  //光标开始位置      
	private int editEnd ;   //光标结束位置
	private final int charMaxNum = 20;
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thematic_summary_return:// 返回
			clickReturn();
			break;
		case R.id.thematic_summary_ok:// 确认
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
		// The flag reflects the last afterTextChanged run, so a disabled confirm only shows the
		// "enter content" toast.
		if(clickOkFlag){// true：已输入内容且有所属专题
			String subjectIds = "";
			// subjectIds stays "" when the bean has no id; it is handed to the success listener to
			// reopen the content page.
			if(belongThematicBeanShow.getSubjectId() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectId())){
				subjectIds = belongThematicBeanShow.getSubjectId();
			}
			
			mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
			String requestUrl = "http://www.school-server.example/proxy/subject/updateSubjectSummary?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
			
			StringRequest stringRequest = new StringRequest(Request.Method.POST,requestUrl,
					reqOkSuccessListener(subjectIds),  reqOkErrorListener()){
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// The box is read when Volley builds the body, after the tap; each key is left
					// out when its value is empty.
					if(!TextUtils.isEmpty(thematicSummaryEdi.getText().toString())){
						String summaryContent = thematicSummaryEdi.getText().toString();
						map.put("summaryContent", summaryContent);
					}
					
					if(belongThematicBeanShow.getSubjectId() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectId())){
						String subjectId = belongThematicBeanShow.getSubjectId();
						map.put("subjectId", subjectId);
					}
					return map;
				}
			};
			mRequestQueue.add(stringRequest);
		}else{// 未输入专题总结内容
			mHandler.sendEmptyMessage(UN_INPUT_THEMATIC_SUMMARY);
		}
	}
	
	/**
	 * @Description: 编辑专题总结成功返回结果监听
	 */
	private Response.Listener<String> reqOkSuccessListener(final String subjectId) {
		return new Response.Listener<String>(){
			@Override
			public void onResponse(String result) {
				// Without "errCode", or with a value other than "0", the reply is dropped and the
				// page stays open.
				if(result.contains("errCode")){
					try {
						JSONObject jsonObj = new JSONObject(result);
						String errCode = jsonObj.getString("errCode");
						if(errCode.equals("0")){
							Message msg = new Message();
							msg.what = EDI_SUMMARY_SUCCESS;
							Bundle b = new Bundle();
							b.putString("subjectId", subjectId);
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
	 * @Description: 编辑专题总结失败返回结果监听
	 */
	private Response.ErrorListener reqOkErrorListener() {
		return new Response.ErrorListener(){
			// A failed save shows nothing and leaves the page open.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}
	
	/**
	 * @Description: 返回
	 */
	private void clickReturn(){
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		this.onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * One Handler for the class, bound when the class is first loaded; every case acts on the
	 * static activity and views, so it always affects the most recent instance.
	 */
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDI_SUMMARY_SUCCESS:// 编辑专题总结成功
				Toast.makeText(activity, "编辑专题总结成功", Toast.LENGTH_SHORT).show();
				Intent updateIntent = new Intent();
				String updateSubjectId =  msg.getData().getString("subjectId");
				// Both material extras are sent empty; only the subject id identifies what the new
				// content page shows.
				updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				updateIntent.putExtra("materialId", "");
				updateIntent.putExtra("materialIds", "");
				updateIntent.putExtra("subjectId", updateSubjectId);
				updateIntent.setClass(activity, ThematicContentActivity.class);
				// The ThematicContentActivity held in its static instance field is finished before
				// a new one starts, then this page finishes, leaving the new content page on top.
				ThematicContentActivity.instance.finish();
				activity.startActivity(updateIntent);
				activity.finish();
				break;
			case EDI_SUMMARY_FAIL:// 编辑专题总结失败
				Toast.makeText(activity, "编辑专题总结失败", Toast.LENGTH_SHORT).show();
				break;
			case GET_SUMMARY_SUCCESS:// 获取专题总结接口成功
				String summaryContent =  msg.getData().getString("summaryContent");
				// This setText also triggers afterTextChanged, which updates the confirm colour
				// and clickOkFlag.
				thematicSummaryEdi.setText(summaryContent);
				break;
			case UN_INPUT_THEMATIC_SUMMARY:// 未输入专题总结内容
				Toast.makeText(activity, "请输入专题总结内容", Toast.LENGTH_SHORT).show();
				break;
			case BELONG_THEMAITC_SHOW:// 显示当前专题
				// Shows the title stored in belongThematicBeanShow, whoever set it, in the same
				// colour initView uses for a known title.
				belongThematicNameTx.setText(belongThematicBeanShow.getSubjectTitle());
				belongThematicNameTx.setTextColor(activity.getResources().getColor(R.color.g_light_dark));
				break;
			default:
				break;
			}
		}
	};
}
