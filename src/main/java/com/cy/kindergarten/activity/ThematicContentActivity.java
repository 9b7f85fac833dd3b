/*
 * Shows the details of one thematic subject. onCreate hides the content, shows a loading dialog
 * and requests the subject by the id from the intent through the shared Volley queue. The success
 * listener parses the JSON into the thematicStageBean field and posts RESPONSE_OK to mHandler. The
 * handler fills the header texts, shows either the menu or the upload button by comparing teacher
 * ids with MainActivity.userId, and binds the stages to a ThematicStageAdapter. A network error, a
 * non-zero errCode or malformed JSON posts RESPONSE_FAIL instead, and the same request runs again
 * when a child screen returns result 1011 for request 1010.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.ThematicStageAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.RecordTeacherBean;
import com.cy.kindergarten.bean.ThematicStageBean;
import com.cy.kindergarten.widget.LoadingDialog;
import com.cy.kindergarten.widget.MyListView;
import com.cy.kindergarten.widget.ThematicContentPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThematicContentActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "ThematicContentActivity";
	/**
	 * Assigned in onCreate, so it holds the most recently created screen; nothing in this class
	 * clears it.
	 */
	public static ThematicContentActivity instance = null;
	/**
	 * Recomputed on every RESPONSE_OK: true only when some teacher id in the response equals
	 * MainActivity.userId.
	 */
	public static boolean isMeThematic;
	private TextView thematicContentBackBtn, thematicSubjectTitleTx,
			thematicContenRecordteacherTx, thematicContentClassName,
			thematicContentReportText, thematicContentThematicSummaryTx,
			thematicContentTitleName;
	/**
	 * Static, so each new screen's initView overwrites it with that screen's view.
	 */
	public static TextView thematicContentMenuTx;
	private ImageView thematicContentSummaryRightIcon;
	private ScrollView thematicContentLayout;// 布局
	private RelativeLayout thematicContentThematicSummaryLayout;// 主题综述
	private MyListView thematicStageLv;// 环节具体内容
	/**
	 * Read from the launching intent; subjectId goes into every detail request, while materialId
	 * and materialIds are only forwarded to the upload screen.
	 */
	private String subjectId, materialId, materialIds;// 专题id、素材id
	private ThematicContentPopupWindow thematicContentPopupWindow;
	private ThematicStageAdapter thematicStageAdapter;// 环节adpter
	// 1、网络请求
	private RequestQueue mRequestQueue;
	private LoadingDialog dialog;// 进度条
	/**
	 * Message codes sent to mHandler by the Volley listeners.
	 */
	private final int RESPONSE_OK = 0;
	private final int RESPONSE_FAIL = 1;
	/**
	 * Whether the summary text is expanded; it survives reloads, so RESPONSE_OK restores the same
	 * expanded or folded state.
	 */
	private boolean selectSummary = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_thematic_content);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		SysApplication.getInstance().addActivity(this);
		instance = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opens a StatService page keyed by this class's alias in Constants.activityAlias; onPause
		// closes the same page.
		StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
	}

	// 添加阶段、创建活动、阶段小结返回后刷新专题
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair 1010/1011 reloads the subject; the reload does not show the dialog again,
		// although the handler still hides and dismisses it.
		if (requestCode == 1010 && resultCode == 1011) {
			thematicDetail(subjectId);
		}
	}

	private void initView() {
		// 初始化控件
		thematicContentBackBtn = (TextView) findViewById(R.id.thematic_content_back_btn);
		thematicSubjectTitleTx = (TextView) findViewById(R.id.thematic_content_subject_title);
		thematicContentMenuTx = (TextView) findViewById(R.id.thematic_content_menu);
		thematicContentReportText = (TextView) findViewById(R.id.thematic_content_report);
		thematicContentLayout = (ScrollView) findViewById(R.id.thematic_content_layout);
		thematicContentTitleName = (TextView) findViewById(R.id.thematic_content_title_name);
		thematicContenRecordteacherTx = (TextView) findViewById(R.id.thematic_content_title_recordteacher_value);
		thematicContentClassName = (TextView) findViewById(R.id.thematic_content_title_class_value);
		thematicStageLv = (MyListView) findViewById(R.id.thematic_content_stage_listview);
		thematicContentThematicSummaryLayout = (RelativeLayout) findViewById(R.id.thematic_content_thematic_summary_layout);
		thematicContentSummaryRightIcon = (ImageView) findViewById(R.id.thematic_content_summary_right_icon);
		thematicContentThematicSummaryTx = (TextView) findViewById(R.id.thematic_content_thematic_summary);

		// 初始化数据
		thematicContentLayout.setVisibility(View.GONE);
		thematicContentThematicSummaryLayout.setVisibility(View.GONE);
		thematicContentMenuTx.setVisibility(View.GONE);
		thematicContentReportText.setVisibility(View.GONE);
		subjectId = getIntent().getStringExtra("subjectId");
		materialId = getIntent().getStringExtra("materialId");
		materialIds = getIntent().getStringExtra("materialIds");
		// The dialog is shown only here, and both handler branches dismiss it.
		dialog = new LoadingDialog(this);
		dialog.show();
		thematicDetail(subjectId);
		// 设置点击监听
		thematicContentBackBtn.setOnClickListener(this);
		thematicContentReportText.setOnClickListener(this);
		thematicContentMenuTx.setOnClickListener(this);
		thematicContentThematicSummaryLayout.setOnClickListener(this);
	}

	/**
	 * 专题详情
	 * 
	 * @param subjectId
	 */
	private void thematicDetail(String subjectId) {
		// Builds a GET URL from MainActivity's userName and utoken plus subjectId; the response
		// goes to reqSuccessListener, and a network or HTTP failure goes to reqErrorListener.
		mRequestQueue = SingletonRequestQueue.getInstance(
				getApplicationContext()).getRequestQueue();
		String myUrl = "http://www.kindergarten.example/proxy/subject/subjectDetailInfoForApp"
				+ "?userName=" + MainActivity.userName + "&utoken="
				+ MainActivity.utoken + "&subjectId=" + subjectId;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				myUrl, reqSuccessListener(), reqErrorListener());
		mRequestQueue.add(stringRequest);
	}

	private Response.Listener<String> reqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject resultObj = new JSONObject(result);
					// getString throws JSONException when a key is missing, so a missing errCode,
					// data, basicInfo or parseList ends in the catch block and RESPONSE_FAIL.
					if (resultObj.getString("errCode").equals("0")) {
						JSONObject basicInfo = resultObj.getJSONObject("data")
								.getJSONObject("basicInfo");
						JSONArray stageList = resultObj.getJSONObject("data")
								.getJSONArray("parseList");
						String subjectTitle = basicInfo
								.getString("subjectTitle");// 专题名
						String className = basicInfo.getString("className");// 班级名
						String summaryContent = basicInfo
								.getString("summaryContent");
						List<RecordTeacherBean> teacherBeans = new ArrayList<RecordTeacherBean>();
						String recordTeachers = "";
						// teachers is optional; without it recordTeachers stays "" and the handler
						// shows a blank teacher field.
						if (basicInfo.has("teachers")) {
							JSONArray teachers = basicInfo
									.getJSONArray("teachers");
							for (int i = 0; i < teachers.length(); i++) {
								RecordTeacherBean teacherBean = new RecordTeacherBean();
								String realName = teachers.getJSONObject(i)
										.getString("realName");
								String userId = teachers.getJSONObject(i)
										.getString("userId");
								// Joins the names with "&": realName values A, B and C give
								// "A&B&C".
								if (i == 0) {
									recordTeachers = recordTeachers
											+ teachers.getJSONObject(i).get(
													"realName");
								} else {
									recordTeachers = recordTeachers + "&"
											+ teachers.getJSONObject(i).get(
													"realName");
								}
								teacherBean.setTeacherId(userId);
								teacherBean.setTeacherName(realName);
								teacherBeans.add(teacherBean);
							}
						}
						List<ThematicStageBean.StageBean> stageBeans = new ArrayList<ThematicStageBean.StageBean>();
						for (int i = 0; i < stageList.length(); i++) {
							ThematicStageBean.StageBean staBean = new ThematicStageBean.StageBean();
							String parseId = stageList.getJSONObject(i)
									.getString("parseId");
							String parseTitle = stageList.getJSONObject(i)
									.getString("parseTitle");
							String conclusionContent = "";
							// conclusion and imageId are optional and default to "". parseId,
							// parseTitle, activityList, activityId, activityTitle and
							// activityContent are required, and a missing one fails the whole
							// response.
							if (stageList.getJSONObject(i).has("conclusion")) {
								conclusionContent = stageList.getJSONObject(i)
										.getString("conclusion");
							}
							JSONArray activityList = stageList.getJSONObject(i)
									.getJSONArray("activityList");
							List<ThematicStageBean.ActivityBean> activityBeans = new ArrayList<ThematicStageBean.ActivityBean>();
							if (activityList.length() > 0) {
								for (int j = 0; j < activityList.length(); j++) {
									ThematicStageBean.ActivityBean activityBean = new ThematicStageBean.ActivityBean();
									String activityId = activityList
											.getJSONObject(j).getString(
													"activityId");
									String activityTitle = activityList
											.getJSONObject(j).getString(
													"activityTitle");
									String activityPic = "";
									if (activityList.getJSONObject(j).has(
											"imageId")) {
										activityPic = activityList
												.getJSONObject(j).getString(
														"imageId");
									}
									String activityContent = activityList
											.getJSONObject(j).getString(
													"activityContent");
									activityBean.setActivityId(activityId);
									activityBean.setActivityTitle(activityTitle);
									activityBean.setActivityPic(activityPic);
									activityBean
											.setActivityContent(activityContent);
									activityBeans.add(activityBean);
								}
							}
							staBean.setParseId(parseId);
							staBean.setParseTitle(parseTitle);
							staBean.setStageSummaryContent(conclusionContent);
							staBean.setActivityBeanList(activityBeans);
							stageBeans.add(staBean);
						}
						// A JSON null comes back from getString as the text "null". Only the title
						// is normalized here; the handler also checks the other fields for "null".
						if (subjectTitle.equals("null")) {
							subjectTitle = "";
						}
						// Volley delivers this callback on the main thread, and the handler reads
						// the same bean when the posted message runs later on that thread.
						thematicStageBean.setSubjectTitle(subjectTitle);
						thematicStageBean.setRecordTeacher(recordTeachers);
						thematicStageBean.setClassName(className);
						thematicStageBean
								.setSubjectSummaryContent(summaryContent);
						thematicStageBean.setStageBeans(stageBeans);
						thematicStageBean.setTeacherBeans(teacherBeans);
						// 更新ui界面
						mHandler.sendEmptyMessage(RESPONSE_OK);
					} else {
						mHandler.sendEmptyMessage(RESPONSE_FAIL);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					mHandler.sendEmptyMessage(RESPONSE_FAIL);
				}
			}
		};
	}

	private Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any VolleyError, such as a timeout, no connection or an HTTP error status, is
				// handled the same way as a non-zero errCode.
				mHandler.sendEmptyMessage(RESPONSE_FAIL);
			}
		};
	}

	/**
	 * Created without a Looper, so it binds to the main thread that constructs the activity, and
	 * the view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case RESPONSE_OK:
				dialog.hide();
				dialog.dismiss();
				// 查看自己有没有上传过
				isMeThematic = false;
				// The loop does not break early; a repeated matching id only sets the same values
				// again.
				for (int i = 0; i < thematicStageBean.getTeacherBeans().size(); i++) {
					if (thematicStageBean.getTeacherBeans().get(i)
							.getTeacherId().equals(MainActivity.userId)) {
						thematicContentMenuTx.setVisibility(View.VISIBLE);
						thematicContentReportText.setVisibility(View.GONE);
						isMeThematic = true;
					}
				}
				// 如果没有相等的话就显示上传按钮
				if (thematicContentMenuTx.getVisibility() == View.GONE
						&& thematicContentReportText.getVisibility() == View.GONE) {
					thematicContentMenuTx.setVisibility(View.GONE);
					thematicContentReportText.setVisibility(View.VISIBLE);
				}
				thematicContentLayout.setVisibility(View.VISIBLE);
				// 专题标题
				if (!TextUtils.isEmpty(thematicStageBean.getSubjectTitle())
						&& !thematicStageBean.getSubjectTitle().equals("null")) {
					thematicSubjectTitleTx.setText(thematicStageBean
							.getSubjectTitle());
					thematicContentTitleName.setText(thematicStageBean
							.getSubjectTitle());
				} else {
					thematicSubjectTitleTx.setText("新建专题");
					thematicContentTitleName.setText("新建专题");
				}
				// 上传老师
				if (!TextUtils.isEmpty(thematicStageBean.getRecordTeacher())
						&& !thematicStageBean.getRecordTeacher().equals("null")) {
					thematicContenRecordteacherTx.setText(thematicStageBean
							.getRecordTeacher());
				} else {
					thematicContenRecordteacherTx.setText("");
				}
				// 班级
				if (!TextUtils.isEmpty(thematicStageBean.getClassName())
						&& !thematicStageBean.getClassName().equals("null")) {
					thematicContentClassName.setText(thematicStageBean
							.getClassName());
				} else {
					thematicContentClassName.setText("");
				}
				// 主题综述
				if (!TextUtils.isEmpty(thematicStageBean
						.getSubjectSummaryContent())
						&& !thematicStageBean.getSubjectSummaryContent()
								.equals("null")) {
					// The summary row is shown only when there is real text; whether the text
					// itself is expanded is decided by selectSummary below.
					thematicContentThematicSummaryTx
							.setText(thematicStageBean
									.getSubjectSummaryContent());
					thematicContentThematicSummaryLayout
							.setVisibility(View.VISIBLE);
				} else {
					thematicContentThematicSummaryLayout.setVisibility(View.GONE);
					thematicContentThematicSummaryTx.setText("");
				}
				//是否展开
				if (selectSummary){
					thematicContentThematicSummaryTx.setVisibility(View.VISIBLE);
    				thematicContentSummaryRightIcon.setImageResource(R.drawable.down_open);
				}else{
					thematicContentThematicSummaryTx.setVisibility(View.GONE);
    				thematicContentSummaryRightIcon.setImageResource(R.drawable.up_fold);
				}
				// 适配环节数据
				thematicStageAdapter = new ThematicStageAdapter(
						ThematicContentActivity.this,
						thematicStageBean.getStageBeans(),
						thematicStageBean.getSubjectTitle(), true,
						subjectId);
				thematicStageLv.setAdapter(thematicStageAdapter);
				break;
			case RESPONSE_FAIL:
				dialog.hide();
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "无法获取专题详情",
						Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.thematic_content_back_btn:
			clickBack();
			break;
		case R.id.thematic_content_report:
			clickShare();
			break;
		case R.id.thematic_content_menu:// 添加阶段、创建活动
			clickMenu();
			break;
		case R.id.thematic_content_thematic_summary_layout:// 主题综述
			clickThematicSummary();
			break;
		case R.id.thematic_content_activity_layout:// 活动详情
			clickThematicActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the success listener, which writes it, and by the handler, clickShare and
	 * clickMenu, which read it; before the first response it is just a freshly constructed bean.
	 */
	ThematicStageBean thematicStageBean = new ThematicStageBean();

	// 1、点击上传
	private void clickShare() {
		Intent intent = new Intent();
		// The upload screen receives shareAct "subject", the three ids and the currently loaded
		// title.
		intent.putExtra("shareAct", "subject");
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("materialId", materialId);
		intent.putExtra("materialIds", materialIds);
		intent.putExtra("subjectTitle", thematicStageBean.getSubjectTitle());
		intent.setClass(ThematicContentActivity.this,
				ThematicNewsReportActivity.class);
		startActivity(intent);
	}

	// 2、点击菜单:弹出添加阶段、创建活动
	private void clickMenu() {
		List<ThematicStageBean.StageBean> stageBeans = thematicStageBean.getStageBeans();
		// Passes the last stage's parseId to the popup; a null or empty stage list, for example
		// before any stage exists, gives "".
		String lastParseId = (stageBeans == null || stageBeans.isEmpty()) ? "" : stageBeans.get(stageBeans.size() - 1).getParseId();
		thematicContentPopupWindow = new ThematicContentPopupWindow(ThematicContentActivity.this, subjectId,
				thematicStageBean.getSubjectTitle(), lastParseId);
		// The popup is anchored to the bottom of the scroll layout found by its id.
		thematicContentPopupWindow.showAtLocation((View) findViewById(R.id.thematic_content_layout), Gravity.BOTTOM, 0, 0);
	}

	private void clickThematicActivity() {
		Intent intent = new Intent();
		intent.setClass(ThematicContentActivity.this,
				ThematicContentDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 展开或收起主题综述
	 */
	private void clickThematicSummary() {
		// Toggles the summary: folded shows the text with the down_open icon, and expanded hides
		// it with up_fold; the new state is stored for later reloads.
		if (!selectSummary) {
			thematicContentThematicSummaryTx.setVisibility(View.VISIBLE);
			thematicContentSummaryRightIcon
					.setImageResource(R.drawable.down_open);
			selectSummary = true;

		} else {
			thematicContentThematicSummaryTx.setVisibility(View.GONE);
			thematicContentSummaryRightIcon
					.setImageResource(R.drawable.up_fold);
			selectSummary = false;
		}

	}

	/**
	 * 返回
	 */
	private void clickBack() {
		// Builds a synthetic back key-down event whose repeat count is 0, so onKeyDown takes its
		// finish branch.
		KeyEvent KeyCodeBack = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, KeyCodeBack);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first down event of a back press finishes the screen; repeats from a held key
		// and every other key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
