/*
 * Lets the user edit an activity's text and attached materials, then passes them to a
 * ProgressPopupWindow for saving. onCreate calls initView, which resets the shared static list and
 * flags and fills the editor from intent extras. It also builds the grid list as the server
 * materials followed by one trailing fromType 3 entry. onActivityResult splices newly picked
 * materials in before that entry. clickOk checks that something was entered and creates the popup
 * at most once per initView.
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

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.AddMaterialsAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.ProgressPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class ActivityContentEditctivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ActivityContentEditctivity";
	private TextView activityContentEditReturnTx;
	/**
	 * Public static so code outside this activity can reach the OK button and the editor below;
	 * both are reassigned on every initView.
	 */
	public static TextView activityContentEditOkTx;
	private TextView activityContentEditTitleTx;
	public static EditText activityContentEdi;
	private ImagesGridView imagesGridView;
	private AddMaterialsAdapter addMaterialsAdapter;
	
    private ActivityMaterialBean activityMaterialBean;
    private ProgressPopupWindow progressPopupWindow;
    
    /**
     * Guards clickOk: once true, further OK taps create no second ProgressPopupWindow; in this
     * class only initView sets it back to false.
     */
    public static boolean clickOkFlag = false;

    
	/**
	 * onActivityResult merges returned materials only when both of these codes match.
	 */
	private final int RESULT_CODE = 0x65;
	private final int REQUEST_CODE = 1;
	private static final int NO_ACTICITI_CONTENT = 10;

    public static boolean activityUpdateOperate = false;     //是否有更新活动内容操作（true）
    
    /**
     * Static and only overwritten when the extra is present, so a launch without it keeps the id
     * left by an earlier instance.
     */
    public static String activityId = "";
    
    /**
     * Grid model shared statically; initView and a matching onActivityResult both leave it ending
     * with the trailing fromType 3 entry.
     */
    public static List<ActivityMaterialBean> activityMaterialBeanList = new ArrayList<ActivityMaterialBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_activity_content_edi_layout);
		
		// Asks for the soft keyboard to be shown when the window comes up, so typing can start at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start here and page end in onPause to the Baidu statistics service under
        // this class's alias from Constants.activityAlias; the two calls stay paired.
        StatService.onPageStart(this, Constants.activityAlias.get(ActivityContentEditctivity.class));
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(ActivityContentEditctivity.class));
    }

	@SuppressWarnings("unchecked")
	private void initView(){
		// Statics outlive the activity, so the list and both flags are reset here; without
		// clearing, materials from a previous edit would reappear in the grid.
		activityMaterialBeanList.clear();
		clickOkFlag = false;
		activityUpdateOperate = false;
		
		String activityContent = "";
		List<ActivityContentMaterial> activityContentMaterialList = null;
		Intent intent = getIntent();
		// Each extra is optional; a missing activityContent stays the empty string, which skips
		// the setText below.
		if(intent.hasExtra("subjectId")){
			subjectId = intent.getStringExtra("subjectId");
		}
		if(intent.hasExtra("activityId")){
			activityId = intent.getStringExtra("activityId");
		}
		if(intent.hasExtra("activityContent")){
			activityContent = intent.getStringExtra("activityContent");
		}
		if(intent.hasExtra("activityContentMaterialList")){
			activityContentMaterialList = (List<ActivityContentMaterial>)intent.getSerializableExtra("activityContentMaterialList");
		}
		
		activityContentEdi = (EditText) findViewById(R.id.activity_activity_content_edi_activity_content_name);
		imagesGridView = (ImagesGridView) findViewById(R.id.activity_activity_content_edi_activity_group_images);
		activityContentEditReturnTx = (TextView) findViewById(R.id.activity_activity_content_edi_return);
		activityContentEditOkTx = (TextView) findViewById(R.id.activity_activity_content_edi_ok);
		activityContentEditReturnTx.setOnClickListener(this);
		activityContentEditOkTx.setOnClickListener(this);

		if(!activityContent.equals("")){
			activityContentEdi.setText(activityContent);			
		}
		
		// Server materials become fromType 1 with status 2, with the material id string stored as
		// the file path. Types are remapped: "1" becomes 2, "2" becomes 3, "3" becomes 1, and any
		// other code leaves setType uncalled. Two server materials give a list of three once the
		// trailing entry is added.
		if(activityContentMaterialList != null){
			for(int i = 0; i < activityContentMaterialList.size(); i++){
				ActivityContentMaterial activityContentMaterial = activityContentMaterialList.get(i);
				activityMaterialBean = new ActivityMaterialBean();
				activityMaterialBean.setFromType(1);
				activityMaterialBean.setFilePath(activityContentMaterial.getMaterialIds());
				activityMaterialBean.setStatus(2);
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
		
		// trailing "add material" entry of the grid
        activityMaterialBean = new ActivityMaterialBean();
        activityMaterialBean.setFromType(3);
        activityMaterialBeanList.add(activityMaterialBean);
		addMaterialsAdapter = new AddMaterialsAdapter(
				this,
				getApplicationContext(),
				activityMaterialBeanList,
				R.layout.add_materials_grid_child_item);
		imagesGridView.setAdapter(addMaterialsAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_activity_content_edi_return:
			clickReturn();
			break;
		case R.id.activity_activity_content_edi_ok:
			clickOk();
			break;
		}
		
	}
	
	/**
	 * Instance field, unlike activityId; its initializer runs before onCreate, so clickOk sees the
	 * empty string when no subjectId extra was passed.
	 */
	private String subjectId = "";
	//活动界面的保存
	private void clickOk(){
		// Size 1 means only the trailing entry is present. No text with one photo gives size 2 and
		// passes; no text and no materials gives size 1 and posts the prompt toast.
		if(activityContentEdi.getText().toString().length() <=0 && activityMaterialBeanList.size() <= 1){
			mHandler.sendEmptyMessage(NO_ACTICITI_CONTENT);
		}else{
			// The popup receives the shared material list with the subject and activity ids.
			if(clickOkFlag == false){
				clickOkFlag = true;
				progressPopupWindow = new ProgressPopupWindow(this, activityMaterialBeanList, subjectId, activityId);
			}
		}
	}
	
	//下面两个方法（clickReturn和onKeyDown）模拟按返回键退出,执行onKeyDown
	private void clickReturn(){
		// A constructed ACTION_DOWN event has repeat count 0, so onKeyDown takes the finish branch
		// just as a first back press would.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes; repeats and other keys fall through to
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		      finish();
		      return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request or result codes skip the merge and only reach the superclass.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			UploadBean uploadBean;
			
			List<UploadBean> uploadBeanList = (List<UploadBean>)data.getSerializableExtra("selectedMaterils");
			// Drops the trailing entry so new materials go before it. For example, [m1, add] with
			// three picked becomes [m1, n1, n2, n3], then five items once the entry is re-added
			// below.
			activityMaterialBeanList.remove(activityMaterialBeanList.size() - 1);
			for(int i = 0; i < uploadBeanList.size(); i++){
				uploadBean = new UploadBean();
				uploadBean = uploadBeanList.get(i);
				activityMaterialBean = new ActivityMaterialBean();
				// Picked materials are fromType 2 and copy type, remote path, status and time from
				// their UploadBean.
				activityMaterialBean.setFromType(2);
				activityMaterialBean.setFilePath(uploadBean.getFilePath());
				activityMaterialBean.setType(uploadBean.getType());
				activityMaterialBean.setRemotePath(uploadBean.getRemotePath());
				activityMaterialBean.setStatus(uploadBean.getStatus());
				activityMaterialBean.setUpdateTime(uploadBean.getUpdateTime());
				activityMaterialBeanList.add(activityMaterialBean);
			}
	        activityMaterialBean = new ActivityMaterialBean();
	        activityMaterialBean.setFromType(3);
	        activityMaterialBeanList.add(activityMaterialBean);
	        // A new adapter is set rather than notifying the old one, so the grid redraws from the
	        // updated shared list.
	        addMaterialsAdapter = new AddMaterialsAdapter(
					this,
					getApplicationContext(),
					activityMaterialBeanList,
					R.layout.add_materials_grid_child_item);
			imagesGridView.setAdapter(addMaterialsAdapter);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Created on the main thread with the activity, so its toast runs on the UI thread; it handles
     * only NO_ACTICITI_CONTENT, which clickOk posts.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NO_ACTICITI_CONTENT:
                Toast.makeText(ActivityContentEditctivity.this, "请输入活动内容", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
}
