/*
 * Shows a paged list of subjects fetched from the server with Volley GET requests, and lets the
 * user search it by keyword. Each request carries a flag: "0" for the first load or a search, "1"
 * for load more, and "2" for pull to refresh. The success listener parses the JSON reply into
 * ThematicBean items and appends them to thematicBeanList, which the adapter shares. It then posts
 * a message code to mHandler, which updates the dialog, the adapter and the list's refresh or
 * load-more state. The paging fields and the encoded keyword are kept between requests, so refresh
 * and load more reuse the current search.
 */
package com.cy.kindergarten.fragment.thematicfragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.adapter.ThematicAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;
import com.cy.kindergarten.util.AppUtil;
import com.cy.kindergarten.widget.DynamicListView;
import com.cy.kindergarten.widget.LoadingDialog;
import com.cy.kindergarten.widget.ThematicListPopupWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表页面
 */

public class ThematicListFragment extends Fragment implements View.OnKeyListener, DynamicListView.DynamicListViewListener, Observer, View.OnClickListener {
    private static final String TAG = "ThematicListFragment";
    /**
     * Set to the hosting activity on every onCreateView, so it points at the most recent host.
     */
    public static Activity instance = null;

    /**
     * Re-read from the singleton queue before each request.
     */
    private RequestQueue mRequestQueue;                                                         // 专题数据请求队列
    private EditText searchView;
    private RelativeLayout thematicSearchResultLayout;
    /**
     * Holds totalCount from the last successful reply.
     */
    private int totalThematicNum;
    private TextView mythematicSearchKeyword, mythematicSearchKeywordCount, recordActivityTx;    // 搜索关键词、搜索到数量
    private DynamicListView thematicListView;
    private ThematicBean thematicBean;
    private ThematicAdapter thematicAdapter;
    /**
     * Shared with the adapter, so adding or clearing items here changes what the list shows once
     * the adapter is notified. Search and refresh clear it, and each successful page appends to
     * it.
     */
    private List<ThematicBean> thematicBeanList = new ArrayList<>();
    private View hasNet;
    private LoadingDialog dialog;
    private ThematicListPopupWindow popupWindow;

    /**
     * 1-based page number sent as pageNum. Load more increments it before requesting, and an empty
     * or failed page decrements it again, so the next pull retries the same page.
     */
    private int pages = 1;      // 分页信息
    private int number = 10;

    /**
     * key1 holds the keyword URL-encoded once and key holds it encoded twice. While key is
     * non-null, getDefaultThematicList adds it as the keyword parameter.
     */
    private String key1, key; // 有两种编码方式

    /**
     * Codes evaluate to LOAD_OK 0, NO_DATA 1, LOAD_FAIL 2, REFRESH 10 and LOAD_MORE 11. They only
     * need to be distinct for the switch below.
     */
    private static final int LOAD_OK = 0x00;
    private static final int NO_DATA = LOAD_OK + 0x01;
    private static final int LOAD_FAIL = NO_DATA + 0x01;
    private static final int REFRESH = LOAD_FAIL + 0x008;
    private static final int LOAD_MORE = REFRESH + 0x001;

    /**
     * Receives the codes posted by the response callbacks. LOAD_OK, NO_DATA and LOAD_FAIL close
     * the loading dialog, while REFRESH and LOAD_MORE redraw the rows and end the list's pull or
     * footer state.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_OK:
                    dialog.hide();
                    dialog.dismiss();
                    // Replaces the adapter with a new one over the same list, so the rows appended
                    // by the response are shown.
                    thematicAdapter = new ThematicAdapter(getActivity(), thematicBeanList);
                    thematicListView.setAdapter(thematicAdapter);
                    break;
                case NO_DATA:
                    dialog.hide();
                    dialog.dismiss();
                    // Ends the load-more state as well, so an empty next page does not leave the
                    // list waiting.
                    thematicListView.doneMore();
                    // A reply can arrive after the fragment is detached, when getActivity()
                    // returns null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "专题数据为空", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOAD_FAIL:
                    dialog.hide();
                    dialog.dismiss();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "无法获取专题数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REFRESH:
                    thematicAdapter.notifyDataSetChanged();
                    thematicListView.doneRefresh();
                    break;
                case LOAD_MORE:
                    thematicAdapter.notifyDataSetChanged();
                    thematicListView.doneMore();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = getActivity();
        View collectDataLayout = inflater.inflate(R.layout.fragment_thematiclist_layout, container, false);
        initView(collectDataLayout);
        // Runs after initView because initData uses the views it finds.
        initData();
        return collectDataLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name for the statistics call is looked up in Constants.activityAlias by this
        // class.
        StatService.onPageStart(getActivity(), Constants.activityAlias.get(getClass()));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), Constants.activityAlias.get(getClass()));
    }

    private void initView(View collectDataLayout) {

        searchView = (EditText) collectDataLayout.findViewById(R.id.mythematic_edit_search);        // 获取编辑框
        searchView.setOnKeyListener(listener);
        thematicSearchResultLayout = (RelativeLayout) collectDataLayout.findViewById(R.id.thematic_search_result_layout);
        mythematicSearchKeyword = (TextView) collectDataLayout.findViewById(R.id.mythematic_search_keyword);
        mythematicSearchKeywordCount = (TextView) collectDataLayout.findViewById(R.id.mythematic_search_keyword_count);
        recordActivityTx = (TextView) collectDataLayout.findViewById(R.id.fragment_thematiclist_record_activity);
        recordActivityTx.setOnClickListener(this);
        collectDataLayout.findViewById(R.id.fragment_thematiclist_menu).setOnClickListener(this);
        thematicListView = (DynamicListView) collectDataLayout.findViewById(R.id.thematic_listview);
        hasNet = collectDataLayout.findViewById(R.id.main_hasNet_id);
    }

    private void initData() {
        // Registers for the network-status notifications that update() receives.
        AppUtil.getAppUtil().addObserver(this);
        thematicSearchResultLayout.setVisibility(View.GONE);
        // Resets paging so the first request asks for page 1 with 10 items.
        pages = 1;
        number = 10;
        thematicBeanList.clear();
        dialog = new LoadingDialog(getActivity());
        // This dialog is closed by the LOAD_OK, NO_DATA or LOAD_FAIL message.
        dialog.show();
        thematicAdapter = new ThematicAdapter(getActivity(), thematicBeanList);
        thematicListView.setAdapter(thematicAdapter);
        // The request runs asynchronously, so its reply is handled after the listeners below are
        // attached.
        getDefaultThematicList("0");
        thematicListView.setDoMoreWhenBottom(false);
        thematicListView.setOnRefreshListener(this);
        thematicListView.setOnMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_thematiclist_record_activity:// 记录活动
                clickRecordActivity();
                break;
            case R.id.fragment_thematiclist_menu:// 创建主题、创建活动
                // A new popup is built on each click and shown at the bottom of the list's window.
                popupWindow = new ThematicListPopupWindow(getActivity());
                popupWindow.showAtLocation(thematicListView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    private void clickRecordActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RecordActivity1.class);
        startActivity(intent);
    }

    /**
     * Builds the URL from pages, number and key. For example, pages 2, number 10 and key null give
     * "&pageNum=2&pageSize=10" with no keyword parameter.
     */
    private void getDefaultThematicList(final String flag) {
        mRequestQueue = SingletonRequestQueue.getInstance(getActivity()).getRequestQueue();
        String requestUrl = "http://www.server.example/proxy/subject/subjectList?" +
                "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken +
                "&pageNum=" + pages + "&pageSize=" + number + (key != null ? "&keyword=" + key : "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, reqSuccessListener(flag), reqErrorListener(flag));
        mRequestQueue.add(stringRequest);
    }

    // 专题列表请求回调
    private Response.Listener<String> reqSuccessListener(final String flag) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d(TAG, "resultObject is called!");
                    // Only an errCode of "0" counts as success, and any other value goes to
                    // sendFail. A missing field makes getString or getInt throw JSONException,
                    // which is caught below and reported as a failure.
                    if (jsonObject.getString("errCode").equals("0")) {
                        int totalCount = jsonObject.getJSONObject("data").getInt("totalCount");
                        totalThematicNum = totalCount;
                        JSONArray list = jsonObject.getJSONObject("data").getJSONArray("list");
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                thematicBean = new ThematicBean();
                                thematicBean.setActivityCount(list.getJSONObject(i).getString("activityCount"));
                                // activityId is read only when activityCount is exactly "1".
                                // Otherwise it is left unset on the bean.
                                if (list.getJSONObject(i).getString("activityCount").equals("1")) {
                                    // 只有当只有一个关联的活动时 才有活动ID...
                                    thematicBean.setActivityId(list.getJSONObject(i).getString("activityId"));
                                }
                                thematicBean.setSubjectId(list.getJSONObject(i).getString("subjectId"));
                                thematicBean.setSubjectTitle(list.getJSONObject(i).getString("subjectTitle"));
                                thematicBean.setSchoolId(list.getJSONObject(i).getString("schoolId"));
                                thematicBean.setSchoolName(list.getJSONObject(i).getString("schoolName"));
                                thematicBean.setClassId(list.getJSONObject(i).getString("classId"));
                                thematicBean.setClassName(list.getJSONObject(i).getString("className"));
                                thematicBean.setYear(list.getJSONObject(i).getString("year"));
                                thematicBean.setTerm(list.getJSONObject(i).getString("term"));
                                thematicBean.setIsopen(list.getJSONObject(i).getString("isopen"));
                                thematicBean.setRemark(list.getJSONObject(i).getString("remark"));
                                thematicBean.setMaterialId(list.getJSONObject(i).getString("materialId"));
                                thematicBean.setSummaryContent(list.getJSONObject(i).getString("summaryContent"));
                                // If any required field is missing, the exception ends the loop.
                                // Items already added from this page stay in thematicBeanList, and
                                // sendFail is called.
                                thematicBean.setLastUpdateTime(list.getJSONObject(i).getLong("lastUpdateTime"));
                                // teachers is optional. When it is absent, the bean's teacher list
                                // is not set.
                                if (list.getJSONObject(i).has("teachers")) {
                                    JSONArray tList = list.getJSONObject(i).getJSONArray("teachers");
                                    List<ThematicBean.Teachers> teachersList = new ArrayList<>();
                                    for (int j = 0; j < tList.length(); j++) {
                                        ThematicBean.Teachers teachers = new ThematicBean.Teachers();
                                        teachers.setUserId(tList.getJSONObject(j).getString("teacherId"));
                                        teachers.setRealName(tList.getJSONObject(j).getString("teacherName"));
                                        teachersList.add(teachers);
                                    }
                                    thematicBean.setTeachers(teachersList);
                                }

                                thematicBeanList.add(thematicBean);
                            }
                            // The flag decides which message redraws the list. An unknown flag
                            // appends the items but posts nothing.
                            if (flag.equals("0")) {
                                mHandler.sendEmptyMessage(LOAD_OK);
                            } else if (flag.equals("1")) {
                                mHandler.sendEmptyMessage(LOAD_MORE);
                            } else if (flag.equals("2")) {
                                mHandler.sendEmptyMessage(REFRESH);
                            }
                        } else {
                            // An empty page on load more undoes the earlier increment. On refresh,
                            // REFRESH ends the pull first. In every case NO_DATA then closes the
                            // dialog and shows a toast.
                            if (flag.equals("1")) {
                                pages--;
                            } else if (flag.equals("2")) {
                                mHandler.sendEmptyMessage(REFRESH);
                            }
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } else {
                        sendFail(flag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendFail(flag);
                }
            }
        };
    }


    /**
     * Any Volley error, such as no connection, a timeout or an error status, goes through the same
     * failure path as a bad errCode.
     */
    private Response.ErrorListener reqErrorListener(final String flag) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendFail(flag);
            }
        };
    }

    /**
     * For load more it rolls pages back and posts LOAD_MORE to stop the footer. For example, pages
     * 3 becomes 4 on the pull and back to 3 on failure. For refresh it posts REFRESH to end the
     * pull, and LOAD_FAIL is posted for every flag.
     */
    private void sendFail(String flag) {
        if (flag.equals("1")) {
            pages--;
            mHandler.sendEmptyMessage(LOAD_MORE);
        } else if (flag.equals("2")) {
            mHandler.sendEmptyMessage(REFRESH);
        }
        mHandler.sendEmptyMessage(LOAD_FAIL);
    }

    // 输入框回车监听
    View.OnKeyListener listener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // 如果输入回车键
            if (event != null) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchView.getText().length() == 0) {
                        thematicBeanList.clear();
                        thematicAdapter.notifyDataSetChanged();
                        pages = 1;
                        // Clearing key keeps later refresh and load-more requests unfiltered.
                        key = null;
                        getDefaultThematicList("0");
                        if (thematicBeanList.size() != 0) {
                            thematicAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (thematicBeanList != null) {
                            thematicBeanList.clear();
                        }
                        thematicAdapter.notifyDataSetChanged();
                        pages = 1;
                        // The dialog is reused with a loading message while the search request is
                        // sent.
                        dialog.setContent("正在加载中...");
                        dialog.show();
                        String keyword = searchView.getText().toString();
                        // keyQuery always requests page 1, which matches pages being reset to 1
                        // above.
                        keyQuery(keyword);
                        if (thematicBeanList != null){
                            if (!dialog.isShowing()) {
                                dialog.hide();
                            }
                            dialog.dismiss();
                            thematicAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Returning false leaves the key event to the EditText's own handling.
            return false;
        }
    };


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Log.d(TAG, "onKey is called ");
        return false;
    }

    // 关键词查询
    public void keyQuery(String textInput) {
        try {
            Log.d(TAG, "keyQuery is called!");
            // For example, "a b" becomes "a+b" in key1 and then "a%2Bb" in key. If encoding
            // throws, key keeps its previous value.
            key1 = URLEncoder.encode(textInput, "UTF-8");
            key = URLEncoder.encode(key1, "UTF-8");
            System.out.println(URLEncoder.encode(searchView.getText().toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String requestUrl = "http://www.server.example/proxy/subject/subjectList?" +
                "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&keyword=" + key
                + "&pageNum=1&pageSize=10";
        mRequestQueue = SingletonRequestQueue.getInstance(getActivity()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, reqSuccessListener("0"), reqErrorListener("0"));
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof String && hasNet != null) {
            String s = (String) data;
            if ("noNet".equals(data)) {
                hasNet.setVisibility(View.VISIBLE);
            } else {
                hasNet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
        if (isRefresh) {
            thematicBeanList.clear();
            thematicAdapter.notifyDataSetChanged();
            number = 10;
            pages = 1;
            getDefaultThematicList("2");
        } else {
            pages++;
            getDefaultThematicList("1");
        }
        return false;
    }
}
