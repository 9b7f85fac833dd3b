/*
 * Walks through the 我的 tab and the screens reached from it, with each test starting the app signed
 * in as a seeded teacher. It covers the double back press that leaves the app, the summary and
 * profile details, the avatar upload, my news, the Wi-Fi-only switch, the home search tab switch
 * and the three entries of the + menu. The avatar test checks the upload by reading the user's
 * detail straight from the backend and fetching the stored image. Small helpers send a back key,
 * read a TextView's text and open the tab or the profile, waiting until the teacher's name has
 * loaded.
 */
package com.cy.kindergarten.fragment.mysettingfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.LoginActivity;
import com.cy.kindergarten.activity.LoginLoadingActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.MyInfoActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.MySettingActivity;
import com.cy.kindergarten.activity.ShareWonderfulActivity;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;
import com.cy.kindergarten.fragment.collectdatafragment.MaterilFragment;
import com.cy.kindergarten.fragment.indexfragment.RecommendFragment;
import com.cy.kindergarten.fragment.indexfragment.SubjectFragment;
import com.cy.kindergarten.util.HttpUtils;
import com.cy.kindergarten.util.ResourceUtil;
import com.sevenheaven.iosswitch.ShSwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/** 我的 tab jobs: leave the app, summary, profile, avatar, my news, Wi-Fi switch (sign out: LoginActivityTest). */
public class MeJobsTest extends BackendTest {

    /**
     * Returns onKeyDown's result, so true means the activity handled the back key itself.
     */
    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps 我的 and waits until the summary shows the teacher's name. */
    private static void openMe(MainActivity main, String realName) {
        main.findViewById(R.id.main_tab_me).performClick();
        // Both conditions are needed: the summary view exists only once the tab's fragment is
        // attached, and the name appears only once it has loaded.
        waitFor("the 我的 summary", () -> main.findViewById(R.id.mysetting_username) != null
                && realName.equals(text(main, R.id.mysetting_username)));
    }

    private static MyInfoActivity openMyInfo(MainActivity main, String realName) {
        // Tapping the head area must start MyInfoActivity; the class name is checked before it is
        // built.
        main.findViewById(R.id.mysetting_head_layout).performClick();
        Intent intent = nextStarted(main);
        assertEquals(MyInfoActivity.class.getName(), intent.getComponent().getClassName());
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
        waitFor("the profile", () -> realName.equals(text(info, R.id.myinfo_name)));
        return info;
    }

    @Test
    public void backTwiceLeavesTheApp() {
        LoginActivity login = login("teacher", "kinder123");
        LoginLoadingActivity loading = Robolectric.buildActivity(LoginLoadingActivity.class, nextStarted(login)).setup().get();
        // Two seconds of looper time let the loading screen go on to start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity())
                .setup().get();

        // The first back press is handled, shows the toast and keeps the main screen open.
        assertTrue(back(main));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press finishes the main screen and also the login screen underneath it.
        assertTrue(back(main));
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());

        // 登录页上同样: 第一次提示, 第二次关闭
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The return value is ignored here; only whether the screen finishes is checked.
        back(again);
        assertFalse(again.isFinishing());
        back(again);
        assertTrue(again.isFinishing());
    }

    @Test
    public void meTabShowsNameAndSchool() {
        MainActivity main = startApp();
        openMe(main, "张老师");
        assertEquals("阳光幼儿园幼师", text(main, R.id.mysetting_user_identity));
    }

    @Test
    public void myProfileShowsTheStoredDetails() {
        MainActivity main = startApp();
        openMe(main, "张老师");
        MyInfoActivity info = openMyInfo(main, "张老师");
        // This seeded teacher has no mailbox, so the field shows an empty string.
        assertEquals("", text(info, R.id.myinfo_mailbox));
        assertEquals("女", text(info, R.id.myinfo_sex));
        assertEquals("13800000001", text(info, R.id.myinfo_phoneNumber));
        assertEquals("阳光幼儿园", text(info, R.id.myinfo_schoolname));
        assertEquals("班主任", text(info, R.id.myinfo_identity));
        // The teacher's classes are shown joined by a comma.
        assertEquals("小一班,中一班", text(info, R.id.myinfo_class));

        // 返回: 结果201, 我的页重新读取
        info.findViewById(R.id.myinfo_back).performClick();
        assertTrue(info.isFinishing());
        // A result code of 201 is what the 我的 page reacts to by reloading.
        assertEquals(201, shadowOf(info).getResultCode());
    }

    @Test
    public void changeAvatarUploadsThePictureAndStoresIt() throws Exception {
        // teacher3 is used so the changed avatar stays off the 张老师 account the other tests read.
        MainActivity main = startApp("teacher3", "kinder123");
        openMe(main, "王老师");
        MyInfoActivity info = openMyInfo(main, "王老师");
        assertEquals("男", text(info, R.id.myinfo_sex));

        info.findViewById(R.id.myinfo_head_layout).performClick();
        // The avatar tap starts a plain content picker for any image type.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // 非jpg图片被拒绝
        File png = new File(info.getCacheDir(), "head.png");
        // Writes a 40×30 RGB image as PNG into the app's cache dir; it is delivered as a file Uri.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor("the refusal", () -> "请选择图片".equals(ShadowToast.getTextOfLatestToast()));

        File jpg = new File(info.getCacheDir(), "head.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        // The detail is fetched straight from the backend with the token stored on MainActivity,
        // bypassing the app's screens.
        String detail = "http://api.example/proxy/user/userDetail?userName=teacher3&utoken=" + MainActivity.utoken;
        String[] imageId = new String[1];
        // Polls until imageId is no longer the literal text "null"; any request or JSON error
        // counts as not yet stored.
        waitFor("the stored avatar", () -> {
            try {
                imageId[0] = new JSONObject(HttpUtils.doGet(detail)).getJSONObject("data").getJSONObject("detail")
                        .getString("imageId");
            } catch (Exception e) {
                return false;
            }
            return !imageId[0].equals("null");
        });
        // The id must be 10003_, letters or digits, then _jpg; the id itself is the failure
        // message.
        assertTrue(imageId[0], imageId[0].matches("10003_[A-Za-z0-9]+_jpg"));
        // ResourceUtil.toImageUrl turns the stored id into a path under the static file host.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://files.example/static/"
                + ResourceUtil.toImageUrl(imageId[0])).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            // Every JPEG file begins with the bytes 0xFF 0xD8, so these two reads show that the
            // stored file is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void myNewsOpens() {
        MainActivity main = startApp();
        openMe(main, "张老师");
        main.findViewById(R.id.mysetting_news_layout).performClick();
        Intent intent = nextStarted(main);
        assertEquals(MyNewsActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MyNewsActivity.class, intent).setup().get());
    }

    @Test
    public void wifiOnlySwitchIsStoredAndBroadcast() {
        MainActivity main = startApp();
        openMe(main, "张老师");
        main.findViewById(R.id.mysetting_set_layout).performClick();
        Intent intent = nextStarted(main);
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class, intent).setup().get();
        ShSwitchView sw = (ShSwitchView) setting.findViewById(R.id.switch_view);
        // The switch starts off for a fresh run.
        assertFalse(sw.isOn());

        sw.performClick();
        // Tapping it writes wifiLock = true into the user_config preferences at once.
        assertTrue(setting.getSharedPreferences("user_config", Context.MODE_PRIVATE).getBoolean("wifiLock", false));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast sent is checked, and it must carry the WIFISWITCH action.
        assertEquals("com.cy.kindergarten.WIFISWITCH", sent.get(sent.size() - 1).getAction());

        // 再次打开设置页, 开关保持打开
        MySettingActivity again = Robolectric.buildActivity(MySettingActivity.class, intent).setup().get();
        assertTrue(((ShSwitchView) again.findViewById(R.id.switch_view)).isOn());
    }

    /** The fragment of the given type on the main screen (IndexFragment adds its tabs there), or null. */
    private static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type that the activity's fragment manager holds.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    // 推荐/专题 的列表走 https://www.host.example (Common.callCGI), 替身后端没有 TLS, 列表加载不出来; 这里只测搜索的切换
    @Test
    public void homeSearchOpensSubjectsWithTheKeyword() {
        MainActivity main = startApp();
        // Idling runs pending fragment transactions so visibility checks see the final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(main, RecommendFragment.class).isVisible());
        View tip = main.findViewById(R.id.index_id_searchTip);
        assertEquals(View.VISIBLE, tip.getVisibility());

        EditText search = (EditText) main.findViewById(R.id.index_id_searchEdit);
        search.setText("春天");
        // The search tip hides as soon as the box holds text.
        assertEquals(View.INVISIBLE, tip.getVisibility());
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        SubjectFragment subjects = child(main, SubjectFragment.class);
        assertTrue(subjects.isVisible());
        assertFalse(child(main, RecommendFragment.class).isVisible());
        // The search hands its text to SubjectFragment's keyword field.
        assertEquals("春天", subjects.keyword);

        // The first tab button switches back to 推荐 and hides the subject list.
        main.findViewById(R.id.index_id_tabButton1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child(main, RecommendFragment.class).isVisible());
        assertFalse(subjects.isVisible());
    }

    @Test
    public void plusMenuStartsTheThreeScreens() {
        MainActivity main = startApp();
        // The three targets line up by index with the three popup entries; MaterilFragment is
        // started and built as an Activity here.
        Class<?>[] targets = { ShareWonderfulActivity.class, RecordActivity1.class, MaterilFragment.class };
        int[] entries = { R.id.pop_index_img1, R.id.pop_index_img2, R.id.pop_index_img3 };
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.main_tab_add).performClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            menu.getContentView().findViewById(entries[i]).performClick();
            // Tapping an entry must dismiss the popup before the screen starts.
            assertFalse(menu.isShowing());
            Intent intent = nextStarted(main);
            if (i == 0) {
                // Only the first entry, 分享精彩, is checked for being started for a result with
                // request code 1001.
                assertEquals(1001, shadowOf(main).getNextStartedActivityForResult().requestCode);
            }
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            // The unchecked cast is needed because targets holds Class<?> values.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) targets[i], intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
