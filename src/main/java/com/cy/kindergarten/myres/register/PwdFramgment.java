/*
 * Second registration step: the user enters a password twice, it is checked locally, and then it
 * is posted along with the phone number the first step stored in the activity's gTelphone. confirm
 * runs pwdFormat, which calls registerSubmit only when every check passes. On errCode 0 the
 * listener from submit shows a success toast and calls goStep(2); on failure it shows the server
 * message. pwdBack opens the Pop confirmation, and its confirm returns to step 0.
 */
package com.cy.kindergarten.myres.register;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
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

public class PwdFramgment extends Fragment {

    private RegisterActivity activity;
    private EditText pwd;
    private EditText rePwd;
    private TextView confirm;
    private RequestQueue mRequestQueue;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RegisterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = TemplateFactory.compile(this, R.layout.register_template_pwd);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        mRequestQueue = SingletonRequestQueue.getInstance(activity).getRequestQueue();
        // These are looked up through the activity after the view is created, so the ids must be
        // found in the activity's hierarchy.
        pwd = (EditText) activity.findViewById(R.id.register_id_pwd);
        rePwd = (EditText) activity.findViewById(R.id.register_id_rePwd);
        confirm = (TextView) activity.findViewById(R.id.register_id_confirm);
        // The confirm label is white from the start, unlike the first step's next label, which
        // turns white only after the number is accepted.
        confirm.setTextColor(Color.parseColor("#FFFFFF"));
    }

    public void pwdBack(View v) {
        Pop pop = new Pop(activity);
        // The popup is centred on the window that holds the register_id_next view; showAtLocation
        // uses that view only to find the window.
        pop.showAtLocation((View) activity.findViewById(R.id.register_id_next), Gravity.CENTER, 0, 0);
    }

    public void confirm(View v) {
        pwdFormat();
    }

    private void intoInfo() {
        Toast.makeText(activity, "注册成功！", Toast.LENGTH_SHORT).show();
        activity.goStep(2);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: empty
     * password, empty repeat, pattern, then equality.
     */
    private void pwdFormat() {
        // The whole string must be 6 to 16 characters from letters, digits and @ ! # $ % ^ & * .
        // ~. For example, abc123 passes, while abc12 (five characters) and abc 123 (inner space)
        // fail. Input is trimmed first, so outer spaces never count.
        String REG_PWD = "([\\@A-Za-z0-9\\!\\#\\$\\%\\^\\&\\*\\.\\~]{6,16})";
        String pwd1 = pwd.getText().toString().trim();
        String pwd2 = rePwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd1)) {
            Toast.makeText(activity, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd2)) {
            Toast.makeText(activity, "请输入确认密码！", Toast.LENGTH_SHORT).show();
        } else {
            if (!pwd1.matches(REG_PWD)) {
                Toast.makeText(activity, "密码为6-16位的字符！", Toast.LENGTH_SHORT).show();
            } else if (!pwd1.equals(pwd2)) {
                Toast.makeText(activity, "设置的密码不一致！", Toast.LENGTH_SHORT).show();
            }else {
                registerSubmit(pwd1);
            }
        }

    }

    private void registerSubmit(final String pwd1) {
        String requestUrl = "http://203.0.113.10:8081//user/registerUser";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                submit(pwd1), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // gTelphone is set only when the first step's code validation succeeds, and the
                // request reads it when it is sent.
                map.put("telphone", activity.gTelphone);
                map.put("password", pwd1);
                return map;
            }
        };
        mRequestQueue.add(stringRequest);
    }

    private Response.Listener<String> submit(final String pwd1) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("TAG", "response -> " + response);
                    final JSONObject jsonObj = new JSONObject(response);
                    // Any non-zero errCode shows the server's msg. A reply missing errCode or msg
                    // throws JSONException, which is only printed, so nothing is shown.
                    String errCode = jsonObj.getString("errCode");
                    String msg = jsonObj.getString("msg");
                    if (!errCode.equals("0")) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    } else if (errCode.equals("0")) {
                        intoInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
    }
}
