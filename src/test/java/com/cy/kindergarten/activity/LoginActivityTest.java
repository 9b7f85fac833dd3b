package com.cy.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends BackendTest {

    @Test
    public void loginOpensMainWithTheUserAndLaterStartsThere() {
        Intent loading = nextStarted(login("teacher", "kinder123"));
        assertEquals(LoginLoadingActivity.class.getName(), loading.getComponent().getClassName());

        LoginLoadingActivity loadingActivity = Robolectric.buildActivity(LoginLoadingActivity.class, loading).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(loadingActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("teacher", MainActivity.userName);
        assertFalse(MainActivity.utoken.isEmpty());
        assertEquals("张老师", MainActivity.realName);
        assertNotNull(mainActivity.getFragmentManager().findFragmentById(R.id.main_content));

        // 再次启动: 已保存的用户直接进入主页面
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity activity = login("teacher", "");
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_pass)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("the error toast", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
