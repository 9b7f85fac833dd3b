/*
 * Hosts two swipeable pages, one to create a new activity (page 0) and one to add a record to an
 * existing activity (page 1), with a single OK button whose action depends on the page shown. On
 * page 0, OK posts the form values, read from NewActivityFragment's static fields, to the server
 * through Volley. On page 1, OK either opens a picker for the owning activity or hands the record
 * to an upload popup. Results return as Handler messages that show a toast, clear the in-flight
 * flag and, on success, open the detail screen and finish. onActivityResult merges picked
 * materials into EdiActivityRecordFragment's static list, so both fragments' static fields must
 * already be populated when OK or a result arrives.
 */
package com.cy.kindergarten.fragment.activityfragment.recordactivityfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.cy.kindergarten.activity.BelongActivityActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.adapter.AddMaterialsByAddRecordAdapter;
import com.cy.kindergarten.adapter.FragAdapter;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.ProgressUpdateActivityRecordPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**记录活动页面1（新建活动、编辑/新建活动记录）
 *
 */
@SuppressLint("NewApi")
public class RecordActivity1 extends FragmentActivity implements View.OnClickListener{
	private TextView recordActivityReturnTx,recordActivityOkTx;
	private RelativeLayout newActivityLayout,ediActivityRecordLayout;
	private ImageView newActivityImg,ediActivityRecordImg;
	private TextView newActivityTx,ediActivityRecordTx;
	private ViewPager vp;
	/**
	 * Materials are merged in onActivityResult only when the request code is 1 and the result code
	 * is 101. The picker for the owning activity uses the literal request code 1002.
	 */
	private final int RESULT_CODE = 101;
	private final int REQUEST_CODE = 1;
	/**
	 * Message codes 0–2 report on the new-activity page; codes 10–12 report on the record page.
	 */
	private static final int CREATE_ACTIVITY_SUCESS = 0;
	private static final int CREATE_ACTIVITY_FAIL = 1;
	private static final int NO_ACTIVITY_NAME = 2;
	private static final int NEW_ACTIVITY_RECORD_SUC = 10;
	private static final int NEW_ACTIVITY_RECORD_FAIL = 11;
	private static final int NO_ACTIVITY_RECORD_CONTENT = 12;
	/**
	 * Blocks a second create request while one is pending. clickOk sets it, and every Handler
	 * branch for codes 0–2 clears it, so a failure re-enables the button.
	 */
	private boolean newActivityFlag = false;
	/**
	 * This is public static, so any class can read or reset it. It is set when the upload popup
	 * opens and cleared by codes 10–12. This class itself sends only code 12.
	 */
	public static boolean ediActivityFlag = false;
	private RequestQueue mRequestQueue;
	/**
	 * Bound to the thread that constructs the activity, so Volley callbacks and clickOk route
	 * toasts and screen changes through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String activityId,subjectTitle;
			switch(msg.what){
			case CREATE_ACTIVITY_SUCESS:
				newActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "新建活动成功",0).show();
				activityId = msg.getData().getString("activityId");
				subjectTitle = msg.getData().getString("subjectTitle");
				Intent intent = new Intent();
				// Only the create path adds this extra; the record path below opens the same
				// detail screen without it.
				intent.putExtra("moreOperate","true");
				// activityId is empty when the response carried no data.activityId, and in that
				// case the extra is left off.
				if(!TextUtils.isEmpty(activityId)){
					intent.putExtra("activityId",activityId);
				}
					intent.putExtra("subjectTitle",subjectTitle);
					intent.setClass(RecordActivity1.this,ThematicContentDetailActivity.class);
					startActivity(intent);
				// Finishing after the start means Back on the detail screen skips this form.
				finish();
				break;
			case CREATE_ACTIVITY_FAIL:
				newActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "新建活动失败",0).show();
				break;
			case NO_ACTIVITY_NAME:
				newActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "请输入活动名称",0).show();
				break;
			case NEW_ACTIVITY_RECORD_SUC:
				ediActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "新建活动记录成功",0).show();
				activityId = msg.getData().getString("activityId");
				subjectTitle = msg.getData().getString("subjectTitle");
				Intent intent1 = new Intent();
				if(!TextUtils.isEmpty(activityId)){
					intent1.putExtra("activityId",activityId);
				}
				intent1.putExtra("subjectTitle",subjectTitle);
				intent1.setClass(RecordActivity1.this,ThematicContentDetailActivity.class);
				startActivity(intent1);
				finish();
				break;
			case NEW_ACTIVITY_RECORD_FAIL:
				ediActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "新建活动记录失败",0).show();
				break;
			case NO_ACTIVITY_RECORD_CONTENT:
				ediActivityFlag = false;
				Toast.makeText(RecordActivity1.this, "请输入活动内容或选择素材",0).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_record_activity_layout);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
		// Page order is relied on elsewhere: clickOk, changView and changButtonBg all treat index
		// 0 as the new activity and index 1 as the record.
		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment frgt1 = new NewActivityFragment();
		Fragment frgt2 = new EdiActivityRecordFragment();
		fragments.add(frgt1);
		fragments.add(frgt2);
		FragAdapter fragAdapter = new FragAdapter(getSupportFragmentManager(), fragments);
		vp = (ViewPager)findViewById(R.id.record_activity_content);
		vp.setAdapter(fragAdapter);
		// Needed because onPageSelected does not fire for the initial page, so the first tab must
		// be highlighted by hand.
		changButtonBg(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int currentPage) {
				changButtonBg(currentPage);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
	}
	private void initView(){
		recordActivityReturnTx = (TextView)findViewById(R.id.record_activity_return);
		recordActivityOkTx = (TextView)findViewById(R.id.record_activity_ok);
		newActivityLayout = (RelativeLayout)findViewById(R.id.record_activity_new_activity_layout);
		newActivityImg = (ImageView)findViewById(R.id.record_activity_new_activity_icon);
		newActivityTx = (TextView)findViewById(R.id.record_activity_new_activity_tx);
		ediActivityRecordLayout = (RelativeLayout)findViewById(R.id.record_activity_edi_activity_record_layout);
		ediActivityRecordImg = (ImageView)findViewById(R.id.record_activity_edi_activity_record_icon);
		ediActivityRecordTx = (TextView)findViewById(R.id.record_activity_edi_activity_record_tx);
		recordActivityReturnTx.setOnClickListener(this);
		recordActivityOkTx.setOnClickListener(this);
		newActivityLayout.setOnClickListener(this);
		ediActivityRecordLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_activity_return:
			clickReturn();
			break;
		case R.id.record_activity_ok:
			clickOk();
			break;
		case R.id.record_activity_new_activity_layout:
			changView(0);
			break;
		case R.id.record_activity_edi_activity_record_layout:
			changView(1);
			break;
		default:
			break;
		}
	}
	/**保存
	 * 
	 */
	@SuppressLint("NewApi")
	private void clickOk() {
		if(vp.getCurrentItem()==0){
			// An empty name gives a toast. A non-empty name while a request is pending is ignored
			// because of the flag.
			if(NewActivityFragment.activityNameEdi.getText().toString().length()>0){
				if(!newActivityFlag){
					newActivityFlag = true;
					newActivity();
				}
			}else{
				mHandler.sendEmptyMessage(NO_ACTIVITY_NAME);
			}
		}else if(vp.getCurrentItem()==1){
			// An empty activity id means no owning activity is chosen yet. The picker is then
			// started from the fragment rather than saving.
			if(EdiActivityRecordFragment.belongActivityBeanShow.getActivityId().equals("")){
				Intent intent = new Intent();
				intent.setClass(EdiActivityRecordFragment.instance, BelongActivityActivity.class);
				EdiActivityRecordFragment.instance.startActivityForResult(intent, 1002);
			}else if(EdiActivityRecordFragment.activityRecordContentEdi.getText().toString().length()>0||
					EdiActivityRecordFragment.activityMaterialBeanList.size()>1){
				if(!ediActivityFlag){
					ediActivityFlag = true;
					// The popup is created only for its side effects; no reference to it is kept.
					// It receives the record text, the material list and the owning activity id.
					new ProgressUpdateActivityRecordPopupWindow(RecordActivity1.this,EdiActivityRecordFragment.activityRecordContentEdi.getText().toString()
							,EdiActivityRecordFragment.activityMaterialBeanList,
							EdiActivityRecordFragment.belongActivityBeanShow.getActivityId(),false,"","add");
				}
			}else{
				mHandler.sendEmptyMessage(NO_ACTIVITY_RECORD_CONTENT);
			}
		}
	}
	/**新建活动
	 * 
	 */
	private void newActivity(){
		// A subject id that is null, the literal "null" or empty counts as absent. For example,
		// "null" leaves subjectIds as "" and no subjectId parameter is sent.
		String subjectIds = "";
		if(NewActivityFragment.belongThematicBeanShow.getSubjectId()!= null&&
				!NewActivityFragment.belongThematicBeanShow.getSubjectId().equals("null")&&
				!TextUtils.isEmpty(NewActivityFragment.belongThematicBeanShow.getSubjectId())){
			subjectIds = NewActivityFragment.belongThematicBeanShow.getSubjectId();
		}
		final String mSubjectIds = subjectIds;
		// Uses the app-wide shared queue rather than creating a new one per request.
		mRequestQueue = SingletonRequestQueue.getInstance(RecordActivity1.this).getRequestQueue();
		// The user name and token travel in the query string; the form fields go in the POST body
		// through getParams.
		String url = "http://kindergarten-app.example/proxy/subject/addActivityForApp?userName="+MainActivity.userName
				+ "&utoken="+MainActivity.utoken;
		StringRequest mStringRequest = new StringRequest(Request.Method.POST,url,reqOkSuccessListener(mSubjectIds), reqOkErrorListener()){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Each parameter is added only when present. With no stage chosen, parseId is
				// omitted and only subjectId and activityTitle may be sent.
				if(!mSubjectIds.equals("")){
					map.put("subjectId", mSubjectIds);
				}
				if(NewActivityFragment.belongStageBeanShow.getParseId()!= null&&
						!NewActivityFragment.belongStageBeanShow.getParseId().equals("null")&&
						!TextUtils.isEmpty(NewActivityFragment.belongStageBeanShow.getParseId())){
					map.put("parseId",NewActivityFragment.belongStageBeanShow.getParseId());
				}
				// The fragment fields are read when Volley builds the body, not when OK is tapped,
				// so the values are whatever they hold at that moment.
				if(NewActivityFragment.activityNameEdi.getText().toString().length()>0){
					map.put("activityTitle",NewActivityFragment.activityNameEdi.getText().toString());
				}
				return map;
			}
		}; 
		mRequestQueue.add(mStringRequest);
	}
	private Response.Listener<String> reqOkSuccessListener(final String mSubjectIds) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// A response without the text "errCode" is treated as a failure without being
				// parsed.
				if(response.contains("errCode")){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// errCode "0" means success. If data is the literal "null" or lacks
						// activityId, activityId stays "" and the Handler omits the extra.
						if(jsonObject.getString("errCode").equals("0")){
							String activityId = "";
							if(jsonObject.getString("data") != null &&
									!jsonObject.getString("data").equals("null")){
								if(jsonObject.getJSONObject("data").has("activityId")){
									activityId = jsonObject.getJSONObject("data").getString("activityId");
								}
							}
							// The title is read from the fragment when the response arrives, not
							// when the request was sent.
							String subjectTitle = NewActivityFragment.belongThematicBeanShow.getSubjectTitle();
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("activityId", activityId);
							bundle.putString("subjectTitle", subjectTitle);
							msg.what = CREATE_ACTIVITY_SUCESS;
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(CREATE_ACTIVITY_FAIL);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						mHandler.sendEmptyMessage(CREATE_ACTIVITY_FAIL);
					}
				}else{
					mHandler.sendEmptyMessage(CREATE_ACTIVITY_FAIL);
				}
			}
		};
	}
	private Response.ErrorListener reqOkErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or HTTP error ends up on the same failure path as a rejected
				// response.
				mHandler.sendEmptyMessage(CREATE_ACTIVITY_FAIL);
			}
		};
	}
	private void changView(int desTab){
		vp.setCurrentItem(desTab, true);//true表示滑动
	}
	/**
	 * Only indexes 0 and 1 are handled; any other index leaves both icons unchanged.
	 */
	private void changButtonBg(int currentIndex){
		switch (currentIndex) {
		case 0:
			newActivityImg.setBackgroundResource(R.drawable.radio_selected);
			ediActivityRecordImg.setBackgroundResource(R.drawable.radio_unselect);
			break;
		case 1:
			newActivityImg.setBackgroundResource(R.drawable.radio_unselect);
			ediActivityRecordImg.setBackgroundResource(R.drawable.radio_selected);
			break;
		}
	}
	/**返回
	 * 
	 */
	private void clickReturn() {
		// Builds a synthetic Back press with repeat count 0, so onKeyDown takes the finish branch.
		KeyEvent keyEvent=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event finishes the screen; repeats from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);      
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent i){
		if(requestCode==REQUEST_CODE){
			if(resultCode==RESULT_CODE){
				// The trailing add-button entry is removed first, the picks are appended, and a
				// fresh add-button entry is added last. For example, [m1, add] plus two picks
				// gives [m1, p1, p2, add].
				List<UploadBean> mListString = (List<UploadBean>)i.getSerializableExtra("selectedMaterils");
				//去掉末尾的添加按钮项，追加选中的素材后再补回
				EdiActivityRecordFragment.activityMaterialBeanList.remove(EdiActivityRecordFragment.activityMaterialBeanList.size()-1);
				for(int j=0;j<mListString.size();j++){
					UploadBean uploadBean = new UploadBean();
					uploadBean = mListString.get(j);
					ActivityMaterialBean activityMaterialBean = new ActivityMaterialBean();
					// fromType 2 separates picked materials from the trailing fromType 3 entry
					// that the size check in clickOk depends on.
					activityMaterialBean.setFromType(2);
					activityMaterialBean.setFilePath(uploadBean.getFilePath());
					activityMaterialBean.setType(uploadBean.getType());
					activityMaterialBean.setRemotePath(uploadBean.getRemotePath());
					activityMaterialBean.setStatus(uploadBean.getStatus());
					activityMaterialBean.setUpdateTime(uploadBean.getUpdateTime());
					EdiActivityRecordFragment.activityMaterialBeanList.add(activityMaterialBean);
				}
				ActivityMaterialBean activityMaterialBean2 = new ActivityMaterialBean();
				activityMaterialBean2.setFromType(3);
				EdiActivityRecordFragment.activityMaterialBeanList.add(activityMaterialBean2);
				// A new adapter is built over the same list and attached to the grid, so the grid
				// shows the rebuilt contents.
				EdiActivityRecordFragment.addMaterialsAdapter = new AddMaterialsByAddRecordAdapter(RecordActivity1.this,
						getApplicationContext(), EdiActivityRecordFragment.activityMaterialBeanList, R.layout.add_materials_grid_child_item);
				EdiActivityRecordFragment.activityRecordImg.setAdapter(EdiActivityRecordFragment.addMaterialsAdapter);
			}
		}else if(requestCode==1002){
			// The title defaults to "", so with no activity chosen the name view is cleared rather
			// than left showing an old value.
			String activityTitle = "";
			if(EdiActivityRecordFragment.belongActivityBeanShow.getActivityTitle() != null
					&&!TextUtils.isEmpty(EdiActivityRecordFragment.belongActivityBeanShow.getActivityTitle())){
				activityTitle = EdiActivityRecordFragment.belongActivityBeanShow.getActivityTitle();
			}
			EdiActivityRecordFragment.belongActivityName.setText(activityTitle);
		}
		// Calling super keeps the support library's result dispatch to fragments working.
		super.onActivityResult(requestCode, resultCode, i);
	}
}
