package com.cy.kindergarten.myres.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Register by phone. Nothing in the app starts RegisterActivity, so the test starts it directly.
 */
public class RegisterJobsTest extends BackendTest {

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(RegisterActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean shown(RegisterActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isVisible();
            }
        }
        return false;
    }

    @Test
    public void registerByPhoneThenLogIn() {
        String tel = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        type(activity, R.id.register_id_tel, tel);
        tap(activity, R.id.register_id_time);
        waitToast("验证号发送成功");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59后重新获取", ((TextView) activity.findViewById(R.id.register_id_time)).getText().toString());

        type(activity, R.id.register_id_code, backend.Backend.smsCode(tel));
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
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // 新用户能登录
        startApp(tel, "secret1");
        assertEquals(tel, MainActivity.userName);
    }

    @Test
    public void badPhoneCodeOrPasswordIsRefused() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        type(activity, R.id.register_id_tel, "12345");
        tap(activity, R.id.register_id_time);
        assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_id_tel, "13800000001");
        tap(activity, R.id.register_id_time);
        waitToast("该号码已注册");

        String tel = "137" + String.format("%08d", System.nanoTime() % 100000000L);
        type(activity, R.id.register_id_tel, tel);
        tap(activity, R.id.register_id_time);
        waitToast("验证号发送成功");
        type(activity, R.id.register_id_code, "000000".equals(backend.Backend.smsCode(tel)) ? "111111" : "000000");
        tap(activity, R.id.register_id_next);
        waitToast("验证码错误");
        assertFalse(shown(activity, PwdFramgment.class));

        type(activity, R.id.register_id_code, backend.Backend.smsCode(tel));
        tap(activity, R.id.register_id_next);
        waitFor("the password step", () -> shown(activity, PwdFramgment.class));
        type(activity, R.id.register_id_pwd, "abc");
        type(activity, R.id.register_id_rePwd, "abc");
        tap(activity, R.id.register_id_confirm);
        assertEquals("密码为6-16位的字符！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.register_id_pwd, "secret1");
        type(activity, R.id.register_id_rePwd, "secret2");
        tap(activity, R.id.register_id_confirm);
        assertEquals("设置的密码不一致！", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity, CompleteFragment.class));
    }
}
