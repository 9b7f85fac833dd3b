/*
 * Shows the user's subjects in a list. initView queues a Volley GET for the first page of up to 50
 * subjects and shows a LoadingDialog. The reply is parsed into ThematicBean objects, and each
 * outcome is posted to mHandler, which closes the dialog and either binds the adapter or shows a
 * toast. The static instance field lets the stage screen finish this one when a chosen subject has
 * no stages.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cy.kindergarten.adapter.ActivityEdiBelongThematicAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*   该文件为活动信息编辑所属专题界面，
 *   专题页面请求接口：“/proxy/subject/subjectListForApp”
 * */
public class ActivityEdiBelongThematicActivity extends Activity implements View.OnClickListener{
	private final String TAG = "ActivityEdiBelongThematicActivity";
	private TextView belongThematicReturnTx;
	private ListView belongThematicLv;
	private ActivityEdiBelongThematicAdapter belongThematicAdapter;
	private List<ThematicBean> belongThematicBeanList;
	private ThematicBean belongThematicBean;
	private ThematicBean belongThematicBeanShow;
	
    private RequestQueue mRequestQueue;
    private static final int NO_THEMATIC = 2;
    private static final int BELONG_THEMATIC_LIST_SUCCESS = 0;
    private static final int BELONG_THEMATIC_LIST_FAIL = 1;
    private LoadingDialog dialog;
    /**
     * Set in onCreate; ActivityEdiBelongParseActivity finishes this screen through it when the
     * chosen subject has no stages.
     */
    public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_belong_thematic);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		instance = this;
		initView();
	}
	
	private void initView(){
		belongThematicReturnTx = (TextView) findViewById(R.id.activity_belong_thematic_return);
		belongThematicLv = (ListView) findViewById(R.id.activity_belong_thematic_list);
		belongThematicReturnTx.setOnClickListener(this);
		// The request goes out before the dialog is created, which works because Volley delivers
		// the reply on the main looper only after onCreate returns.
		getBelongThematicList();
		dialog = new LoadingDialog(this);
		dialog.show();
	}
	//下面的两个方法（getBelongThematicList和reqBelongThematicListSuccess）一起获取专题列表
	private void getBelongThematicList(){
    	mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
    	// Only page 1 with pageSize 50 is requested, so a user with 60 subjects sees the first 50.
    	// The user name and token come from MainActivity's statics.
    	String url = "http://www.service-host.example/proxy/subject/subjectListForApp?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&pageNum=1" + "&pageSize=50";
    	StringRequest stringRequest = new StringRequest(
        					Request.Method.GET,
        					url,
        					reqBelongThematicListSuccess(),
        					reqBelongThematicListError());
    	mRequestQueue.add(stringRequest);
    }
    
    private Response.Listener<String> reqBelongThematicListSuccess(){
        return new Response.Listener<String>() {
    		@Override
    		public void onResponse(String response) {
    			// Replies that do not contain errCode post no message.
    			if(response.contains("errCode")){
    				JSONObject jsonObj;
    				try {
    					jsonObj = new JSONObject(response);
    					// errCode "0" with a list posts success, and "0" without a list posts
    					// NO_THEMATIC. Any other code posts failure; a JSONException is only
    					// printed.
    					if(jsonObj.getString("errCode").equals("0")){
                            if(jsonObj.getJSONObject("data").has("list")){
                                belongThematicBeanList = new ArrayList<ThematicBean>();
                                JSONArray dataArray = jsonObj.getJSONObject("data").getJSONArray("list");
                                // Each element contributes its subjectId and subjectTitle, kept in
                                // reply order.
                                for(int i = 0; i < dataArray.length(); i ++){
                                    belongThematicBean = new ThematicBean();
                                    String subjectId = dataArray.getJSONObject(i).getString("subjectId");
                                    String subjectTitle = dataArray.getJSONObject(i).getString("subjectTitle");
                                    belongThematicBean.setSubjectId(subjectId);
                                    belongThematicBean.setSubjectTitle(subjectTitle);
                                    belongThematicBeanList.add(belongThematicBean);
                                }
                              mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_SUCCESS);
                            }else{
                                mHandler.sendEmptyMessage(NO_THEMATIC);
                            }
    					}else{
    						mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_FAIL);
    					}
    				} catch (JSONException e1) {
    					e1.printStackTrace();
    				}
    			}
    		}
        };
    }

	private Response.ErrorListener reqBelongThematicListError(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors share the failure toast with a non-zero errCode.
				mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_FAIL);
				
			}
		};
	}
	
    /**
     * Runs on the main thread; each branch hides and dismisses the loading dialog before binding
     * the adapter or showing a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BELONG_THEMATIC_LIST_SUCCESS:
            	dialog.hide();
            	dialog.dismiss();
            	belongThematicAdapter = new ActivityEdiBelongThematicAdapter(ActivityEdiBelongThematicActivity.this, belongThematicBeanList);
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
		switch(v.getId()){
		case R.id.activity_belong_thematic_return:
			clickReturn();
			break;
		}
	}

	//下面两个方法（clickReturn和onKeyDown）模拟按返回键退出
	private void clickReturn(){
		// The constructed event has repeat count 0, so onKeyDown finishes the activity as a first
		// back press would.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats and other keys fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		      finish();
		      return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
