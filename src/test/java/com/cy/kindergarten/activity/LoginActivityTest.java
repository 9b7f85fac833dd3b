/*
 * Exercises sign-in end to end under Robolectric against the test backend that BackendTest
 * provides. A login intent is followed into LoginLoadingActivity, whose delayed hand-off is
 * released by advancing the main looper's clock, and then into MainActivity, whose static
 * userName, utoken and realName fields carry the signed-in teacher. The first test then signs out
 * through the settings screen and logs in a second teacher. The second test checks that empty and
 * wrong credentials are refused.
 */
package com.cy.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends BackendTest {

    /** Taps 我的 and waits until it shows the teacher's name. */
    private static void openMe(MainActivity main, String realName) {
        main.findViewById(R.id.main_tab_me).performClick();
        // The null check guards the cast, because the username view can be absent right after the
        // click. waitFor keeps polling until the view exists and shows the expected real name.
        waitFor("the 我的 tab", () -> main.findViewById(R.id.mysetting_username) != null
                && realName.equals(((TextView) main.findViewById(R.id.mysetting_username)).getText().toString()));
    }

    @Test
    public void loginOpensMainAsTheUserAndSignOutLetsAnotherTeacherIn() {
        // login() returns the LoginActivity after credentials are submitted, and nextStarted reads
        // the intent it launched. A correct password must lead to the loading screen first, not
        // straight to MainActivity.
        Intent loading = nextStarted(login("teacher", "kinder123"));
        assertEquals(LoginLoadingActivity.class.getName(), loading.getComponent().getClassName());

        LoginLoadingActivity loadingActivity = Robolectric.buildActivity(LoginLoadingActivity.class, loading).setup().get();
        // The loading screen moves on only after time passes on the main looper. Idling the looper
        // for two simulated seconds runs that delayed work, so the next started activity and the
        // success toast can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(loadingActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity mainActivity = mainController.get();
        // The static fields are filled by the time setup() returns. A non-empty token shows that
        // the backend issued one for this session.
        assertEquals("teacher", MainActivity.userName);
        assertFalse(MainActivity.utoken.isEmpty());
        assertEquals("张老师", MainActivity.realName);
        assertNotNull(mainActivity.getFragmentManager().findFragmentById(R.id.main_content));

        // 再次启动: 已保存的用户直接进入主页面
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a user already saved, a fresh LoginActivity starts MainActivity by itself, without
        // any typing.
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // 我的 -> 设置 -> 退出登录, 登录页不再自动进入, 换一位老师登录
        openMe(mainActivity, "张老师");
        mainActivity.findViewById(R.id.mysetting_set_layout).performClick();
        // Each screen is built from the intent its predecessor started, so the chain checks that
        // settings opens from the tab and that sign-out returns to LoginActivity.
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class, nextStarted(mainActivity)).setup().get();
        setting.findViewById(R.id.my_setting_sign_out).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(setting)).setup().get();
        ((EditText) login.findViewById(R.id.edit_name)).setText("teacher3");
        ((EditText) login.findViewById(R.id.edit_pass)).setText("kinder123");
        login.findViewById(R.id.btn_login).performClick();
        loading = nextStarted(login);
        assertEquals(LoginLoadingActivity.class.getName(), loading.getComponent().getClassName());
        loadingActivity = Robolectric.buildActivity(LoginLoadingActivity.class, loading).setup().get();
        // This repeats the two-second idle so the loading screen can hand off for teacher3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // MainActivity 是 singleTask: 已有的主页面收到这个 Intent; 它结束并以新老师重新打开
        mainController.newIntent(shadowOf(loadingActivity).getNextStartedActivity());
        assertTrue(mainActivity.isFinishing());
        // The replacement MainActivity is built from the intent the finishing one started. The
        // static userName must now name teacher3, and the 我的 tab must show that teacher's real
        // name.
        MainActivity main3 = Robolectric.buildActivity(MainActivity.class, nextStarted(mainActivity)).setup().get();
        assertEquals("teacher3", MainActivity.userName);
        openMe(main3, "王老师");
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // An empty password is refused with a toast before any screen is started.
        LoginActivity activity = login("teacher", "");
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_pass)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The wrong-password refusal appears only after a delay, so the test polls for the toast
        // and does not assert it at once.
        waitFor("the error toast", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not start any activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
