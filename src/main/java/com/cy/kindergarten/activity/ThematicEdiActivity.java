/*
 * Provides the form for creating a new subject or editing an existing one. The form holds a title,
 * a class, a school year, a term, the recording teachers and a remark. onCreate calls initView,
 * which resets the shared static selection state and seeds the current user as the recording
 * teacher. In update mode it also fetches the subject's details, which the handler then copies
 * into the fields. Class and teacher choices are fetched from the server before their popups open,
 * while year and term choices are built locally. The OK button posts to the edit or insert
 * endpoint and then opens ThematicContentActivity. Every network callback routes its UI work
 * through the one static mHandler, which reads the static views and the *Show fields.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.cy.kindergarten.adapter.TermAdapter;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.bean.ClassBean;
import com.cy.kindergarten.bean.RecordTeacherBean;
import com.cy.kindergarten.bean.TermBean;
import com.cy.kindergarten.bean.YearBean;
import com.cy.kindergarten.util.DateUtil;
import com.cy.kindergarten.widget.ClassPopupWindow;
import com.cy.kindergarten.widget.LoadingDialog;
import com.cy.kindergarten.widget.TeacherPopupWindow;
import com.cy.kindergarten.widget.TermPopupWindow;
import com.cy.kindergarten.widget.YearPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click for the header and the picker rows itself, through onClick.
 */
public class ThematicEdiActivity extends Activity implements View.OnClickListener{

    private static View convertView;
    /**
     * Set to this instance in onCreate; the static mHandler uses it for toasts, findViewById,
     * starting the next screen and finishing.
     */
    private static Activity activity;
    private static final String TAG = "ThematicEdiActivity";
    /**
     * Limit on the subject title length; afterTextChanged checks the captured text against it and
     * trims when it is exceeded.
     */
    private final int charMaxNum = 20;
    // 输入监听
    private CharSequence temp;
    /**
     * Selection bounds read in afterTextChanged and used to cut the overflow character at the
     * cursor.
     */
    private int editStart;
    private int editEnd;


    private TextView thematicEdiReturnTx;
    private TextView thematicEdiTitleTx;
    /**
     * Its text colour shows whether OK will act: white when a title is present, the unclick colour
     * when it is empty.
     */
    private static TextView thematicEdiOkTx;
    private static EditText thematicNameEdi;
    private RelativeLayout classNameLayout;
    private static TextView classNameTx;
    private RelativeLayout yearLayout;
    private static TextView yearNameTx;
    private RelativeLayout yearStageLayout;
    private static TextView yearStageNameTx;
    private RelativeLayout recordTeacherLayout;
    private static TextView recordTeacherTx;
    private static TextView recordTeacherOperateTx;
    private static EditText remarksEdi;

    private RequestQueue mRequestQueue;
    private ClassBean classBean;
    /**
     * Filled by the class list response and handed to ClassPopupWindow when the handler receives
     * ClASS_LIST.
     */
    private static List<ClassBean> classBeanList;
    private static ClassPopupWindow classPopupWindow;
    /**
     * Public message code; the handler copies classBeanShow's name into the class row when it
     * receives this. YEAR_SHOW, TERM_SHOW and TEACHER_SHOW do the same for their rows.
     */
    public static final int CLASS_SHOW = 10;
    /**
     * Current class choice; reset in initView, filled by the detail response and read by clickOk,
     * which sends classId only when it is non-empty.
     */
    public static ClassBean classBeanShow;
    /**
     * Current school year label; its yearName is sent as "year" by clickOk and shown by YEAR_SHOW.
     */
    public static YearBean yearBeanShow;
    /**
     * Current term; its termName is sent as "term" and shown by TERM_SHOW.
     */
    public static TermBean termBeanShow;
    public static RecordTeacherBean teacherBeanShow;
    public static final int YEAR_SHOW = 20;
    public static final int TERM_SHOW = 30;
    public static final int TEACHER_SHOW = 40;

    private YearBean yearBean;
    private List<YearBean> yearBeanList;
    private YearPopupWindow yearPopupWindow;

    private TermBean termBean;
    private List<TermBean> termBeanList;
    private TermAdapter termAdapter;

    private TermPopupWindow termPopupWindow;

    private RecordTeacherBean teacherBean;
    private static TeacherPopupWindow teacherPopupWindow;
    private static List<RecordTeacherBean> teacherBeanList;

    /**
     * Handler codes for the edit request's outcome, sent by reqUpdateOkSuccessListener and
     * reqUpdateOkErrorListener.
     */
    private static final int UPDATE_SUBJECT_SUCCESS = 2;
    private static final int UPDATE_SUBJECT_FAIL = 3;

    /**
     * Handler code that opens the class popup once classBeanList has been built.
     */
    private static final int ClASS_LIST = 11;
    private static final int TEACHER_LIST = 41;
    /**
     * Handler codes for the insert request's outcome; success carries the new subjectId in the
     * message Bundle.
     */
    private static final int CREATE_SUBJECT_SUCCESS = 0;
    private static final int CREATE_SUBJECT_FAIL = 1;
    /**
     * Posted by clickOk when the title is empty, to ask the user for a subject name.
     */
    private static final int UN_INPUT_SUBJECT = 4;
    private static final int CAN_CLICK_OK = 5;
    private static final int UN_CAN_CLICK_OK = 6;
    /**
     * True only while the title field is non-empty; set by the title watcher, reset in initView
     * and checked first by clickOk.
     */
    private static boolean clickOkFlag = false;

    // update 设置 subjectId
    private String subjectId = "";
    /**
     * The value "update" selects the edit path in clickOk. Any other value, including the empty
     * default when the extra is absent, creates a new subject.
     */
    private String thematicOperate = "";

    /**
     * Handler codes for the detail load in update mode; both close the loading dialog.
     */
    private static final int LOAD_THEMATIC_INFO_SUC = 50;
    private static final int LOAD_THEMATIC_INFO_FAIL = 51;

    /**
     * Chosen recording teachers. Each id is sent as a teacherIds[] query parameter, and the names
     * are joined with "&" for display. It is seeded with the current user and replaced wholesale
     * by the detail response.
     */
    public static List<RecordTeacherBean> teacherBeansShow = new ArrayList<RecordTeacherBean>();


    private LayoutInflater inflater;
    /**
     * Staging value filled by the detail response and written into the title field by
     * LOAD_THEMATIC_INFO_SUC.
     */
    private static String thematicTitleShow;
    /**
     * Staging value for the remark, written into remarksEdi by LOAD_THEMATIC_INFO_SUC.
     */
    private static String remarkShow;
    /**
     * Created only in update mode; the LOAD_THEMATIC_INFO_SUC and LOAD_THEMATIC_INFO_FAIL cases
     * hide and dismiss it.
     */
    private static LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getApplicationContext());
        convertView = inflater.inflate(R.layout.activity_thematic_edi_layout, null);
        activity = this;
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_thematic_edi_layout);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers this screen in the application's activity list.
        SysApplication.getInstance().addActivity(this);
        // Runs after setContentView, because initView looks up views with findViewById, which
        // needs the content in place.
        initView();
    }

    @Override
    protected void onResume() {
        // Starts page timing in the statistics service under the alias mapped to this class;
        // onPause ends it with the same key.
        super.onResume();
        // activityAlias是保存有别名的hashmap,可以通过activity名得到它的别名
        StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the page timing opened in onResume, using the same alias lookup so the start and
        // end pair up.
        StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
    }


    /**
     * Resets all static form state first, because static fields outlive an instance and would
     * otherwise show the previous subject's values. It then binds views, decides between create
     * and update mode from the Intent, and wires the click listeners.
     */
    private void initView() {
        // 初始化为空
        thematicTitleShow = "";
        classBeanShow = new ClassBean();
        yearBeanShow = new YearBean();
        termBeanShow = new TermBean();

        teacherBeanShow = new RecordTeacherBean();
        teacherBeansShow.clear();
        remarkShow = "";
        clickOkFlag = false;
        // A new subject defaults to the logged-in user as its only recording teacher, flagged
        // true. In update mode the detail response clears this list and refills it.
        RecordTeacherBean teacher = new RecordTeacherBean();
        teacher.setTeacherId(MainActivity.userId);
        teacher.setTeacherName(MainActivity.realName);
        teacher.setTeacherFlag(true);
        teacherBeansShow.add(teacher);

        thematicEdiReturnTx = (TextView)findViewById(R.id.thematic_edi_return);
        thematicEdiTitleTx = (TextView)findViewById(R.id.thematic_edi_title);
        thematicEdiOkTx = (TextView)findViewById(R.id.thematic_edi_ok);

        thematicNameEdi = (EditText)findViewById(R.id.thematic_edi_thematic_name);
        // Watches the title so OK's state tracks whether a title exists, and enforces the
        // charMaxNum limit.
        thematicNameEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(TAG, "输入文本中...");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.i(TAG, "输入文本之前...");
                // Keeps the sequence passed in before the edit; afterTextChanged measures its
                // length against charMaxNum.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(TAG, "输入文本后");
                final String content =s.toString();
                // Any non-empty title turns OK white and sets clickOkFlag; an empty title greys OK
                // out and clears the flag, so clickOk then only shows the prompt.
                if (content.length()>0)
                {
                    thematicEdiOkTx.setTextColor(getResources().getColor(R.color.g_white));
                    clickOkFlag = true;
                }else {
                    thematicEdiOkTx.setTextColor(getResources().getColor(R.color.g_unclick));
                    clickOkFlag = false;
                }
                // 超过字数限制时删除多余的输入并恢复光标位置
                editStart = thematicNameEdi.getSelectionStart();
                editEnd = thematicNameEdi.getSelectionEnd();
                // On overflow it shows a toast, removes the text from editStart-1 to editEnd (the
                // character just before the cursor), writes the text back and moves the cursor to
                // the saved position.
                if (temp.length() > charMaxNum) {
                    Toast.makeText(getApplicationContext(),
                            "你输入的字数已经超过了" + charMaxNum + "个限制！",
                            Toast.LENGTH_LONG).show();
                    s.delete(editStart-1, editEnd);
                    int tempSelection = editStart;
                    // setText fires this watcher again, so the flag and the length check run once
                    // more on the trimmed text.
                    thematicNameEdi.setText(s);
                    thematicNameEdi.setSelection(tempSelection);
                }
            }
        });


        classNameLayout = (RelativeLayout)findViewById(R.id.thematic_edi_class_name_layout);
        classNameTx = (TextView)findViewById(R.id.thematic_edi_class_name);

        yearLayout = (RelativeLayout)findViewById(R.id.thematic_edi_year_layout);
        yearNameTx = (TextView)findViewById(R.id.thematic_edi_year);

        yearStageLayout = (RelativeLayout)findViewById(R.id.thematic_edi_year_stage_layout);
        yearStageNameTx = (TextView)findViewById(R.id.thematic_edi_year_stage);

        recordTeacherLayout = (RelativeLayout)findViewById(R.id.thematic_edi_record_teacher_layout);
        recordTeacherTx = (TextView)findViewById(R.id.thematic_edi_record_teacher);
        recordTeacherOperateTx = (TextView)findViewById(R.id.thematic_edi_record_teacher_operate);

        remarksEdi = (EditText)findViewById(R.id.thematic_edi_remarks);

        // The Intent extras decide the mode and the header title.
        Intent intent = getIntent();
        // Only "thematicOperate" equal to "update" together with a "subjectId" shows the dialog
        // and loads details. With no "thematicOperate" extra, the teacher row shows the current
        // user's name. With the extra present but another value, neither branch sets that row.
        if (intent.hasExtra("thematicOperate")) {
            thematicOperate = intent.getStringExtra("thematicOperate");
            if (thematicOperate.equals("update")) {
                if (intent.hasExtra("subjectId")) {
                    // The dialog is shown before the request is queued; the handler closes it on
                    // either the success or the failure message.
                    dialog = new LoadingDialog(this);
                    dialog.show();
                    subjectId = intent.getStringExtra("subjectId");
                    thematicDetail(subjectId);
                }
            }
        } else {
            recordTeacherTx.setText(MainActivity.realName);
        }
        // An optional "title" extra replaces the header text; without it the layout's own text
        // stays.
        if (intent.hasExtra("title")) {
            String title = intent.getStringExtra("title");
            thematicEdiTitleTx.setText(title);
        }
        // Every clickable view reports to onClick, which dispatches by view id.
        thematicEdiReturnTx.setOnClickListener(this);
        thematicEdiOkTx.setOnClickListener(this);

        classNameLayout.setOnClickListener(this);

        yearLayout.setOnClickListener(this);

        yearStageLayout.setOnClickListener(this);

        recordTeacherLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps each view id to its handler; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.thematic_edi_return:
                clickReturn();
                break;
            case R.id.thematic_edi_ok:
                clickOk();
                break;
            case R.id.thematic_edi_class_name_layout:
                clickClassLayout();
                break;
            case R.id.thematic_edi_year_layout:
                clickYearLayout();
                break;
            case R.id.thematic_edi_year_stage_layout:
                clickYearStageLayout();
                break;
            case R.id.thematic_edi_record_teacher_layout:
                clickRecordTeacher();
                break;
            default:
                break;
        }
    }

    /**
     * Requests one subject's details by GET, with the user name, token and subjectId in the query
     * string. reqSuccessListener parses the reply and reqErrorListener reports failure, both
     * through mHandler.
     */
    private void thematicDetail(String subjectId) {
        // The queue comes from the application-wide singleton, built with the application context.
        mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String requestUrl = "http://www.kindergarten-service.example/proxy/subject/subjectDetailInfoForApp?" +
                "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&subjectId=" + subjectId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                reqSuccessListener(), reqErrorListener());

        mRequestQueue.add(stringRequest);

    }

    private Response.Listener<String> reqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // A body without "errCode" is ignored, and so is a JSONException below; in both
                // cases no message is sent to the handler.
                if (result.contains("errCode")) {

                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // errCode "0" means success; any other value sends
                        // LOAD_THEMATIC_INFO_FAIL.
                        if (jsonObject.getString("errCode").equals("0")) {
                            JSONObject basicInfo = jsonObject.getJSONObject("data").getJSONObject("basicInfo");
                            // org.json's getString returns the text "null" for a JSON null, so
                            // such fields are skipped and keep the values reset by initView. The
                            // title must also be non-empty to be used.
                            if (!basicInfo.getString("subjectTitle").equals("null")){
                                if (!TextUtils.isEmpty(basicInfo.getString("subjectTitle"))) {
                                    thematicTitleShow = basicInfo.getString("subjectTitle");
                                }
                            }
                            if (!basicInfo.getString("classId").equals("null")){
                                String classId = basicInfo.getString("classId");
                                classBeanShow.setClassId(classId);
                            }
                            if (!basicInfo.getString("className").equals("null")){
                                String className = basicInfo.getString("className");
                                classBeanShow.setClassName(className);
                            }
                            if (!basicInfo.getString("year").equals("null")){
                                String year = basicInfo.getString("year");
                                yearBeanShow.setYearName(year);
                            }
                            if (!basicInfo.getString("term").equals("null")){
                                String term = basicInfo.getString("term");
                                termBeanShow.setTermName(term);
                            }
                            // Cleared before filling, so the seeded current user is dropped. If
                            // the reply has no "teachers" key, the list ends up empty.
                            teacherBeansShow.clear();
                            if (basicInfo.has("teachers")) {
                                JSONArray teachers = basicInfo.getJSONArray("teachers");
                                for (int i = 0; i < teachers.length(); i++) {
                                    RecordTeacherBean teacherBean = new RecordTeacherBean();
                                    String realName = teachers.getJSONObject(i).getString("realName");
                                    String userId = teachers.getJSONObject(i).getString("userId");
                                    teacherBean.setTeacherId(userId);
                                    teacherBean.setTeacherName(realName);
                                    teacherBeansShow.add(teacherBean);
                                }
                            }

                            if (!basicInfo.getString("remark").equals("null")){
                                remarkShow = basicInfo.getString("remark");
                            }

                            // Sent only after every staging field is filled, so the handler sees
                            // the complete subject when it updates the views.
                            mHandler.sendEmptyMessage(LOAD_THEMATIC_INFO_SUC);

                        } else {
                            mHandler.sendEmptyMessage(LOAD_THEMATIC_INFO_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Any Volley failure sends LOAD_THEMATIC_INFO_FAIL, which closes the dialog and shows a toast.
     */
    private Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(LOAD_THEMATIC_INFO_FAIL);
            }
        };
    }


    /**
     * 在主线程处理UI更新
     */
    public static Handler mHandler = new Handler() {
        // The Handler has no explicit Looper, so it binds to the Looper of the thread that first
        // loads this class. As a static, it is shared by every instance and acts through the
        // static activity and view fields.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Creation succeeded: opens ThematicContentActivity for the new subjectId, with
                // empty material extras, and finishes this form so Back does not return to it.
                case CREATE_SUBJECT_SUCCESS:
                    Toast.makeText(activity, "创建专题成功", Toast.LENGTH_SHORT).show();
                    // The id was put in the Bundle by reqOkSuccessListener from the insert reply.
                    String subjectId = msg.getData().getString("subjectId");
                    // 进入专题编辑主页
                    Intent intent = new Intent();
                    intent.putExtra("materialId", "");
                    intent.putExtra("materialIds", "");
                    intent.putExtra("subjectId", subjectId);
                    intent.setClass(activity, ThematicContentActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case CREATE_SUBJECT_FAIL:
                    Toast.makeText(activity, "创建专题失败", Toast.LENGTH_SHORT).show();
                    break;
                // Edit succeeded: finishes the content screen held in
                // ThematicContentActivity.instance, then starts a new one for the same subjectId
                // with FLAG_ACTIVITY_SINGLE_TOP and finishes this form.
                case UPDATE_SUBJECT_SUCCESS:
                    Toast.makeText(activity, "修改专题成功", Toast.LENGTH_SHORT).show();
                    String updateSubjectId = msg.getData().getString("subjectId");
                    // 进入专题编辑主页
                    Intent updateIntent = new Intent();
                    updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    updateIntent.putExtra("materialId", "");
                    updateIntent.putExtra("materialIds", "");
                    updateIntent.putExtra("subjectId", updateSubjectId);
                    updateIntent.setClass(activity, ThematicContentActivity.class);
                    ThematicContentActivity.instance.finish();
                    activity.startActivity(updateIntent);
                    activity.finish();



                    break;
                case UPDATE_SUBJECT_FAIL:
                    Toast.makeText(activity, "修改专题失败", Toast.LENGTH_SHORT).show();
                    break;
                case UN_INPUT_SUBJECT:
                    Toast.makeText(activity, "请输入专题名称", Toast.LENGTH_SHORT).show();
                    break;
                // Shows the chosen class name and switches the row from its initial colour to
                // black.
                case CLASS_SHOW:
                    classNameTx.setText(classBeanShow.getClassName());
                    classNameTx.setTextColor(Color.BLACK);
                    break;
                // Builds the class popup from the freshly parsed list and centres it in the window
                // that holds the class row.
                case ClASS_LIST:
                    classPopupWindow = new ClassPopupWindow(activity, classBeanList);
                    classPopupWindow.showAtLocation((View) activity.findViewById(R.id.thematic_edi_class_name_layout),
                            Gravity.CENTER , 0, 0);
                    break;
                case YEAR_SHOW:
                    yearNameTx.setText(yearBeanShow.getYearName());
                    yearNameTx.setTextColor(Color.BLACK);
                    break;
                case TERM_SHOW:
                    yearStageNameTx.setText(termBeanShow.getTermName());
                    yearStageNameTx.setTextColor(Color.BLACK);
                    break;
                // Joins the teacher names with "&": the list A, B, C becomes "A&B&C". The operate
                // label comes from the "teacherOperate" string in the message Bundle.
                case TEACHER_SHOW:
                    String teachers = "";
                    for (int i = 0; i < teacherBeansShow.size(); i++) {
                        if (i == 0) {
                            teachers = teachers + teacherBeansShow.get(i).getTeacherName();
                        } else {
                            teachers = teachers + "&" + teacherBeansShow.get(i).getTeacherName();
                        }
                    }
                    recordTeacherTx.setText(teachers);
                    recordTeacherTx.setTextColor(Color.BLACK);
                    String teacherOperate = msg.getData().getString("teacherOperate");
                    recordTeacherOperateTx.setText(teacherOperate);
                    break;

                // Opens the teacher picker over the parsed list, centred in the window that holds
                // the teacher row.
                case TEACHER_LIST:
                    teacherPopupWindow = new TeacherPopupWindow(activity, teacherBeanList);
                    teacherPopupWindow.showAtLocation((View) activity.findViewById(R.id.thematic_edi_record_teacher_layout),
                            Gravity.CENTER , 0, 0);
                    break;
                // Applies the loaded subject to the form after closing the dialog.
                case LOAD_THEMATIC_INFO_SUC:
                    dialog.hide();
                    dialog.dismiss();
                    // The label is rewritten on every pass, so only the last pass counts. It reads
                    // "添加" (add) when the list holds exactly one teacher who is the current user.
                    // It reads "修改" (modify) for any other non-empty list. An empty list leaves
                    // the label unchanged.
                    for (int i = 0; i < teacherBeansShow.size(); i++) {
                        if (teacherBeansShow.size() == 1
                                && teacherBeansShow.get(i).getTeacherId().equals(MainActivity.userId)) {
                            recordTeacherOperateTx.setText("添加");
                        } else {
                            recordTeacherOperateTx.setText("修改");
                        }
                    }
                    // setText fires the title watcher, which enables OK when the loaded title is
                    // non-empty; this is how update mode becomes submittable without typing.
                    thematicNameEdi.setText(thematicTitleShow);
                    thematicNameEdi.setTextColor(Color.BLACK);
                    // The class row changes only when both the id and the name are non-empty;
                    // otherwise it keeps the layout's text.
                    if (classBeanShow.getClassId() != null
                            && classBeanShow.getClassName() != null
                            && !TextUtils.isEmpty(classBeanShow.getClassName())
                            && !TextUtils.isEmpty(classBeanShow.getClassId())) {
                        classNameTx.setText(classBeanShow.getClassName());
                        classNameTx.setTextColor(Color.BLACK);
                    }
                    // Year and term follow the same rule: only non-empty loaded values replace the
                    // row text.
                    if (yearBeanShow.getYearName() != null
                            && !TextUtils.isEmpty(yearBeanShow.getYearName())) {
                        yearNameTx.setText(yearBeanShow.getYearName());
                        yearNameTx.setTextColor(Color.BLACK);
                    }
                    if (termBeanShow.getTermName() != null
                            && !TextUtils.isEmpty(termBeanShow.getTermName())) {
                        yearStageNameTx.setText(termBeanShow.getTermName());
                        yearStageNameTx.setTextColor(Color.BLACK);
                    }
                    // Same "&" join as TEACHER_SHOW, applied to the teachers from the detail
                    // reply.
                    String teachers1 = "";
                    for (int i = 0; i < teacherBeansShow.size(); i++) {
                        if (i == 0) {
                            teachers1 = teachers1 + teacherBeansShow.get(i).getTeacherName();
                        } else {
                            teachers1 = teachers1 + "&" + teacherBeansShow.get(i).getTeacherName();
                        }
                    }
                    recordTeacherTx.setText(teachers1);
                    recordTeacherTx.setTextColor(Color.BLACK);
                    remarksEdi.setText(remarkShow);
                    break;
                // Closes the dialog and reports the failure; the form keeps the values set by
                // initView.
                case LOAD_THEMATIC_INFO_FAIL:
                    dialog.hide();
                    dialog.dismiss();
                    Toast.makeText(activity, "加载专题基本信息失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Does nothing but prompt unless a title exists. Teacher ids go in the query string, and the
     * other fields go as POST form parameters from getParams. Volley calls getParams when it
     * builds the body, so the field values are read at send time rather than when the request is
     * created.
     */
    private void clickOk() {
        if (clickOkFlag) {
            if (thematicOperate.equals("update")) {
                mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                String requestUrl = "http://www.kindergarten-service.example/proxy/subject/editSubject?" +
                        "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
                // Appends one "&teacherIds[]=" pair per teacher: ids 7 and 9 add
                // "&teacherIds[]=7&teacherIds[]=9". An empty list adds none.
                for (int i = 0; i < teacherBeansShow.size(); i++) {
                    requestUrl += ("&teacherIds[]=" + teacherBeansShow.get(i).getTeacherId());
                }
                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                        reqUpdateOkSuccessListener(subjectId), reqUpdateOkErrorListener()){
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String > map=new HashMap<String ,String>();
                        // Empty values are left out rather than sent as empty strings; subjectId
                        // identifies the record being edited.
                        if (!TextUtils.isEmpty(subjectId)) {
                            map.put("subjectId", subjectId);
                        }
                        if (!TextUtils.isEmpty(thematicNameEdi.getText().toString())) {
                            String subjectTitle = thematicNameEdi.getText().toString();
                            map.put("subjectTitle", subjectTitle);
                        }
                        if (classBeanShow.getClassId() != null
                                && !TextUtils.isEmpty(classBeanShow.getClassId())) {
                            String classId = classBeanShow.getClassId();
                            map.put("classId", classId);
                        }
                        if (yearBeanShow.getYearName() != null
                                && !TextUtils.isEmpty(yearBeanShow.getYearName())) {
                            String year = yearBeanShow.getYearName();
                            map.put("year", year);
                        }
                        if (termBeanShow.getTermName() != null
                                && !TextUtils.isEmpty(termBeanShow.getTermName())) {
                            String term = termBeanShow.getTermName();
                            map.put("term", term);
                        }
                        if (!TextUtils.isEmpty(remarksEdi.getText().toString())) {
                            String remark = remarksEdi.getText().toString();
                            map.put("remark", remark);
                        }
                        return map;
                    }
                } ;
                mRequestQueue.add(stringRequest);
            } else {
                mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
                String requestUrl = "http://www.kindergarten-service.example/proxy/subject/insertSubject?" +
                        "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
                for (int i = 0; i < teacherBeansShow.size(); i++) {
                    requestUrl += ("&teacherIds[]=" + teacherBeansShow.get(i).getTeacherId());
                }

                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                        reqOkSuccessListener(), reqOkErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String > map=new HashMap<String ,String>();
                        if (!TextUtils.isEmpty(thematicNameEdi.getText().toString())) {
                            String subjectTitle = thematicNameEdi.getText().toString();
                            map.put("subjectTitle", subjectTitle);
                        }
                        if (classBeanShow.getClassId() != null
                                && !TextUtils.isEmpty(classBeanShow.getClassId())) {
                            String classId = classBeanShow.getClassId();
                            map.put("classId", classId);
                        }
                        if (yearBeanShow.getYearName() != null
                                && !TextUtils.isEmpty(yearBeanShow.getYearName())) {
                            String year = yearBeanShow.getYearName();
                            map.put("year", year);
                        }
                        if (termBeanShow.getTermName() != null
                                && !TextUtils.isEmpty(termBeanShow.getTermName())) {
                            String term = termBeanShow.getTermName();
                            map.put("term", term);
                        }
                        if (!TextUtils.isEmpty(remarksEdi.getText().toString())) {
                            String remark = remarksEdi.getText().toString();
                            map.put("remark", remark);
                        }
                        return map;
                    }
                };
                mRequestQueue.add(stringRequest);
            }
        } else {
            // clickOkFlag is false, so the handler asks for a subject name instead of sending
            // anything.
            mHandler.sendEmptyMessage(UN_INPUT_SUBJECT);
        }

    }

    /**
     * Parses the insert reply. errCode "0" passes data.subjectId on in a Bundle. Another errCode,
     * or a body without errCode, reports failure. A JSONException sends nothing.
     */
    private Response.Listener<String> reqOkSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                if (result.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getString("errCode").equals("0")) {
                            // 创建成功后提示
                            String subjectId = jsonObj.getJSONObject("data").getString("subjectId");
                            Message msg = new Message();
                            msg.what = CREATE_SUBJECT_SUCCESS;
                            Bundle b = new Bundle();// 存放数据
                            b.putString("subjectId", subjectId);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(CREATE_SUBJECT_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(CREATE_SUBJECT_FAIL);
                }

            }
        };
    }

    /**
     * Any Volley failure on insert is reported as CREATE_SUBJECT_FAIL.
     */
    private Response.ErrorListener reqOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(CREATE_SUBJECT_FAIL);
            }
        };
    }

    /**
     * The subjectId is captured from the caller, because the edit reply is not read for an id; it
     * is forwarded so the content screen opens for the same subject.
     */
    private Response.Listener<String> reqUpdateOkSuccessListener(final String subjectId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                if (result.contains("errCode")) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getString("errCode").equals("0")) {
                            // 修改成功后提示
                            Message msg = new Message();
                            msg.what = UPDATE_SUBJECT_SUCCESS;
                            Bundle b = new Bundle();// 存放数据
                            b.putString("subjectId", subjectId);
                            msg.setData(b);
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(UPDATE_SUBJECT_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mHandler.sendEmptyMessage(UPDATE_SUBJECT_FAIL);
                }

            }
        };
    }

    /**
     * Any Volley failure on edit is reported as UPDATE_SUBJECT_FAIL.
     */
    private Response.ErrorListener reqUpdateOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mHandler.sendEmptyMessage(UPDATE_SUBJECT_FAIL);
            }
        };
    }

    /**
     * Fetches all classes (isMe=false), first page of up to 200. The popup opens only after the
     * reply is parsed, through ClASS_LIST.
     */
    private void clickClassLayout() {
        mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String requestUrl = "http://www.kindergarten-service.example/proxy/class/classList?" +
                "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken + "&isMe=false&pageNum=1&pageSize=200";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                reqClassListSuccess(), reqClassListError());

        mRequestQueue.add(stringRequest);

    }

    private Response.Listener<String> reqClassListSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                // A new list is made on each reply, so repeated taps replace the entries instead
                // of appending. ClASS_LIST is sent for errCode "0" even when "list" is missing, in
                // which case the popup is empty.
                if (result != null && result.contains("errCode")) {
                    classBeanList = new ArrayList<>();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getString("errCode").equals("0")) {
                            if (jsonObj.getJSONObject("data").has("list")) {
                                JSONArray list = jsonObj.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    classBean = new ClassBean();
                                    String classId = list.getJSONObject(i).getString("classId");
                                    String className = list.getJSONObject(i).getString("className");
                                    classBean.setClassId(classId);
                                    classBean.setClassName(className);
                                    classBeanList.add(classBean);
                                }
                            }
                            mHandler.sendEmptyMessage(ClASS_LIST);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Failures open no popup and show no message.
     */
    private Response.ErrorListener reqClassListError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Builds four school-year labels, newest first, from the current year Y: "Y-(Y+1)", "(Y-1)-Y",
     * "(Y-2)-(Y-1)", "(Y-3)-(Y-2)". Y is parsed from DateUtil's year text for today, and the popup
     * opens at once with no request.
     */
    private void clickYearLayout() {
        Date curDate = new Date();
        int curDateInt = Integer.parseInt(DateUtil.dateToyyyy(curDate));
        int curDateIntBefor1 = curDateInt - 1;
        int curDateIntBefor2 = curDateInt - 2;
        int curDateIntBefor3 = curDateInt - 3;
        int curDateIntAfter1 = curDateInt + 1;
        yearBeanList = new ArrayList<>();
        // Each entry gets yearFlag false; the index picks which pair of years it spans.
        for (int i = 0; i < 4; i++) {
            yearBean = new YearBean();
            if (i == 0) {
                yearBean.setYearName(String.valueOf(curDateInt) + "-" +String.valueOf(curDateIntAfter1));
                yearBean.setYearFlag(false);
            } else if (i == 1) {
                yearBean.setYearName(String.valueOf(curDateIntBefor1) + "-" +String.valueOf(curDateInt));
                yearBean.setYearFlag(false);
            } else if (i == 2) {
                yearBean.setYearName(String.valueOf(curDateIntBefor2) + "-" +String.valueOf(curDateIntBefor1));
                yearBean.setYearFlag(false);
            } else if (i == 3) {
                yearBean.setYearName(String.valueOf(curDateIntBefor3) + "-" +String.valueOf(curDateIntBefor2));
                yearBean.setYearFlag(false);
            }

            yearBeanList.add(yearBean);
        }

        yearPopupWindow = new YearPopupWindow(this, yearBeanList);
        yearPopupWindow.showAtLocation((View) findViewById(R.id.thematic_edi_year_layout),
                Gravity.CENTER , 0, 0);
    }

    /**
     * Offers two fixed terms, "第一学期" (first term) and "第二学期" (second term), built locally and
     * shown centred in the term row's window.
     */
    private void clickYearStageLayout() {
        termBeanList = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            termBean = new TermBean();
            if (i == 0) {
                termBean.setTermName("第一学期");
                termBean.setTermFlag(false);
            } else if (i == 1) {
                termBean.setTermName("第二学期");
                termBean.setTermFlag(false);
            }
            termBeanList.add(termBean);
        }
        termPopupWindow = new TermPopupWindow(this, termBeanList);
        termPopupWindow.showAtLocation((View) findViewById(R.id.thematic_edi_year_stage_layout),
                Gravity.CENTER , 0, 0);
    }

    /**
     * Fetches the teacher list by GET with the user's credentials. The picker opens only after the
     * reply is parsed, through TEACHER_LIST.
     */
    private void clickRecordTeacher() {
        mRequestQueue = SingletonRequestQueue.getInstance(getApplicationContext()).getRequestQueue();
        String requestUrl = "http://www.kindergarten-service.example/proxy/teacher/teacherList?" +
                "userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                reqTeacherListSuccess(), reqTeacherListError());

        mRequestQueue.add(stringRequest);
    }

    private Response.Listener<String> reqTeacherListSuccess() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {

                // Each entry yields a teacher with teacherFlag false. TEACHER_LIST is sent only
                // for errCode "0"; other replies leave the picker closed.
                if (result != null && result.contains("errCode")) {
                    teacherBeanList = new ArrayList<>();
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.getString("errCode").equals("0")) {
                            if (jsonObj.getJSONObject("data").has("list")) {
                                JSONArray list = jsonObj.getJSONObject("data").getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    teacherBean = new RecordTeacherBean();
                                    String teacherId = list.getJSONObject(i).getString("teacherId");
                                    String teacherName = list.getJSONObject(i).getString("teacherName");
                                    teacherBean.setTeacherId(teacherId);
                                    teacherBean.setTeacherName(teacherName);
                                    teacherBean.setTeacherFlag(false);
                                    teacherBeanList.add(teacherBean);
                                }
                            }
                            mHandler.sendEmptyMessage(TEACHER_LIST);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Failures open no picker and show no message.
     */
    private Response.ErrorListener reqTeacherListError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }

    /**
     * Builds a back key-down and routes it through onKeyDown, so the header's return button and
     * the hardware back key share one exit path.
     */
    private void clickReturn() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isWork = false;
        // Only a first press (repeat count 0) finishes the screen; the event built by clickReturn
        // has repeat count 0. Repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            isWork = true;
        } else {
            isWork = super.onKeyDown(keyCode, event);
        }
        return isWork;
    }
}
