/*
 * Lets the user write or edit an activity record: its text, a grid of materials, and the activity
 * it belongs to. The collected data is handed to ProgressUpdateActivityRecordPopupWindow for
 * submission. initView seeds the state from Intent extras, and onActivityResult merges newly
 * picked materials or refreshes the chosen activity. clickOk validates the input before
 * submitting. The material list, adapter, grid, text field, activity-name view and chosen activity
 * are public statics, shared beyond this instance and reset each time initView runs.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.AddMaterialsByEdiActivityRecordAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.ProgressUpdateActivityRecordPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑活动记录
 */
public class EdiActivityRecordActivity extends Activity implements
		OnClickListener {

	/**
	 * Holds the most recently created instance; onCreate sets it and nothing in this class clears
	 * it.
	 */
	public static Activity instance = null;
	/**
	 * Keeps clickOk from opening a second submission popup; within this class only initView sets
	 * it back to false, so a new submission needs the screen to be created again.
	 */
	public static boolean clickOkFlag = false;// 记录是否点击过确定按钮(防止重复提交)
	/**
	 * True when the launching Intent asks for an update; it is passed to the popup and also stops
	 * the belong-activity row from opening the picker.
	 */
	public static boolean activityUpdateOperate = false;// 标志是否是编辑操作

	/**
	 * Static and shared, and initView clears it, so opening this screen drops materials left from
	 * an earlier visit. The code here keeps a fromType 3 add placeholder as the last element.
	 */
	public static List<ActivityMaterialBean> activityMaterialBeanList = new ArrayList<ActivityMaterialBean>();// 添加的活动素材
	private ActivityMaterialBean activityMaterialBean;// 活动素材

	public static AddMaterialsByEdiActivityRecordAdapter addMaterialsAdapter;// 素材适配器

	/**
	 * Result code that marks a materials selection; LocalDataActivity.addFile returns the same
	 * value 101.
	 */
	private final int RESULT_CODE = 101;// 返回码
	private final int REQUEST_CODE = 1;// 请求码

	private final static int NO_RECORD_CONTENT = 10;// 没有输入记录内容
	private final static int NO_RECORD_MATERILS = 11;// 没有选择活动素材
	private final static int NO_RECORD_BELONG_ACTIVITY = 12;// 没有选择所属活动
	/**
	 * Request code for the belong-activity picker; it differs from REQUEST_CODE so
	 * onActivityResult can tell the two results apart.
	 */
	public final static int requestCode = 1002;// 请求码

	private TextView activityRecordReturnTx;// 活动记录返回按钮
	private TextView activityRecordOkTx;// 活动记录提交按钮
	public static EditText activityRecordContentEdi;// 活动记录内容
	public static ImagesGridView activityRecordImg;// 照片集区域

	/**
	 * Set from the addActivityMeFlag extra; like activityUpdateOperate, it stops taps on the
	 * belong-activity row from opening the picker.
	 */
	private boolean addActivityMeFlag = false;// 是否是在我的我添加的活动中添加的活动记录
	private RelativeLayout belongActivityLayout;// 所属活动区域
	public static TextView belongActivityName;// 所属活动名称

	/**
	 * Static so it can be read when the belong-activity picker returns; initView replaces it with
	 * a fresh bean on each launch.
	 */
	public static ThematicStageBean.ActivityBean belongActivityBeanShow;// 所属活动选定责任实体类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edi_activity_record_layout);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);// 屏幕进入之后软键盘弹出
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		instance = EdiActivityRecordActivity.this;

		activityRecordReturnTx = (TextView) findViewById(R.id.activity_edi_activity_record_return);
		activityRecordOkTx = (TextView) findViewById(R.id.activity_edi_activity_record_ok);
		activityRecordContentEdi = (EditText) findViewById(R.id.activity_edi_activity_record_record_content);
		activityRecordImg = (ImagesGridView) findViewById(R.id.activity_edi_activity_record_group_images);
		belongActivityLayout = (RelativeLayout) findViewById(R.id.activity_edi_activity_record_belong_activity_layout);
		belongActivityName = (TextView) findViewById(R.id.activity_edi_activity_record_belong_activity_name);

		initView();
		activityRecordReturnTx.setOnClickListener(this);
		activityRecordOkTx.setOnClickListener(this);
		belongActivityLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start to StatService under the alias Constants.activityAlias holds for this
		// class; onPause ends the page under the same alias so the two calls pair up.
		StatService.onPageStart(EdiActivityRecordActivity.this, Constants.activityAlias.get(getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(EdiActivityRecordActivity.this, Constants.activityAlias.get(this.getClass()));
	}

	String intentRecordId = "";// 活动记录Id
	/**
	 * Turns the validation codes sent by clickOk into short toasts; the Handler is built while the
	 * activity is constructed, so it handles messages on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_RECORD_CONTENT:
				Toast.makeText(EdiActivityRecordActivity.this,
						"请输入活动记录内容", Toast.LENGTH_SHORT).show();
				break;
			case NO_RECORD_MATERILS:
				Toast.makeText(EdiActivityRecordActivity.this,
						"请选择素材", Toast.LENGTH_SHORT).show();
				break;
			case NO_RECORD_BELONG_ACTIVITY:
				Toast.makeText(EdiActivityRecordActivity.this,
						"请选择所属活动", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 初始化界面
	 */
	private void initView() {
		// Shared static state is reset first, because these fields outlive any earlier instance of
		// this screen.
		activityMaterialBeanList.clear();
		clickOkFlag = false;// 设置为false，还未点击确定按钮
		activityUpdateOperate = false;// 设置为false，不是编辑操作
		String intentActivityRecordContent = "";
		List<ThematicStageActivityBean.ActivityContentMaterial> activityContentMaterialList = null;
		belongActivityBeanShow = new ThematicStageBean.ActivityBean();// 选中的所属活动
		Intent intent = getIntent();
		// hasExtra is checked before equals; the value must be exactly the string "update" to mark
		// an edit.
		if (intent.hasExtra("activityRecordOperate")
				&& intent.getStringExtra("activityRecordOperate").equals(
						"update")) {
			activityUpdateOperate = true;// 标志是否是编辑操作
		}

		if (intent.hasExtra("addActivityMeFlag")
				&& intent.getStringExtra("addActivityMeFlag").equals("true")) {
			addActivityMeFlag = true;// 标志是在我的添加的活动中添加的活动记录
		}

		// 记录Id
		if (intent.hasExtra("recordId")) {
			intentRecordId = intent.getStringExtra("recordId");
		}

		// 活动Id
		if (intent.hasExtra("activityId")) {
			String intentActivityId = intent.getStringExtra("activityId");
			belongActivityBeanShow.setActivityId(intentActivityId);
		}

		// 活动Title
		if (intent.hasExtra("activityTitle")) {
			String intentActivityTitle = intent.getStringExtra("activityTitle");
			belongActivityBeanShow.setActivityTitle(intentActivityTitle);
			belongActivityName.setText(intentActivityTitle);
		}

		// 已输入的活动记录内容
		if (intent.hasExtra("activityRecordContent")) {
			intentActivityRecordContent = intent
					.getStringExtra("activityRecordContent");
		}

		// 已加的活动素材
		if (intent.hasExtra("activityRecordContentMaterialList")) {
			// Unchecked cast: the extra is taken to be a serialized list of
			// ActivityContentMaterial, and elements of any other type fail when they are read
			// below.
			activityContentMaterialList = (List<ThematicStageActivityBean.ActivityContentMaterial>) intent
					.getSerializableExtra("activityRecordContentMaterialList");
		}

		// 活动记录内容
		if (!intentActivityRecordContent.equals("")) {// 设置活动记录内容
			activityRecordContentEdi.setText(intentActivityRecordContent);
		}

		// 素材
		if (activityContentMaterialList != null) {
			for (int i = 0; i < activityContentMaterialList.size(); i++) {
				ThematicStageActivityBean.ActivityContentMaterial activityContentMaterial = activityContentMaterialList
						.get(i);
				// Existing materials are marked fromType 1 and status 2 and keep their material
				// ids as the file path, which sets them apart from the locally picked files added
				// in onActivityResult.
				activityMaterialBean = new ActivityMaterialBean();// 活动素材
				activityMaterialBean.setFromType(1);// 活动的活动素材包含已添加的（二）
				activityMaterialBean.setFilePath(activityContentMaterial
						.getMaterialIds());// 文件路径（云盘地址）
				activityMaterialBean.setStatus(2);// 已经上传到云盘
				// The string material type is remapped to the local int type: "1" becomes 2, "2"
				// becomes 3 and "3" becomes 1; any other string leaves the bean's type at its
				// default.
				if (activityContentMaterial.getMaterialType().equals("1")) {
					activityMaterialBean
							.setType(2);
				} else if (activityContentMaterial.getMaterialType()
						.equals("2")) {
					activityMaterialBean
							.setType(3);
				} else if (activityContentMaterial.getMaterialType()
						.equals("3")) {
					activityMaterialBean
							.setType(1);
				}
				activityMaterialBean.setUpdateTime(activityContentMaterial
						.getGatherTime());// 时间取自上传素材时的时间
				activityMaterialBeanList.add(activityMaterialBean);
			}
		}

		// 添加按钮
		activityMaterialBean = new ActivityMaterialBean();
		// The add placeholder goes last so the grid shows it after every material; clickOk and
		// onActivityResult both count on it being the final element.
		activityMaterialBean.setFromType(3);// 默认的按钮
		activityMaterialBeanList.add(activityMaterialBean);

		addMaterialsAdapter = new AddMaterialsByEdiActivityRecordAdapter(this,
				this, activityMaterialBeanList,
				R.layout.add_materials_grid_child_item);
		activityRecordImg.setAdapter(addMaterialsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 活动记录返回按钮
		case R.id.activity_edi_activity_record_return:
			clickReturn();
			break;
		// 活动记录提交按钮
		case R.id.activity_edi_activity_record_ok:
			clickOk();
			break;
		// 所属活动
		case R.id.activity_edi_activity_record_belong_activity_layout:
			if (!activityUpdateOperate && !addActivityMeFlag) {// 如果不是编辑操作和添加活动内添加的活动记录，才可以操作
				clickBelongActivity();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 点击所属活动
	 */
	private void clickBelongActivity() {
		Intent intent = new Intent();
		// Tells BelongActivityActivity it was opened from here; its result comes back to
		// onActivityResult under requestCode 1002.
		intent.putExtra("belongActivity", "activityDetail");
		intent.setClass(EdiActivityRecordActivity.this,
				BelongActivityActivity.class);
		EdiActivityRecordActivity.this.startActivityForResult(intent,
				EdiActivityRecordActivity.requestCode);
	}

	/*
	 * 点击确定按钮
	 */
	private void clickOk() {
		// Counting the placeholder, a size above 1 means at least one real material. Example: with
		// empty text, the list [photo, add] has size 2, so only a chosen activity is still
		// required.
		if (activityRecordContentEdi.getText().toString().length() > 0
				|| activityMaterialBeanList.size() > 1) {// 末尾一项是添加按钮
			if (TextUtils.isEmpty(belongActivityBeanShow.getActivityId())) {// 所属活动没选择
				mHandler.sendEmptyMessage(NO_RECORD_BELONG_ACTIVITY);
				return;
			}
		} else {
			// Reached only with empty text and no real material, so this branch never submits. It
			// shows the missing-activity toast when no activity is chosen, otherwise one of the
			// later toasts, then returns.
			if (TextUtils.isEmpty(belongActivityBeanShow.getActivityId())) {// 所属活动没选择
				mHandler.sendEmptyMessage(NO_RECORD_BELONG_ACTIVITY);
			} else if (activityMaterialBeanList.size() <= 0) {// 没有选择素材
				mHandler.sendEmptyMessage(NO_RECORD_MATERILS);
			} else if (activityRecordContentEdi.getText().toString().length() <= 0) {// 没有输入活动记录
				mHandler.sendEmptyMessage(NO_RECORD_CONTENT);
			}
			return;
		}
		String recordContentStr = activityRecordContentEdi.getText().toString();

		// Setting the flag before building the popup makes further taps do nothing. The popup gets
		// the text, the whole material list including the placeholder, the activity id, the update
		// flag and the record id.
		if (!clickOkFlag) {// 点击上传按钮的进度框
			clickOkFlag = true;
			new ProgressUpdateActivityRecordPopupWindow(this,
					recordContentStr, activityMaterialBeanList,
					belongActivityBeanShow.getActivityId(),
					activityUpdateOperate, intentRecordId,"");
		}
	}

	/*
	 * 点击返回按钮
	 */
	private void clickReturn() {
		// Builds a Back key-down with repeat count 0 so onKeyDown takes its finish path, making
		// the on-screen return button act like the system Back key.
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
	}

	/*
	 * 点击系统返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back closes the screen without saving; the static fields keep their values until
			// initView clears them on the next launch.
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/*
	 * 处理其他界面回传的数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择活动素材界面回传数据
		if (requestCode == this.REQUEST_CODE) {
			if (resultCode == this.RESULT_CODE) {
				List<UploadBean> uploadBeanList = (List<UploadBean>) data
						.getSerializableExtra("selectedMaterils");
				// 将添加的数据加入list中
				activityMaterialBeanList.remove(activityMaterialBeanList.size() - 1);// 移除默认按钮
				for (int i = 0; i < uploadBeanList.size(); i++) {
					UploadBean uploadBean = new UploadBean();
					uploadBean = uploadBeanList.get(i);
					activityMaterialBean = new ActivityMaterialBean();
					// Picked files are marked fromType 2 and keep the type, remote path, status
					// and time of their UploadBean.
					activityMaterialBean.setFromType(2);// 从本地添加（一）
					activityMaterialBean.setFilePath(uploadBean.getFilePath());
					activityMaterialBean.setType(uploadBean.getType());
					activityMaterialBean.setRemotePath(uploadBean
							.getRemotePath());
					activityMaterialBean.setStatus(uploadBean.getStatus());
					activityMaterialBean.setUpdateTime(uploadBean
							.getUpdateTime());
					activityMaterialBeanList.add(activityMaterialBean);
				}
				// 添加按钮
				activityMaterialBean = new ActivityMaterialBean();
				activityMaterialBean.setFromType(3);// 默认的按钮
				activityMaterialBeanList.add(activityMaterialBean);
				// A new adapter is built over the same list and set on the grid, so the view shows
				// the merged materials.
				addMaterialsAdapter = new AddMaterialsByEdiActivityRecordAdapter(
						this, this, activityMaterialBeanList,
						R.layout.add_materials_grid_child_item);
				activityRecordImg.setAdapter(addMaterialsAdapter);
			}
			// 选择所属活动界面回传数据
		} else if (requestCode == EdiActivityRecordActivity.requestCode) {
			// Neither the result code nor the data is read here. The label is refreshed from the
			// static belongActivityBeanShow, and a null or empty title leaves the label empty.
			String belongActivity = "";// 活动标题
			if (belongActivityBeanShow.getActivityTitle() != null
					&& !TextUtils.isEmpty(belongActivityBeanShow
							.getActivityTitle())) {
				belongActivity = belongActivityBeanShow.getActivityTitle();
			}
			EdiActivityRecordActivity.belongActivityName
					.setText(belongActivity);
		}
	}

}
