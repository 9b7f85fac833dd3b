/*
 * The fragment runs the phone-number step of registration. The typed number is checked against a
 * mobile-number pattern, then the server is asked whether it is already registered. If the server
 * answers that it is free, the fragment enables the next-step label, starts a one-second countdown
 * on the get-code label and requests an SMS code. nextStep sends the typed code for validation,
 * and on success the host RegisterActivity moves to step 1. Flags kept in fields and the
 * activity's gTelphone link these asynchronous Volley callbacks to later clicks.
 */
package com.cy.kindergarten.myres.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.volley.SingletonRequestQueue;
import com.cy.kindergarten.myres.common.TemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {
    /**
     * Stored in onAttach; every callback below reads the host through it.
     */
    private RegisterActivity activity;
    private EditText tel;
    private EditText code;
    private TextView next;
    private TextView yanZheng;
    /**
     * Suffix appended to the remaining seconds on the countdown label.
     */
    String showRemainder = "后重新获取";
    private RequestQueue mRequestQueue;
    /**
     * True while no countdown is running; isRegistered clears it and the runnable sets it again
     * when the countdown ends.
     */
    private boolean yanZhengclick = true;
    /**
     * Becomes true only after the server reports the number as unregistered, so navigation is
     * impossible before a code has been requested.
     */
    private boolean nextStepClick = false;
    /**
     * True once the server has accepted a code for the number now stored in activity.gTelphone.
     */
    private boolean VALIDATE_FAIL = false;
    private int i = 60;
    /**
     * Delay in milliseconds between countdown ticks and before the first tick.
     */
    private int DELYED = 1000;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a RegisterActivity.
        this.activity = (RegisterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return TemplateFactory.compile(this, R.layout.register_template_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found through the host activity, so this depends on onAttach having run first.
        tel = (EditText) activity.findViewById(R.id.register_id_tel);
        code = (EditText) activity.findViewById(R.id.register_id_code);
        next = (TextView) activity.findViewById(R.id.register_id_next);
        yanZheng = (TextView) activity.findViewById(R.id.register_id_time);
        initView();

    }

    private void initView() {
        mRequestQueue = SingletonRequestQueue.getInstance(activity).getRequestQueue();
    }

    public void nextStep(View v) {
        // A different number invalidates an earlier successful validation, because that success
        // belongs to the number saved in gTelphone.
        if (!tel.getText().toString().equals(activity.gTelphone)) {
            VALIDATE_FAIL = false;
        }
        // The request is asynchronous, so the check below still sees the flag from an earlier
        // response. A first success navigates from inside the response instead. Later clicks with
        // the same number navigate here at once.
        verificationCode();
        if (VALIDATE_FAIL && nextStepClick) {
            activity.goStep(1);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // handler自带方法实现定时器
                if (i <= 0) {
                    yanZhengclick = true;
                    yanZheng.setText("获取验证码");
                    yanZheng.setTextColor(Color.parseColor("#6bc591"));
                    i = 60;
                } else {
                    i--;
                    yanZheng.setText(i + showRemainder);
                    handler.postDelayed(this, DELYED);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * The format check gates the server query, so an empty or malformed number never reaches the
     * network.
     */
    private void verifyCode(View v) {
        if (Verifytelformat()) {
            telvalidated();
        }
    }

    private void Timer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("确认")//设置对话框标题
                .setMessage("这是一个简单消息框")//设置显示的内容
                .setPositiveButton("是", null);//添加确定按钮
        builder.show();//显示此对话框
        // isRegistered clears yanZhengclick just before calling this, so the label turns grey and
        // the first tick runs one DELYED later.
        if (yanZhengclick == false) {
            yanZheng.setTextColor(Color.parseColor("#999999"));
            handler.postDelayed(runnable, DELYED);
        }
    }

    private boolean Verifytelformat() {
        boolean valid = false;
        String s1 = tel.getText().toString();
        // matches requires the whole string, so only 11 digits starting with 13, 17, 18 or 15
        // pass, and 15 must not be followed by 4. For example, 15412345678 is rejected.
        String REG_MOBILE = "(13\\d{9}|15[012356789]\\d{8}|18\\d{9}|17\\d{9})";
        if (TextUtils.isEmpty(s1)) { // 如果输入电话号码为空则提示
            Toast.makeText(activity, "电话号码不能为空", Toast.LENGTH_SHORT).show();
        } else if (s1.matches(REG_MOBILE)) { // 如果满足格式则校验通过
            valid = true;
        } else {
            Toast.makeText(activity, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    private void telvalidated() {
        final String requestUrl = "http://203.0.113.10:8081/user/isTelphoneRegister";
        // Captured when the request is built, so editing the field while the request is in flight
        // does not change what is sent.
        final String telphone = tel.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                isRegistered(telphone), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                tel.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                map.put("telphone", telphone);
                return map;
            }
        };
        // The result arrives in the listener from isRegistered. Errors are only logged and leave
        // every flag unchanged.
        mRequestQueue.add(stringRequest);
    }

    private Response.Listener<String> isRegistered(final String telphone) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("TAG", "response -> " + response);
                    final JSONObject jsonObj = new JSONObject(response);
                    // getString and getJSONObject throw JSONException when a key is missing, and
                    // the catch below only prints the exception.
                    String errCode = jsonObj.getString("errCode");
                    JSONObject obj = jsonObj.getJSONObject("data");
                    String isTelphoneRegister = obj.getString("isTelphoneRegister");
                    // Any errCode other than "0", or any other registration value, gives the
                    // system-error toast.
                    if (errCode.equals("0") && (isTelphoneRegister.equals("1") || isTelphoneRegister.equals("2"))) {
                        if (errCode.equals("0")) {
                            if (isTelphoneRegister.equals("1")) {
                                Toast.makeText(activity, "该号码已注册", Toast.LENGTH_SHORT).
                                        show();
                            } else if (isTelphoneRegister.equals("2")) {
                                next.setTextColor(Color.parseColor("#FFFFFF"));
                                // These flags must be set before Timer, which reads yanZhengclick
                                // to decide whether to start the countdown.
                                nextStepClick = true;
                                yanZhengclick = false;
                                Timer();
                                // Sends the number captured before the query, not the field's
                                // current text.
                                serderCodeCGI(telphone);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "系统错误", Toast.LENGTH_SHORT).
                                show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks the server to send the SMS code. The outcome is reported only by the toast in
     * reqCodeSuc, and the countdown has already started either way.
     */
    private void serderCodeCGI(final String telphone) {
        final String requestUrl = "http://203.0.113.10:8081//user/registerSMS";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl, reqCodeSuc(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                tel.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                map.put("telphone", telphone);
                return map;
            }
        };
        mRequestQueue.add(stringRequest);
    }

    private Response.Listener<String> reqCodeSuc() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("TAG", "response -> " + response);
                    final JSONObject jsonObj = new JSONObject(response);
                    String errCode = jsonObj.getString("errCode");
                    // Only errCode "0" counts as success. The server's msg field is not read here.
                    if (!errCode.equals("0")) {
                        Toast.makeText(activity, "验证号发送失败", Toast.LENGTH_SHORT).
                                show();
                    } else if (errCode.equals("0")) {
                        Toast.makeText(activity, "验证号发送成功", Toast.LENGTH_SHORT).
                                show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void verificationCode() {
        String requestUrl = "http://203.0.113.10:8081/user/validateRegisterSMS";
        final String telphone = tel.getText().toString();
        // Both values are captured when the request is built, so getParams sends what was typed at
        // click time.
        final String verifyCode = code.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("TAG", "response -> " + response);
                            if (response != null) {
                                final JSONObject jsonObj = new JSONObject(response);
                                String errCode = jsonObj.getString("errCode");
                                String msg = jsonObj.getString("msg");
                                if (!errCode.equals("0")) {
                                    // Shows the server's own message for a rejected code and
                                    // leaves VALIDATE_FAIL as it was.
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }
                                if (errCode.equals("0")) {
                                    // 第一次验证通过后进入下一步(验证是异步的, 点击时还没有结果; 通过过的在点击时已进入)
                                    if (nextStepClick && !VALIDATE_FAIL) {
                                        activity.goStep(1);
                                    }
                                    // This is set after the navigation check, so only the first
                                    // success for a number navigates from here. Later clicks
                                    // navigate in nextStep.
                                    VALIDATE_FAIL = true;
                                    // Remembers which number was validated, so nextStep can detect
                                    // that the field was changed afterwards.
                                    activity.gTelphone = telphone;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                tel.getText().toString();
                Map<String, String> map = new HashMap<String, String>();
                map.put("telphone", telphone);
                map.put("smsCode", verifyCode);
                return map;
            }
        };

        mRequestQueue.add(stringRequest);
    }
}
