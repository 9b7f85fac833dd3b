/*
 * Hosts the main screen: four bottom tabs that swap fragments in one container, a "+" button that
 * opens a popup, and an unread-comment badge on the second tab. onCreate loads the login fields
 * and screen size into public static fields that other classes read (the photo grid adapter uses
 * screenWidth), then shows the tab named by the intent. setTabSelection recolors the tabs and, in
 * one transaction, hides every created fragment and adds or shows the chosen one, so each fragment
 * is created at most once per activity instance. onNewIntent restarts the activity when the saved
 * token has changed. onActivityResult handles a finished share, and pressing back twice within two
 * seconds exits the app.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cy.kindergarten.fragment.indexfragment.IndexFragment;
import com.cy.kindergarten.fragment.mysettingfragment.MysettingFragment;
import com.cy.kindergarten.fragment.newsfragment.NewsFragment;
import com.cy.kindergarten.fragment.thematicfragment.ThematicListFragment;
import com.cy.kindergarten.widget.BadgeView;
import com.cy.kindergarten.widget.IndexPopupWindow;
import com.cy.kindergarten.widget.ShareWxQQCirclePopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面:底部标签栏 首页 / 动态 / + / 专题 / 我的
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * These are static, so other classes read them without a reference to this activity. Each
     * onCreate reloads them from the "config" preferences, and a missing key becomes an empty
     * string.
     */
    public static String userName, utoken, userId, realName, schoolName, imageId;
    public static int screenWidth, screenHeight;
    /**
     * Kept static so a recreated activity starts its badge from the last fetched count before the
     * new request returns.
     */
    public static int newsCount = 0;
    public static BadgeView badgeView;

    /**
     * The result is handled only when this request code and SHARE_RESULT_CODE both match in
     * onActivityResult.
     */
    private static final int SHARE_REQUEST_CODE = 1001;
    private static final int SHARE_RESULT_CODE = 1002;
    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_SELECTED = Color.parseColor("#3CB371");

    private IndexFragment indexFragment;
    private NewsFragment newsFragment;
    private ThematicListFragment thematicListFragment;
    private MysettingFragment mysettingFragment;

    /**
     * The order index, news, thematic, me must match the indexes used by setTabSelection and
     * onClick (0 to 3).
     */
    private TextView[] tabs;
    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SysApplication.getInstance().addActivity(this);

        // 登录信息(自动登录时没有extras,从config读取)
        SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
        userName = sharedPre.getString("userName", "");
        utoken = sharedPre.getString("utoken", "");
        userId = sharedPre.getString("userId", "");
        realName = sharedPre.getString("realName", "");
        schoolName = sharedPre.getString("schoolName", "");
        imageId = sharedPre.getString("imageId", "");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The "+" button is not in this array, so it never takes the selected color.
        tabs = new TextView[] {
                (TextView) findViewById(R.id.main_tab_index),
                (TextView) findViewById(R.id.main_tab_news),
                (TextView) findViewById(R.id.main_tab_thematic),
                (TextView) findViewById(R.id.main_tab_me) };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_add).setOnClickListener(this);

        // 动态标签上的未读消息角标
        badgeView = new BadgeView(this);
        ((FrameLayout) findViewById(R.id.main_tab_news_layout)).addView(badgeView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        // Shows the cached count at once; getNoReadCommentCount replaces it when the server
        // answers.
        badgeView.setBadgeCount(newsCount);
        getNoReadCommentCount();

        // Runs last so the tabs array and the badge exist before any fragment is shown.
        setTabSelection(getTab(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see it instead of the one that
        // created the activity.
        setIntent(intent);
        // 退出登录后重新登录(换了utoken):本页面结束,以新登录的用户重新打开
        if (!utoken.equals(getSharedPreferences("config", MODE_PRIVATE).getString("utoken", ""))) {
            finish();
            startActivity(intent);
            return;
        }
        setTabSelection(getTab(intent));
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

    // extra "tab" 指定要显示的标签,默认首页
    private int getTab(Intent intent) {
        // The tab arrives as a string, and a missing or empty value gives 0. For example, "2"
        // selects the thematic tab.
        String tab = intent.getStringExtra("tab");
        return TextUtils.isEmpty(tab) ? 0 : Integer.parseInt(tab);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_tab_index:
            setTabSelection(0);
            break;
        case R.id.main_tab_news:
            setTabSelection(1);
            break;
        case R.id.main_tab_thematic:
            setTabSelection(2);
            break;
        case R.id.main_tab_me:
            setTabSelection(3);
            break;
        case R.id.main_tab_add:
            new IndexPopupWindow(this).showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM, 0, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Any index other than 1, 2 or 3 (0 included) falls to the default case and shows the home
     * fragment.
     */
    private void setTabSelection(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Hiding first leaves only the chosen fragment visible after commit. The other fragments
        // stay added, so their views and state survive tab switches.
        hideFragments(transaction);
        switch (index) {
        case 1:
            if (newsFragment == null) {
                newsFragment = new NewsFragment();
                transaction.add(R.id.main_content, newsFragment);
            } else {
                transaction.show(newsFragment);
            }
            break;
        case 2:
            if (thematicListFragment == null) {
                thematicListFragment = new ThematicListFragment();
                transaction.add(R.id.main_content, thematicListFragment);
            } else {
                transaction.show(thematicListFragment);
            }
            break;
        case 3:
            if (mysettingFragment == null) {
                mysettingFragment = new MysettingFragment();
                transaction.add(R.id.main_content, mysettingFragment);
            } else {
                transaction.show(mysettingFragment);
            }
            break;
        default:
            if (indexFragment == null) {
                indexFragment = new IndexFragment();
                transaction.add(R.id.main_content, indexFragment);
            } else {
                transaction.show(indexFragment);
            }
            break;
        }
        transaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        // A null entry is a fragment whose tab has not been opened yet, so there is nothing to
        // hide.
        Fragment[] fragments = { indexFragment, newsFragment, thematicListFragment, mysettingFragment };
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
    }

    // 未读评论数,显示在动态角标上
    private void getNoReadCommentCount() {
        // The user name and token go in the query string. The reply is read as JSON with errCode
        // "0" and data.count.
        String requestUrl = HttpRequestUrl.REQUEST_URL + "message/noReadCommentCount?userName=" + userName
                + "&utoken=" + utoken;
        StringRequest request = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // Both a non-"0" errCode and a missing data object leave the badge
                            // unchanged.
                            if ("0".equals(jsonObj.getString("errCode")) && jsonObj.optJSONObject("data") != null) {
                                // A missing count gives 0. The value is also stored in the static
                                // newsCount so a later instance starts from it.
                                newsCount = jsonObj.getJSONObject("data").optInt("count", 0);
                                badgeView.setBadgeCount(newsCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        SingletonRequestQueue.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "+"分享精彩成功:切到动态并刷新,再提供分享到微信/QQ
        if (requestCode == SHARE_REQUEST_CODE && resultCode == SHARE_RESULT_CODE) {
            // This is checked before switching tabs. Only a news fragment that already had a view
            // is refreshed; one that setTabSelection creates here is not.
            boolean newsShown = newsFragment != null && newsFragment.getView() != null;
            setTabSelection(1);
            if (newsShown) {
                newsFragment.onRefreshOrMore(null, true);
            }
            // The title, image URL and page URL from the result feed a popup offering to share the
            // new post further.
            if (data != null) {
                new ShareWxQQCirclePopupWindow(new Handler(), getApplicationContext(), this,
                        data.getStringExtra("title"), data.getStringExtra("imageUrl"),
                        data.getStringExtra("pageUrl"))
                        .showAtLocation((View) findViewById(R.id.main_layout), Gravity.CENTER, 0, 0);
            }
        }
    }

    // 连按两次返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, presses at 10000 ms and 11500 ms differ by 1500, which is not over
            // 2000, so the app exits. A press at 13000 ms would instead show the toast again and
            // reset exitTime.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                SysApplication.getInstance().exit();
            }
            // Returning true consumes the back key, so default handling never finishes the
            // activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
