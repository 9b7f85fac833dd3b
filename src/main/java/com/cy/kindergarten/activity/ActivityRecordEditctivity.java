/*
 * Edit screen for an activity record. It reads the subject and any existing activity fields from
 * the launching Intent and builds a grid of material items that always ends with an add-material
 * tile. The user can go back, press OK, or fetch a list of subjects to choose from. Much of its
 * state is static: the material list, flags, several views, the current Activity and the message
 * Handler. Because of that, initView resets it on every creation, and Volley callbacks can post
 * message codes that the static handler turns into toasts or a popup. onActivityResult inserts
 * materials picked in another screen just before the add tile.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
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
import com.cy.kindergarten.adapter.AddMaterialsAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.BelongParsePopupWindow;
import com.cy.kindergarten.widget.BelongThematicForActivityEditPopupWindow;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.ProgressPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRecordEditctivity extends Activity implements View.OnClickListener{
	
	private RequestQueue mRequestQueue;
	/**
	 * A separate copy of the layout tree inflated in onCreate; it is not the tree shown on screen,
	 * and every findViewById here goes to the content view instead.
	 */
	private static View convertView;
	/**
	 * onActivityResult acts only when the returned result code equals this value and the request
	 * code equals REQUEST_CODE.
	 */
	private final int RESULT_CODE = 101;  //结果响应码
	private final int REQUEST_CODE = 1;  //操作请求码
	private final static String TAG = "ActivityRecordEditctivity";
	/**
	 * Set in onCreate so the static handler has a Context for toasts and popups; it refers to the
	 * most recently created instance.
	 */
	private static Activity activity;
	private ProgressPopupWindow progressPopupWindow;
	private ActivityMaterialBean activityMaterialBean;
	/**
	 * Message codes for mHandler. handleMessage has cases for 0, 1, 4, 30, 31 and 32; any other
	 * value falls through the switch with no effect.
	 */
	private static final int CREATE_ACTIVITY_SUCCESS = 0;
	private static final int CREATE_ACTIVITY_FAIL = 1;
	private static final int UN_INPUT_ACTIVITY = 4;
	public static final int BELONG_THEMAITC_SHOW = 30;
	public static final int BELONG_THEMATIC_LIST_SUCCESS = 31;
	private static final int NO_THEMATIC = 32;
	public static final int BELONG_STAGE_SHOW = 33;
	public static final int BELONG_STAGE_LIST_SUCCESS = 34;
	private static final int NO_PARSE = 35;
	public static final int PARSE_VISIBLE = 36;
	
	/**
	 * Reset to "" in initView and filled from the "activityId" extra when it is present.
	 */
	public static String activityId = "";
	
	/**
	 * Grid data for the adapter. Invariant: the last element is the add-material tile (fromType
	 * 3). onActivityResult depends on this when it removes the last element.
	 */
	public static List<ActivityMaterialBean> activityMaterialBeanList = new ArrayList<ActivityMaterialBean>();
	
	private AddMaterialsAdapter addMaterialsAdapter;
	public static EditText activityRecordEdi;
	
	/**
	 * Rebuilt from scratch on each successful subject-list response and read by the handler when
	 * it opens the popup.
	 */
	private static List<ThematicBean> belongThematicBeanList;//所属专题列表
	private ThematicBean belongThematicBean;
	/**
	 * Created in initView from the passed subject id and title, both "" when the extras are
	 * absent. The BELONG_THEMAITC_SHOW case displays its title.
	 */
	public static ThematicBean belongThematicBeanShow; //显示所属专题
	private static BelongThematicForActivityEditPopupWindow belongThematicPopupWindow;
	private static BelongParsePopupWindow belongParsePopupWindow;
	
	/**
	 * Reset to false in initView; while it is false, clickOk only shows the name prompt.
	 */
	public static boolean clickOkFlag = false; //是否已经点击了ok按钮
	public static boolean activityUpdateOperate = false; //是否为更新操作
	
	private LayoutInflater inflater ;
    private ImagesGridView imagesGridView;
	
    //标题栏
    private TextView activityEditReturnTx;
    public static TextView activityEditOkTx;
    
    private RelativeLayout belongActivityLayout;
    private static TextView belongActivityNameTx;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getApplicationContext());
		convertView = inflater.inflate(R.layout.activity_edit_activity_layout, null);
		activity = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_edit_activity_layout);		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏 
    	// Registers this screen with the application-wide SysApplication instance.
    	SysApplication.getInstance().addActivity(this); 
		initView();	
	}
	
	//添加百度统计代码
    @Override
    protected void onResume() {
        super.onResume();
        //此处添加统计代码-
        StatService.onPageStart(this,Constants.activityAlias.get(ActivityRecordEditctivity.class));
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(ActivityRecordEditctivity.class));
    }
    
    /**
     * The static list and flags outlive any one instance, so they are cleared first; otherwise
     * materials and flags from an earlier edit would carry over.
     */
    private void initView(){
    	activityMaterialBeanList.clear();
    	clickOkFlag = false;
    	activityUpdateOperate = false;
    	activityId = "";
    	String subjectId = "";
    	String subjectTitle = "";
    	String activityTitle ="";
    	String title = "";
    	String activityContent = "";
    	List<ActivityContentMaterial> activityContentMaterialList = null;
    	//取得传递过来的当前专题id、名称
    	Intent intent = getIntent();
    	if(intent.hasExtra("subjectId")){
    		subjectId = intent.getStringExtra("subjectId");
    	}
    	if(intent.hasExtra("subjectTitle")){
    		subjectTitle = intent.getStringExtra("subjectTitle");
    	}
    	// Only the exact value "update" marks an update. Any other value, or no extra at all,
    	// leaves the flag false.
    	if(intent.hasExtra("activityOperate") && intent.getStringExtra("activityOperate").equals("update")){
    		activityUpdateOperate = true;
    	}
    	//更新时传递过来的所有值
    	if(intent.hasExtra("activityId")){
    		activityId = intent.getStringExtra("activityId");
    	}
    	if(intent.hasExtra("activityTitle")){
    		activityTitle = intent.getStringExtra("activityTitle");
    	}
    	if(intent.hasExtra("title")){
    		title = intent.getStringExtra("title");
    	}
    	if(intent.hasExtra("activityContent")){
    		activityContent = intent.getStringExtra("activityContent");
    	}
    	if(intent.hasExtra("activityContentMaterialList")){
    		// Unchecked cast: the extra must be a serializable List whose elements are
    		// ActivityContentMaterial.
    		activityContentMaterialList = (List<ActivityContentMaterial>) intent.getSerializableExtra("activityContentMaterialList");
    	}    	

    	belongThematicBeanShow = new ThematicBean();
    	belongThematicBeanShow.setSubjectId(subjectId);
    	belongThematicBeanShow.setSubjectTitle(subjectTitle);
   	    	
    	//标题栏
    	activityEditReturnTx = (TextView) findViewById(R.id.edit_activity_record_return);
    	activityEditOkTx = (TextView) findViewById(R.id.edit_activity_record_ok);
    	
    	activityRecordEdi = (EditText) findViewById(R.id.edit_activity_record_content_name);
    	imagesGridView = (ImagesGridView) findViewById(R.id.edit_activity_record_group_images);
    	belongActivityLayout = (RelativeLayout) findViewById(R.id.edit_activity_record_belong_to_activity_layout);
    	belongActivityNameTx = (TextView) findViewById(R.id.edit_activity_record_belong_to_activity);    	
    	
    	//设置所属专题名称
    	if(!subjectId.equals("")){
    		if(subjectTitle.equals("null") || TextUtils.isEmpty(subjectTitle)){    			
    			belongActivityNameTx.setText("新建专题");
    			belongActivityNameTx.setTextColor(getResources().getColor(R.color.g_light_dark));
    		}else{
    			belongActivityNameTx.setText(subjectTitle);
    			belongActivityNameTx.setTextColor(getResources().getColor(R.color.g_light_dark));
    		}
    	}
    	
    	//显示素材
    	if(activityContentMaterialList != null){
    		for(int j = 0;j<activityContentMaterialList.size();j++){
    			ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(j);
    			activityMaterialBean = new ActivityMaterialBean();
       			activityMaterialBean.setFromType(1); //已有的素材
       			activityMaterialBean.setFilePath(activityContentMaterial.getMaterialIds());
       			activityMaterialBean.setStatus(2);  //已有的素材都为已上传的
       			// Server material types map as "1"→2, "2"→3, "3"→1. For example, materialType "3"
       			// gives type 1. Any other value leaves the bean's type unset.
       			if(activityContentMaterial.getMaterialType().equals("1")){
       				activityMaterialBean.setType(2);
       			}else if(activityContentMaterial.getMaterialType().equals("2")){
       				activityMaterialBean.setType(3);
       			}else if(activityContentMaterial.getMaterialType().equals("3")){
       				activityMaterialBean.setType(1);
       			}        			
       			activityMaterialBean.setUpdateTime(activityContentMaterial.getGatherTime());
       			activityMaterialBeanList.add(activityMaterialBean);
    		}
    	}
    	
    	// The add tile is appended last, after all existing materials, to keep the list invariant.
    	activityMaterialBean = new ActivityMaterialBean();
		activityMaterialBean.setFromType(3); //为最后一个添加素材的按钮
		activityMaterialBeanList.add(activityMaterialBean);
   	
    	addMaterialsAdapter = new AddMaterialsAdapter(this, getApplicationContext(), activityMaterialBeanList, R.layout.add_materials_grid_child_item);
    	imagesGridView.setAdapter(addMaterialsAdapter);
    	
    	//标题栏
    	activityEditOkTx.setOnClickListener(this);
    	activityEditReturnTx.setOnClickListener(this);
    }

	/**
	 * Dispatches by view id; ids without a case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_activity_record_return:
			clickReturn();
			break;
		case R.id.edit_activity_record_ok:
			clickOk();
			break;
		case R.id.edit_activity_belong_to_thematic_layout:
			clickBelongActivity();
			break;
		}		
	}
	
	/**
	 * A static Handler built with the no-argument constructor binds to the Looper of the thread
	 * that loads this class. It reaches the screen through the static activity and view fields.
	 */
	public static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case CREATE_ACTIVITY_SUCCESS:
				Toast.makeText(activity, "创建活动成功", Toast.LENGTH_SHORT).show();
				break;
			case CREATE_ACTIVITY_FAIL:
				Toast.makeText(activity, "创建活动失败", Toast.LENGTH_SHORT).show();
				break;
			case UN_INPUT_ACTIVITY:
				Toast.makeText(activity, "请输入活动名称", Toast.LENGTH_SHORT).show();
				break;
			case BELONG_THEMAITC_SHOW:
				// Shows whatever title belongThematicBeanShow holds at this moment.
				belongActivityNameTx.setText(belongThematicBeanShow.getSubjectTitle());
				belongActivityNameTx.setTextColor(activity.getResources().getColor(R.color.g_light_dark));
				break;
			case BELONG_THEMATIC_LIST_SUCCESS:
				// Builds the popup from the list the success listener just parsed and centres it
				// over the window's decor view.
				belongThematicPopupWindow = new BelongThematicForActivityEditPopupWindow(activity, belongThematicBeanList);
				belongThematicPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
				break;
			case NO_THEMATIC:
				Toast.makeText(activity, "无专题", Toast.LENGTH_SHORT).show();
				break;			
			}			
		}		
	};

	/**
	 * While clickOkFlag is false, the only effect is the UN_INPUT_ACTIVITY prompt; no request is
	 * sent from here.
	 */
	private void clickOk(){
		if(!clickOkFlag){
			mHandler.sendEmptyMessage(UN_INPUT_ACTIVITY);
		}			
	}	
	
	/**
	 * Parses the body only if its text contains "errCode". When errCode is "0", it posts
	 * CREATE_ACTIVITY_SUCCESS with the given subjectId in the message Bundle. Other codes do
	 * nothing, and a JSON parse failure is only printed.
	 */
	private Response.Listener<String> reqOkSuccessListener(final String subjectId) {	
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	if(response.contains("errCode")){
           		 	try {
						JSONObject jsonObj = new JSONObject(response);
						if(jsonObj.getString("errCode").equals("0")){
							if(jsonObj.getJSONObject("data").has("activityId")){
								String activityId = jsonObj.getJSONObject("data").getString("activityId");
							}							
							Message msg = new Message();
							msg.what = CREATE_ACTIVITY_SUCCESS;
							Bundle bundle = new Bundle();
							bundle.putString("subjectId", subjectId);			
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
            	
            }
        };
    }
    
    /**
     * Fetches the current user's subjects with MainActivity.userName and utoken through the shared
     * Volley queue. pageNum 1 with pageSize 1000 asks for up to 1000 entries in one page.
     */
    private void clickBelongActivity(){
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
		String url = "http://www.app-server.example/proxy/subject/activityListForApp?userName=" + MainActivity.userName+"&utoken="+MainActivity.utoken +"&pageNum=1&pageSize=1000";        
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, 
        		reqBelongActivityListSuccess(),
        		reqBelongActivityListListError());
        mRequestQueue.add(stringRequest); 
    }
    
  
    /**
     * On errCode "0", each entry in data.list becomes a ThematicBean with subjectId and
     * subjectTitle, and BELONG_THEMATIC_LIST_SUCCESS is posted. A data object without "list" posts
     * NO_THEMATIC. An empty list still posts success with zero entries. An entry missing either
     * key throws JSONException, which ends parsing with no message posted.
     */
    private Response.Listener<String> reqBelongActivityListSuccess() {

        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	if(response.contains("errCode")){
            		try {
						JSONObject jsonObj = new JSONObject(response);
						if(jsonObj.getString("errCode").equals("0")){
	            			if(jsonObj.getJSONObject("data").has("list")){	            				
	            				belongThematicBeanList = new ArrayList<ThematicBean>();
	            				JSONArray listJson = jsonObj.getJSONObject("data").getJSONArray("list");
	            				for(int i=0;i<listJson.length();i++){
	            					belongThematicBean = new ThematicBean();	            					
	            					String subjectId = listJson.getJSONObject(i).getString("subjectId");
	            					String subjectTitle = listJson.getJSONObject(i).getString("subjectTitle");
	            					belongThematicBean.setSubjectId(subjectId);
	            					belongThematicBean.setSubjectTitle(subjectTitle);
	            					belongThematicBeanList.add(belongThematicBean);
	            				}
	            				mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_SUCCESS);
	            			}else{
	            				mHandler.sendEmptyMessage(NO_THEMATIC);
	            			}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}       	
            }
        };
    }
       
    private Response.ErrorListener reqBelongActivityListListError() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
        
	/**
	 * Builds a synthetic back-key press with repeat count 0, so the Back control follows the same
	 * path as the hardware key.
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
     * Removes the add tile, appends each selected UploadBean as a fromType 2 item copying path,
     * type, remote path, status and time, then re-adds the tile and rebuilds the adapter. Example:
     * [m1, add] with two selections becomes [m1, s1, s2, add].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
        	List<UploadBean> subjectMaterialBeanList = new ArrayList<UploadBean>();
        	UploadBean subjectMaterialBean;
        	// Precondition: the result Intent carries the "selectedMaterils" extra as a
        	// serializable List of UploadBean.
        	subjectMaterialBeanList = (List<UploadBean>) data.getSerializableExtra("selectedMaterils");
        	activityMaterialBeanList.remove(activityMaterialBeanList.size()-1);
        	for(int i=0;i<subjectMaterialBeanList.size();i++){
        		subjectMaterialBean = new UploadBean();
        		subjectMaterialBean = subjectMaterialBeanList.get(i);
        		activityMaterialBean = new ActivityMaterialBean();
        		activityMaterialBean.setFromType(2);
        		activityMaterialBean.setFilePath(subjectMaterialBean.getFilePath());
        		activityMaterialBean.setType(subjectMaterialBean.getType());
        		activityMaterialBean.setRemotePath(subjectMaterialBean.getRemotePath());
        		activityMaterialBean.setStatus(subjectMaterialBean.getStatus());
        		activityMaterialBean.setUpdateTime(subjectMaterialBean.getUpdateTime());
        		activityMaterialBeanList.add(activityMaterialBean);
	     	}
    		activityMaterialBean = new ActivityMaterialBean();
    		activityMaterialBean.setFromType(3); //为最后一个添加素材的按钮
    		activityMaterialBeanList.add(activityMaterialBean);
    		addMaterialsAdapter = new AddMaterialsAdapter(this, getApplicationContext(), activityMaterialBeanList, R.layout.add_materials_grid_child_item);
    		imagesGridView.setAdapter(addMaterialsAdapter);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }	
	
}
