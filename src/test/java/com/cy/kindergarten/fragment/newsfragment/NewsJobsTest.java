/*
 * Robolectric tests of the news feed, driven through the real screens against the backend with
 * several seeded teacher accounts. as() switches accounts by wiping the saved login and starting
 * the app again, so each test can post as one user and check what another user sees. Screens that
 * a tap starts are built from the started Intent, and their results are passed back with
 * receiveResult, because Robolectric delivers activity results only when asked. Lists fill
 * asynchronously, so helpers wait for rows before reading them. Unread-message state is read from
 * static MainActivity fields (newsCount, badgeView) that persist across account switches.
 */
package com.cy.kindergarten.fragment.newsfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ImagePagerActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.MyNewsActivity;
import com.cy.kindergarten.activity.NewsCommentActivity;
import com.cy.kindergarten.activity.NewsCommentDetailActivity;
import com.cy.kindergarten.activity.NewsMymsgActivity;
import com.cy.kindergarten.activity.ShareWonderfulActivity;
import com.cy.kindergarten.activity.ThematicNewsReportWhoSeeActivity;
import com.cy.kindergarten.bean.NewsBean;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.service.UploadService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** 动态 jobs: feed, likes, comments, delete, detail, my messages, my news, share-wonderful, who-can-see, share popup. */
public class NewsJobsTest extends BackendTest {

    /** Signs the saved user out (as 退出登录 does) and starts the app as another seeded teacher. */
    private static MainActivity as(String name) {
        // commit() writes synchronously, so the cleared login is gone before startApp reads the
        // preferences. Every seeded account here uses the same password.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().clear().commit();
        return startApp(name, "kinder123");
    }

    /** Idles the looper clock a little so that lists lay out their rows. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The laid-out row of the list whose view {@code id} shows {@code text}, or null. */
    private static View row(ListView list, int id, String text) {
        // Only laid-out children are searched, so a row that is not laid out yields null. frame()
        // runs first so that newly delivered data has rows.
        frame();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps 动态 and returns the feed list once it has loaded. */
    private static ListView openFeed(MainActivity main) {
        main.findViewById(R.id.main_tab_news).performClick();
        waitFor("the feed", () -> main.findViewById(R.id.news_list) != null);
        ListView list = main.findViewById(R.id.news_list);
        // The list view exists before its data arrives, so the second wait covers the adapter
        // being set.
        waitFor("the feed to load", () -> list.getAdapter() != null);
        return list;
    }

    private static int feedSize(ListView list) {
        // Header and footer rows are subtracted; for example, a count of 11 with one header and
        // one footer gives 9 posts. A list with no adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of the posts the feed holds, in order. */
    private static List<String> contents(ListView list) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Adapter items are filtered by type, so header, footer and load-more positions add no
            // entry.
            if (list.getItemAtPosition(i) instanceof NewsBean) {
                l.add(((NewsBean) list.getItemAtPosition(i)).getMsgContent());
            }
        }
        return l;
    }

    /** The feed row showing the post (waits for it). */
    private static View post(ListView list, String post) {
        // The lookup is repeated after the wait because the polling lambda can only return a
        // boolean.
        waitFor("the post in the list", () -> row(list, R.id.news_content, post) != null);
        return row(list, R.id.news_content, post);
    }

    private static PopupWindow popup() {
        // The latest popup window for the whole application, whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** + → 分享精彩: returns the Intent of the started share screen. */
    private static Intent openShare(MainActivity main) {
        main.findViewById(R.id.main_tab_add).performClick();
        // The first image of the "+" popup opens the share screen.
        popup().getContentView().findViewById(R.id.pop_index_img1).performClick();
        return nextStarted(main);
    }

    /** Types the text, taps 完成 and waits until the screen closes; returns its result. */
    private static Intent submit(ShareWonderfulActivity share, String post) {
        ((EditText) share.findViewById(R.id.share_wonderful_content)).setText(post);
        share.findViewById(R.id.share_wonderful_ok).performClick();
        waitFor("the post to be sent", share::isFinishing);
        // A successful post must finish the screen with result code 1002. The result Intent is
        // returned so callers can pass it to the main screen.
        assertEquals(1002, shadowOf(share).getResultCode());
        return shadowOf(share).getResultIntent();
    }

    /** Posts a text through + → 分享精彩 of this main screen; returns the text. */
    private static String share(MainActivity main, String post) {
        submit(Robolectric.buildActivity(ShareWonderfulActivity.class, openShare(main)).setup().get(), post);
        return post;
    }

    /** Opens the row's ⋯ menu and taps one item (R.id.popu_praise / popu_private_msg / popu_comment). */
    private static void menu(View row, int menuId, int item) {
        row.findViewById(menuId).performClick();
        // The menu item is looked up in the popup that the menu button just opened.
        popup().getContentView().findViewById(item).performClick();
    }

    /** The comment lines a row (or detail screen) shows. */
    private static List<String> comments(View root, int listId) {
        frame();
        ListView list = root.findViewById(listId);
        List<String> l = new ArrayList<String>();
        // A hidden comment list yields an empty list, even if it still has children.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            // U+FFFC, the object replacement character that image spans leave in text, is removed
            // so only the words are compared.
            l.add(text(list.getChildAt(i), R.id.news_comment_item_content).replace("\uFFFC", ""));
        }
        return l;
    }

    /** Writes a comment in the started NewsCommentActivity and taps 发送; returns the screen. */
    private static NewsCommentActivity writeComment(Intent intent, String comment) {
        NewsCommentActivity screen = Robolectric.buildActivity(NewsCommentActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.news_comment_content)).setText(comment);
        screen.findViewById(R.id.news_comment_send).performClick();
        return screen;
    }

    /** Comments from the feed (menu item 评论 or 私评) and hands the result back to the feed. */
    private static void commentInFeed(MainActivity main, String post, int item, String comment) {
        // The feed row is looked up again here so it reflects the feed's current rows.
        menu(post(feed(main), post), R.id.news_comment_menu, item);
        Intent intent = nextStarted(main);
        NewsCommentActivity screen = writeComment(intent, comment);
        waitFor("the comment to be sent", screen::isFinishing);
        // The comment screen's own result code and data are passed to the main screen, which
        // updates the feed from them.
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static ListView feed(MainActivity main) {
        // Null until the news tab has been opened on this main screen.
        return main.findViewById(R.id.news_list);
    }

    @Test
    public void shareWonderfulPostsToChosenPeopleAndOffersSharing() {
        MainActivity main = as("teacher");
        Intent shareIntent = openShare(main);
        ShareWonderfulActivity share = Robolectric.buildActivity(ShareWonderfulActivity.class, shareIntent).setup().get();

        // 谁可以看: 去掉“老师和家长”, 只选王老师
        share.findViewById(R.id.share_wonderful_who_see_layout).performClick();
        Intent whoIntent = nextStarted(share);
        ThematicNewsReportWhoSeeActivity who = Robolectric.buildActivity(ThematicNewsReportWhoSeeActivity.class, whoIntent)
                .setup().get();
        ListView groups = who.findViewById(R.id.thematic_news_report_who_see_listview);
        waitFor("the groups", () -> row(groups, R.id.news_report_who_see_name, "王老师") != null);
        // The group row is tapped first and then the person row, which leaves exactly one chosen
        // person, as the count "完成(1)" then shows.
        row(groups, R.id.news_report_who_see_name, "老师和家长").findViewById(R.id.news_report_who_see_layout).performClick();
        row(groups, R.id.news_report_who_see_name, "王老师").findViewById(R.id.news_report_who_see_layout).performClick();
        // The looper is run to completion so the selection count is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成(1)", text(who.getWindow().getDecorView(), R.id.thematic_news_report_permiss_count));
        who.findViewById(R.id.thematic_news_report_permiss_count).performClick();
        // The who-can-see result goes back to the share screen, which then shows the chosen
        // person's name.
        shadowOf(share).receiveResult(whoIntent, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        assertEquals("王老师", text(share.getWindow().getDecorView(), R.id.share_wonderful_who_see_name));

        // System.nanoTime makes the post text unique, so row and content lookups cannot match
        // posts left by other tests or runs.
        String post = "只给王老师看 " + System.nanoTime();
        Intent result = submit(share, post);
        assertEquals("精彩记录", result.getStringExtra("title"));
        // The pageUrl must end in "#shareDetail-H5&msgId=" followed by digits.
        assertTrue(result.getStringExtra("pageUrl").matches(".*#shareDetail-H5&msgId=\\d+"));

        // 回到主页: 切到动态, 新动态在最上面, 并弹出分享到微信/QQ
        shadowOf(main).receiveResult(shareIntent, 1002, result);
        waitFor("the feed", () -> main.findViewById(R.id.news_list) != null);
        View row = post(main.findViewById(R.id.news_list), post);
        assertEquals("张老师", text(row, R.id.news_author_name));
        PopupWindow sharePopup = popup();
        assertTrue(sharePopup.isShowing());
        // 微信未安装: 弹窗关闭, 停在主页
        sharePopup.getContentView().findViewById(R.id.pop_share_wx_layout).performClick();
        assertFalse(sharePopup.isShowing());
        // A null next started activity means the share tap launched no other app or screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // 李老师看不到, 王老师看得到
        assertFalse(contents(openFeed(as("teacher2"))).contains(post));
        post(openFeed(as("teacher3")), post);
    }

    @Test
    public void feedPagesRefreshesAndOpensOnePersonsPosts() {
        MainActivity other = as("teacher2");
        String tag = " " + System.nanoTime();
        List<String> posts = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            // Inserting at index 0 keeps the list newest first, so after the loop posts.get(0) is
            // "第10条…" and posts.get(9) is "第1条…".
            posts.add(0, share(other, "第" + i + "条" + tag));
        }

        MainActivity main = as("teacher");
        ListView list = openFeed(main);
        // The first page holds 9 posts: the newest nine, "第10条" down to "第2条".
        assertEquals(posts.subList(0, 9), contents(list));
        View row = post(list, posts.get(0));
        assertEquals("李老师", text(row, R.id.news_author_name));
        assertEquals("阳光幼儿园", text(row, R.id.news_author_identity));

        // 点“加载更多”: 第二页接在后面
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        waitFor("the next page", () -> feedSize(list) > 9);
        // After the second page the first ten posts are all ten shared above, in the same
        // newest-first order.
        assertEquals(posts, contents(list).subList(0, 10));

        // 下拉刷新: 看到自己刚发的动态, 回到第一页
        String mine = share(main, "刷新后可见" + tag);
        long t = android.os.SystemClock.uptimeMillis();
        // A pull-down gesture: down at y = 10, moves at y = 40, 230, 420, 610 and 800, then up at
        // 800, far enough to trigger the list's refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 800; y += 190) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 800, 0));
        // The refresh must reset the feed to one page of 9, with the user's own new post first.
        waitFor("the refreshed feed", () -> feedSize(list) == 9 && mine.equals(contents(list).get(0)));

        // 点李老师的头像: 他的工作与生活
        post(list, posts.get(0)).findViewById(R.id.news_author_head_pic).performClick();
        MyNewsActivity his = Robolectric.buildActivity(MyNewsActivity.class, nextStarted(main)).setup().get();
        assertEquals("李老师的工作与生活", text(his.getWindow().getDecorView(), R.id.mynews_news_title));
        ListView hisList = his.findViewById(R.id.mynews_list);
        waitFor("his posts", () -> hisList.getAdapter() != null);
        // The author's screen lists only that author's posts, so its first page of 9 matches the
        // first nine of the shared posts.
        assertEquals(posts.subList(0, 9), contents(hisList));
    }

    @Test
    public void likesAndCommentsReachTheAuthorsMessagesAndDetail() throws Exception {
        // 分享精彩: 两张照片
        ShareWonderfulActivity share = Robolectric.buildActivity(ShareWonderfulActivity.class, openShare(as("teacher"))).setup().get();
        // Two photos of widths 61 and 62 are handed to the share screen as if picked.
        pickPhotos(share, 61, 62);
        String post = "周末去公园 " + System.nanoTime();
        submit(share, post);

        MainActivity other = as("teacher2");
        View row = post(openFeed(other), post);
        menu(row, R.id.news_comment_menu, R.id.popu_praise);
        waitFor("the like", () -> "李老师".equals(text(post(feed(other), post), R.id.news_praise_content)));
        menu(post(feed(other), post), R.id.news_comment_menu, R.id.popu_praise);
        // A second like from the same user is refused with the "已赞过" toast.
        assertEquals("已赞过", ShadowToast.getTextOfLatestToast());
        commentInFeed(other, post, R.id.popu_comment, "写得好");
        commentInFeed(other, post, R.id.popu_private_msg, "悄悄话");
        // The commenter sees both the public comment and the private one.
        waitFor("the comments", () -> comments(post(feed(other), post), R.id.news_layout_comment_list)
                .equals(Arrays.asList("李老师：写得好", "李老师：悄悄话")));
        // 私评只有作者看得到
        assertEquals(Arrays.asList("李老师：写得好"),
                comments(post(openFeed(as("teacher3")), post), R.id.news_layout_comment_list));

        // 作者: 角标和“N条新消息”, 我的消息里是私评、评论和赞
        MainActivity main = as("teacher");
        // The like and the two comments are three messages for the author, so the static unread
        // count reaches at least 3.
        waitFor("the badge", () -> MainActivity.newsCount >= 3);
        ListView list = openFeed(main);
        View header = list.findViewById(R.id.news_mymsg_count_layout);
        // The header shows the same unread count as MainActivity.newsCount, followed by "条新消息".
        assertEquals(MainActivity.newsCount + "条新消息", text(header, R.id.news_mymsg_count));
        // 有新消息条时点赞, 更新的是这条动态
        menu(post(list, post), R.id.news_comment_menu, R.id.popu_praise);
        // The author's like is appended after the earlier liker, separated by a comma.
        waitFor("my like", () -> "李老师,张老师".equals(text(post(list, post), R.id.news_praise_content)));
        header.performClick();
        Intent msgsIntent = nextStarted(main);
        // Opening messages from the header passes isRead "1" to the message screen.
        assertEquals("1", msgsIntent.getStringExtra("isRead"));
        NewsMymsgActivity msgs = Robolectric.buildActivity(NewsMymsgActivity.class, msgsIntent).setup().get();
        ListView msgList = msgs.findViewById(R.id.news_mymsg_listView);
        waitFor("my messages", () -> row(msgList, R.id.news_mymsg_content, "悄悄话") != null);
        View secret = row(msgList, R.id.news_mymsg_content, "悄悄话");
        assertEquals("李老师", text(secret, R.id.news_mymsg_Author));
        // The private comment's row is expected to carry a left compound drawable on its date
        // view.
        assertNotNull(((TextView) secret.findViewById(R.id.news_mymsg_datetime)).getCompoundDrawables()[0]);
        assertNotNull(row(msgList, R.id.news_mymsg_content, "写得好"));
        // The fourth laid-out message row is expected to be the like, which carries a left
        // drawable on its content view.
        View like = msgList.getChildAt(3);
        assertNotNull(((TextView) like.findViewById(R.id.news_mymsg_content)).getCompoundDrawables()[0]);

        // 返回: 已读, 新消息条和角标消失
        msgs.findViewById(R.id.news_mymsg_back).performClick();
        // The message screen's result code is passed back with no data; the main screen must then
        // clear the header and the static count.
        shadowOf(main).receiveResult(msgsIntent, shadowOf(msgs).getResultCode(), null);
        waitFor("the header to go", () -> header.getVisibility() == View.GONE && MainActivity.newsCount == 0);
        // The badge is a static view on MainActivity, so it is read without an instance.
        assertEquals(View.GONE, MainActivity.badgeView.getVisibility());

        // 点一条消息: 动态详情, 在详情里评论后重新打开详情
        secret.findViewById(R.id.news_mymsg_layout).performClick();
        NewsCommentDetailActivity detail = Robolectric.buildActivity(NewsCommentDetailActivity.class, nextStarted(msgs))
                .setup().get();
        View screen = detail.getWindow().getDecorView();
        waitFor("the detail", () -> post.equals(text(screen, R.id.news_comment_detail_content)));
        GridView photos = screen.findViewById(R.id.news_comment_detail_activity_record_photo_list);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Both shared photos appear in the detail grid.
        assertEquals(2, photos.getAdapter().getCount());
        assertEquals("李老师,张老师", text(screen, R.id.news_comment_detail_praise_content));
        // In the detail, the private comment shows as a reply addressed to the post's author.
        assertEquals(Arrays.asList("李老师：写得好", "李老师回复张老师：悄悄话"),
                comments(screen, R.id.news_comment_detail_layout_comment_list));
        menu(screen, R.id.news_comment_detail_comment_menu, R.id.popu_comment);
        NewsCommentActivity comment = writeComment(nextStarted(detail), "谢谢大家");
        // Sending a comment from the detail starts a fresh detail screen; it is built from that
        // Intent to check that the new comment arrives.
        Intent again = nextStarted(comment);
        View screen2 = Robolectric.buildActivity(NewsCommentDetailActivity.class, again).setup().get().getWindow().getDecorView();
        waitFor("the new comment", () -> comments(screen2, R.id.news_comment_detail_layout_comment_list)
                .contains("张老师：谢谢大家"));
    }

    @Test
    public void authorRepliesToACommentAndDeletesThePost() {
        MainActivity main = as("teacher");
        String post = share(main, "要删的动态 " + System.nanoTime());
        MainActivity other = as("teacher2");
        openFeed(other);
        commentInFeed(other, post, R.id.popu_comment, "沙发");

        main = as("teacher");
        // main is reassigned later in the method, so a lambda cannot capture it; me holds the same
        // screen as an effectively final copy.
        MainActivity me = main;
        View row = post(openFeed(main), post);
        // 自己的动态: 菜单没有私评, 可以删除
        row.findViewById(R.id.news_comment_menu).performClick();
        // On the user's own post the menu hides the private-comment item, and the row shows a
        // delete control.
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.popu_private_msg).getVisibility());
        popup().dismiss();
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_detail_delete).getVisibility());

        // 点李老师的评论: 回复他
        ((ListView) row.findViewById(R.id.news_layout_comment_list)).getChildAt(0)
                .findViewById(R.id.news_comment_item_content).performClick();
        Intent intent = nextStarted(main);
        NewsCommentActivity reply = writeComment(intent, "谢谢");
        assertEquals("回复 李老师", text(reply.getWindow().getDecorView(), R.id.news_comment_title_content));
        waitFor("the reply to be sent", reply::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        // The reply is listed as "张老师回复李老师：谢谢", after the comment it answers.
        waitFor("the reply", () -> comments(post(feed(me), post), R.id.news_layout_comment_list)
                .equals(Arrays.asList("李老师：沙发", "张老师回复李老师：谢谢")));
        // 删除前李老师打开了我的消息, 有这条回复
        MainActivity his = as("teacher2");
        waitFor("his badge", () -> MainActivity.newsCount >= 1);
        openFeed(his).findViewById(R.id.news_mymsg_count_layout).performClick();
        NewsMymsgActivity msgs = Robolectric.buildActivity(NewsMymsgActivity.class, nextStarted(his)).setup().get();
        // This message list is kept open and used again after the post is deleted.
        ListView msgList = msgs.findViewById(R.id.news_mymsg_listView);
        waitFor("the reply in his messages", () -> row(msgList, R.id.news_mymsg_content, "谢谢") != null);

        // 删除 → 确定: 动态从列表和后台消失
        MainActivity author = as("teacher");
        post(openFeed(author), post).findViewById(R.id.news_detail_delete).performClick();
        // The delete tap opens a confirmation dialog, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the post to go", () -> !contents(feed(author)).contains(post));
        // Another account's feed must no longer hold the deleted post.
        assertFalse(contents(openFeed(as("teacher2"))).contains(post));

        // 李老师在删除前打开的我的消息里点那条回复: 详情说取不到, 不一直转圈
        row(msgList, R.id.news_mymsg_content, "谢谢").findViewById(R.id.news_mymsg_layout).performClick();
        Robolectric.buildActivity(NewsCommentDetailActivity.class, nextStarted(msgs)).setup();
        waitFor("the failure", () -> "无法获取动态详情".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the latest dialog must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** “+” → 本地素材页回传这些宽度的照片 */
    private static void pickPhotos(ShareWonderfulActivity share, int... widths) throws Exception {
        // Robolectric 不自己运行服务: 绑定 UploadService 时交给真实的服务实例
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
        GridView grid = share.findViewById(R.id.share_wonderful_images);
        // Before any photo is added, position 0 of the grid is the "+" tile.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_materials_item_image).performClick();
        Intent local = nextStarted(share);
        assertEquals("add", local.getStringExtra("operate"));
        ArrayList<UploadBean> picked = new ArrayList<UploadBean>();
        for (int width : widths) {
            // Each width becomes a black PNG of that width and 40 pixels high in the cache
            // directory, passed as an UploadBean with type 2.
            picked.add(new UploadBean(photo("photo" + width + ".png", width), 2));
        }
        // The test sends result code 101 with the picked list under the "selectedMaterils" key, in
        // place of running the picker screen.
        shadowOf(share).receiveResult(local, 101, new Intent().putExtra("selectedMaterils", picked));
    }

    @Test
    public void sharedPhotoIsUploadedShownAndOpensInTheViewer() throws Exception {
        MainActivity main = as("teacher");
        Intent shareIntent = openShare(main);
        ShareWonderfulActivity share = Robolectric.buildActivity(ShareWonderfulActivity.class, shareIntent).setup().get();

        // 本地素材页回传两张照片, 再用 ✕ 去掉第一张
        pickPhotos(share, 77, 123);
        GridView grid = share.findViewById(R.id.share_wonderful_images);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.add_materials_item_select).performClick();
        // With the first photo removed, the grid count drops to 2.
        assertEquals(2, grid.getAdapter().getCount());

        String post = "看我们的画 " + System.nanoTime();
        Intent result = submit(share, post);
        // The imageUrl must point under "/static/10001/" to a file whose name has no "_" or "/"
        // before "_small.png".
        assertTrue(result.getStringExtra("imageUrl").matches(".*/static/10001/[^_/]+_small\\.png"));
        // The photos' widths identify them on the backend: width 123 must be stored and the
        // removed width 77 must not.
        waitFor("the photo on the backend", () -> uploadedWidths().contains(123));
        assertFalse(uploadedWidths().contains(77));

        // 动态里是一张照片, 点开是大图
        shadowOf(main).receiveResult(shareIntent, 1002, result);
        waitFor("the feed", () -> feed(main) != null);
        View row = post(feed(main), post);
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_content_activity_record_photo_one_layout).getVisibility());
        row.findViewById(R.id.news_content_activity_record_photo_one).performClick();
        Intent viewer = nextStarted(main);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer opens at index 0 with one URL, which is the share result's imageUrl with
        // "_small" changed to "_big" and the upload host replaced by the static host.
        assertEquals(0, viewer.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList(result.getStringExtra("imageUrl").replace("_small", "_big")
                .replace("upload.school-share.example", "static-host.example")), viewer.getStringArrayListExtra("image_urls"));
    }

    private static String photo(String name, int width) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** The widths of the teacher's photos the backend stored (read back from its store). */
    private static List<Integer> uploadedWidths() {
        try {
            // Reads the materials of user "10001" from the backend's store; any parse error
            // becomes an assertion failure.
            JSONArray l = new JSONArray(backend.Backend.materialsOf("10001"));
            List<Integer> widths = new ArrayList<Integer>();
            for (int i = 0; i < l.length(); i++) {
                widths.add(l.getJSONObject(i).getInt("width"));
            }
            return widths;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void emptyShareAndEmptyCommentAreRefused() {
        MainActivity main = as("teacher");
        ShareWonderfulActivity share = Robolectric.buildActivity(ShareWonderfulActivity.class, openShare(main)).setup().get();
        share.findViewById(R.id.share_wonderful_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty share shows "请输入分享内容" and keeps the screen open.
        assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());

        String post = share(main, "空评论 " + System.nanoTime());
        menu(post(openFeed(main), post), R.id.news_comment_menu, R.id.popu_comment);
        Intent intent = nextStarted(main);
        NewsCommentActivity screen = writeComment(intent, "");
        // An empty comment ends in the "评论失败" toast and leaves the comment screen open, so the
        // same screen can send again.
        waitFor("the refusal", () -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // 再写内容可以重新发送
        ((EditText) screen.findViewById(R.id.news_comment_content)).setText("补上");
        screen.findViewById(R.id.news_comment_send).performClick();
        waitFor("the comment to be sent", screen::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor("the comment", () -> comments(post(feed(main), post), R.id.news_layout_comment_list)
                .equals(Arrays.asList("张老师：补上")));
    }

    /** The system's connectivity broadcast: off shows the feed's no-network notice, back on hides it. */
    @Test
    public void noNetworkNoticeFollowsConnectivity() {
        MainActivity main = as("teacher");
        openFeed(main);
        // The connectivity broadcast is sent first with no connectivity, then with connectivity
        // back, and after each one the notice's visibility is checked.
        for (boolean off : new boolean[] {true, false}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, off));
            // The looper is run to completion so the registered receiver handles the broadcast
            // before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(off ? View.VISIBLE : View.GONE, main.findViewById(R.id.main_hasNet_id).getVisibility());
        }
    }
}
