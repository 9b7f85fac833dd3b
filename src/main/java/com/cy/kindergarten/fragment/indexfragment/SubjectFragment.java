/*
 * Fetches a paged, keyword-filtered list of subjects for the current user's school and renders
 * each subject as a template row. getSubjectList builds the request from the shared pageNum,
 * pageSize and keyword fields. The success listener turns each returned item into a row object
 * (id, image link, title, formatted date, teacher names) and hands the array to TemplateFactory,
 * with append set only for an "up" pull. onPullDown restarts at page 1 with an empty keyword,
 * onPullUp moves to the next page, and subjectDetail opens ThematicContentActivity for a row from
 * the object in its view tag. Whether a PullView is passed decides if completion refreshes that
 * view or closes the blocking loading indicator.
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
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.myres.cgi.SubjectCGI;
import com.cy.kindergarten.myres.common.Common;
import com.cy.kindergarten.myres.common.PullView;
import com.cy.kindergarten.myres.common.TemplateFactory;
import com.cy.kindergarten.myres.common.UI;
import com.cy.kindergarten.util.ResourceUtil;
import com.cy.kindergarten.util.StringUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectFragment extends Fragment {

    private Activity activity;

    /**
     * One-based page number sent with the next request; pull handlers change it and the success
     * listener clamps it to the last page.
     */
    public int pageNum = 1;
    private int pageSize = 10;
    private boolean isMe = true;

    /**
     * Sent with every request; a pull-down clears it.
     */
    public String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the loading indicator, toasts and navigation, which all run after onCreate.
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built by TemplateFactory from the list layout rather than inflated
        // here.
        return TemplateFactory.compile(this, R.layout.index_template_subject_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initView();
    }

    private void initView() {
        // A null PullView makes this first load show the loading indicator, and a null direction
        // means the rows are not appended.
        this.getSubjectList(null, null);
    }

    public void getSubjectList(final PullView pullView, final String direction) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("pageNum", "" + this.pageNum);
        param.put("pageSize", "" + this.pageSize);
        param.put("schoolId", Common.User.schoolId);
        try {
            // The keyword is URL-encoded twice as UTF-8. If encoding throws, the keyword parameter
            // is left out and the request is still sent.
            param.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword, "UTF-8"), "UTF-8"));
        } catch (Exception e) {
        }

        // Both listeners capture pullView and direction, so each response knows whether to append
        // and how to finish.
        SubjectCGI.getSubjectList(param, this.reqSuccessListener(pullView, direction), this.reqErrorListener(pullView, direction));

        // Only a load without a pull view shows the blocking indicator; the listeners close it in
        // the same case.
        if (pullView == null) {
            UI.showLoading(this.activity);
        }
    }

    private Response.Listener<JSONObject> reqSuccessListener(final PullView pullView, final String direction) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean append = direction != null && direction.equals("up");
                    if (response.getString("errCode").equals("0")) {
                        JSONObject data = response.getJSONObject("data");

                        int totalCount = data.getInt("totalCount");
                        // Example: totalCount 25 and pageSize 10 give 3 pages, so on page 3 the
                        // bottom bar is hidden and no further pull-up is offered. A totalCount of
                        // 0 gives 0 pages, and pageNum is set to 0.
                        int maxPageNum = (int) Math.ceil((double) totalCount / pageSize);
                        if (pageNum >= maxPageNum) {
                            pageNum = maxPageNum;
                            if (pullView != null) {
                                pullView.hideBottombar();
                            }
                        } else {
                            if (pullView != null) {
                                pullView.showBottombar();
                            }
                        }

                        // A response without "list" yields an empty array, so no rows are built
                        // but the template is still compiled.
                        JSONArray list = new JSONArray();
                        if(data.has("list")){
                            list = data.getJSONArray("list");
                        }
                        JSONArray tplList = new JSONArray();
                        int length = list.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject detail = list.getJSONObject(i);

                            // Each of these reads throws JSONException when its field is missing.
                            // That abandons the whole response, so no rows are rendered, while the
                            // finally block still runs.
                            String materialId = detail.getString("materialId");
                            String subjectTitle = detail.getString("subjectTitle");
                            int subjectId = detail.getInt("subjectId");
                            long lastUpdateTime = detail.getLong("lastUpdateTime");
                            JSONArray teachers = detail.getJSONArray("teachers");
                            List<String> teacherNames = new ArrayList<>();
                            JSONObject tplData = new JSONObject();
                            tplData.put("id", subjectId);
                            tplData.put("materialId", materialId);
                            // "pic" is added only when the trimmed materialId is non-empty; the
                            // untrimmed value is what is stored under "materialId".
                            if (materialId != null) {
                                materialId = materialId.trim();
                                if (!materialId.equals("")) {
                                    String imageUrl = "http://files.example/static/" + ResourceUtil.toImageUrl(materialId);
                                    tplData.put("pic", imageUrl);
                                }
                            }
                            tplData.put("title", subjectTitle);
                            // The update time and the current time use the same pattern in the
                            // default time zone. If their first ten characters (yyyy-MM-dd) match,
                            // the label is a fixed prefix plus HH:mm (characters 11–16); otherwise
                            // it is MM-dd (characters 5–10).
                            SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date(lastUpdateTime);
                            String nowTime = sdf.format(date);
                            Date d =new Date();
                            String dtime = sdf.format(d);
                            if(nowTime.substring(0, 10).equals(dtime.substring(0, 10)))
                                nowTime  = "今天"+nowTime.substring(11, 16);
                            else
                                nowTime = nowTime.substring(5, 10);
                            tplData.put("date",  nowTime);
                            if (teachers != null && teachers.length() > 0) {
                                int jLength = teachers.length();
                                for (int j = 0; j < jLength; j++) {
                                    teachers.getJSONObject(j).getInt("teacherId");
                                    String teacherName = teachers.getJSONObject(j).getString("teacherName");
                                    teacherNames.add(teacherName.trim());
                                }
                            }
                            // Trimmed teacher names are joined with '&' after a fixed label.
                            tplData.put("name", "设计与记录："+ StringUtils.join(teacherNames,'&'));
                            tplList.put(tplData);
                        }

                        // Rows are rendered into the list container only when errCode is "0";
                        // other codes render nothing.
                        TemplateFactory.compile(SubjectFragment.this, R.id.index_id_subjectList,
                                R.layout.index_template_subject, tplList, append);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a non-zero errCode or a parse failure, so the pull view
                    // or loading indicator is always released.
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

            @Override
            public void onErrorResponse(VolleyError error) {
                // Finishes the same way as the success path, then tells the user the request
                // failed.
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
     * Reads the row object stored in the clicked view's tag. Any failure is caught and printed,
     * including a tag that is not a JSONObject or lacks id or materialId.
     */
    private void subjectDetail(View v) {
        if (v.getTag() != null) {
            try {
                JSONObject data = (JSONObject) v.getTag();

                int subjectId = data.getInt("id");
                String materialId = data.getString("materialId");
                if (materialId == null) {
                    materialId = "";
                }
                materialId = materialId.trim();
                Bundle param = new Bundle();
                // "materialId" carries the full image link, or an empty string, while
                // "materialIds" carries the trimmed raw id and "subjectId" is passed as text.
                if (materialId.equals("")) {
                    param.putString("materialId", "");
                } else {
                    param.putString("materialId", "http://files.example/static/" + ResourceUtil.toImageUrl(materialId));
                }
                param.putString("materialIds", materialId);
                param.putString("subjectId", "" + subjectId);
                Common.locationActivity(this.activity, ThematicContentActivity.class, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onPullDown(final PullView pullView) {
        // A pull-down reloads from the first page and drops any keyword filter.
        pageNum =1;
        this.keyword = "";
        this.getSubjectList(pullView, "down");
    }

    private void onPullUp(final PullView pullView) {
        // The page is advanced before the request; if it passes the last page, the success
        // listener clamps it back.
        pageNum++;
        this.getSubjectList(pullView, "up");
    }
}
