/*
 * Shows a paged list of recommended items fetched through MessageCGI. pageNum is the shared paging
 * state: the first load and a pull-down request page 1, while a pull-up requests the next page and
 * appends instead of replacing. The success listener clamps pageNum to the last page, converts
 * each item into template data and renders it through TemplateFactory. Both listeners end the
 * loading state, using either the pull view's refresh or the loading dialog shown for loads
 * without a pull view.
 */
package com.cy.kindergarten.fragment.indexfragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.myres.cgi.MessageCGI;
import com.cy.kindergarten.myres.common.Common;
import com.cy.kindergarten.myres.common.PullView;
import com.cy.kindergarten.myres.common.TemplateFactory;
import com.cy.kindergarten.myres.common.UI;
import com.cy.kindergarten.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {
	private Activity activity;
	private int pageNum = 1;
	private int pageSize = 10;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return TemplateFactory.compile(this, R.layout.index_template_recommend_list);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		getRecommendList(null, null);
	}

	private void getRecommendList(final PullView pullView, String direction) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("pageNum", "" + pageNum);
		param.put("pageSize", "" + pageSize);
		MessageCGI.getRecommendList(param, reqSuccessListener(pullView, direction), reqErrorListener(pullView, direction));
		// Only loads without a pull view show the loading dialog; pulls rely on the pull view's
		// own indicator.
		if (pullView == null) {
			UI.showLoading(activity);
		}
	}
	
	private Response.Listener<JSONObject> reqSuccessListener(final PullView pullView, final String direction) {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				try {
					// Only an "up" pull appends; "down" or null replaces the list.
					boolean append = (direction != null && direction.equals("up")) ? true : false;
					JSONArray tplList = null;
					if (response.getString("errCode").equals("0")) {
						JSONObject data = response.getJSONObject("data");

						// 分页设置
						int totalCount = data.getInt("totalCount");
						// For example, totalCount 25 with pageSize 10 gives 3 pages: on page 3
						// pageNum stays 3 and the bottom bar is hidden, while on page 2 it is
						// shown. A totalCount of 0 gives 0 pages and sets pageNum to 0.
						int maxPageNum = (int) Math.ceil((double) totalCount / pageSize);
						if(pageNum >= maxPageNum) {
							pageNum = maxPageNum;
							if (pullView != null) {
								pullView.hideBottombar();
							}
						} else {
							if (pullView != null) {
								pullView.showBottombar();
							}
						}

						JSONArray list = new JSONArray();
						if (data.has("list")) {
							list = data.getJSONArray("list");
						}
						tplList = new JSONArray();
						int length = list.length();
						for (int i=0; i<length; i++) {
							JSONObject detail = list.getJSONObject(i);
							String materialId = detail.getString("materialId");
							int activityId = detail.getInt("activityId");
							String activityTitle = detail.getString("activityTitle");
							String recommendName = detail.getString("recommendName");
							int recommendNum = detail.getInt("commentCount");
							int msgNum = detail.getInt("thumbUpCount");
							JSONObject tplData = new JSONObject();
							// The picture is set only for a non-blank materialId. The resolved url
							// has every "small" replaced with "big".
							if (materialId != null) {
								materialId = materialId.trim();
								if (!materialId.equals("")) {
									String imageUrl = "http://images.example/static/" + ResourceUtil.toImageUrl(materialId);
									imageUrl = imageUrl.replace("small", "big");
									tplData.put("pic", imageUrl);
								}
							}
							tplData.put("id", activityId);
							tplData.put("title", activityTitle);
							tplData.put("name", recommendName);
							// num carries the comment count and msgNum the thumbs-up count; msgId
							// falls back to an empty string when absent.
							tplData.put("num", recommendNum);
							tplData.put("msgNum", msgNum);
							tplData.put("msgId", detail.optString("msgId"));
							tplList.put(tplData);
						}
						
						TemplateFactory.compile(RecommendFragment.this, R.id.index_id_recommendList, R.layout.index_template_recommend, tplList, append);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if (pullView != null) {
						pullView.refresh();
					} else {
						UI.closeLoading();
					}
				}
			}
		};
	}

	private Response.ErrorListener reqErrorListener(final PullView pullView, final String direction) {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (pullView != null) {
					pullView.refresh();
				} else {
					UI.closeLoading();
				}
				UI.showToast(activity, "数据访问异常，请稍候重试");
			}
		};
	}
	
	/**
	 * Expects the view's tag to be a JSONObject with id, msgId and title, and passes them as
	 * strings to the detail activity. A missing key or any other failure is printed, and nothing
	 * opens.
	 */
	private void recommendDetail(View v) {
		if (v.getTag() != null) {
			try {
				JSONObject data = (JSONObject)v.getTag();
				int activityId = data.getInt("id");
				String msgId = data.getString("msgId");
				String activityTitle = data.getString("title");
				
				Bundle param = new Bundle();
				param.putString("activityId", String.valueOf(activityId));
				param.putString("msgId", msgId);
				param.putString("subjectTitle", activityTitle);
				
				Common.locationActivity(activity, ThematicContentDetailActivity.class, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onPullDown(PullView pullView) {
		pageNum = 1;
		getRecommendList(pullView, "down");
	}

	private void onPullUp(PullView pullView) {
		pageNum = pageNum + 1;
		getRecommendList(pullView, "up");
	}

}
