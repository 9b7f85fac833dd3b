/*
 * Shows a paged list of posts, either the logged-in user's own or, when the launching intent
 * carries a userId, that user's, and handles pull-to-refresh, load-more, praise and delete actions
 * on it. Each page request goes through the shared Volley queue. Its success listener parses the
 * page on a new thread, making further blocking HTTP calls per post for subject detail, comments
 * and praises, then posts the finished list to mHandler. mHandler merges each result into the
 * static newsBeanList and updates the adapter. The flag string ("0" for the initial load, "1" for
 * load-more, "2" for refresh) travels from the request into the handler message and selects how
 * the result is merged. pageNumber, number and cUserId are shared between initView, the refresh
 * and load-more threads and the request builders, so each URL uses whatever values they hold when
 * it is built.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cy.kindergarten.adapter.NewsListAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.ThematicStageActivityBean;
import com.cy.kindergarten.service.NewsService;
import com.cy.kindergarten.util.HtmlUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.widget.DynamicListView;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class MyNewsActivity extends Activity implements View.OnClickListener,
		DynamicListView.DynamicListViewListener, NewsService {

	/** 返回 **/
	private TextView mynewsBack;
	/** 标题 **/
	private TextView mynewsTitle;
	/** 我的动态按钮 **/
	private TextView mynewsNewsBtn;

	/** 此类名称 **/
	private static final String TAG = "MyNewsActivity";

	/** 刷新操作 **/
	private static final int REFRESH = 10;
	/** 加载更多操作 **/
	private static final int LOAD_MORE = 11;
	/** 初始化加载数据成功 **/
	private static final int LOAD_OK = 0;
	/** 初始化加载数据失败 **/
	private static final int LOAD_FAIL = 1;
	/** 无动态记录 **/
	private static final int NO_NEWS = 2;
	/** 删除成功 **/
	private static final int DELETE_OK = 40;
	/** 删除失败 **/
	private static final int DELETE_FAIL = 41;
	/** 此用户的userName **/
	public static String userName = null;
	/** 此用户的utoken **/
	public static String utoken = null;
	/** 此用户的userId **/
	public static String userId = null;
	/** 此用户的realName**/
	public static String realName = null;
	/** 展示列表的userId **/
	private static String cUserId = null;

	/** 当前第几页 **/
	private int pageNumber;
	/** 每页显示多少条记录 **/
	private int number;
	/** 我的动态字段，解析 **/
	private NewsBean newsBean;
	/** 个人动态存放集合 **/
	private static List<NewsBean> newsBeanList = new ArrayList<NewsBean>();
	/**
	 * Holds the comment list for the post being parsed; the parsing thread reassigns it for each
	 * post before handing it to that post's bean.
	 */
	private List<NewsBean.MsgComment> msgCommentList;
	/**
	 * Reassigned for each comment entry parsed; the bean keeps the list, not this field.
	 */
	private NewsBean.MsgComment msgComment;
	/**
	 * Praise list built per post on the parsing thread; it is set on the bean only when the praise
	 * response contains a list.
	 */
	private List<NewsBean.MsgPraise> msgPraiseList;
	private NewsBean.MsgPraise msgPraise;
	/** Loading进度 **/
	private LoadingDialog dialog;

	/** 展示动态的列表 **/
	private static DynamicListView newsListView;
	/**
	 * Recreated on the initial load, after a delete and after returning from the comment screen;
	 * LOAD_MORE and REFRESH only notify it, so they rely on LOAD_OK having created it first.
	 */
	private NewsListAdapter newsListAdapter;
	/**
	 * Set only by the Context constructor; an instance created through the no-argument constructor
	 * keeps it null.
	 */
	private Context context;

	private Handler handler = new Handler();

	/**
	 * Fetched again from SingletonRequestQueue before every request and stored here; each request
	 * method overwrites it.
	 */
	private RequestQueue mRequestQueue;

	private int totalThematicNum;
	/**
	 * Raw totalCount string from the last page response, parsed into totalThematicNum.
	 */
	String totalCount;

	/** 点赞成功 **/
	private static final int PRAISE_SUCCESS = 30;
	/** 点赞失败 **/
	private static final int PRAISE_FAIL = 31;

	/**转向评论界面，请求代码**/
	private final int commentRequstCode = 1;
	/**转向评论界面，返回的结果代码**/
	private final int commentResultCode = 101;

	/**
	 * No-argument constructor, the one the system needs to create the activity; context stays null
	 * on this path.
	 */
	public MyNewsActivity() {

	}

	/**
	 * Stores the given Context in context; an instance built this way is not started by the
	 * system, so onCreate and initView never run for it.
	 */
	public MyNewsActivity(Context context) {
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window rejects the
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mynews);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);

		// initView both binds views and queues the first page request, so it must run after
		// setContentView.
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, under the alias Constants maps for this
		// class.
		StatService.onPageStart(this, Constants.activityAlias.get(getClass()));//百度统计时长方法
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
		
	}

	private void initView() {
		// First request state: page 1 with 9 posts per page; refresh resets to these same values.
		pageNumber = 1;
		number = 9;
		// newsBeanList is static and outlives the activity, so it is emptied here before the first
		// LOAD_OK appends to it.
		newsBeanList.clear();

		// Credentials come from the private config preferences; a missing key yields an empty
		// string, which then goes into the request URLs as is.
		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		userName = sharedPre.getString("userName", "");
		utoken = sharedPre.getString("utoken", "");
		userId = sharedPre.getString("userId", "");
		realName = sharedPre.getString("realName", "");

		newsListView = (DynamicListView) findViewById(R.id.mynews_list);

		dialog = new LoadingDialog(this);
		// The dialog stays up until LOAD_OK, LOAD_FAIL or NO_NEWS dismisses it.
		dialog.show();

		mynewsBack = (TextView) findViewById(R.id.mynews_back);
		mynewsTitle = (TextView) findViewById(R.id.mynews_news_title);
		mynewsNewsBtn = (TextView) findViewById(R.id.mynews_news_btn);
		mynewsNewsBtn.setOnClickListener(this);
		mynewsBack.setOnClickListener(this);

		// cUserId is static, so it is reset here to keep a userId from an earlier instance from
		// steering this screen's refresh and load-more requests.
		cUserId = null;
		Intent intent = getIntent();
		// Another user's page: when both extras are present and userId differs from
		// MainActivity.userId, the own-posts button is hidden and the title uses that name.
		// Example: userName A and userId 7 while MainActivity.userId is 3 gives the title
		// "A的工作与生活".
		if (intent.hasExtra("userName") && intent.hasExtra("userId")
				&& !intent.getStringExtra("userId").equals(MainActivity.userId)) {// 不是当前登录用户
			mynewsNewsBtn.setVisibility(View.INVISIBLE);
			String userName = intent.getStringExtra("userName");
			mynewsTitle.setText(userName + "的工作与生活");
		}
		// Any userId extra, including the logged-in user's own, selects the per-user request, and
		// refresh and load-more keep using it because cUserId is now non-null.
		if (intent.hasExtra("userId")) {
			cUserId = intent.getStringExtra("userId");
			getNewsByUserId("0", cUserId);
		} else {
			getDefaultNews("0");
		}

		newsListView.setDoMoreWhenBottom(false);
		// Both listeners are this activity, so refresh and load-more both arrive in
		// onRefreshOrMore; they are attached after the first request has been queued.
		newsListView.setOnRefreshListener(this);
		newsListView.setOnMoreListener(this);
	}

	/** 默认获取当前登录用户的说说 **/
	private void getDefaultNews(String flag) {

		// Builds a GET for the logged-in user's posts from the current pageNumber and number; flag
		// is passed to both listeners so the response is routed to initial load, load-more or
		// refresh.
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

		// Example: the second page with 9 per page ends the query with pageNum=2&pageSize=9.
		String requestUrl = "http://www.kidspace.example/proxy" + "/message/messageList?"
				+ "userName=" + userName 
				+ "&utoken=" + utoken
				+ "&isMe=true" + "&pageNum=" + pageNumber 
				+ "&pageSize=" + number;
		
		
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				requestUrl, reqSuccessListener(flag), reqErrorListener(flag));

		mRequestQueue.add(stringRequest);
	}

	/** 根据userId获取的说说 **/
	private void getNewsByUserId(String flag, String userId) {

		// Same request as getDefaultNews plus a userId parameter; isMe stays true in both.
		mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();

		String requestUrl = "http://www.kidspace.example/proxy" + "/message/messageList?"
				+ "userName=" + userName + "&utoken=" + utoken + "&isMe=true"
				+ "&userId=" + userId + "&pageNum=" + pageNumber + "&pageSize="
				+ number;

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				requestUrl, reqSuccessListener(flag), reqErrorListener(flag));

		mRequestQueue.add(stringRequest);
	}

	/**
	 * Volley delivers onResponse on the main thread, and the parsing below makes blocking HTTP
	 * calls per post, so the work moves to a new thread and only the finished list is sent to
	 * mHandler.
	 */
	private Response.Listener<String> reqSuccessListener(final String flag) {

		return new Response.Listener<String>() {
			@Override
			public void onResponse(final String result) {
				// 注意：需要在Thread线程中操作，因为在主线程做耗时操作的花会影响UI线程的显示效果

				new Thread() {
					@Override
					public void run() {
						// Collects only this page's posts; the shared newsBeanList is changed
						// later, inside mHandler.
						final List<NewsBean> loadedList = new ArrayList<NewsBean>();

						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing errCode throws JSONException, which sends LOAD_FAIL with
							// the flag.
							String errCode = jsonObject.getString("errCode");

							// A non-"0" errCode skips parsing but still falls through to the flag
							// dispatch below, delivering an empty list.
							if (errCode.equals("0")) { // succeed
								JSONObject data = jsonObject.getJSONObject("data");
								
								totalCount = data.getString("totalCount");
								// A non-numeric totalCount throws NumberFormatException, which the
								// JSONException catch around this block does not cover.
								totalThematicNum = Integer.parseInt(totalCount);
								// NO_NEWS is sent here, yet execution still reaches the flag
								// dispatch, so an empty list is also delivered as LOAD_OK,
								// LOAD_MORE or REFRESH.
								if (!data.has("list")) {
									mHandler.sendEmptyMessage(NO_NEWS);//无空间动态
								}else{//有动态记录
									
									JSONArray list = data.getJSONArray("list");
									if (list.length()<= 0) {
										mHandler.sendEmptyMessage(NO_NEWS);//无空间动态
									} else {// 有动态记录

										// Posts are parsed in response order, and each one can
										// cost up to three synchronous HTTP calls (subject detail,
										// comments, praises), so page time grows with page size.
										for (int i = 0; i < list.length(); i++) {
											// newsBean is a field reassigned per post; the
											// reference added to loadedList at the end of the loop
											// body is the one created here.
											newsBean = new NewsBean();
											// These keys are required: a missing one throws
											// JSONException to the outer catch, and the whole page
											// becomes LOAD_FAIL.
											String createTime = list.getJSONObject(i).getString("createTime");
											String dzCount = list.getJSONObject(i).getString("dzCount");
											String classId = list.getJSONObject(i).getString("classId");
											String crealName = list.getJSONObject(i).getString("crealName");
											String plCount = list.getJSONObject(i).getString("plCount");
											String cuserNick = list.getJSONObject(i).getString("cuserNick");
											String userType = list.getJSONObject(i).getString("userType");
											String cuserId = list.getJSONObject(i).getString("cuserId");
											String sxCount = list.getJSONObject(i).getString("sxCount");
											String thumbsUpFlag = list.getJSONObject(i).getString("thumbsUpFlag");
											String msgId = list.getJSONObject(i).getString("msgId");
											String cuserImageId = list.getJSONObject(i).getString("cuserImageId");
											String msgContent = list.getJSONObject(i).getString("msgContent");
											String cuserDuty = list.getJSONObject(i).getString("cuserDuty");
											String schoolId = list.getJSONObject(i).getString("schoolId");
											// schoolName is the only optional post field read here
											// and defaults to empty.
											String schoolName = "";//有的老师没有schoolName的
											if (list.getJSONObject(i).has("schoolName")) {
												schoolName = list.getJSONObject(i).getString("schoolName");
											}
											newsBean.setCreateTime(createTime);
											newsBean.setDzCount(dzCount);
											newsBean.setClassId(classId);
											newsBean.setCrealName(crealName);
											newsBean.setPlCount(plCount);
											newsBean.setCuserNick(cuserNick);
											newsBean.setUserType(userType);
											newsBean.setCuserId(cuserId);
											newsBean.setSxCount(sxCount);
											newsBean.setThumbsUpFlag(thumbsUpFlag);
											newsBean.setMsgId(msgId);
											newsBean.setCuserImageId(cuserImageId);
											newsBean.setCuserDuty(cuserDuty);
											newsBean.setSchoolId(schoolId);
											newsBean.setSchoolName(schoolName);

											// When the HTML-converted text contains "{",
											// everything from that brace on is treated as an
											// embedded module JSON object and the part before it
											// is kept as the display text; without a brace the raw
											// text is shown and no module is parsed.
											String commonContent = msgContent;
											msgContent = HtmlUtil.htmltoStr(msgContent);
											String jsonContent = "";
											String subjectId="";

											if (msgContent.indexOf("{") != -1) {
												commonContent = commonContent.substring(0,msgContent.indexOf("{"));
												jsonContent = msgContent.substring(msgContent.indexOf("{"));
											}
											newsBean.setMsgContent(commonContent);

											// Module parsing has its own catch, so malformed
											// embedded JSON only leaves the module fields unset
											// and the post is still added.
											try {
												if (!TextUtils.isEmpty(jsonContent)) {
													
													JSONObject jsonObj = new JSONObject(jsonContent);
													
													// module selects the payload shape:
													// "subjectActivityRecord" carries materials,
													// "subjectActivityDetail" carries subject, parse and
													// activity ids, and any other module only a
													// subjectId.
													if (jsonObj.getString("module").equals("subjectActivityRecord")) {//活动或者学习区记录
														
														// With a data object, materials, recordId and
														// recordContent are required; without one, materials
														// are read from the post itself and may be absent.
														if (jsonObj.has("data")) {
															
															JSONObject recordData = jsonObj.getJSONObject("data");
															
															JSONArray recordMaterials = recordData.getJSONArray("materials");

															List<ThematicStageActivityBean.ActivityContentMaterial> materialsPhotoList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();
															List<ThematicStageActivityBean.ActivityContentMaterial> materialsVideoList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();
															List<ThematicStageActivityBean.ActivityContentMaterial> materialsAudioList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();

															for (int j = 0; j < recordMaterials.length(); j++) {
																ThematicStageActivityBean.ActivityContentMaterial activityContentMaterials = new ThematicStageActivityBean.ActivityContentMaterial();
																String materialId = recordMaterials.getJSONObject(j).getString("materialId");
																String materialName= recordMaterials.getJSONObject(j).getString("materialName");
																String materialType = recordMaterials.getJSONObject(j).getString("materialType");
																activityContentMaterials.setMaterialId(ResourceUtil.toResourceUrl(materialId));
																activityContentMaterials.setMaterialName(materialName);
																activityContentMaterials.setMaterialType(materialType);

																// Type "1" goes to photos, "2" to audio and "3" to
																// video; any other type is dropped from all three
																// lists.
																if (materialType.equals("1")) {// 活动素材是图片
																	materialsPhotoList.add(activityContentMaterials);
																} else if (materialType.equals("2")) {// 活动素材是音频
																	materialsAudioList.add(activityContentMaterials);
																} else if (materialType.equals("3")) {// 活动素材是视频
																	materialsVideoList.add(activityContentMaterials);
																}
															}

															newsBean.setActivityRecordId(recordData.getString("recordId"));
															newsBean.setActivityRecordContent(recordData.getString("recordContent"));
															newsBean.setRecordPhotoMaterials(materialsPhotoList);
															newsBean.setRecordAudioMaterials(materialsAudioList);
															newsBean.setRecordVideoMaterials(materialsVideoList);
														} else {//没有data时，从说说本身取素材
															
															// Starts empty, so a post without materials gets
															// three empty lists rather than none.
															JSONArray recordMaterials = new JSONArray();
															if (list.getJSONObject(i).has("materials")) {
																recordMaterials = list.getJSONObject(i).getJSONArray("materials");
															}

															List<ThematicStageActivityBean.ActivityContentMaterial> materialsPhotoList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();
															List<ThematicStageActivityBean.ActivityContentMaterial> materialsVideoList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();
															List<ThematicStageActivityBean.ActivityContentMaterial> materialsAudioList = new ArrayList<ThematicStageActivityBean.ActivityContentMaterial>();

															for (int j = 0; j < recordMaterials.length(); j++) {
																ThematicStageActivityBean.ActivityContentMaterial activityContentMaterials = new ThematicStageActivityBean.ActivityContentMaterial();
																String materialId = recordMaterials.getJSONObject(j).getString("materialId");
																String materialName= "";
																if (recordMaterials.getJSONObject(j).has("materialName")) {
																	materialName= recordMaterials.getJSONObject(j).getString("materialName");
																}
																// A missing materialType stays empty and matches
																// none of the three types, so that material is not
																// kept.
																String materialType = "";
																if (recordMaterials.getJSONObject(j).has("materialType")) {
																	materialType = recordMaterials.getJSONObject(j).getString("materialType");
																}
																activityContentMaterials.setMaterialId(ResourceUtil.toResourceUrl(materialId));
																activityContentMaterials.setMaterialName(materialName);
																activityContentMaterials.setMaterialType(materialType);

																if (materialType.equals("1")) {// 活动素材是图片
																	materialsPhotoList.add(activityContentMaterials);
																} else if (materialType.equals("2")) {// 活动素材是音频
																	materialsAudioList.add(activityContentMaterials);
																} else if (materialType.equals("3")) {// 活动素材是视频
																	materialsVideoList.add(activityContentMaterials);
																}
															}
															newsBean.setRecordPhotoMaterials(materialsPhotoList);
															newsBean.setRecordAudioMaterials(materialsAudioList);
															newsBean.setRecordVideoMaterials(materialsVideoList);
														}
													}else if (jsonObj.getString("module").equals("subjectActivityDetail")) {//主题网活动详情
														// This branch and the default branch set subjectId,
														// which triggers the subject detail request below.
														subjectId = jsonObj.getJSONObject("data").getString("subjectId");
														String parseId = jsonObj.getJSONObject("data").getString("parseId");
														String activityId = jsonObj.getJSONObject("data").getString("activityId");
														newsBean.setActivityId(activityId);
														newsBean.setParseId(parseId);
													}else{//其他模块只给出subjectId
														subjectId = jsonObj.getJSONObject("data").getString("subjectId");
													}
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											// Runs only when a module supplied subjectId; a
											// non-"0" errCode leaves the subject fields unset, and
											// a parse error is caught here without affecting the
											// rest of the post.
											try {//有主题id时获取主题详情
												if (!TextUtils.isEmpty(subjectId)) {
													String subjectResult = HttpUtils.doGet("http://www.kidspace.example/proxy"+
																	"/subject/subjectDetail?userName="+userName+
																	"&utoken="+utoken+
																	"&subjectId="+subjectId);
													JSONObject subjectResultJson = new JSONObject(subjectResult);
													if (subjectResultJson.getString("errCode").equals("0")) {
														JSONObject detail = subjectResultJson.getJSONObject("data").getJSONObject("detail");
														String subjectIds = detail.getString("subjectId");
														String subjectTitle = detail.getString("subjectTitle");
														String materialId = detail.getString("materialId");
														newsBean.setSubjectId(subjectIds);
														newsBean.setSubjectPic(materialId);
														newsBean.setSubjectTitle(subjectTitle);
													}
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
											
											// Comments are fetched as one page of up to 100 and
											// praises as one page of up to 20; praises are
											// requested only after a comment response with errCode
											// "0".
											try {
												//获取评论
												String commentResult = HttpUtils.doGet("http://www.kidspace.example/proxy"
																+ "/message/messageCommentList?"
																+ "userName=" + userName
																+ "&utoken=" + utoken
																+ "&msgId=" + msgId
																+ "&pageNum=" + 1
																+ "&pageSize=" + 100);
												
												JSONObject commentObject = new JSONObject(commentResult);
												if (commentObject.getString("errCode").equals("0")) {
													// A fresh list per post, so posts never share
													// comment lists; errCode "0" with no list gives the
													// post an empty list.
													msgCommentList = new ArrayList<NewsBean.MsgComment>();
													JSONObject commentData = commentObject.getJSONObject("data");
													if (commentData.has("list")) {
														JSONArray commentList = commentData.getJSONArray("list");
														// All eleven comment fields are required; one
														// missing key ends comment and praise parsing for
														// this post, which then has neither list set but is
														// still added.
														for (int j = 0; j < commentList.length(); j++) {
															msgComment = new NewsBean.MsgComment();
															String fromRealName = commentList.getJSONObject(j).getString("fromRealName");
															String commentTime = commentList.getJSONObject(j).getString("commentTime");
															String toUserId = commentList.getJSONObject(j).getString("toUserId");
															String toRealName = commentList.getJSONObject(j).getString("toRealName");
															String commentContent = commentList.getJSONObject(j).getString("commentContent");
															String toUserNick = commentList.getJSONObject(j).getString("toUserNick");
															String type = commentList.getJSONObject(j).getString("type");
															String fromUserId = commentList.getJSONObject(j).getString("fromUserId");
															String fromUserNick = commentList.getJSONObject(j).getString("fromUserNick");
															String fromUserImageId = commentList.getJSONObject(j).getString("fromUserImageId");
															String commentId = commentList.getJSONObject(j).getString("commentId");
															
															msgComment.setFromRealName(fromRealName);
															msgComment.setCommentTime(commentTime);
															msgComment.setToUserId(toUserId);
															msgComment.setToRealName(toRealName);
															msgComment.setCommentContent(commentContent);
															msgComment.setToUserNick(toUserNick);
															msgComment.setType(type);
															msgComment.setFromUserId(fromUserId);
															msgComment.setFromUserNick(fromUserNick);
															msgComment.setFromUserImageId(fromUserImageId);
															msgComment.setCommentId(commentId);
															msgCommentList.add(msgComment);
														}
													}
													newsBean.setMsgCommentList(msgCommentList);
													
													// 获取点赞列表
													String praiseResult = HttpUtils.doGet("http://www.kidspace.example/proxy"
																	+ "/message/thumbsUpList?"
																	+ "userName="+ userName + "&utoken=" + utoken
																	+ "&msgId=" + msgId + "&pageNum=" + 1
																	+ "&pageSize=" + 20);
													JSONObject praiseObject = new JSONObject(praiseResult);
													if (praiseObject.getString("errCode").equals("0")) {
														msgPraiseList = new ArrayList<NewsBean.MsgPraise>();
														JSONObject praiseData = praiseObject.getJSONObject("data");
														// The value is not kept, but a missing totalCount
														// throws and skips the praise list for this post.
														praiseData.getString("totalCount");
														// Unlike comments, the praise list is attached only
														// when the response has a list, so a post without
														// one gets no praise list set.
														if (praiseData.has("list")) {
															JSONArray praiseList = praiseData.getJSONArray("list");
															for (int k = 0; k < praiseList.length(); k++) {
																msgPraise = new NewsBean.MsgPraise();
																String userId = praiseList.getJSONObject(k).getString("userId");
																String userNick = praiseList.getJSONObject(k).getString("userNick");
																String realName = praiseList.getJSONObject(k).getString("realName");
																String userImageId = praiseList.getJSONObject(k).getString("userImageId");
																String praiseCreateTime = praiseList.getJSONObject(k).getString("createTime");
	
																msgPraise.setUserId(userId);
																msgPraise.setUserNick(userNick);
																msgPraise.setRealName(realName);
																msgPraise.setUserImageId(userImageId);
																msgPraise.setCreateTime(praiseCreateTime);
	
																msgPraiseList.add(msgPraise);
															}
	
															newsBean.setMsgPraiseList(msgPraiseList);
														}
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
											
											loadedList.add(newsBean);
										}
									}
								}
							}

							// Flags outside "0", "1" and "2" send no message, and the parsed list
							// is discarded.
							if (flag.equals("0")) {
								mHandler.obtainMessage(LOAD_OK, loadedList).sendToTarget();
							} else if (flag.equals("1")) {
								mHandler.obtainMessage(LOAD_MORE, loadedList).sendToTarget();
							} else if (flag.equals("2")) {
								mHandler.obtainMessage(REFRESH, loadedList).sendToTarget();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// The flag travels as msg.obj so LOAD_FAIL can roll back load-more or
							// end the refresh indicator.
							mHandler.obtainMessage(LOAD_FAIL, flag).sendToTarget();
						}
					}
				}.start();

			}
		};
	}

	private Response.ErrorListener reqErrorListener(final String flag) {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors take the same LOAD_FAIL path as parse errors, keyed by
				// the same flag.
				mHandler.obtainMessage(LOAD_FAIL, flag).sendToTarget();
			}
		};
	}

	private void resultObject(final String result, final String flag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mynews_back:
			clickMynewsBack();
			break;

		case R.id.mynews_news_btn:
			clickMynews();
			break;

		default:
			break;
		}
	}

	/** 点击我的动态按钮 **/
	private void clickMynews() {

		Intent intent = new Intent();
		intent.setClass(MyNewsActivity.this, NewsMymsgActivity.class);
		startActivity(intent);
	}

	/** 点击返回按钮 **/
	private void clickMynewsBack() {
		// The back button goes through onKeyDown with a synthetic zero-repeat event, so it and the
		// hardware key share one path that finishes the activity.
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag = false;
		// Only a first, non-repeated back press finishes; repeats while the key is held and all
		// other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();// 结束Activity
			tag = true;
		} else {
			tag = super.onKeyDown(keyCode, event);
		}

		return tag;
	}

	/** 加载消息 或 刷新 或 加载更多完成后更新UI线程 **/
	private Handler mHandler = new Handler() {
		// The handler is created with the activity, so its messages run on the main thread, and
		// every list and adapter change coming from a network callback goes through here in order.
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_OK:// 初始化数据加载完毕

				// LOAD_OK builds a new adapter over the shared list; later LOAD_MORE and REFRESH
				// only notify this adapter.
				dialog.hide();
				dialog.dismiss();// 关闭进度弹窗
				newsBeanList.addAll((List<NewsBean>) msg.obj);
				newsListAdapter = new NewsListAdapter(MyNewsActivity.this,newsBeanList,TAG);
				newsListView.setAdapter(newsListAdapter);// 给Listview设置适配器

				break;

			case LOAD_FAIL:// 初始化数据加载失败

				dialog.hide();
				dialog.dismiss();// 关闭进度弹窗
				Toast.makeText(getApplicationContext(), "无法获取我的动态",Toast.LENGTH_SHORT).show();// 提示信息
				// Load-more had already advanced pageNumber, so it is stepped back and the next
				// load-more asks for the same page again (a failed page 3 leaves pageNumber at 2);
				// a failed refresh only stops its indicator, and the initial load just shows the
				// toast.
				if ("1".equals(msg.obj)) {
					pageNumber--;
					newsListView.doneMore();
				} else if ("2".equals(msg.obj)) {
					newsListView.doneRefresh();
				}
				break;

			case LOAD_MORE:// 加载更多
				// Appends after the existing items and needs the adapter created by LOAD_OK.
				newsBeanList.addAll((List<NewsBean>) msg.obj);
				newsListAdapter.notifyDataSetChanged();
				newsListView.doneMore();
				break;
				
			case REFRESH:// 刷新操作完成
				// Refresh replaces the whole list with the page 1 results.
				newsBeanList.clear();
				newsBeanList.addAll((List<NewsBean>) msg.obj);

				newsListAdapter.notifyDataSetChanged();
				newsListView.doneRefresh();
				break;

			case NO_NEWS://无空间动态
				// NO_NEWS only dismisses the dialog and shows a toast; the flag dispatch that
				// follows in the parsing thread still delivers an empty result.
				dialog.hide();
				dialog.dismiss();// 关闭进度弹窗
				Toast.makeText(getApplicationContext(), "无动态记录",Toast.LENGTH_SHORT).show();// 提示信息
				break;
				
			case DELETE_OK:// 删除成功

				// position indexes newsBeanList; after the removal a new adapter is set and the
				// list scrolls to the item now at that position, with DELETE_OK (40) passed as the
				// top offset.
				Bundle b2 = msg.getData();
				int position2 = b2.getInt("position");
				
				int beginPosition2 = newsListView.getFirstVisiblePosition();
				newsListView.getChildAt(position2 + 1 - beginPosition2);
				
				newsBeanList.remove(position2);
				newsListAdapter = new NewsListAdapter(context, newsBeanList,TAG);
				newsListView.setAdapter(newsListAdapter);
				newsListView.setSelectionFromTop(position2,DELETE_OK);
				break;

				
			case DELETE_FAIL:// 删除失败

				break;
				
			case PRAISE_SUCCESS://点赞成功
				Bundle b = msg.getData();
				int position = b.getInt("position");
				String praiseContent = b.getString("praiseContent");
				// The child index is position plus one minus the first visible position. Example:
				// position 4 with first visible position 2 gives child 3; when that row is off
				// screen the view is null and nothing is changed.
				int beginPosition = newsListView.getFirstVisiblePosition();
				View view = newsListView.getChildAt(position + 1 - beginPosition);
				if (view == null) {
					break;
				}
				// Relies on each row's tag being the adapter's ViewHolder.
				NewsListAdapter.ViewHolder viewHodler = (NewsListAdapter.ViewHolder) view.getTag();
				LinearLayout newsCommentLayout = viewHodler.newsCommentLayout;//评论布局
				ImageView newsCommentPraiseTriangle = (ImageView)view.findViewById(R.id.news_comment_praise_triangle);
				newsCommentPraiseTriangle.setVisibility(View.VISIBLE);
				RelativeLayout newsPraiseContentLayout = (RelativeLayout)view.findViewById(R.id.news_praise_content_layout);
				TextView newsPraiseContentTx = viewHodler.newsPraiseContentTx;
				// praiseContent is the row's existing names text; MainActivity.realName is
				// appended after a comma, or stands alone when the text is empty. Example: "A,B"
				// becomes "A,B,C" for a user named C.
				if (praiseContent.length()>0) {
					newsPraiseContentTx.setText(praiseContent +","+MainActivity.realName);
				}else{
					newsPraiseContentTx.setText(MainActivity.realName);
				}
				newsPraiseContentLayout.setVisibility(View.VISIBLE);
				newsCommentLayout.setVisibility(View.VISIBLE);
				break;

			case PRAISE_FAIL: // 点赞失败
				break;
				
			default:

				break;
			}

		}
	};

	/** 点击点赞时发送消息给服务器 **/
	@Override
	public void clickPraise(Context context,String requesetUrl,final String msgId,final int position,final String praiseContent) {
		
		// Posts msgId as a form parameter to the URL the caller passes; a success carries position
		// and praiseContent through to PRAISE_SUCCESS.
		mRequestQueue = SingletonRequestQueue.getInstance(context.
				getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, 
				requesetUrl, 
				reqPraiseSuccess(position,praiseContent), 
				reqPraiseError(position)){
					// Volley sends this map as the form-encoded body of the POST.
					protected Map<String, String> getParams() 
							throws AuthFailureError { 
						Map<String, String> map = new HashMap<String, String>();
						map.put("msgId", msgId); 
						return map;
					};
		};
		mRequestQueue.add(stringRequest);
		
	}
	
	private Response.Listener<String> reqPraiseSuccess(final int position,final String praiseContent) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String errCode = json.getString("errCode");
					// Only errCode "0" updates the row; other codes and parse errors end here
					// without a message.
					if (errCode.equals("0")) {// 点赞成功
						Message msg = new Message();
						msg.what = PRAISE_SUCCESS;
						Bundle b = new Bundle();
						b.putInt("position", position);
						b.putString("praiseContent", praiseContent);
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	private Response.ErrorListener reqPraiseError(final int position) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// String.valueOf turns a null error message into the text "null" before logging.
				Log.e(TAG, String.valueOf(error.getMessage()));
				// PRAISE_FAIL has no handling in mHandler, so a failure only shows in the log.
				mHandler.sendEmptyMessage(PRAISE_FAIL);
			}
		};
	}
	/** 点击删除按钮时，发送删除消息 **/
	@Override
	public void clickDelete(Context context,String requestUrl,final String msgId,final int position) {
		
		// Same form POST as clickPraise; a response with errCode "0" sends DELETE_OK with the
		// position, and failures are logged through reqPraiseError.
		mRequestQueue = SingletonRequestQueue.getInstance(context.getApplicationContext()).getRequestQueue();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, 
				requestUrl, 
				reqDeleteSuccess(position), 
				reqPraiseError(position)){
					protected Map<String, String> getParams() 
							throws AuthFailureError { 
						Map<String, String> map = new HashMap<String, String>();
						map.put("msgId", msgId); 
						return map;
					};
		};
		mRequestQueue.add(stringRequest);
		
	}
			
	private Response.Listener<String> reqDeleteSuccess(final int position) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Empty bodies and bodies without errCode are dropped before parsing, so they
				// raise no JSONException.
				if (TextUtils.isEmpty(result) || !result.contains("errCode")) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String errCode = json.getString("errCode");
					if (errCode.equals("0")) {// 成功
						Message msg2 = new Message();
						msg2.what = DELETE_OK;
						Bundle b = new Bundle();
						b.putInt("position", position);
						msg2.setData(b);
						mHandler.sendMessage(msg2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	private Response.ErrorListener reqDeleteError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, String.valueOf(error.getMessage()));
			}
		};
	}
	
	/**查看说说详情后的回调**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 101 is applied; the extras carry the position as a
		// string plus the updated comment and praise lists.
		super.onActivityResult(requestCode, resultCode, data);
		//判断请求码和返回码
		if (requestCode==commentRequstCode&&resultCode==commentResultCode) {
			//更新对应消息的评论和点赞
			Bundle commentBundle = data.getExtras();
			// parseInt throws on a missing or non-numeric position, and the value must be a valid
			// index into newsBeanList.
			int position = Integer.parseInt(commentBundle.getString("position"));
			List <NewsBean.MsgComment> msgCommentList = (List<NewsBean.MsgComment>) commentBundle.getSerializable("msgCommentList");
			List <NewsBean.MsgPraise> msgPraiseList = (List<NewsBean.MsgPraise>) commentBundle.getSerializable("msgPraiseList");
			
			newsBeanList.get(position).setMsgPraiseList(msgPraiseList);
			newsBeanList.get(position).setMsgCommentList(msgCommentList);
			
			// A new adapter is set and the list scrolls to position+1 with a 240-pixel top offset,
			// the same one-row shift used when PRAISE_SUCCESS locates a row.
			newsListAdapter = new NewsListAdapter(MyNewsActivity.this, newsBeanList, TAG);
			newsListView.setAdapter(newsListAdapter);
			newsListView.setSelectionFromTop(position+1, 240);
		}
	}
	
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,boolean isRefresh) {

		// Each branch starts a thread that only builds and queues a Volley request, so the lock on
		// newsBeanList covers request creation, not the later merge done in mHandler.
		if (isRefresh) {// 刷新

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Refresh restarts at page 1 with 9 posts, matching initView.
					number = 9;
					pageNumber = 1;

					synchronized (newsBeanList) {
						if (cUserId != null) {
							getNewsByUserId("2", cUserId);
						} else {
							getDefaultNews("2");
						}
					}
				}
			}).start();

		} else {// 加载更多

			new Thread(new Runnable() {
				@Override
				public void run() {

					// The page is advanced before the request is built; a LOAD_FAIL with flag "1"
					// steps it back.
					++pageNumber;
					synchronized (newsBeanList) {
						if (cUserId != null) {
							getNewsByUserId("1", cUserId);
						} else {
							getDefaultNews("1");
						}
					}
				}
			}).start();
		}

		// Returns false at once; completion is signalled later by doneRefresh or doneMore from
		// mHandler.
		return false;
	}

}
