package com.cy.kindergarten.fragment.newsfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.NewsMymsgActivity;
import com.cy.kindergarten.adapter.NewsListAdapter;
import com.cy.kindergarten.adapter.NewsListAdapter.ViewHolder;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.NewsBean.MsgComment;
import com.cy.kindergarten.bean.NewsBean.MsgPraise;
import com.cy.kindergarten.bean.ThematicStageActivityBean.ActivityContentMaterial;
import com.cy.kindergarten.service.NewsService;
import com.cy.kindergarten.util.AppUtil;
import com.cy.kindergarten.util.HtmlUtil;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.widget.DynamicListView;
import com.cy.kindergarten.widget.DynamicListView.DynamicListViewListener;
import com.cy.kindergarten.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NewsFragment extends Fragment implements OnClickListener,
		DynamicListViewListener, Observer, NewsService {

	private NewsFragment newsFragment;

	private static final int LOAD_OK = 0;
	private static final int NO_NEWS = 1;
	private static final int LOAD_FAIL = 2;

	private static final int REFRESH = 10;
	private static final int LOAD_MORE = 11;

	private static final int NO_READ = 50;
	private static final int HIDE_NO_READ = 51;

	private static final int PRAISE_SUCCESS = 30;
	private static final int PRAISE_FAIL = 31;

	private static final int DELETE_OK = 40;
	private static final int DELETE_FAIL = 41;

	private static RequestQueue mRequestQueue;

	private View hasNet;

	private Context context;

	private static DynamicListView newsListView;

	private static int newsCount = 0;

	private RelativeLayout newsMsgCountLayout;
	private TextView newsMsgCountTx;
	private final int commentResultCode = 101;// 评论返回
	private final int commentRequestCode = 1;

	private final int myMsgResultCode = 102;
	private final int myMsgRequestCode = 2;

	private int pageNumber;;
	private int number;

	private static final String TAG = "NewsFragment";

	private static List<NewsBean> newsBeanList = new ArrayList<NewsBean>();
	private NewsBean newsBean;
	private List<MsgComment> msgCommentList;
	private MsgComment msgComment;
	private List<MsgPraise> msgPraiseList;
	private MsgPraise msgPraise;

	private int totalThematicNum;
	private NewsListAdapter newsListAdapter;

	public static String userName = null;
	public static String utoken = null;
	public static String userId = null;
	public static String realName = null;

	private LoadingDialog dialog;
	private Handler handler = new Handler();

	String totalCount;

	public NewsFragment() {

	}

	public NewsFragment(Context context, NewsFragment newsFragment) {
		this.context = context;
		this.newsFragment = newsFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		SharedPreferences sharedPre = activity.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		userName = sharedPre.getString("userName", "");
		utoken = sharedPre.getString("utoken", "");
		userId = sharedPre.getString("userId", "");
		realName = sharedPre.getString("realName", "");

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.fragment_news_layout,
				container, false);

		hasNet = newsLayout.findViewById(R.id.main_hasNet_id);

		AppUtil.getAppUtil().addObserver(this);

		initView(newsLayout);

		return newsLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(),
				Constants.activityAlias.get(this.getClass()));
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(),
				Constants.activityAlias.get(this.getClass()));
	}

	private void initView(View newsLayout) {

		newsListView = (DynamicListView) newsLayout.findViewById(R.id.news_list);

		newsMsgCountLayout = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.new_msg_count_layout, null);

		newsMsgCountTx = (TextView) newsMsgCountLayout
				.findViewById(R.id.news_mymsg_count);
		newsMsgCountTx.setText(MainActivity.newsCount + "条新消息");

		if (MainActivity.newsCount > 0) {
			newsCount = MainActivity.newsCount;
			newsMsgCountTx.setText(newsCount + "条新消息");

			newsListView.addHeaderView(newsMsgCountLayout);
			newsMsgCountLayout.setVisibility(View.VISIBLE);
		} else {
			newsMsgCountLayout.setVisibility(View.GONE);
		}

		pageNumber = 1;
		number = 9;
		newsBeanList.clear();

		dialog = new LoadingDialog(getActivity());

		if (dialog != null) {
			dialog.show();
		}

		getDefaultNews("0");

		newsListView.setDoMoreWhenBottom(false);

		newsListView.setOnRefreshListener(this);
		newsListView.setOnMoreListener(this);
		newsMsgCountLayout.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void getDefaultNews(final String flag) {

		mRequestQueue = SingletonRequestQueue
				.getInstance(getActivity()).getRequestQueue();
		String requestUrl = "http://www.school-app.example/proxy/message/messageList?"
				+ "userName=" + userName + "&utoken=" + utoken
				+ "&isMe=false&pageNum=" + pageNumber + "&pageSize=" + number;

		StringRequest stringRequest = new StringRequest(
				com.android.volley.Request.Method.GET, requestUrl,
				reqSuccessListener(flag), reqErrorListener());
		mRequestQueue.add(stringRequest);
	}

	private Listener<String> reqSuccessListener(final String flag) {
		return new Listener<String>() {
			@Override
			public void onResponse(final String result) {
				new Thread() {
					@Override
					public void run() {
						final List<NewsBean> loadedList = new ArrayList<NewsBean>();
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("errCode").equals("0")) {

								JSONObject data = jsonObject
										.getJSONObject("data");
								totalCount = data.getString("totalCount");
								totalThematicNum = Integer.parseInt(totalCount);

								JSONArray list = new JSONArray();
								if (!data.has("list")) {
									mHandler.sendEmptyMessage(NO_NEWS);
								} else {
									list = data.getJSONArray("list");
									if (list.length() < 1) {
										mHandler.sendEmptyMessage(NO_NEWS);
									}
								}

								for (int i = 0; i < list.length(); i++) {
									newsBean = new NewsBean();

									String createTime = list.getJSONObject(i)
											.getString("createTime");
									String dzCount = list.getJSONObject(i)
											.getString("dzCount");

									String classId = list.getJSONObject(i)
											.getString("classId");
									String crealName = list.getJSONObject(i)
											.getString("crealName");
									String plCount = list.getJSONObject(i)
											.getString("plCount");
									String cuserNick = list.getJSONObject(i)
											.getString("cuserNick");
									String userType = list.getJSONObject(i)
											.getString("userType");
									String cuserId = list.getJSONObject(i)
											.getString("cuserId");
									String sxCount = list.getJSONObject(i)
											.getString("sxCount");
									String thumbsUpFlag = list
											.getJSONObject(i).getString(
													"thumbsUpFlag");
									String msgId = list.getJSONObject(i)
											.getString("msgId");
									String cuserImageId = list
											.getJSONObject(i).getString(
													"cuserImageId");
									String msgContent = list.getJSONObject(i)
											.getString("msgContent");
									String cuserDuty = list.getJSONObject(i)
											.getString("cuserDuty");
									String schoolId = list.getJSONObject(i)
											.getString("schoolId");

									String schoolName = "";
									if (list.getJSONObject(i).has("schoolName")) {
										schoolName = list.getJSONObject(i)
												.getString("schoolName");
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

									String commonContent = msgContent;
									msgContent = HtmlUtil.htmltoStr(msgContent);

									String jsonContent = "";
									String subjectId = "";
									String activityId = "";
									if (msgContent.indexOf("{") != -1) {
										commonContent = commonContent.substring(
												0, msgContent.indexOf("{"));
										jsonContent = msgContent
												.substring(msgContent.indexOf("{"));
									}
									newsBean.setMsgContent(commonContent);

									try {
										if (!TextUtils.isEmpty(jsonContent)) {
											JSONObject jsonObj = new JSONObject(
													jsonContent);
											if (jsonObj.getString("module")
													.equals("subjectActivityRecord")) {
												if (jsonObj.has("data")) {
													JSONObject recordData = jsonObj
															.getJSONObject("data");
													JSONArray recordMaterials = recordData
															.getJSONArray("materials");
													List<ActivityContentMaterial> materialsPhotoList = new ArrayList<ActivityContentMaterial>();
													List<ActivityContentMaterial> materialsVideoList = new ArrayList<ActivityContentMaterial>();
													List<ActivityContentMaterial> materialsAudioList = new ArrayList<ActivityContentMaterial>();
													for (int j = 0; j < recordMaterials
															.length(); j++) {
														ActivityContentMaterial activityContentMaterials = new ActivityContentMaterial();
														String materialId = recordMaterials
																.getJSONObject(j)
																.getString(
																		"materialId");
														String materialName = recordMaterials
																.getJSONObject(j)
																.getString(
																		"materialName");
														String materialType = recordMaterials
																.getJSONObject(j)
																.getString(
																		"materialType");
														activityContentMaterials
																.setMaterialId(ResourceUtil
																		.toResourceUrl(materialId));
														activityContentMaterials
																.setMaterialName(materialName);
														activityContentMaterials
																.setMaterialType(materialType);

														if (materialType
																.equals("1")) {
															materialsPhotoList
																	.add(activityContentMaterials);
														} else if (materialType
																.equals("2")) {
															materialsAudioList
																	.add(activityContentMaterials);
														} else if (materialType
																.equals("3")) {
															materialsVideoList
																	.add(activityContentMaterials);
														}
													}

													newsBean.setActivityRecordId(recordData
															.getString("recordId"));
													newsBean.setActivityRecordContent(recordData
															.getString("recordContent"));
													newsBean.setRecordPhotoMaterials(materialsPhotoList);
													newsBean.setRecordAudioMaterials(materialsAudioList);
													newsBean.setRecordVideoMaterials(materialsVideoList);
												} else {
													JSONArray recordMaterials = new JSONArray();
													if (list.getJSONObject(i)
															.has("materials")) {
														recordMaterials = list
																.getJSONObject(i)
																.getJSONArray(
																		"materials");
													}
													List<ActivityContentMaterial> materialsPhotoList = new ArrayList<ActivityContentMaterial>();
													List<ActivityContentMaterial> materialsVideoList = new ArrayList<ActivityContentMaterial>();
													List<ActivityContentMaterial> materialsAudioList = new ArrayList<ActivityContentMaterial>();
													for (int j = 0; j < recordMaterials
															.length(); j++) {
														ActivityContentMaterial activityContentMaterials = new ActivityContentMaterial();
														String materialId = recordMaterials
																.getJSONObject(j)
																.getString(
																		"materialId");
														String materialName = "";
														if (recordMaterials
																.getJSONObject(j)
																.has("materialName")) {

															materialName = recordMaterials
																	.getJSONObject(
																			j)
																	.getString(
																			"materialName");
														}
														String materialType = "";
														if (recordMaterials
																.getJSONObject(j)
																.has("materialType")) {

															materialType = recordMaterials
																	.getJSONObject(
																			j)
																	.getString(
																			"materialType");
														}
														activityContentMaterials
																.setMaterialId(ResourceUtil
																		.toResourceUrl(materialId));
														activityContentMaterials
																.setMaterialName(materialName);
														activityContentMaterials
																.setMaterialType(materialType);

														if (materialType
																.equals("1")) {
															materialsPhotoList
																	.add(activityContentMaterials);
														} else if (materialType
																.equals("2")) {
															materialsAudioList
																	.add(activityContentMaterials);
														} else if (materialType
																.equals("3")) {
															materialsVideoList
																	.add(activityContentMaterials);
														}
													}
													newsBean.setRecordPhotoMaterials(materialsPhotoList);
													newsBean.setRecordAudioMaterials(materialsAudioList);
													newsBean.setRecordVideoMaterials(materialsVideoList);
												}
											} else {
												if (jsonObj
														.getString("module")
														.equals("subjectActivityDetail")) {
													subjectId = jsonObj
															.getJSONObject(
																	"data")
															.getString(
																	"subjectId");
													String parseId = jsonObj
															.getJSONObject(
																	"data")
															.getString(
																	"parseId");
													activityId = jsonObj
															.getJSONObject(
																	"data")
															.getString(
																	"activityId");

													newsBean.setActivityId(activityId);
													newsBean.setParseId(parseId);
													newsBean.setSubjectId(subjectId);//活动卡片也要带上主题编号
												} else {
													subjectId = jsonObj
															.getJSONObject(
																	"data")
															.getString(
																	"subjectId");
												}
											}
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}

									if (!TextUtils.isEmpty(subjectId)
											&& TextUtils.isEmpty(activityId)) {
										String subjectResult = HttpUtils
												.doGet("http://www.school-app.example/proxy/subject/subjectDetail?userName="
														+ userName
														+ "&utoken="
														+ utoken
														+ "&subjectId="
														+ subjectId);
										try {
											JSONObject subjectResultJson = new JSONObject(
													subjectResult);
											if (subjectResultJson
													.getString("errCode")
													.equals("0")) {
												JSONObject detail = subjectResultJson
														.getJSONObject("data")
														.getJSONObject("detail");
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
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
									} else if (!activityId.equals("")) {
										String activityResult = HttpUtils
												.doGet("http://www.school-app.example/proxy/subject/subjectParseActivityContentDetail?userName="
														+ userName
														+ "&utoken="
														+ utoken
														+ "&activityId="
														+ activityId);
										if (activityResult
												.contains("errCode")) {
											try {
												JSONObject jsonObj = new JSONObject(
														activityResult);
												if (jsonObj.getString("errCode").equals("0")
														&& jsonObj.has("data")
														&& jsonObj
																.getJSONObject(
																		"data")
																.has("detail")) {
													JSONObject detailObj = jsonObj
															.getJSONObject(
																	"data")
															.getJSONObject(
																	"detail");
													String activityTitle = detailObj
															.getString("activityTitle");
													String materialId = detailObj
															.getString("materialId");
													newsBean.setActivityPic(materialId);
													newsBean.setActivityTitle(activityTitle);
												}
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
									}

									try {
										String commentResult = HttpUtils
												.doGet("http://www.school-app.example/proxy/message/messageCommentList?userName="
														+ userName
														+ "&utoken="
														+ utoken
														+ "&msgId="
														+ msgId
														+ "&pageNum=1"
														+ "&pageSize=100");
										JSONObject commentObject = new JSONObject(
												commentResult);
										if (jsonObject.getString("errCode")
												.equals("0")) {

											msgCommentList = new ArrayList<MsgComment>();

											JSONObject commentData = commentObject
													.getJSONObject("data");
											if (commentData.has("list")) {
												JSONArray commentList = commentData
														.getJSONArray("list");
												for (int j = 0; j < commentList
														.length(); j++) {
													msgComment = new MsgComment();
													String fromRealName = commentList
															.getJSONObject(j)
															.getString(
																	"fromRealName");
													String commentTime = commentList
															.getJSONObject(j)
															.getString(
																	"commentTime");
													String toUserId = commentList
															.getJSONObject(j)
															.getString(
																	"toUserId");
													String toRealName = commentList
															.getJSONObject(j)
															.getString(
																	"toRealName");
													String commentContent = commentList
															.getJSONObject(j)
															.getString(
																	"commentContent");
													String toUserNick = commentList
															.getJSONObject(j)
															.getString(
																	"toUserNick");
													String type = commentList
															.getJSONObject(j)
															.getString("type");
													String fromUserId = commentList
															.getJSONObject(j)
															.getString(
																	"fromUserId");
													String fromUserNick = commentList
															.getJSONObject(j)
															.getString(
																	"fromUserNick");
													String fromUserImageId = commentList
															.getJSONObject(j)
															.getString(
																	"fromUserImageId");
													String commentId = commentList
															.getJSONObject(j)
															.getString(
																	"commentId");

													msgComment
															.setFromRealName(fromRealName);
													msgComment
															.setCommentTime(commentTime);
													msgComment
															.setToUserId(toUserId);
													msgComment
															.setToRealName(toRealName);
													msgComment
															.setCommentContent(commentContent);
													msgComment
															.setToUserNick(toUserNick);
													msgComment.setType(type);
													msgComment
															.setFromUserId(fromUserId);
													msgComment
															.setFromUserNick(fromUserNick);
													msgComment
															.setFromUserImageId(fromUserImageId);
													msgComment
															.setCommentId(commentId);

													msgCommentList
															.add(msgComment);
												}
											}
											newsBean.setMsgCommentList(msgCommentList);

											// 解析赞 数据
											String praiseResult = HttpUtils
													.doGet("http://www.school-app.example/proxy/message/thumbsUpList?userName="
															+ userName
															+ "&utoken="
															+ utoken
															+ "&msgId="
															+ msgId
															+ "&pageNum=1"
															+ "&pageSize=20");
											JSONObject praiseObject = new JSONObject(
													praiseResult);
											if (praiseObject.getString(
													"errCode").equals("0")) {

												msgPraiseList = new ArrayList<MsgPraise>();

												JSONObject praiseData = praiseObject
														.getJSONObject("data");
												praiseData.getString("totalCount");
												if (praiseData.has("list")) {
													JSONArray praiseList = praiseData
															.getJSONArray("list");

													for (int k = 0; k < praiseList
															.length(); k++) {
														msgPraise = new MsgPraise();

														String userId = praiseList
																.getJSONObject(k)
																.getString(
																		"userId");
														String userNick = praiseList
																.getJSONObject(k)
																.getString(
																		"userNick");
														String realName = praiseList
																.getJSONObject(k)
																.getString(
																		"realName");
														String userImageId = praiseList
																.getJSONObject(k)
																.getString(
																		"userImageId");
														String praiseCreateTime = praiseList
																.getJSONObject(k)
																.getString(
																		"createTime");

														msgPraise
																.setUserId(userId);
														msgPraise
																.setUserNick(userNick);
														msgPraise
																.setRealName(realName);
														msgPraise
																.setUserImageId(userImageId);
														msgPraise
																.setCreateTime(praiseCreateTime);

														msgPraiseList
																.add(msgPraise);
													}
													newsBean.setMsgPraiseList(msgPraiseList);
												}
											}
										}
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									loadedList.add(newsBean);
								}
							}

							if (flag.equals("0")) {
								mHandler.obtainMessage(LOAD_OK, loadedList).sendToTarget();
							} else if (flag.equals("1")) {
								mHandler.obtainMessage(LOAD_MORE, loadedList).sendToTarget();
							} else if (flag.equals("2")) {
								mHandler.obtainMessage(REFRESH, loadedList).sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		};
	}

	private ErrorListener reqErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(LOAD_FAIL);
			}
		};
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				dialog.hide();
				dialog.dismiss();

				newsBeanList.addAll((List<NewsBean>) msg.obj);
				newsListAdapter = new NewsListAdapter(NewsFragment.this,
						getActivity(), newsBeanList);
				newsListView.setAdapter(newsListAdapter);
				break;

			case NO_NEWS:
				dialog.hide();
				dialog.dismiss();
				
				Toast.makeText(getActivity().getApplicationContext(), "无动态记录", 0).show();
				break;

			case LOAD_FAIL:
				dialog.hide();
				dialog.dismiss();
				
				Toast.makeText(getActivity().getApplicationContext(), "无法获取动态", 0).show();
				break;

			case REFRESH:
				newsBeanList.clear();
				newsBeanList.addAll((List<NewsBean>) msg.obj);
				newsListAdapter.notifyDataSetChanged();
				newsListView.doneRefresh();
				break;

			case LOAD_MORE:
				newsBeanList.addAll((List<NewsBean>) msg.obj);
				newsListAdapter.notifyDataSetChanged();
				newsListView.doneMore();
				break;

			case NO_READ:
				newsMsgCountTx.setText(newsCount + "条新消息");

				newsListView.addHeaderView(newsMsgCountLayout);
				newsMsgCountLayout.setVisibility(View.VISIBLE);

				// 设置消息提示数目
				MainActivity.newsCount = newsCount;
				MainActivity.badgeView.setBadgeCount(newsCount);
				break;

			case HIDE_NO_READ:
				MainActivity.newsCount = 0;
				newsMsgCountLayout.setVisibility(View.GONE);
				newsListView.removeHeaderView(newsMsgCountLayout);
				if (MainActivity.badgeView != null) {
					MainActivity.badgeView.setVisibility(View.GONE);
				}
				break;

			case PRAISE_SUCCESS:
				Bundle b = msg.getData();

				int position = b.getInt("position");
				String praiseContent = b.getString("praiseContent");

				int firstPosition = newsListView.getFirstVisiblePosition();

				View v = newsListView.getChildAt(position + newsListView.getHeaderViewsCount() - firstPosition);
				if (null == v) {
					v = newsListView.getChildAt(position + 2- firstPosition);
				}
				if (null == v) {
					break;
				}
				ViewHolder viewHodler = (ViewHolder) v.getTag();
				LinearLayout newsCommentLayout = (LinearLayout) v
						.findViewById(R.id.news_comment_layout);
				final ImageView newsContentPraiseTriangle = (ImageView) v
						.findViewById(R.id.news_comment_praise_triangle);

				if (newsContentPraiseTriangle != null) {
					newsContentPraiseTriangle.setVisibility(View.VISIBLE);
				}

				RelativeLayout newsPraiseContentLayout = (RelativeLayout) v
						.findViewById(R.id.news_praise_content_layout);

				TextView newsPraiseContentTx = viewHodler.newsPraiseContentTx;
				if (praiseContent.length() > 0) {
					newsPraiseContentTx.setText(praiseContent + ","
							+ MainActivity.realName);
				} else {
					newsPraiseContentTx.setText(MainActivity.realName);
				}

				newsPraiseContentLayout.setVisibility(View.VISIBLE);
				newsCommentLayout.setVisibility(View.VISIBLE);
				break;

			case PRAISE_FAIL:

				break;

			case DELETE_OK:

				int pos = msg.getData().getInt("position");

				int firstPosition1 = newsListView.getFirstVisiblePosition();

				View v2 = newsListView
						.getChildAt(pos + 1- firstPosition1);
				if (null == v2) {
					v2 = newsListView.getChildAt(pos + 2- firstPosition1);
				}

				newsBeanList.remove(pos);

				newsListAdapter = new NewsListAdapter(newsFragment, context,
						newsBeanList);
				newsListView.setAdapter(newsListAdapter);
				newsListView.setSelectionFromTop(pos, DELETE_OK);
				break;

			case DELETE_FAIL:

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_mymsg_count_layout:
			clickMymsgCount();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击查看新消息
	 */
	private void clickMymsgCount() {
		Intent intent = new Intent();
		intent.setClass(getActivity().getApplicationContext(),
				NewsMymsgActivity.class);
		intent.putExtra("isRead", "1");
		startActivityForResult(intent, myMsgRequestCode);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof String && hasNet != null) {
			final String s = (String) data;
			if("noNet".equals(data)){
				hasNet.setVisibility(View.VISIBLE);
			}else{
				hasNet.setVisibility(View.GONE);
			}
		} else {
			hasNet.setVisibility(View.GONE);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void clickPraise(final Context context, String requestUrl,
			final String msgId, final int position, final String praiseContent) {

		mRequestQueue = SingletonRequestQueue
				.getInstance(context.getApplicationContext()).getRequestQueue();

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, reqPraiseSuccess(context, msgId, position,
						praiseContent), reqPraiseError(position)) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("msgId", msgId);
				return params;
			}
		};
		mRequestQueue.add(stringRequest);
	}

	private Listener<String> reqPraiseSuccess(final Context context,
			final String msgId, final int position, final String praiseContent) {
		return new Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("errCode").equals("0")) {
						getPraiseByMsgId(context, msgId, position,
								praiseContent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	private ErrorListener reqPraiseError(final int position) {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mHandler.sendEmptyMessage(PRAISE_FAIL);
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clickDelete(final Context context, String requestUrl,
			final String msgId, final int position) {

		mRequestQueue = SingletonRequestQueue
				.getInstance(context.getApplicationContext()).getRequestQueue();

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				requestUrl, reqDeleteSuccess(position), reqDeleteError()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("msgId", msgId);
				return params;
			}
		};
		mRequestQueue.add(stringRequest);
	}

	private Listener<String> reqDeleteSuccess(final int position) {
		return new Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result)) {
					if (result.contains("errCode")) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("errCode").equals("0")) {

								Message msg = new Message();
								msg.what = DELETE_OK;
								Bundle b = new Bundle();
								b.putInt("position", position);
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
	}

	private ErrorListener reqDeleteError() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	@SuppressWarnings("deprecation")
	private void getPraiseByMsgId(final Context context, final String msgId,
			final int position, final String praiseContent) {

		mRequestQueue = SingletonRequestQueue
				.getInstance(context.getApplicationContext()).getRequestQueue();
		String requestPraisetUrl = "http://www.school-app.example/proxy/message/thumbsUpList?userName="
				+ MainActivity.userName
				+ "&utoken="
				+ MainActivity.utoken
				+ "&msgId=" + msgId + "&pageNum=1&pageSize=20";

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				requestPraisetUrl, reqPraiseSuccessLis(position, praiseContent),
				reqPraiseFailLis());
		mRequestQueue.add(stringRequest);
	}

	private Listener<String> reqPraiseSuccessLis(final int position,
			final String praiseContent) {
		return new Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (result.contains("errCode")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getString("errCode").equals("0")) {
							msgPraiseList = new ArrayList<MsgPraise>();

							JSONObject data = jsonObject.getJSONObject("data");
							data.getString("totalCount");
							if (data.has("list")) {
								JSONArray list = data.getJSONArray("list");

								for (int i = 0; i < list.length(); i++) {
									MsgPraise msgPraise = new MsgPraise();

									String userId = list.getJSONObject(i)
											.getString("userId");
									String userNick = list.getJSONObject(i)
											.getString("userNick");
									String realName = list.getJSONObject(i)
											.getString("realName");
									String userImageId = list.getJSONObject(i)
											.getString("userImageId");
									String praiseCreateTime = list
											.getJSONObject(i)
											.getString("createTime");

									msgPraise.setUserId(userId);
									msgPraise.setUserNick(userNick);
									msgPraise.setRealName(realName);
									msgPraise.setUserImageId(userImageId);
									msgPraise.setCreateTime(praiseCreateTime);

									msgPraiseList.add(msgPraise);
								}
							}
							newsBeanList.get(position).setMsgPraiseList(
									msgPraiseList);
							newsBeanList.get(position).setThumbsUpFlag("1");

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
			}
		};
	}

	private ErrorListener reqPraiseFailLis() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};
	}

	@SuppressWarnings("deprecation")
	private void getNoReadCommentCount() {
		mRequestQueue = SingletonRequestQueue
				.getInstance(getActivity().getApplicationContext())
				.getRequestQueue();
		String requestUrl = "http://www.school-app.example/proxy/message/noReadCommentCount?userName="
				+ userName + "&utoken=" + utoken;

		final StringRequest stringRequest = new StringRequest(
				Request.Method.GET, requestUrl, reqReadSuccessListener(),
				reqReadErrorListener());
		mRequestQueue.add(stringRequest);

	}

	private Listener<String> reqReadSuccessListener() {
		return new Listener<String>() {
			@Override
			public void onResponse(String result) {
				if (!TextUtils.isEmpty(result) && result != null
						&& result.contains("errCode")) {
					try {

						newsCount = 0;
						if (!result.contains("null")) {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.getString("errCode").equals("0")
									&& jsonObj.has("data")) {
								String count = "0";
								if (!jsonObj.getString("data").equals("null")
										|| !jsonObj.getString("data").equals(
												"(null)")
										|| !TextUtils.isEmpty(jsonObj
												.getString("data"))) {
									count = jsonObj.getJSONObject("data")
											.getString("count");
								}
								newsCount = Integer.valueOf(count);
							}
						}

						if (newsCount > 0) {
							mHandler.sendEmptyMessage(NO_READ);
						} else {
							mHandler.sendEmptyMessage(HIDE_NO_READ);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	}

	private ErrorListener reqReadErrorListener() {
		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == commentRequestCode) {// 评论后刷新列表
			if (resultCode == commentResultCode) {
				Bundle commentBundle = data.getExtras();
				int position = Integer
						.parseInt(commentBundle.getString("position"));
				List<MsgComment> msgCommentList = (List<MsgComment>) commentBundle
						.getSerializable("msgCommentList");
				List<MsgPraise> msgPraiseList = (List<MsgPraise>) commentBundle
						.getSerializable("msgPraiseList");

				newsBeanList.get(position).setMsgPraiseList(msgPraiseList);
				newsBeanList.get(position).setMsgCommentList(msgCommentList);

				newsListAdapter = new NewsListAdapter(this, getActivity(),
						newsBeanList);
				newsListView.setAdapter(newsListAdapter);

				if (newsMsgCountLayout.getVisibility() == View.VISIBLE) {
					newsListView.setSelectionFromTop(position + 2,
							commentResultCode + 139);
				} else {
					newsListView.setSelectionFromTop(position + 1,
							commentResultCode + 139);
				}
			}
		} else if (requestCode == myMsgRequestCode) {
			if (resultCode == myMsgResultCode) {
				getNoReadCommentCount();
			}
		}

	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		// 刷新为true 下一页为false
		if (isRefresh) {
			number = 9;
			pageNumber = 1;
			getDefaultNews("2");
		} else {
			pageNumber++;
			getDefaultNews("1");
		}

		return false;
	}
}
