/*
 * Shows one news message in detail. It reads a message id from the launching intent and fetches
 * the message, then on a worker thread makes blocking requests for its linked subject, its
 * comments and its praises, and collects everything in one NewsBean. The worker posts LOAD_OK or
 * LOAD_FAIL to mHandler. On the main thread, LOAD_OK binds the bean to the author header, the
 * activity-record media, the subject card, the praise line and the comment list, then builds the
 * action popup. The newsBean field is written by the worker and read by the handler and by the
 * photo and menu listeners, so those listeners need a finished load.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.ActivityMaterialAudioAdapter;
import com.cy.kindergarten.adapter.ActivityMaterialPhotoAdapter;
import com.cy.kindergarten.adapter.ActivityMaterialVideoAdapter;
import com.cy.kindergarten.adapter.NewsCommentContentlAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.bean.ActionItem;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.NewsBean.MsgPraise;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.util.HtmlUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.HttpUtils.CallBack;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.Util;
import com.cy.kindergarten.widget.ImagesGridView;
import com.cy.kindergarten.widget.LoadingDialog;
import com.cy.kindergarten.widget.MyListView;
import com.cy.kindergarten.widget.TitlePopup;
import com.cy.kindergarten.widget.TitlePopup.OnItemOnClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentDetailActivity extends Activity implements
		View.OnClickListener {
	private TextView commentDetailbackText;
	/**
	 * Message codes the worker thread posts to mHandler. LOAD_OK is sent whenever the main detail
	 * parsed, even if later sub-requests failed. LOAD_FAIL is sent only when the detail itself
	 * could not be read.
	 */
	private static final int LOAD_OK = 0;
	private static final int LOAD_FAIL = 1;
	private ImageView newsAuthorHeadImg;
	private TextView newsAuthorNameTx;
	private TextView newsAuthorIdentityTx;
	private TextView newsContentTx;
	private TextView newsDatetimeTx;
	private ImageView newsCommentMenuImg;
	private RelativeLayout newsPraiseContentLayout;
	private TextView newsPraiseContentTx;
	private View newsPraiseLine;

	private ImageView newsContentSubjectImg;
	private TextView newsContentSubjectTitle;
	private RelativeLayout newsContentSubjectLayout;

	/**
	 * Assigned on the worker thread once the detail response has errCode "0", and read on the main
	 * thread after LOAD_OK. It stays null before that and after a failed load.
	 */
	private NewsBean newsBean;
	/**
	 * Rebuilt on every LOAD_OK. The item click handler matches items by position, so the order of
	 * the addAction calls decides which branch each item reaches.
	 */
	private TitlePopup titlePopup;
	/**
	 * Created only when the intent carries a non-empty msgId. Both handler branches dismiss it, so
	 * they rely on that path having run.
	 */
	private LoadingDialog dialog;
	private RelativeLayout newsContentDetailLayout;
	private ImageLoader imageLoader;
	/**
	 * Replaced with a fresh builder result before each displayImage call. It is shared only as a
	 * field.
	 */
	private DisplayImageOptions options;

	private MyListView newsCommentContentLv;
	/**
	 * Scratch list and element reused by the worker thread while it parses comments. The finished
	 * list is handed to newsBean.
	 */
	private List<NewsBean.MsgComment> msgCommentList;
	private NewsBean.MsgComment msgComment;
	private NewsCommentContentlAdapter commentContentlAdapter;

	/**
	 * Same role as the comment scratch fields, for the praise list.
	 */
	private List<NewsBean.MsgPraise> msgPraiseList;
	private NewsBean.MsgPraise msgPraise;

	private LinearLayout newsContentActivityRecordLayout;
	private TextView newsContentActivityRecordContentTx;
	private RelativeLayout newsContentActivityRecordPhotoOneLayout;
	private ImageView newsContentActivityRecordPhotoOneImg;
	private ImagesGridView newsContentActivityRecordphotoGv;
	private MyListView newsContentActivityRecordVideoLv;
	private MyListView newsContentActivityRecordAudioLv;

	/**
	 * Created in LOAD_OK from the three material lists that the worker split by type.
	 */
	private ActivityMaterialPhotoAdapter photoAdapter;
	private ActivityMaterialAudioAdapter audioAdapter;
	private ActivityMaterialVideoAdapter videoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page statistics under the alias that Constants.activityAlias maps to this class.
		// onPause ends the same page, so the two calls stay paired.
		StatService.onPageStart(this,
				Constants.activityAlias.get(this.getClass()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,
				Constants.activityAlias.get(this.getClass()));
	}

	/**
	 * Binds every view and hides the detail and praise areas until data arrives. When the intent
	 * carries a msgId, it shows the loading dialog and starts the request. It also attaches the
	 * photo listeners, which read newsBean only when tapped.
	 */
	private void initView() {
		commentDetailbackText = (TextView) findViewById(R.id.news_comment_detail_back);// 返回

		newsAuthorHeadImg = (ImageView) findViewById(R.id.news_comment_detail_author_head_pic);// 头像
		newsAuthorNameTx = (TextView) findViewById(R.id.news_comment_detail_author_name);// 姓名
		newsAuthorIdentityTx = (TextView) findViewById(R.id.news_comment_detail_author_identity);// 身份
		newsContentDetailLayout = (RelativeLayout) findViewById(R.id.news_comment_content_detail_layout);
		newsContentTx = (TextView) findViewById(R.id.news_comment_detail_content);// 内容
		newsDatetimeTx = (TextView) findViewById(R.id.news_comment_detail_datetime);// 时间
		newsCommentMenuImg = (ImageView) findViewById(R.id.news_comment_detail_comment_menu);

		newsPraiseContentLayout = (RelativeLayout) findViewById(R.id.news_comment_detail_praise_content_layout);
		newsPraiseContentTx = (TextView) findViewById(R.id.news_comment_detail_praise_content);
		newsPraiseLine = (View) findViewById(R.id.news_comment_detail_praise_line);

		newsCommentContentLv = (MyListView) findViewById(R.id.news_comment_detail_layout_comment_list);

		newsContentActivityRecordLayout = (LinearLayout) findViewById(R.id.news_comment_detail_activity_record_layout);
		newsContentActivityRecordContentTx = (TextView) findViewById(R.id.news_comment_detail_activity_record_content);
		newsContentActivityRecordPhotoOneLayout = (RelativeLayout) findViewById(R.id.news_comment_detail_activity_record_photo_one_layout);
		newsContentActivityRecordPhotoOneImg = (ImageView) findViewById(R.id.news_comment_detail__activity_record_photo_one);
		newsContentActivityRecordphotoGv = (ImagesGridView) findViewById(R.id.news_comment_detail_activity_record_photo_list);
		newsContentActivityRecordVideoLv = (MyListView) findViewById(R.id.news_comment_detail_activity_record_video_list);
		newsContentActivityRecordAudioLv = (MyListView) findViewById(R.id.news_comment_detail_activity_record_audio_list);

		newsContentSubjectLayout = (RelativeLayout) findViewById(R.id.news_comment_detail_content_subject_layout);
		newsContentSubjectImg = (ImageView) findViewById(R.id.news_comment_detail_content_subject_pic);
		newsContentSubjectTitle = (TextView) findViewById(R.id.news_comment_detail_content_subject_title);

		// These stay hidden until the handler's LOAD_OK branch shows them. A failed or skipped
		// load leaves an empty screen behind the header.
		newsContentDetailLayout.setVisibility(View.GONE);
		newsPraiseContentLayout.setVisibility(View.GONE);

		newsPraiseLine.setVisibility(View.GONE);

		// With a null or empty msgId no request is made and no dialog exists. Nothing is loaded.
		String msgId = getIntent().getStringExtra("msgId");

		if (!TextUtils.isEmpty(msgId)) {
			dialog = new LoadingDialog(this);
			dialog.show();
			getNewsDetail(msgId);
		}
		commentDetailbackText.setOnClickListener(this);

		// The single-photo view opens the pager at index 0 with the URLs of every photo material.
		// It is shown only when exactly one photo exists.
		newsContentActivityRecordPhotoOneImg
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						List<ActivityContentMaterial> materials = newsBean
								.getRecordPhotoMaterials();
						ArrayList<String> urls = new ArrayList<String>();
						for (int i = 0; i < materials.size(); i++) {
							String imageUrl = "http://files.app.example/static/"
									+ materials.get(i).getMaterialId();
							// Every occurrence of "small" in the built URL is replaced by "big"
							// before the URL goes to the pager. This is the same swap LOAD_OK
							// applies to the single photo.
							imageUrl = imageUrl.replace("small", "big");
							urls.add(imageUrl);
						}

						imageBrower(0, urls);
					}
				});

		// The grid adapter is built from the same getRecordPhotoMaterials list, so the tapped
		// position indexes the same element in urls.
		newsContentActivityRecordphotoGv
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						List<ActivityContentMaterial> materials = newsBean
								.getRecordPhotoMaterials();
						ArrayList<String> urls = new ArrayList<String>();
						for (int i = 0; i < materials.size(); i++) {
							String imageUrl = "http://files.app.example/static/"
									+ materials.get(i).getMaterialId();
							imageUrl = imageUrl.replace("small", "big");
							urls.add(imageUrl);
						}
						imageBrower(position, urls);

					}
				});

	}

	/**
	 * Sends an asynchronous GET with the user name, the token and msgId as query values, and
	 * passes the raw response body to resultObject.
	 */
	private void getNewsDetail(String msgId) {
		String requestUrl = "http://www.app.example/proxy/message/messageDetail"
				+ "?userName="
				+ MainActivity.userName + "&utoken=" + MainActivity.utoken
				+ "&msgId=" + msgId;
		HttpUtils.doGetAsyn(requestUrl, new CallBack() {

			@Override
			public void onRequestComplete(String result) {
				resultObject(result);
			}
		});

	}

	/**
	 * Parses the detail response and runs the three follow-up requests. It splits the message text
	 * into body and payload and fills newsBean, then reports to mHandler. Each follow-up has its
	 * own try block, so one failure drops only its part while LOAD_OK is still sent.
	 */
	private void resultObject(final String result) {
		// A separate thread is needed because the follow-up calls use the blocking
		// HttpUtils.doGet.
		new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(result);
					// getString throws JSONException when a key is missing, and the outer catch
					// turns that into LOAD_FAIL. Every required field below behaves the same way.
					String errCode = jsonObject.getString("errCode");
					// msg整个对象
					if (errCode.equals("0")) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject newsDetail = data.getJSONObject("detail");
						// A new bean replaces any earlier one before its fields are set.
						newsBean = new NewsBean();
						String createTime = newsDetail.getString("createTime");
						String dzCount = newsDetail.getString("dzCount");
						String classId = newsDetail.getString("classId");
						String crealName = newsDetail.getString("crealName");
						String plCount = newsDetail.getString("plCount");
						String cuserNick = newsDetail.getString("cuserNick");
						String userType = newsDetail.getString("userType");
						String cuserId = newsDetail.getString("cuserId");
						String sxCount = newsDetail.getString("sxCount");
						String thumbsUpFlag = newsDetail
								.getString("thumbsUpFlag");
						String msgId = newsDetail.getString("msgId");
						String cuserImageId = newsDetail
								.getString("cuserImageId");
						String msgContent = newsDetail.getString("msgContent");
						String cuserDuty = newsDetail.getString("cuserDuty");
						String schoolId = newsDetail.getString("schoolId");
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

						// commonContent keeps the raw text. msgContent holds the
						// HtmlUtil-converted text used to find the payload.
						String commonContent = msgContent;
						msgContent = HtmlUtil.htmltoStr(msgContent);

						String promotionContent = "";
						String subjectId = "";

						// The message may carry a JSON payload after its text. Both parts are cut
						// at the index of the first '{' in the converted text. For the text "Hi
						// there{...}", the body is "Hi there" and the payload starts at "{".
						if (msgContent.indexOf("{") != -1) {
							// 正文后附带的 JSON 部分单独解析
							commonContent = commonContent.substring(0,
									msgContent.indexOf("{"));
							promotionContent = msgContent
									.substring(msgContent.indexOf("{"));
						}
						// The body is stored before the payload parse, so a malformed payload
						// still leaves the text shown.
						newsBean.setMsgContent(commonContent);
						// An inner try, so a payload that is not valid JSON or lacks a key only
						// skips the record or subject data.
						try {
							JSONObject jsonObj = null;
							if (!TextUtils.isEmpty(promotionContent)) {
								jsonObj = new JSONObject(promotionContent);

								// The payload's module value selects one of three shapes. A record
								// module fills the material lists, a detail module fills
								// activityId and parseId plus subjectId, and any other module
								// supplies only subjectId.
								if (jsonObj.getString("module").equals(
										"subjectActivityRecord")) {
									// Record fields come from the payload's data object when
									// present, otherwise from the message detail itself.
									JSONObject recordData = jsonObj.has("data") ? jsonObj
											.getJSONObject("data") : newsDetail;
									JSONArray recordMaterials = recordData
											.getJSONArray("materials");

									List<ActivityContentMaterial> materialsPhotoList = new ArrayList<ActivityContentMaterial>();
									List<ActivityContentMaterial> materialsVideoList = new ArrayList<ActivityContentMaterial>();
									List<ActivityContentMaterial> materialsAudioList = new ArrayList<ActivityContentMaterial>();
									// Each material's id is converted by
									// ResourceUtil.toResourceUrl before storing. Type "1" goes to
									// photos, "2" to audio and "3" to video, and any other type is
									// dropped.
									for (int j = 0; j < recordMaterials
											.length(); j++) {
										ActivityContentMaterial activityContentMaterials = new ActivityContentMaterial();
										String materialId = recordMaterials
												.getJSONObject(j).getString(
														"materialId");

										String materialName = recordMaterials
												.getJSONObject(j).getString(
														"materialName");
										String materialType = recordMaterials
												.getJSONObject(j).getString(
														"materialType");

										activityContentMaterials
												.setMaterialId(ResourceUtil
														.toResourceUrl(materialId));

										activityContentMaterials
												.setMaterialName(materialName);
										activityContentMaterials
												.setMaterialType(materialType);

										if (materialType.equals("1")) {
											materialsPhotoList
													.add(activityContentMaterials);
										} else if (materialType.equals("2")) {
											materialsAudioList
													.add(activityContentMaterials);
										} else if (materialType.equals("3")) {
											materialsVideoList
													.add(activityContentMaterials);

										}
									}

									// optString yields an empty string for a missing key, so
									// absent record ids or content do not abort the parse.
									newsBean.setActivityRecordId(recordData
											.optString("recordId"));
									newsBean.setActivityRecordContent(recordData
											.optString("recordContent"));
									// All three lists are set together, possibly empty. LOAD_OK
									// uses their non-null state to decide whether to show the
									// record area.
									newsBean.setRecordPhotoMaterials(materialsPhotoList);
									newsBean.setRecordAudioMaterials(materialsAudioList);
									newsBean.setRecordVideoMaterials(materialsVideoList);

								} else if (jsonObj.getString("module").equals(
										"subjectActivityDetail")) {

									// subjectId is set only by the detail and default branches. It
									// triggers the subject request below.
									subjectId = jsonObj.getJSONObject("data")
											.getString("subjectId");

									String parseId = jsonObj.getJSONObject(
											"data").getString("parseId");
									String activityId = jsonObj.getJSONObject(
											"data").getString("activityId");

									newsBean.setActivityId(activityId);
									newsBean.setParseId(parseId);

								} else {

									subjectId = jsonObj.getJSONObject("data")
											.getString("subjectId");

								}

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

						// The subject request runs only when the payload supplied a subjectId. On
						// success it stores the subject id, picture id and title that the subject
						// card reads.
						if (!TextUtils.isEmpty(subjectId)) {
							// 获得话题
							String praiseUrl = "http://www.app.example/proxy/subject/subjectDetail"
									+ "?userName="
									+ MainActivity.userName
									+ "&utoken="
									+ MainActivity.utoken
									+ "&subjectId=" + subjectId;

							// Blocking call, allowed because this runs on the worker thread.
							String subjectResult = HttpUtils.doGet(praiseUrl);

							try {
								JSONObject subjectResultJson = new JSONObject(
										subjectResult);

								if (subjectResultJson.getString("errCode")
										.equals("0")) {
									JSONObject detail = subjectResultJson
											.getJSONObject("data").getJSONObject(
													"detail");

									String subjectIds = detail
											.getString("subjectId");

									String subjectTitle = detail
											.getString("subjectTitle");
									String materialId = detail
											.getString("materialId");

									newsBean.setSubjectId(subjectIds);
									newsBean.setSubjectPic(materialId);
									newsBean.setSubjectTitle(subjectTitle);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Comments are fetched as page 1 with a page size of 100, so at most 100
						// are shown.
						try {
							// 获得评论信息
							String praiseUrl = "http://www.app.example/proxy/message/messageCommentList"
									+ "?userName="
									+ MainActivity.userName
									+ "&utoken="
									+ MainActivity.utoken
									+ "&msgId="
									+ msgId
									+ "&pageNum="
									+ 1
									+ "&pageSize="
									+ 100;
							String commentResult = HttpUtils.doGet(praiseUrl);

							JSONObject commentObject = new JSONObject(
									commentResult);
							// msg整个对象
							if (commentObject.getString("errCode").equals("0")) {
								// A new list is created only when errCode is "0". If the data
								// object has no list, an empty list is stored and the comment
								// adapter is skipped later.
								msgCommentList = new ArrayList<NewsBean.MsgComment>();
								JSONObject commentData = commentObject
										.getJSONObject("data");
								if (commentData.has("list")) {
									JSONArray commentList = commentData
											.getJSONArray("list");
									// Each of the eleven fields is required. One missing key
									// aborts the rest of the comment and praise parsing through
									// the outer catch.
									for (int j = 0; j < commentList.length(); j++) {
										msgComment = new NewsBean.MsgComment();
										String fromRealName = commentList
												.getJSONObject(j).getString(
														"fromRealName");
										String commentTime = commentList
												.getJSONObject(j).getString(
														"commentTime");
										String toUserId = commentList
												.getJSONObject(j).getString(
														"toUserId");
										String toRealName = commentList
												.getJSONObject(j).getString(
														"toRealName");
										String commentContent2 = commentList
												.getJSONObject(j).getString(
														"commentContent");
										String toUserNick = commentList
												.getJSONObject(j).getString(
														"toUserNick");
										String type = commentList
												.getJSONObject(j).getString(
														"type");
										String fromUserId = commentList
												.getJSONObject(j).getString(
														"fromUserId");
										String fromUserNick = commentList
												.getJSONObject(j).getString(
														"fromUserNick");
										String fromUserImageId = commentList
												.getJSONObject(j).getString(
														"fromUserImageId");
										String commentId = commentList
												.getJSONObject(j).getString(
														"commentId");

										msgComment.setFromRealName(fromRealName);
										msgComment.setCommentTime(commentTime);
										msgComment.setToUserId(toUserId);
										msgComment.setToRealName(toRealName);
										msgComment
												.setCommentContent(commentContent2);
										msgComment.setToUserNick(toUserNick);
										msgComment.setType(type);
										msgComment.setFromUserId(fromUserId);
										msgComment.setFromUserNick(fromUserNick);
										msgComment
												.setFromUserImageId(fromUserImageId);
										msgComment.setCommentId(commentId);

										msgCommentList.add(msgComment);
									}
								}

								// The praise request is nested here, so praises are fetched only
								// after the comment request succeeded.
								newsBean.setMsgCommentList(msgCommentList);

								// 获得点赞信息
								String praiseUrl2 = "http://www.app.example/proxy/message/thumbsUpList"
										+ "?userName=" + MainActivity.userName
										+ "&utoken=" + MainActivity.utoken
										+ "&msgId=" + msgId + "&pageNum=" + 1
										+ "&pageSize=" + 10;
								// Page size 10, so the praise line and the praised-by-me check
								// consider at most the first 10 praisers.
								String praiseResult = HttpUtils.doGet(praiseUrl2);
								try {
									JSONObject praiseObject = new JSONObject(
											praiseResult);
									if (praiseObject.getString("errCode")
											.equals("0")) {
										msgPraiseList = new ArrayList<NewsBean.MsgPraise>();
										JSONObject praiseData = praiseObject
												.getJSONObject("data");
										// The value is discarded, but a missing totalCount key
										// throws and skips the praise list.
										praiseData.getString("totalCount");
										if (praiseData.has("list")) {

											JSONArray praiseList = praiseData
													.getJSONArray("list");
											for (int k = 0; k < praiseList
													.length(); k++) {

												msgPraise = new NewsBean.MsgPraise();
												String userId = praiseList
														.getJSONObject(k)
														.getString("userId");
												String userNick = praiseList
														.getJSONObject(k)
														.getString("userNick");
												String realName = praiseList
														.getJSONObject(k)
														.getString("realName");
												String userImageId = praiseList
														.getJSONObject(k)
														.getString(
																"userImageId");
												String praiseCreateTime = praiseList
														.getJSONObject(k)
														.getString("createTime");

												msgPraise.setUserId(userId);
												msgPraise.setUserNick(userNick);
												msgPraise.setRealName(realName);
												msgPraise
														.setUserImageId(userImageId);
												msgPraise
														.setCreateTime(praiseCreateTime);

												msgPraiseList.add(msgPraise);
											}
											// Set only when a list is present. Otherwise
											// getMsgPraiseList keeps its earlier value, and
											// LOAD_OK null-checks it.
											newsBean.setMsgPraiseList(msgPraiseList);
										}

									}
								} catch (JSONException e) {

									e.printStackTrace();
								}

							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

						// Reached even when the subject, comment or praise requests failed. Only
						// the detail's own parse decides LOAD_FAIL.
						mHandler.sendEmptyMessage(LOAD_OK);

					} else {
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				} catch (JSONException e) {
					// An unparsable body or a missing required detail key ends here with
					// LOAD_FAIL.
					mHandler.sendEmptyMessage(LOAD_FAIL);
					e.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		// Only the back control is registered with this listener. Any other id is ignored.
		switch (v.getId()) {
		case R.id.news_comment_detail_back: {
			commentDetailBack();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper. View updates from the worker's messages therefore run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_OK:
				// Closes the loading dialog created in initView. That dialog exists only when a
				// msgId was present.
				dialog.hide();
				dialog.dismiss();
				newsContentDetailLayout.setVisibility(View.VISIBLE);

				// A literal "null" string, a null value and an empty id all fall back to the
				// placeholder image. The equals call on the literal runs first, so it is
				// null-safe.
				if (!"null".equals(newsBean.getCuserImageId())
						&& newsBean.getCuserImageId() != null
						&& newsBean.getCuserImageId().length() != 0) {
					String imageUrl = "http://files.app.example/static/"
							+ ResourceUtil.toImageUrl(newsBean
									.getCuserImageId());
					imageLoader = ImageLoader.getInstance();
					// The placeholder is used while loading, for an empty URI and on failure.
					// Results are cached in memory and on disk, and the rounded displayer uses
					// radius 0.
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.pictures_no)
							.showImageForEmptyUri(R.drawable.pictures_no)
							.showImageOnFail(R.drawable.pictures_no)
							.cacheInMemory(true).cacheOnDisk(true)
							.displayer(new RoundedBitmapDisplayer(0)).build();

					imageLoader.displayImage(imageUrl, newsAuthorHeadImg,
							options);

				} else {
					newsAuthorHeadImg.setImageResource(R.drawable.pictures_no);
				}

				// Captured as final for the popup item handler below.
				final String cuserId = newsBean.getCuserId();
				newsAuthorNameTx.setText(newsBean.getCrealName());
				newsAuthorIdentityTx.setText(newsBean.getCuserDuty());
				newsContentTx.setText(newsBean.getMsgContent());

				// The record area is hidden first and shown only if there is record text or any
				// material list is non-null.
				newsContentActivityRecordLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(newsBean.getActivityRecordContent())
						|| newsBean.getRecordPhotoMaterials() != null
						|| newsBean.getRecordVideoMaterials() != null
						|| newsBean.getRecordAudioMaterials() != null) {

					newsContentActivityRecordContentTx.setText(newsBean
							.getActivityRecordContent());

					// Exactly one photo uses the single image view. Zero or several photos use the
					// grid instead, so an empty list gives an empty grid.
					if (newsBean.getRecordPhotoMaterials().size() == 1) {

						String oneMaterialId = newsBean
								.getRecordPhotoMaterials().get(0)
								.getMaterialId();
						// The same "small" to "big" swap the tap listener applies, so the shown
						// image and the pager use the same path.
						oneMaterialId = oneMaterialId.replace("small", "big");
						if (!"null".equals(oneMaterialId)
								&& oneMaterialId.length() != 0) {
							String imageUrl = "http://files.app.example/static/"
									+ oneMaterialId;
							imageLoader = ImageLoader.getInstance();
							options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.pictures_no)
									.showImageForEmptyUri(
											R.drawable.pictures_no)
									.showImageOnFail(R.drawable.pictures_no)
									.cacheInMemory(true).cacheOnDisk(true)
									.displayer(new RoundedBitmapDisplayer(0))
									.build();

							imageLoader.displayImage(imageUrl,
									newsContentActivityRecordPhotoOneImg,
									options, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String arg0, View arg1) {

										}

										@Override
										public void onLoadingFailed(
												String arg0, View arg1,
												FailReason arg2) {

										}

										// Resizes the single image view to keep the bitmap's
										// aspect ratio. A landscape image gets a fixed 216 dp
										// width, and any other image gets a fixed 160 dp height.
										// For example, at density 2 an 800 by 600 bitmap gives a
										// width of 432 and a height of 600 * 432.5 / 800, which is
										// 324 after truncation.
										@Override
										public void onLoadingComplete(
												String arg0, View arg1,
												Bitmap bitmap) {
											// 获取原来图片的宽高
											float bitWidth = bitmap.getWidth();
											float bitHeight = bitmap
													.getHeight();

											float density = getResources()
													.getDisplayMetrics().density;
											// Square bitmaps fall into the else branch and are
											// sized by the 160 dp height.
											if (bitWidth > bitHeight) {

												float sx = (float) ((216.0f
														* density + 0.5f) / bitWidth);

												LayoutParams para = newsContentActivityRecordPhotoOneImg
														.getLayoutParams();
												para.width = (int) (216.0f
														* density + 0.5f);
												para.height = (int) (bitHeight * sx);

											} else {
												float sy = (float) ((160.0f
														* density + 0.5f) / bitHeight);

												LayoutParams para = newsContentActivityRecordPhotoOneImg
														.getLayoutParams();
												para.width = (int) (bitWidth * sy);
												para.height = (int) (160.0f
														* density + 0.5f);
											}

										}

										@Override
										public void onLoadingCancelled(
												String arg0, View arg1) {

										}
									});

						} else {
							newsContentActivityRecordPhotoOneImg
									.setImageResource(R.drawable.pictures_no);
						}
						newsContentActivityRecordPhotoOneLayout
								.setVisibility(View.VISIBLE);

						newsContentActivityRecordphotoGv
								.setVisibility(View.GONE);

					} else {
						photoAdapter = new ActivityMaterialPhotoAdapter(
								NewsCommentDetailActivity.this,
								newsBean.getRecordPhotoMaterials());
						newsContentActivityRecordphotoGv
								.setAdapter(photoAdapter);

						LayoutParams lpPhoto = newsContentActivityRecordphotoGv
								.getLayoutParams();
						// The grid takes 70 percent of MainActivity.screenWidth in integer
						// arithmetic. For example, 1080 * 7 / 10 gives 756.
						lpPhoto.width = MainActivity.screenWidth * 7 / 10;
						lpPhoto.height = LayoutParams.WRAP_CONTENT;

						newsContentActivityRecordPhotoOneLayout
								.setVisibility(View.GONE);

						newsContentActivityRecordphotoGv
								.setVisibility(View.VISIBLE);

					}

					// Video and audio adapters are set whenever the record area is shown, even
					// when their lists are empty.
					videoAdapter = new ActivityMaterialVideoAdapter(
							NewsCommentDetailActivity.this,
							newsBean.getRecordVideoMaterials());

					newsContentActivityRecordVideoLv.setAdapter(videoAdapter);

					audioAdapter = new ActivityMaterialAudioAdapter(
							NewsCommentDetailActivity.this,
							newsBean.getRecordAudioMaterials());

					newsContentActivityRecordAudioLv.setAdapter(audioAdapter);

					newsContentActivityRecordLayout.setVisibility(View.VISIBLE);

				}
				// The subject card is shown if either the picture or the title was filled by the
				// subject request. Both remain null when that request was skipped or failed.
				newsContentSubjectLayout.setVisibility(View.GONE);
				if (newsBean.getSubjectPic() != null
						|| newsBean.getSubjectTitle() != null) {
					// 设置话题图片
					if (!"null".equals(newsBean.getSubjectPic())
							&& newsBean.getSubjectPic() != null
							&& newsBean.getSubjectPic().length() != 0) {
						String imageUrl = "http://files.app.example/static/"
								+ ResourceUtil.toImageUrl(newsBean
										.getSubjectPic());
						imageLoader = ImageLoader.getInstance();
						options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.pictures_no)
								.showImageForEmptyUri(R.drawable.pictures_no)
								.showImageOnFail(R.drawable.pictures_no)
								.cacheInMemory(true).cacheOnDisk(true)
								.displayer(new RoundedBitmapDisplayer(0))
								.build();

						imageLoader.displayImage(imageUrl,
								newsContentSubjectImg, options);

					} else {
						newsContentSubjectImg
								.setImageResource(R.drawable.pictures_no);
					}

					// 设置话题标题
					newsContentSubjectTitle.setText(newsBean.getSubjectTitle());

					newsContentSubjectLayout.setVisibility(View.VISIBLE);

				}

				// Skipped for an empty or "null" createTime. Otherwise the value is parsed as a
				// long and formatted by DateUtil.
				if (!TextUtils.isEmpty(newsBean.getCreateTime())
						&& !newsBean.getCreateTime().equals("null")) {
					newsDatetimeTx.setText(DateUtil.longToMM_dd_HHmmss(Long
							.parseLong(newsBean.getCreateTime())));
				}

				// Joins praiser ids and real names with commas in list order. For example, users
				// with ids 5 and 9 and names A and B give "5,9" and "A,B".
				List<MsgPraise> msgPraises = newsBean.getMsgPraiseList();

				String praiseId = "";
				String praiseStr = "";
				// setCompoundDrawables uses the drawable's existing bounds, so they are set here
				// to the intrinsic minimum size.
				final Drawable praiseDrawable = getResources().getDrawable(
						R.drawable.icon_dianzan_select);
				praiseDrawable.setBounds(0, 0,
						praiseDrawable.getMinimumWidth(),
						praiseDrawable.getMinimumHeight());
				if (null != msgPraises && msgPraises.size() > 0) {
					for (int i = 0; i < msgPraises.size(); i++) {

						if (i == 0) {
							praiseId = praiseId + msgPraises.get(i).getUserId();
							praiseStr = praiseStr
									+ msgPraises.get(i).getRealName();
						} else {

							praiseId = praiseId + ","
									+ msgPraises.get(i).getUserId();
							praiseStr = praiseStr + ","
									+ msgPraises.get(i).getRealName();
						}

					}

					newsPraiseContentTx.setText(praiseStr);
					newsPraiseContentTx.setCompoundDrawables(praiseDrawable,
							null, null, null);
					newsPraiseContentLayout.setVisibility(View.VISIBLE);

				} else {
					newsPraiseContentTx.setCompoundDrawables(null, null, null,
							null);
					newsPraiseContentTx.setText("");
				}
				newsPraiseContentTx.setText(praiseStr);

				// The comment adapter and the praise divider line appear only when at least one
				// comment was loaded.
				if (null != newsBean.getMsgCommentList()
						&& newsBean.getMsgCommentList().size() > 0) {
					commentContentlAdapter = new NewsCommentContentlAdapter(
							NewsCommentDetailActivity.this,
							newsBean.getMsgCommentList(), newsBean.getMsgId(),
							"1");

					newsCommentContentLv.setAdapter(commentContentlAdapter);

					newsPraiseLine.setVisibility(View.VISIBLE);
				}

				// An empty praiseId splits into a single empty string, which never matches a
				// non-empty userId. praiseFlag is true only if the current user is among the
				// loaded praisers.
				String[] praiseIds = praiseId.split(",");
				boolean praiseFlag = false;
				for (String id : praiseIds) {
					if (id.equals(MainActivity.userId)) {
						praiseFlag = true;
					}
				}
				// Final copies are needed for the anonymous listener classes.
				final String praiseContent2 = praiseStr;
				final boolean praiseflag = praiseFlag;
				// The popup is 150 dp wide for one's own message and 225 dp otherwise. The
				// other-user popup gets one more item, added below.
				if (newsBean.getCuserId().equals(MainActivity.userId)) {
					// 作者是自己时
					titlePopup = new TitlePopup(
							NewsCommentDetailActivity.this, Util.dip2px(
									NewsCommentDetailActivity.this, 150f),
							Util.dip2px(NewsCommentDetailActivity.this, 40f));

				} else {

					// 作者不是自己时
					titlePopup = new TitlePopup(
							NewsCommentDetailActivity.this, Util.dip2px(
									NewsCommentDetailActivity.this, 225f),
							Util.dip2px(NewsCommentDetailActivity.this, 40f));

				}

				// 给标题栏弹窗添加选项
				if (praiseFlag) {
					// Item 0 is always praise. Its icon reflects whether the current user already
					// praised.
					titlePopup
							.addAction(new ActionItem(
									NewsCommentDetailActivity.this, "赞",
									R.drawable.praised));
				} else {
					titlePopup
							.addAction(new ActionItem(
									NewsCommentDetailActivity.this, "赞",
									R.drawable.icon_dianzan));
				}

				// The private-comment item is added only when the author is someone else. In that
				// case it sits at position 1 and the comment item moves to position 2.
				if (!newsBean.getCuserId().equals(MainActivity.userId)) {
					titlePopup
							.addAction(new ActionItem(
									NewsCommentDetailActivity.this, "私评",
									R.drawable.icon_sixin));
				}

				titlePopup
						.addAction(new ActionItem(
								NewsCommentDetailActivity.this, "评论",
								R.drawable.icon_pinglun));

				// On each tap, the popup is shown with showMine for one's own message or show
				// otherwise, and the item listener is set again.
				newsCommentMenuImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (newsBean.getCuserId().equals(MainActivity.userId)) {
							titlePopup
									.setAnimationStyle(R.style.cricleBottomAnimation);
							titlePopup.showMine(v);
						} else {
							titlePopup
									.setAnimationStyle(R.style.cricleBottomAnimation);
							titlePopup.show(v);
						}

						titlePopup
								.setItemOnClickListener(new OnItemOnClickListener() {

									@Override
									public void onItemClick(ActionItem item,
											int positions) {
										switch (positions) {
										case 0:
											// praiseflag is fixed at bind time. A praise made on
											// this screen does not update it until the detail is
											// reloaded.
											if (praiseflag) {

												Toast.makeText(
														NewsCommentDetailActivity.this,
														"已赞过", Toast.LENGTH_SHORT)
														.show();

											} else {
												// 快速赞了
												String requestUrl = "http://www.app.example/proxy/message/thumbsUp"
														+ "?userName="
														+ MainActivity.userName
														+ "&utoken="
														+ MainActivity.utoken;
												// Posts msgId as the body to the praise endpoint.
												// The callback parses the reply and compares
												// errCode, but the comparison result is not used.
												try {
													HttpUtils
															.doPostAsyn(
																	requestUrl,
																	"msgId="
																			+ newsBean
																					.getMsgId(),
																	new CallBack() {

																		@Override
																		public void onRequestComplete(
																				String result) {
																			JSONObject thumbsUpResult = null;
																			try {
																				thumbsUpResult = new JSONObject(
																						result);
																			} catch (JSONException e) {

																				e.printStackTrace();
																			}
																			try {
																				thumbsUpResult
																						.getString(
																								"errCode")
																						.equals("0");
																			} catch (Exception e) {

																				e.printStackTrace();
																			}

																		}
																	});
												} catch (Exception e) {
													Toast.makeText(
															NewsCommentDetailActivity.this,
															"点赞失败",
															Toast.LENGTH_SHORT)
															.show();

													e.printStackTrace();
												}

												// This update and the toast run right after the
												// request is queued, before any reply. They append
												// the current user's real name to the captured
												// praise string.
												newsPraiseContentTx
														.setCompoundDrawables(
																praiseDrawable,
																null, null,
																null);
												newsPraiseContentTx
														.setText(praiseContent2
																+ " "
																+ MainActivity.realName);
												Toast.makeText(
														NewsCommentDetailActivity.this,
														"点赞成功",
														Toast.LENGTH_SHORT)
														.show();
											}
											break;
										case 1:
											// Opens the comment screen in private mode. The extras
											// are newsDetail "1", msgId, type "2" and the author's
											// id as toUserId.
											if (cuserId
													.equals(MainActivity.userId)) {
												Toast.makeText(
														NewsCommentDetailActivity.this,
														"不能私评自己",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												Intent intent = new Intent();
												intent.putExtra("newsDetail",
														"1");
												intent.putExtra("msgId",
														newsBean.getMsgId());
												intent.putExtra("type", "2");
												intent.putExtra("toUserId",
														newsBean.getCuserId());
												intent.setClass(
														NewsCommentDetailActivity.this,
														NewsCommentActivity.class);
												startActivity(intent);
											}
											break;
										case 2:
											// Opens the comment screen for a public comment, with
											// type "1" and no toUserId.
											Intent intent1 = new Intent();
											intent1.putExtra("newsDetail", "1");
											intent1.putExtra("msgId",
													newsBean.getMsgId());
											intent1.putExtra("type", "1");
											intent1.setClass(
													NewsCommentDetailActivity.this,
													NewsCommentActivity.class);
											startActivity(intent1);
											break;
										}

									}

								});
					}
				});

				break;
			case LOAD_FAIL:
				// Only the dialog is closed. The content layouts stay hidden, and the toast
				// reports the failure.
				dialog.dismiss();
				Toast.makeText(NewsCommentDetailActivity.this, "无法获取动态详情", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Starts the image pager with the URL list under image_urls and the starting index under
	 * image_index.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		Intent intent = new Intent(NewsCommentDetailActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Builds a back key-down event with repeat count 0, so onKeyDown takes its finish branch, the
	 * same as a hardware back press.
	 */
	public void commentDetailBack() {
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK);
		onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}

	/**
	 * The first back key-down finishes the activity, and repeats from a held key are passed to the
	 * superclass. All other keys also go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
