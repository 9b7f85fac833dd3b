/*
 * Creates a new activity under a subject. Subject and stage ids arrive as Intent extras and are
 * stored in public static beans. A text watcher enables the done button only when the name is
 * non-empty and a usable subject id exists, and it caps the name at charMaxNum characters. Done
 * posts the subject id, the optional stage id and the name through the shared Volley queue. A
 * success response goes through mHandler, which opens the content detail screen and finishes this
 * one. The subject picker is started for a result, and on return the static beans are read again
 * to refresh the label and the done state.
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
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.widget.ProgressPopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建活动
 */
public class ActivityEditctivity extends Activity implements View.OnClickListener{
	private final static String TAG = "ActivityEditctivity";
	/**新建活动成功*/
	private static final int CREATE_ACTIVITY_SUCCESS = 0;
	/**新建活动失败*/
	private static final int CREATE_ACTIVITY_FAIL = 1;
	/**活动名称出错*/
	private static final int UN_INPUT_ACTIVITY = 4;
	//intent传递过来的值
	/**主题id*/
	private String intentSubjectId = "";
	/**主题名称*/
	private String intentSubjectTitle = "";
	/**子阶段id*/
	private String intentParseId = "";
		
	/**所属主题中返回活动界面、编辑所属主题、教材*/
	public static final int requestCode = 1001;
	
	/**所属主题id和主题名称*/
	public static ThematicBean belongThematicBeanShow;
	/**所属教材id和教材名称*/
	public static ThematicStageBean.StageBean belongStageBeanShow;
	
	private RequestQueue mRequestQueue;
	/**返回*/
	private TextView activityEditReturnTx;
	/**标题*/
	private TextView activityEditTitleTx;
	/**完成*/
	public static TextView activityEditOkTx;
	/**活动名称*/
	public static EditText activityEditNameEdi;
	/**所属主题、教材*/
	private RelativeLayout belongThematicLayout;
	
	/**
	 * Static reference to the current instance; mHandler uses it as the Toast context.
	 */
	private static Activity activity;
	private static View convertView;
	private LayoutInflater inflater;
	/**
	 * Text as handed to beforeTextChanged; afterTextChanged compares its length with charMaxNum to
	 * decide whether to trim.
	 */
	private CharSequence temp;
	/**
	 * editStart and editEnd hold the cursor bounds taken after each edit, and the trimming step
	 * uses them to choose what to delete.
	 */
	private int editStart ;
	private int editEnd ;
	/**
	 * Upper limit on the activity name length, in characters, also shown in the warning toast.
	 */
	private final int charMaxNum = 20;
	/**所属主题*/
	private static TextView belongThematicNameTx;
	
	private ProgressPopupWindow progressPopupWindow;
	/**新建活动id*/
	public static String activityId = "";
	/**完成是否可点击标示*/
	public static boolean clickOkFlag = false;
	
	
	 
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        inflater = LayoutInflater.from(getApplicationContext());
        convertView = inflater.inflate(R.layout.activity_edit_activity_layout, null);     
        activity = this;
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_edit_activity_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
        //加入activity管理
        SysApplication.getInstance().addActivity(this);
   
        initView();

    }

	private void initView() {
    	// activityId is static, so it is cleared here to stop a value from an earlier screen
    	// carrying over.
    	activityId = "";
		Intent intent = getIntent();
        // Each extra is optional; a missing one leaves its field at the empty-string default.
        if (intent.hasExtra("subjectId")) {
            intentSubjectId = intent.getStringExtra("subjectId");
        }       
        if (intent.hasExtra("subjectTitle")) {
            intentSubjectTitle = intent.getStringExtra("subjectTitle");
        }   
        if (intent.hasExtra("lastParseId")) {
            intentParseId = intent.getStringExtra("lastParseId");
        } 
		
        // Both beans are rebuilt on every open. Because they are public static, other classes can
        // read or replace them while this screen waits for a result.
        belongThematicBeanShow = new ThematicBean();
        belongThematicBeanShow.setSubjectId(intentSubjectId);
        belongThematicBeanShow.setSubjectTitle(intentSubjectTitle);
        
        belongStageBeanShow = new ThematicStageBean.StageBean();
        belongStageBeanShow.setParseId(intentParseId);
		  
        //返回
        activityEditReturnTx = (TextView)findViewById(R.id.edit_activity_return);
        //标题
        activityEditTitleTx  = (TextView)findViewById(R.id.edit_activity_title);
        //确定
        activityEditOkTx     = (TextView)findViewById(R.id.edit_activity_ok);
        //活动名称
        activityEditNameEdi  = (EditText)findViewById(R.id.edit_activity_name);
        //所属主题、教材
        belongThematicLayout = (RelativeLayout)findViewById(R.id.edit_activity_belong_to_thematic_layout);
        //所属主题
        belongThematicNameTx = (TextView)findViewById(R.id.edit_activity_belong_to_thematic);
        // The subject title is shown only when a subject id was passed in; otherwise the label
        // keeps its layout text.
        if (!TextUtils.isEmpty(belongThematicBeanShow.getSubjectId()))
        	belongThematicNameTx.setText(belongThematicBeanShow.getSubjectTitle());

        activityEditNameEdi.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i(TAG, "输入文本中...");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i(TAG, "输入文本之前...");
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "输入文本后");
				
				String content = s.toString();
				// Done is enabled only when the name has at least one character and the subject id
				// is not null, not empty and not the literal "null". For example, the name "Walk"
				// with subject id "" leaves done grey and clickOkFlag false.
				if (content.length() > 0 && (belongThematicBeanShow.getSubjectId() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectId()) && !belongThematicBeanShow.getSubjectId().equals("null"))) {

					activityEditOkTx.setTextColor(getResources().getColor(R.color.g_white));
					clickOkFlag = true;

				}else {

					activityEditOkTx.setTextColor(getResources().getColor(R.color.g_unclick));
					clickOkFlag = false;
				}
				
                 editStart = activityEditNameEdi.getSelectionStart();  
                 editEnd = activityEditNameEdi.getSelectionEnd();  
                // When the earlier text was longer than the limit, the span from one before the
                // cursor up to the selection end is removed and the text is set again. setText
                // fires this watcher once more, which re-checks the done state.
                if (temp.length() > charMaxNum) {  
                    Toast.makeText(getApplicationContext(),  
                            "你输入的字数已经超过了" + charMaxNum + "个限制！", Toast.LENGTH_LONG)  
                            .show();  
                    s.delete(editStart - 1, editEnd);  
                    int tempSelection = editStart;  
                    activityEditNameEdi.setText(s);  
                    activityEditNameEdi.setSelection(tempSelection);
                }  
			}
		});
        
        activityEditOkTx.setOnClickListener(this);
        activityEditReturnTx.setOnClickListener(this);
        belongThematicLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes the three clickable views by id; any other id is ignored.
		switch (v.getId()) {
		case R.id.edit_activity_return:
			clickReturn();
			break;
			
		case R.id.edit_activity_ok:
			clickOk();
			break;
			
		case R.id.edit_activity_belong_to_thematic_layout:
			clickBelongThematic();
			break;

		default:
			break;
		}
		
	}
	
	private void clickBelongThematic() {
		
		Intent intent = new Intent();
		intent.setClass(this, ActivityEdiBelongThematicActivity.class);
		// The picker's result comes back to onActivityResult under requestCode 1001.
		this.startActivityForResult(intent, requestCode);	
		
	}

	private void clickOk() {
		// clickOkFlag is kept in step by the text watcher; when it is false, only the "please
		// enter a name" toast is shown.
		if (clickOkFlag) {
			
			mRequestQueue = SingletonRequestQueue.getInstance(this).getRequestQueue();
			// User name and token from MainActivity go in the query string, while the form fields
			// come from getParams.
			String url = "http://www.appserver.example/proxy/subject/addActivityForApp?userName="
					+ MainActivity.userName
					+ "&utoken="
					+ MainActivity.utoken;	
			// The subject id is captured at click time and passed to the success listener, which
			// puts it in the result message.
			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, reqOkSuccessListener(belongThematicBeanShow.getSubjectId()), reqOkErrorListener()){
				@Override  
				protected Map<String, String> getParams() throws AuthFailureError {  
					Map<String, String> params = new HashMap<String, String>();  
					if (!belongThematicBeanShow.getSubjectId().equals("")) {//主题id
						params.put("subjectId", belongThematicBeanShow.getSubjectId());
					}
					if (belongStageBeanShow.getParseId() != null && !belongStageBeanShow.getParseId().equals("null") && !TextUtils.isEmpty(belongStageBeanShow.getParseId())) {//教材id
						params.put("parseId", belongStageBeanShow.getParseId());
					}
					if (activityEditNameEdi.getText().toString().length() > 0 ) {//活动名称
						params.put("activityTitle", activityEditNameEdi.getText().toString());
					}
					return params;  
				}  
			} ;	
			mRequestQueue.add(stringRequest);
			
		}else {
			mHandler.sendEmptyMessage(UN_INPUT_ACTIVITY);
		}
		
	}
	
	private Response.Listener<String> reqOkSuccessListener(final String subjectId){
		
		return new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				try {
					// A response without "errCode" is dropped silently. A parse failure, including
					// a missing "data" object, is only printed.
					if (response.contains("errCode")) {
						JSONObject jsonObj = new JSONObject(response);
   					    // Only errCode "0" counts as success. activityId falls back to "" when
   					    // data has no such key.
   					    if (jsonObj.getString("errCode").equals("0")) {
   					    	String activityId = "";
   					    	if(jsonObj.getJSONObject("data").has("activityId")){
   					    		activityId = jsonObj.getJSONObject("data").getString("activityId");
   					    	}
   					    		// The result goes through mHandler, so all navigation and toasts
   					    		// happen in handleMessage.
   					    		Message msg = new Message();
   							    msg.what = CREATE_ACTIVITY_SUCCESS;
   							    Bundle bundle = new Bundle();
   							    bundle.putString("subjectId", subjectId);
   							    bundle.putString("activityId", activityId);
   							    bundle.putString("subjectTitle", belongThematicBeanShow.getSubjectTitle());
   							    msg.setData(bundle);
   							    mHandler.sendMessage(msg);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		};
		
	}
	
	/**
	 * Response在主线程中被调用。关于请求错误(error),如果请求(request)想要继续,不要在响应错误监听器(error listener）中执行要求请求的操作。
	 */
	private Response.ErrorListener reqOkErrorListener(){
		
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
			
		};
		
	}
	
	private void clickReturn() {
		// Builds a back key-down event so the on-screen return button takes the same path as the
		// hardware back key.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(event.KEYCODE_BACK, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean backFlag = false;
		 // A first back press (repeat count 0) finishes the screen, while held-key repeats and
		 // other keys go to the default handling.
		 if (keyCode == KeyEvent.KEYCODE_BACK  //覆盖默认的后退键
		            && event.getRepeatCount() == 0) {
			 backFlag = true;
			finish();
		}else {
			backFlag = super.onKeyDown(keyCode, event);
		}
		return backFlag;
	}

    /**
     * 处理新建活动的结果消息
     */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CREATE_ACTIVITY_SUCCESS: 
				Toast.makeText(activity, "新建活动成功", Toast.LENGTH_SHORT).show();
				// Cleared because the flag is static and would otherwise stay true for the next
				// screen.
				clickOkFlag = false;
				String activityIdTmp = msg.getData().getString("activityId");
				String subjectTitle  = msg.getData().getString("subjectTitle");
				Intent intent = new Intent();
				// activityId is added only when the server returned one, but subjectTitle is
				// always added, possibly as null.
				if (!TextUtils.isEmpty(activityIdTmp)) 
				    intent.putExtra("activityId", activityIdTmp);
				intent.putExtra("subjectTitle", subjectTitle);			
				intent.setClass(ActivityEditctivity.this, ThematicContentDetailActivity.class);
				startActivity(intent);			
				// Result code 1011 is set before finish so the caller receives it, alongside the
				// detail screen started just above.
				setResult(1011, intent);
				finish();
				
				break;
				
			case CREATE_ACTIVITY_FAIL: //新建活动失败
				Toast.makeText(activity, "新建活动失败", Toast.LENGTH_SHORT).show();
				break;
				
			case UN_INPUT_ACTIVITY: //请输入活动名称
				Toast.makeText(activity, "请输入活动名称", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};
	


	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
			// Only requestCode 1001 is handled. resultCode and data are not read; the label is
			// rebuilt from the static beans.
			switch (requestCode) {
			case ActivityEditctivity.requestCode:
				
				String textTmp = "";
				if (belongThematicBeanShow.getSubjectTitle() != null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectTitle())) {
					
					textTmp = belongThematicBeanShow.getSubjectTitle();
				}				
				if (belongStageBeanShow.getParseTitle() != null && !TextUtils.isEmpty(belongStageBeanShow.getParseTitle())) {

					// The stage title is appended after a comma. Subject "Plants" with stage "Week
					// 1" gives "Plants,Week 1", and a stage with no subject title gives ",Week 1".
					textTmp = textTmp + "," + belongStageBeanShow.getParseTitle();
				}
				belongThematicNameTx.setText(textTmp);
				// Setting the same text again fires the watcher, so done is re-evaluated against
				// the newly chosen subject id.
				activityEditNameEdi.setText(activityEditNameEdi.getText());//选了主题, 重新判断完成能否点击
				break;

			default:
				break;
			}
		}

}
