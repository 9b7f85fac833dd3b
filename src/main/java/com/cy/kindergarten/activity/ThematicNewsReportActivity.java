/*
 * Lets the user add text and share a subject or activity as a news message, shown with a card of
 * its picture and title. Who may see it is kept in the static list
 * ThematicNewsReportWhoSeeActivity.newsPermissSees; onCreate resets that list to one default group
 * entry, and the who-see screen edits it, while onActivityResult here only rebuilds the label. On
 * confirm, addMessage turns the list into query parameters and two flags, appends a hidden HTML
 * comment holding JSON module data to the text, and POSTs it. A submitting flag blocks repeated
 * posts until the response or error arrives. On success it returns result code 202 with the new
 * message id and finishes.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.HttpRequestUrl;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.NewsPermissSeeBean;
import com.cy.kindergarten.util.EmojiUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享专题/活动到动态
 * extras: shareAct("subject"/"activity"), subjectId, subjectTitle, materialId, materialIds,
 * parseId, activityId, activityTitle, activityPic
 */
public class ThematicNewsReportActivity extends Activity implements View.OnClickListener {

    private static final int WHO_SEE_REQUEST_CODE = 1002;
    /**
     * Returned to the caller together with a "msgId" extra when the post succeeds.
     */
    private static final int SHARE_SUCCESS_RESULT_CODE = 202;

    private TextView returnTx, okTx, titleTx, whoSeeNameTx;
    private EditText contentEdi;
    private ImageView picImg;
    private RelativeLayout whoSeeLayout;

    private String shareAct, subjectId, parseId, activityId;
    /**
     * Set in clickOk just before posting and cleared in both the response and error callbacks.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thematic_news_report);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SysApplication.getInstance().addActivity(this);

        returnTx = (TextView) findViewById(R.id.thematic_news_report_return);
        okTx = (TextView) findViewById(R.id.thematic_news_report_ok);
        contentEdi = (EditText) findViewById(R.id.thematic_news_report_content);
        picImg = (ImageView) findViewById(R.id.thematic_news_report_pic);
        titleTx = (TextView) findViewById(R.id.thematic_news_report_title);
        whoSeeLayout = (RelativeLayout) findViewById(R.id.thematic_news_report_who_see_layout);
        whoSeeNameTx = (TextView) findViewById(R.id.thematic_news_report_who_see_name);

        returnTx.setOnClickListener(this);
        okTx.setOnClickListener(this);
        whoSeeLayout.setOnClickListener(this);

        Intent intent = getIntent();
        // Any value other than "activity", null included, is treated as a subject share, both for
        // the card and for buildSuffix.
        shareAct = intent.getStringExtra("shareAct");
        subjectId = intent.getStringExtra("subjectId");
        parseId = intent.getStringExtra("parseId");
        activityId = intent.getStringExtra("activityId");

        // 分享内容卡片:活动显示活动图与标题,专题显示专题图与标题
        String pic;
        String title;
        if ("activity".equals(shareAct)) {
            pic = intent.getStringExtra("activityPic");
            title = intent.getStringExtra("activityTitle");
        } else {
            // For subjects, the "materialId" extra is passed straight to ImageLoader as the image
            // URI.
            pic = intent.getStringExtra("materialId");
            title = intent.getStringExtra("subjectTitle");
        }
        titleTx.setText(title);
        // A missing or empty picture shows the placeholder without starting a load.
        if (!TextUtils.isEmpty(pic)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pictures_no)
                    .showImageForEmptyUri(R.drawable.pictures_no)
                    .showImageOnFail(R.drawable.pictures_no)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(pic, picImg, options);
        } else {
            picImg.setImageResource(R.drawable.pictures_no);
        }

        // 默认老师和家长可以看
        ThematicNewsReportWhoSeeActivity.newsPermissSees.clear();
        NewsPermissSeeBean defaultSee = new NewsPermissSeeBean();
        defaultSee.setUserId("");
        // As a group entry with permissFlag true, this id makes addMessage set both isAllTeachers
        // and isAllParents to "1".
        defaultSee.setGroupId("laoshijiazhang");
        defaultSee.setName("老师和家长");
        defaultSee.setGroup(true);
        defaultSee.setPermissFlag(true);
        ThematicNewsReportWhoSeeActivity.newsPermissSees.add(defaultSee);
        whoSeeNameTx.setText(defaultSee.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.thematic_news_report_return:
            finish();
            break;
        case R.id.thematic_news_report_ok:
            clickOk();
            break;
        case R.id.thematic_news_report_who_see_layout:
            clickWhoSee();
            break;
        default:
            break;
        }
    }

    private void clickWhoSee() {
        Intent intent = new Intent();
        intent.setClass(this, ThematicNewsReportWhoSeeActivity.class);
        startActivityForResult(intent, WHO_SEE_REQUEST_CODE);
    }

    private void clickOk() {
        // An empty visibility list sends the user to choose who can see the post instead of
        // posting.
        if (ThematicNewsReportWhoSeeActivity.newsPermissSees.size() <= 0) {
            clickWhoSee();
        } else if (!submitting) {
            submitting = true;
            addMessage();
        }
    }

    /**
     * 隐藏在消息内容末尾的模块信息,动态列表据此显示专题或活动卡片
     */
    private String buildSuffix() {
        JSONObject module = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            data.put("subjectId", subjectId);
            if ("activity".equals(shareAct)) {
                data.put("parseId", parseId);
                data.put("activityId", activityId);
                module.put("module", "subjectActivityDetail");
            } else {
                module.put("module", "subjectDetail");
            }
            module.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "<!--" + module.toString() + "-->";
    }

    private void addMessage() {
        String requestUrl = HttpRequestUrl.REQUEST_URL + HttpRequestUrl.ADD_MESSAGE_METHOD
                + "?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
        // Each flag stays "2" unless a checked group entry raises it to "1".
        String isAllTeachers = "2";
        String isAllParents = "2";
        // 谁可以看:全体老师/全体家长,或指定的群组和人
        List<NewsPermissSeeBean> sees = ThematicNewsReportWhoSeeActivity.newsPermissSees;
        // Group entries with permissFlag false are skipped, while person entries are added
        // whatever their flag. For example, a checked group "laoshi", a checked group "g7" and a
        // user "u3" give isAllTeachers "1" and append &groupIds[]=g7&userIds[]=u3.
        for (NewsPermissSeeBean see : sees) {
            if (see.getGroup()) {
                if (!see.getPermissFlag()) {
                    continue;
                }
                if (see.getGroupId().equals("laoshi")) {
                    isAllTeachers = "1";
                } else if (see.getGroupId().equals("jiazhang")) {
                    isAllParents = "1";
                } else if (see.getGroupId().equals("laoshijiazhang")) {
                    isAllTeachers = "1";
                    isAllParents = "1";
                } else {
                    requestUrl += "&groupIds[]=" + see.getGroupId();
                }
            } else {
                requestUrl += "&userIds[]=" + see.getUserId();
            }
        }

        final Map<String, String> params = new HashMap<String, String>();
        // Emoji are filtered from the user's text only, then the hidden suffix is appended.
        params.put("msgContent", EmojiUtil.filterEmoji(contentEdi.getText().toString()) + buildSuffix());
        params.put("isAllTeachers", isAllTeachers);
        params.put("isAllParents", isAllParents);

        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Cleared first, so a failed or malformed response still allows another
                        // try.
                        submitting = false;
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            if ("0".equals(jsonObj.getString("errCode"))) {
                                // A missing data object or msgId throws JSONException and falls
                                // through to the failure toast.
                                String msgId = jsonObj.getJSONObject("data").getString("msgId");
                                Toast.makeText(ThematicNewsReportActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("msgId", msgId);
                                setResult(SHARE_SUCCESS_RESULT_CODE, intent);
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(ThematicNewsReportActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        submitting = false;
                        Toast.makeText(ThematicNewsReportActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded POST body, while the user name, token and
                // recipients stay in the query string.
                return params;
            }
        };
        // Sets a 50-second timeout with the default retry count. The backoff multiplier of 1.0
        // keeps every retry at the same 50 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        SingletonRequestQueue.getInstance(this).getRequestQueue().add(request);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WHO_SEE_REQUEST_CODE && resultCode == ThematicNewsReportWhoSeeActivity.RESULT_CODE
                && data != null) {
            // The label is built from the list in the result extras, not from the static list.
            List<NewsPermissSeeBean> sees = (List<NewsPermissSeeBean>) data.getExtras().getSerializable("newsPermissSees");
            String names = "";
            for (NewsPermissSeeBean see : sees) {
                if (see.getPermissFlag()) {
                    // Joins the names of the checked entries with commas.
                    names += names.length() == 0 ? see.getName() : "," + see.getName();
                }
            }
            // Labels over 16 characters are cut to the first 15 plus "...". For example, a
            // 20-character label becomes 18 characters.
            if (names.length() > 16) {
                names = names.substring(0, 15) + "...";
            }
            whoSeeNameTx.setText(names);
        }
    }
}
