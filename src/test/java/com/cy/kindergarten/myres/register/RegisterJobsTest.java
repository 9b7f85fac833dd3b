/*
 * Drives the phone registration flow under Robolectric, starting from the login screen's register
 * link and checking toasts and visible fragments at each step. The helpers type into fields, click
 * views and drain the main looper so that posted work runs before the assertions. The first test
 * registers a fresh number, walks through the code, password and completion steps, and then logs
 * in as the new user. The second test checks that a malformed or already-taken number, a wrong
 * code, a changed number after going back, a short password and a mismatched confirmation are each
 * refused.
 */
package com.cy.kindergarten.myres.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.LoginActivity;
import com.cy.kindergarten.activity.LoginLoadingActivity;
import com.cy.kindergarten.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register by phone, from the login screen's 注册 link. */
public class RegisterJobsTest extends BackendTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(RegisterActivity activity, int id) {
        // The click may post work to the main thread, so the looper is idled afterwards and
        // handlers run before the caller inspects state.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) {
        // Only the most recent toast is compared, so a matching toast that is followed by any
        // other toast no longer satisfies the wait.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps 注册 on the login screen and opens the registration it starts. */
    private static RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.login_register).performClick();
        // The intent the login screen started is fed into a newly built RegisterActivity, because
        // Robolectric records the launch instead of performing it.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the password step's back and then the given button of the leave popup. */
    private static void leavePopup(RegisterActivity activity, int button) {
        tap(activity, R.id.register_id_pwdBack);
        // This takes the latest popup the application recorded, so it must be the one that the
        // back tap just opened.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pop.isShowing());
    }

    private static boolean shown(RegisterActivity activity, Class<? extends Fragment> type) {
        // Returns the visibility of the first attached fragment of the given type, and false when
        // no such fragment is attached.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isVisible();
            }
        }
        return false;
    }

    @Test
    public void registerByPhoneThenLogIn() {
        // The %08d format pads the remainder to eight digits, so a remainder of 4321 gives
        // 13900004321.
        String tel = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity activity = openRegister(login);

        type(activity, R.id.register_id_tel, tel);
        tap(activity, R.id.register_id_time);
        waitToast("验证号发送成功");
        // Advancing the clock by one second should move the resend countdown label to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59后重新获取", ((TextView) activity.findViewById(R.id.register_id_time)).getText().toString());

        // The correct code for this number is read straight from the backend.
        type(activity, R.id.register_id_code, backend.Backend.smsCode(tel));
        tap(activity, R.id.register_id_next);
        waitFor("the password step", () -> shown(activity, PwdFramgment.class));

        // 返回上一步的确认框: 取消留在密码页, 确定回到手机号页
        leavePopup(activity, R.id.register_id_popCancel);
        assertTrue(shown(activity, PwdFramgment.class));
        leavePopup(activity, R.id.register_id_popConfirm);
        assertTrue(shown(activity, InfoFragment.class));
        // Going forward again needs no new code, because the same number was already verified.
        tap(activity, R.id.register_id_next);
        waitFor("the password step", () -> shown(activity, PwdFramgment.class));

        type(activity, R.id.register_id_pwd, "secret1");
        type(activity, R.id.register_id_rePwd, "secret1");
        tap(activity, R.id.register_id_confirm);
        waitToast("注册成功！");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, CompleteFragment.class));

        // 添加头像: 打开图库
        tap(activity, R.id.register_id_addimg);
        // Adding an avatar should start a pick intent for the gallery.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // 完成后回到登录页, 新用户能登录
        tap(activity, R.id.register_id_completeBack);
        // Leaving the completion step finishes the registration activity, which returns to the
        // login screen that is still alive.
        assertTrue(activity.isFinishing());
        type(login, R.id.edit_name, tel);
        type(login, R.id.edit_pass, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        LoginLoadingActivity loading = Robolectric.buildActivity(LoginLoadingActivity.class, nextStarted(login)).setup().get();
        // The two seconds let the loading screen start MainActivity, and that launch is then built
        // by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
        assertEquals(tel, MainActivity.userName);
    }

    @Test
    public void badPhoneCodeOrPasswordIsRefused() {
        RegisterActivity activity = openRegister(Robolectric.buildActivity(LoginActivity.class).setup().get());

        type(activity, R.id.register_id_tel, "12345");
        tap(activity, R.id.register_id_time);
        // The format check answers without waiting, because the toast is read directly after the
        // tap.
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_id_tel, "13800000001");
        tap(activity, R.id.register_id_time);
        // This number is expected to be registered in the backend already.
        waitToast("该号码已注册");

        String tel = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        type(activity, R.id.register_id_tel, tel);
        tap(activity, R.id.register_id_time);
        waitToast("验证号发送成功");
        // The expression always picks a code that differs from the real one.
        type(activity, R.id.register_id_code, "000000".equals(backend.Backend.smsCode(tel)) ? "111111" : "000000");
        tap(activity, R.id.register_id_next);
        waitToast("验证码错误");
        assertFalse(shown(activity, PwdFramgment.class));

        type(activity, R.id.register_id_code, backend.Backend.smsCode(tel));
        tap(activity, R.id.register_id_next);
        waitFor("the password step", () -> shown(activity, PwdFramgment.class));

        // 回到上一步换了号码: 旧号码的验证不算数, 新号码要自己的验证码
        leavePopup(activity, R.id.register_id_popConfirm);
        // Swapping the 137 prefix for 136 keeps the last eight digits but gives a number that
        // never received a code.
        type(activity, R.id.register_id_tel, "136" + tel.substring(3));
        // Clearing the toasts stops the earlier 验证码错误 from satisfying the next wait.
        ShadowToast.reset();
        tap(activity, R.id.register_id_next);
        waitToast("验证码错误");
        assertFalse(shown(activity, PwdFramgment.class));
        // Restoring the original number lets the code still in the field pass again.
        type(activity, R.id.register_id_tel, tel);
        tap(activity, R.id.register_id_next);
        waitFor("the password step", () -> shown(activity, PwdFramgment.class));
        type(activity, R.id.register_id_pwd, "abc");
        type(activity, R.id.register_id_rePwd, "abc");
        tap(activity, R.id.register_id_confirm);
        // The three-character password is below the six-character minimum.
        assertEquals("密码为6-16位的字符！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_id_pwd, "secret1");
        type(activity, R.id.register_id_rePwd, "secret2");
        tap(activity, R.id.register_id_confirm);
        assertEquals("设置的密码不一致！", ShadowToast.getTextOfLatestToast());
        // Neither refused password may advance to the completion step.
        assertFalse(shown(activity, CompleteFragment.class));
    }
}
