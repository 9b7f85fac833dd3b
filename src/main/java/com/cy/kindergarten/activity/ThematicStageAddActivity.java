/*
 * Lets the user add a stage to a subject and send it to the backend. The user types a stage name
 * (capped at 20 characters), picks start and end dates in a dialog, and may choose a subject from
 * a list fetched from the server; the subject can also arrive through the launching Intent. Volley
 * callbacks and the click handlers post message codes to one static Handler, which updates the
 * views, shows toasts and closes the screen. Views, the chosen subject and the save flag are
 * static fields, so the Handler and any outside code holding the public ones reach the same state.
 * initView resets that state for each new instance.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ThematicBean;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.widget.BelongThematicPopupWindow;
import com.cy.kindergarten.widget.DateTimePickDialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThematicStageAddActivity extends Activity implements View.OnClickListener{

    /**
     * 源码流程：赋值、初始化、发请求、接收数据、赋值。
     */
    private final static String TAG = "ThematicStageAddActivity";

    /**
     * Save gate: initView resets it to false, and the name watcher sets it to true only while the
     * name is non-empty and the chosen subject has a non-empty title; clickOk checks it before
     * sending anything.
     */
    public static boolean clickOkFlag = false;
    /** 常用变量 */
    private static Activity activity;

    private LayoutInflater inflater; //常见视图转换器
    private static View convertView; //常见视图转换器
    private RequestQueue mRequestQueue;

    /** 控件 */
    private TextView thematicStageAddReturnTx; //返回
    private TextView thematicStageAddTitleTx; //标题
    /**
     * Public and static; its text colour switches between g_white and g_unclick to show whether
     * saving is allowed.
     */
    public static TextView thematicStageAddOkTx; //保存
    public static EditText thematicStageNameEdi; //阶段名称
    private RelativeLayout startTimeLayout; //开始时间所在布局
    private static TextView startTimeNameTx; //开始时间名称
    private RelativeLayout endTimeLayout; //结束时间所在布局
    private static TextView endTimeNameTx; //结束时间名称
    private RelativeLayout belongThematicLayout; //所属专题所在布局
    private static TextView belongThematicNameTx; //所属专题名称
    private static BelongThematicPopupWindow belongThematicPopupWindow; //所属专题弹出框

    /** 常用变量 */
    public static ThematicBean belongThematicBeanShow; //所属专题选中得值
    /**
     * Replaced with a new list on every successful subject-list response, then handed to the popup
     * window.
     */
    private static List<ThematicBean> belongThematicBeanList; //所属专题值集合
    private ThematicBean belongThematicBean; //所属专题Bean
    /**
     * Copied from the start date view's text only when saving, then parsed with the pattern
     * yyyy年MM月dd日.
     */
    public static String startTimeShow; //开始时间
    private static String endTimeShow; //结束时间
    private static String thematicStageTitleShow; //阶段名称

    /**
     * 控制输入的总字数
     */
    private final int charMaxNum = 20;
    /**
     * Cursor range and previous text used by the watcher to trim input beyond charMaxNum.
     */
    private int editStart;
    private int editEnd;
    private CharSequence temp;

    /**
     * Message codes dispatched by mHandler; public ones can be sent from other classes too.
     */
    public static final int BELONG_THEMAITC_SHOW = 30;
    public static final int BELONG_THEMATIC_LIST_SUCCESS = 31;
    /**
     * handler标识
     */
    private static final int LOAD_STAGE_INFO_SUC = 40;
    private static final int LOAD_STAGE_INFO_FAIL = 41;
    public static final int START_TIME_SHOW = 10;
    public static final int END_TIME_SHOW = 20;
    private static final int ADD_STAGE_SUCCESS = 0;
    private static final int ADD_STAGE_FAIL = 1;
    private static final int UN_INPUT_STAGE = 4;
    private static final int CAN_CLICK_OK = 5;
    private static final int UN_CAN_CLICK_OK = 6;

    /**
     *  日期选择框的初始日期，默认为当前日期
     */
    private String initStartDateTime = DateUtil.dateToyyyyMMddHHmm(new Date());
    private String initEndDateTime = DateUtil.dateToyyyyMMddHHmm(new Date());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this.getApplicationContext()); //获取常见视图转换器
        convertView = inflater.inflate(R.layout.activity_thematic_stage_add_layout, null); //获取常见视图转换器
        activity = this;
        //去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before this call, because Android rejects window
        // features once content has been set.
        setContentView(R.layout.activity_thematic_stage_add_layout);
        // Keeps the soft keyboard hidden when the screen opens, even though the name field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SysApplication.getInstance().addActivity(this); //将Activity加入应用管理列表
        // Runs after setContentView because findViewById in initView needs the inflated layout.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics are keyed by this class's alias from Constants; the matching onPageEnd
        // call is in onPause.
        StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Static fields outlive an instance, so the flag and the fields below are reset for every
        // new screen.
        clickOkFlag = false;
        Intent intent = getIntent();
        String intentSubjectId = "";
        String intentSubjectTitle = "";
        // Both extras are optional; when absent, the subject id and title stay empty strings, so
        // the subject counts as not chosen.
        if(intent.hasExtra("subjectId")) { intentSubjectId = intent.getStringExtra("subjectId"); }
        if(intent.hasExtra("subjectTitle")) { intentSubjectTitle = intent.getStringExtra("subjectTitle"); }
        thematicStageTitleShow = "";
        startTimeShow = ""; //开始时间
        endTimeShow = ""; //结束时间
        belongThematicBeanShow = new ThematicBean(); //所属专题
        belongThematicBeanShow.setSubjectId(intentSubjectId);
        belongThematicBeanShow.setSubjectTitle(intentSubjectTitle);

        /** 关联布局 */
        thematicStageAddReturnTx = (TextView) findViewById(R.id.thematic_stage_add_return);
        thematicStageAddTitleTx  = (TextView) findViewById(R.id.thematic_stage_add_title);
        thematicStageAddOkTx = (TextView) findViewById(R.id.thematic_stage_add_ok);
        thematicStageNameEdi = (EditText) findViewById(R.id.thematic_stage_name);
        thematicStageNameEdi.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(TAG, "输入文本中...");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "输入文本之前...");
                // Records the sequence given before the edit; afterTextChanged checks its length
                // against charMaxNum.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "输入文本后");
                String content = s.toString();
                // Example: name "Week 1" with subject title "Plants" gives white text and flag
                // true; the same name with an empty title gives grey and false. The flag is
                // recomputed only when the name text changes.
                if(content.length()>0
                        && belongThematicBeanShow.getSubjectTitle()!=null
                        && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectTitle())) {
                    thematicStageAddOkTx.setTextColor(getResources().getColor(R.color.g_white));
                    clickOkFlag = true;
                } else {
                    thematicStageAddOkTx.setTextColor(getResources().getColor(R.color.g_unclick));
                    clickOkFlag = false;
                }
                editStart = thematicStageNameEdi.getSelectionStart();
                editEnd = thematicStageNameEdi.getSelectionEnd();
                // When over the limit, one character before the cursor is deleted; e.g. with 21
                // characters and the cursor at 21, delete(20, 21) leaves 20.
                if (temp.length() > charMaxNum) {
                    Toast.makeText(getApplicationContext(),
                            "你输入的字数已经超过了" + charMaxNum + "个限制！", Toast.LENGTH_LONG)
                            .show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    thematicStageNameEdi.setText(s);
                    thematicStageNameEdi.setSelection(tempSelection);
                }
            }
        });
        startTimeLayout = (RelativeLayout) findViewById(R.id.thematic_stage_start_datetime_layout);
        startTimeNameTx = (TextView) findViewById(R.id.thematic_stage_start_datetime);
        endTimeLayout = (RelativeLayout) findViewById(R.id.thematic_stage_end_datetime_layout);
        endTimeNameTx = (TextView) findViewById(R.id.thematic_stage_end_datetime);
        belongThematicLayout = (RelativeLayout) findViewById(R.id.thematic_stage_belong_to_thematic_layout);
        belongThematicNameTx = (TextView) findViewById(R.id.thematic_stage_belong_to_thematic);
        // The passed-in subject title replaces the placeholder and is drawn darker; with no title
        // the layout's default text stays.
        if(!intentSubjectTitle.equals("")) {
            belongThematicNameTx.setText(intentSubjectTitle);
            belongThematicNameTx.setTextColor(getResources().getColor(R.color.g_light_dark));
        }

        /** 绑定事件 */
        thematicStageAddOkTx.setOnClickListener(this);//保存
        startTimeLayout.setOnClickListener(this);//开始时间
        endTimeLayout.setOnClickListener(this);//结束时间
        belongThematicLayout.setOnClickListener(this);//所属专题
        thematicStageAddReturnTx.setOnClickListener(this);//返回
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.thematic_stage_add_return: //返回
                clickReturn();
                break;
            case R.id.thematic_stage_add_ok: //保存
                clickOk();
                break;
            case R.id.thematic_stage_start_datetime_layout: //开始时间
                clickStartTime();
                break;
            case R.id.thematic_stage_end_datetime_layout: //结束时间
                clickEndTime();
                break;
            case R.id.thematic_stage_belong_to_thematic_layout: //所属专题
                clickBelongThematic();
                break;
        }
    }

    /**
     * 保存
     */
    private void clickOk() {
        //已输入阶段名称并有所属专题时才提交添加阶段请求
        if(clickOkFlag) {
            // The dates are taken from the text views at save time, so whatever text the picker
            // left there is what gets sent.
            startTimeShow = startTimeNameTx.getText().toString(); //开始时间
            endTimeShow = endTimeNameTx.getText().toString(); //结束时间
            String subjectIds = "";
            // Stays empty when no subject id is set; the value is also carried into the success
            // message bundle.
            if(belongThematicBeanShow.getSubjectId()!=null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectId())) {
                subjectIds = belongThematicBeanShow.getSubjectId();
            }
            mRequestQueue = SingletonRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
            // userName and utoken are read from MainActivity's static fields and go in the query
            // string, while the stage fields go in the POST body built by getParams.
            String requestUrl = "http://www.app-backend.example/proxy/subject/addSubjectParseForApp?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, reqOkSuccessListener(subjectIds), reqOkErrorListener()) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(thematicStageNameEdi.getText().toString())) {
                        String parseTitle = thematicStageNameEdi.getText().toString();
                        map.put("parseTitle", parseTitle);
                    }
                    if (!TextUtils.isEmpty(startTimeShow)) {
                        // The view text must match the yyyy年MM月dd日 pattern for
                        // DateUtil.convert2long to parse it.
                        String beginTime = String.valueOf(DateUtil.convert2long(startTimeShow, "yyyy年MM月dd日"));
                        map.put("beginTime", beginTime);
                    }
                    if (!TextUtils.isEmpty(endTimeShow)) {
                        String endTime = String.valueOf(DateUtil.convert2long(endTimeShow, "yyyy年MM月dd日"));
                        map.put("endTime", endTime);
                    }
                    if (belongThematicBeanShow.getSubjectId()!=null && !TextUtils.isEmpty(belongThematicBeanShow.getSubjectId())) {
                        String subjectId = belongThematicBeanShow.getSubjectId();
                        map.put("subjectId", subjectId);
                    }
                    return map;
                }
            };
            mRequestQueue.add(stringRequest);
        } else {
            // Without a name or a subject, nothing is sent and the Handler shows a prompt instead.
            mHandler.sendEmptyMessage(UN_INPUT_STAGE);
        }
    }
    private Response.Listener<String> reqOkSuccessListener(final String subjectId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Success needs the body to contain "errCode" and its string value to be "0"; any
                // other value or invalid JSON sends no message, so the screen stays open.
                if(result.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if(jsonObj.getString("errCode").equals("0")) {
                            Message msg = new Message();
                            msg.what = ADD_STAGE_SUCCESS;
                            Bundle b = new Bundle();
                            // The subject id is attached to the message; the ADD_STAGE_SUCCESS
                            // branch of mHandler does not read it.
                            b.putString("subjectId", subjectId);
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
    private Response.ErrorListener reqOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
    }

    /**
     * 点击开始时间
     */
    private void clickStartTime() {
        // A new dialog is made on every click, seeded with initEndDateTime and given the start
        // date view as its target.
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(this, initEndDateTime);
        dateTimePickDialog.dateTimePicKDialog(startTimeNameTx);
    }

    /**
     * 点击结束时间
     */
    private void clickEndTime() {
        // Same as the start picker, but the end date view is the target.
        DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(this, initEndDateTime);
        dateTimePickDialog.dateTimePicKDialog(endTimeNameTx);
    }

    /**
     * 点击所属专题
     */
    private void clickBelongThematic() {
        /** 发请求获取所属专题列表 */
        mRequestQueue = SingletonRequestQueue.getInstance(this.getApplicationContext()).getRequestQueue();
        // Asks for page 1 with pageSize 1000, so up to 1000 subjects come back in a single
        // response.
        String requestUrl = "http://www.app-backend.example/proxy/subject/subjectListForApp?userName="+MainActivity.userName+"&utoken="+MainActivity.utoken+"&pageNum=1&pageSize=1000";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, reqBelongThematicListSuccess(), reqBelongThematicListError());
        mRequestQueue.add(stringRequest);
    }
    private Response.Listener<String> reqBelongThematicListSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if(result.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if(jsonObj.getString("errCode").equals("0")) {
                            /** 加入所属专题列表 */
                            belongThematicBeanList = new ArrayList<ThematicBean>();
                            // Expects data.list to be an array of objects with subjectId and
                            // subjectTitle; a missing key throws JSONException, which drops the
                            // rest of the list and shows no popup.
                            JSONArray list1 = jsonObj.getJSONObject("data").getJSONArray("list");
                            for(int i=0;i<list1.length();i++) {
                                /** 所属专题Bean */
                                belongThematicBean = new ThematicBean();
                                String subjectId = list1.getJSONObject(i).getString("subjectId"); //专题id
                                String subjectTitle = list1.getJSONObject(i).getString("subjectTitle"); //专题标题
                                /** 所属专题 */
                                belongThematicBean.setSubjectId(subjectId); //专题id
                                belongThematicBean.setSubjectTitle(subjectTitle); //专题标题
                                /** 所属专题列表 */
                                belongThematicBeanList.add(belongThematicBean);
                            }
                            // The popup is created in mHandler rather than here, and uses the list
                            // just built.
                            mHandler.sendEmptyMessage(BELONG_THEMATIC_LIST_SUCCESS);
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }
        };
    }
    private Response.ErrorListener reqBelongThematicListError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
    }

    /**
     * 后退
     */
    private void clickReturn() {
        // Builds a back key-down event with a repeat count of 0 so that onKeyDown treats the
        // button like a first back press.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
    }

    /**
     * 按后退键的响应事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back press finishes the screen; repeated events from a held key, and
        // other keys, go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * handler交互，请求完成后更新界面或给用户提示
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BELONG_THEMAITC_SHOW: //所属专题
                    // Shows the title currently held in belongThematicBeanShow; whoever sends code
                    // 30 sets that bean first.
                    belongThematicNameTx.setText(belongThematicBeanShow.getSubjectTitle());
                    belongThematicNameTx.setTextColor(activity.getResources().getColor(R.color.g_light_dark));
                    break;
                case BELONG_THEMATIC_LIST_SUCCESS: //所属专题列表
                    // A new popup is built on every successful fetch and shown centred over the
                    // subject row of the current activity.
                    belongThematicPopupWindow = new BelongThematicPopupWindow(activity, belongThematicBeanList);
                    belongThematicPopupWindow.showAtLocation((View) activity.findViewById(R.id.thematic_stage_belong_to_thematic_layout), Gravity.CENTER, 0, 0);
                    break;
                case ADD_STAGE_SUCCESS: //添加阶段成功
                    Toast.makeText(activity, "添加阶段成功", Toast.LENGTH_SHORT).show();
                    Intent updateIntent = new Intent();
                    // Result code 1011 with an empty Intent goes back to the launching activity's
                    // onActivityResult before this screen closes.
                    activity.setResult(1011, updateIntent);
                    activity.finish();
                    break;
                case ADD_STAGE_FAIL: //添加阶段失败
                    Toast.makeText(activity, "添加阶段失败", Toast.LENGTH_SHORT).show();
                    break;
                case UN_INPUT_STAGE: //未输入阶段名称
                    // Sent by clickOk when clickOkFlag is false, meaning the name is empty or no
                    // subject title is set.
                    Toast.makeText(activity, "请输入阶段名称或选择所属专题", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
