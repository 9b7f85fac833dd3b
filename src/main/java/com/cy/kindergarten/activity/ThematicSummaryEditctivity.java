/*
 * Lets the user edit a subject's summary text and save it to the server with a Volley POST. The
 * launching intent seeds the subject id and the starting text. The confirm view checks for
 * non-empty input and queues a request carrying the id and text as form parameters. The response
 * and error listeners post message codes to mHandler, which shows a toast on the main thread. On a
 * successful save it also returns result code 1011 with the subject id and closes. The return view
 * and the back key close the screen without setting a result.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题总结编辑页面
 */
public class ThematicSummaryEditctivity extends Activity implements View.OnClickListener {

    /**
     * Message codes sent to mHandler, each selecting one branch of handleMessage.
     */
    private static final int SAVE_THEMATIC_SUMMARY_SUC=0;
    private static final int SAVE_THEMATIC_SUMMARY_FAIL=1;
    private static final int NO_THEMATIC_SUMMARY=3;
    private RequestQueue mRequestQueue;
    /**
     * The id and text fields start as empty strings, so they stay non-null when the launching
     * intent lacks the matching extra.
     */
    private String subjectId="";
    private String materialId="";
    private String materialIds="";
    private String thematicSummary="";
    /**
     * Becomes true only after the server confirms a save, and while true clickOk queues nothing. A
     * network error sets it back to false.
     */
    private boolean okFlag=false;
    private TextView summaryReturnTx;
    private TextView summaryOkTx;
    private EditText summaryContentEdi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thematic_summary_edi_layout);
        // Shows the soft keyboard on entry, so the user can type into the summary box at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        SysApplication.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu Mobile Stats pairs this page-start call with the page-end call in onPause, naming
        // the page by the alias mapped to this class.
        StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }

    private void initView(){
        summaryReturnTx=(TextView) findViewById(R.id.activity_thematic_summary_edi_return);
        summaryOkTx=(TextView) findViewById(R.id.activity_thematic_summary_edi_ok);
        summaryContentEdi=(EditText) findViewById(R.id.activity_thematic_summary_edi_content_name);

        Intent intent=getIntent();
        if(intent.hasExtra("subjectId"))
            subjectId=intent.getStringExtra("subjectId");
        if(intent.hasExtra("materialId"))
            materialId=intent.getStringExtra("materialId");
        if(intent.hasExtra("materialIds"))
            materialIds=intent.getStringExtra("materialIds");
        // Only the summary text is pushed into the editor, so an existing summary opens ready to
        // edit.
        if(intent.hasExtra("thematicSummary")) {
            thematicSummary=intent.getStringExtra("thematicSummary");
            summaryContentEdi.setText(thematicSummary);
        }


        summaryReturnTx.setOnClickListener(this);
        summaryOkTx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){

            case R.id.activity_thematic_summary_edi_return:
                clickReturn();
                break;
            case R.id.activity_thematic_summary_edi_ok:
                clickOk();
                break;
        }
    }

    private void clickOk(){
        // Zero-length input shows the "please enter" toast instead of sending. The text is not
        // trimmed, so input of only spaces still goes through.
        if(summaryContentEdi.getText().toString().length()>0) {
            if (!okFlag) {
                // Copies the editor text into the field that getParams reads when Volley builds
                // the request body.
                thematicSummary = summaryContentEdi.getText().toString();
                mRequestQueue = SingletonRequestQueue.getInstance(this).getRequestQueue();
                // The user name and token come from MainActivity's static fields and travel as
                // query parameters. The summary itself goes in the POST body.
                String requestUrl = "http://www.kindergarten-server.example/proxy/subject/updateSubjectSummary?userName=" + MainActivity.userName + "&utoken=" + MainActivity.utoken;
                StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, reqOkSuccessListener(subjectId), reqOkErrorListener()) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("subjectId", subjectId);
                        map.put("summaryContent", thematicSummary);
                        return map;
                    }
                };
                mRequestQueue.add(stringRequest);
            }
        }else{
            mHandler.sendEmptyMessage(NO_THEMATIC_SUMMARY);
        }
    }

    private Response.Listener<String> reqOkSuccessListener(final String subjectId) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Only a body containing "errCode" is parsed. An errCode other than "0", a body
                // without it, or invalid JSON sends no message, so the user sees no toast.
                if (result.contains("errCode")) {
                    try {
                        JSONObject reJSONObject = new JSONObject(result);
                        if (reJSONObject.getString("errCode").equals("0")) {
                            String sendContent = summaryContentEdi.getText().toString();
                            Message msg = new Message();
                            Bundle b = new Bundle();                            //传递数据
                            b.putString("subjectId", subjectId);
                            msg.what = SAVE_THEMATIC_SUMMARY_SUC;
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

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. This lets handleMessage touch views and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_THEMATIC_SUMMARY_SUC:
                    okFlag = true;

                    Toast.makeText(ThematicSummaryEditctivity.this, "保存专题总结成功", Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    intent.putExtra("subjectId",subjectId);
                    // The caller can match code 1011 in onActivityResult and read subjectId from
                    // the returned intent.
                    setResult(1011,intent);
                    finish();
                    break;
                case SAVE_THEMATIC_SUMMARY_FAIL:
                    okFlag = false;
                    Toast.makeText(ThematicSummaryEditctivity.this, "保存专题总结失败", Toast.LENGTH_SHORT).show();
                    break;
                case NO_THEMATIC_SUMMARY:
                    Toast.makeText(ThematicSummaryEditctivity.this, "请输入专题总结", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private Response.ErrorListener reqOkErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no connection or an HTTP error status, is
                // reported as a failed save.
                mHandler.sendEmptyMessage(SAVE_THEMATIC_SUMMARY_FAIL);
            }
        };
    }

    private void clickReturn(){
        // Builds a synthetic back-key press with repeat count 0, so the return view closes the
        // screen through the same path as the hardware back key.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) finishes the screen. Held-key repeats and
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
