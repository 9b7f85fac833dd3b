/*
 * Drives the activity screens end to end under Robolectric: creating an activity from the record
 * hub, adding, editing and deleting observation records, writing activity content and summary,
 * sharing, liking and commenting. The helpers chain one screen to the next. A click starts an
 * Intent, nextStarted picks it up and open builds that Activity. For editors, finishInto hands the
 * 302 result back to the detail page and polls until the reloaded view passes a check. Photos are
 * written as real PNG files, and UploadService is bound to a real instance so they reach the
 * backend, where waitUploaded finds them again by width.
 */
package com.cy.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.bean.UploadBean;
import com.cy.kindergarten.service.UploadService;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** 活动详情、活动内容/小结编辑、观察记录的新增/编辑/删除、记录活动页 */
public class ActivityRecordJobsTest extends BackendTest {

    // ---------- helpers ----------

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the Intent targets the expected class before building it, so a click that
        // started the wrong screen fails here and not later on a confusing view lookup; setup()
        // runs the lifecycle to a resumed, visible Activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static PopupWindow popup() {
        // Returns the most recent PopupWindow in the whole application, so callers click the
        // popup's trigger right before calling this, or an older popup comes back.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 主页面 "+" → 记录活动 → RecordActivity1 */
    private static RecordActivity1 openHub(MainActivity main) {
        // The add tab shows a popup whose second image starts the record hub.
        main.findViewById(R.id.main_tab_add).performClick();
        popup().getContentView().findViewById(R.id.pop_index_img2).performClick();
        RecordActivity1 hub = open(RecordActivity1.class, nextStarted(main));
        // Advances the main looper 100 ms of virtual time so work the hub posts during setup runs
        // before callers touch its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return hub;
    }

    /** 记录活动页的 "新建活动" 建一个活动, 返回打开的活动详情 */
    public static ThematicContentDetailActivity newActivity(MainActivity main, String title) {
        // Types the title into the new-activity field and confirms; the hub starts the detail
        // page, and detail() holds until that page shows the same title.
        RecordActivity1 hub = openHub(main);
        ((EditText) hub.findViewById(R.id.recordactivityfragment_newactivity_activity_name)).setText(title);
        hub.findViewById(R.id.record_activity_ok).performClick();
        return detail(nextStarted(hub), title);
    }

    private static ThematicContentDetailActivity detail(Intent intent, String title) {
        ThematicContentDetailActivity d = open(ThematicContentDetailActivity.class, intent);
        // The title is filled in after the page opens, so it is polled instead of asserted once.
        waitFor("the activity detail", () -> title.equals(text(d, R.id.activity_thematic_content_detail_activity_name)));
        return d;
    }

    /** 等编辑页以 302 结束, 把结果交回详情页, 等详情页重新加载 */
    private static void finishInto(ThematicContentDetailActivity d, Activity editor, Runnable reloadedCheck) {
        // Editors finish with result code 302; Robolectric does not route results by itself, so
        // the editor's result Intent is pushed into the detail page with the editor's own launch
        // Intent as the request.
        waitFor("the editor to finish", editor::isFinishing);
        assertEquals(302, shadowOf(editor).getResultCode());
        shadowOf(d).receiveResult(editor.getIntent(), 302, shadowOf(editor).getResultIntent());
        // reloadedCheck reports failure by throwing AssertionError; catching only that turns each
        // failed attempt into false so polling goes on, while any other exception still escapes.
        waitFor("the reloaded detail", () -> {
            try {
                reloadedCheck.run();
                return true;
            } catch (AssertionError e) {
                return false;
            }
        });
    }

    /** 记录列表第 i 行 (屏幕上的行) */
    private static View recordRow(ThematicContentDetailActivity d, int i) {
        // Rows are the views currently laid out, so each poll idles the looper 50 ms to let
        // adapter data reach layout; i is a screen position, not a data index.
        ListView list = (ListView) d.findViewById(R.id.thematic_content_record_listview);
        waitFor("record row " + i, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getChildCount() > i;
        });
        return list.getChildAt(i);
    }

    private static int recordCount(ThematicContentDetailActivity d) {
        ListView list = (ListView) d.findViewById(R.id.thematic_content_record_listview);
        // Counts adapter items, not laid-out rows, and gives 0 while no adapter is set yet, e.g.
        // before the first load finishes.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** 详情页的 "添加记录" (空记录图或添加行) → 编辑页, 写内容, 确定 */
    private static EdiActivityRecordActivity addRecord(ThematicContentDetailActivity d, int addView, String content) {
        // addView is the empty-state image when the activity has no records and the add-record row
        // otherwise; the returned editor has not finished yet, and callers pass it on to
        // finishInto.
        d.findViewById(addView).performClick();
        EdiActivityRecordActivity edit = open(EdiActivityRecordActivity.class, nextStarted(d));
        ((EditText) edit.findViewById(R.id.activity_edi_activity_record_record_content)).setText(content);
        edit.findViewById(R.id.activity_edi_activity_record_ok).performClick();
        return edit;
    }

    /** 记录行的菜单 → "编辑"(edit_or_delete=R.id.popu_activity_record_edit) 或 "删除" */
    private static void recordMenu(ThematicContentDetailActivity d, int row, int item) {
        // The row's update icon opens a popup menu, which must be showing before one of its items
        // is clicked.
        recordRow(d, row).findViewById(R.id.thematic_activity_record_item_update_icon).performClick();
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(item).performClick();
    }

    /** 一张测试拍的 w×h 照片 (PNG 文件); Robolectric 不自己运行服务, 绑定 UploadService 时交给真实的服务实例 */
    private static String photo(String name, int w, int h) throws Exception {
        // Each call builds a new service and replaces the binding, so the latest photo() call
        // decides which instance a later bind receives.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A w×h RGB PNG with default pixel data; only its size matters, since waitUploaded
        // identifies the upload by width.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    /** 等照片传到后端 (读回后端存下的素材: 这张图的宽) */
    private static void waitUploaded(int width) {
        waitFor("the photo on the backend", () -> {
            try {
                // Width is the only key, so the photos in this file each use a different width
                // (48, 50, 64, 30).
                JSONArray l = new JSONArray(backend.Backend.materialsOf(MainActivity.userId));
                for (int i = 0; i < l.length(); i++) {
                    if (l.getJSONObject(i).getInt("width") == width) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so JSON or backend errors are
                // rethrown unchecked as AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** 新活动, 补充内容 (文字 + 一张 w×h 照片), 返回重新加载后的详情页 */
    private static ThematicContentDetailActivity contentWithPhoto(MainActivity main, String title, String content, int w, int h) throws Exception {
        ThematicContentDetailActivity d = newActivity(main, title);
        // A new activity has no content, so the empty-state content image is the entry to the
        // content editor.
        d.findViewById(R.id.thematic_content_detail_not_exist_content_img).performClick();
        ActivityContentEditctivity edit = open(ActivityContentEditctivity.class, nextStarted(d));
        ((EditText) edit.findViewById(R.id.activity_activity_content_edi_activity_content_name)).setText(content);
        addPhoto(edit, R.id.activity_activity_content_edi_activity_group_images, photo(title + ".png", w, h));
        edit.findViewById(R.id.activity_activity_content_edi_ok).performClick();
        // Waits for the upload before finishing the editor, so the reloaded detail already has the
        // photo to show.
        waitUploaded(w);
        finishInto(d, edit, () -> assertEquals(content, text(d, R.id.thematic_activity_activity_content)));
        return d;
    }

    /** 编辑页的 "+" → 本地素材页, 它回传选中的照片 */
    private static void addPhoto(Activity editor, int grid, String path) {
        GridView g = (GridView) editor.findViewById(grid);
        // The add button is the grid's last cell; it is built through the adapter because the
        // GridView may not have laid out children yet.
        View plus = g.getAdapter().getView(g.getAdapter().getCount() - 1, null, g);
        plus.findViewById(R.id.add_materials_item_image).performClick();
        Intent local = nextStarted(editor);
        assertEquals(LocalDataActivity.class.getName(), local.getComponent().getClassName());
        ArrayList<UploadBean> picked = new ArrayList<UploadBean>();
        // The local-materials page is not run; its answer is delivered straight to the editor with
        // request code 101 and the selectedMaterils extra holding one UploadBean for the file,
        // second constructor argument 2.
        picked.add(new UploadBean(path, 2));
        shadowOf(editor).receiveResult(local, 101, new Intent().putExtra("selectedMaterils", picked));
    }

    /** 内容编辑页每次打开都列出活动现有的照片, 各一次 (详情页每次重新加载不该累加素材); 改写内容, 确定 */
    private static ActivityContentEditctivity editContent(Intent intent, String shown, String content) {
        ActivityContentEditctivity edit = open(ActivityContentEditctivity.class, intent);
        GridView grid = (GridView) edit.findViewById(R.id.activity_activity_content_edi_activity_group_images);
        // With one uploaded photo the adapter must report exactly 2 cells, the photo and the add
        // button, and this holds on every reopen after a reload.
        assertEquals("照片 + 添加按钮", 2, grid.getAdapter().getCount());
        EditText text = (EditText) edit.findViewById(R.id.activity_activity_content_edi_activity_content_name);
        assertEquals(shown, text.getText().toString());
        text.setText(content);
        edit.findViewById(R.id.activity_activity_content_edi_ok).performClick();
        return edit;
    }

    // ---------- jobs ----------

    /** 新建活动: 新活动的详情是 "我的" 活动, 显示标题、学校/老师和三个空状态的补充入口 */
    @Test
    public void newActivityFromTheHubOpensItsDetail() {
        // The success toast shows the backend accepted the new activity before its detail is
        // checked.
        ThematicContentDetailActivity d = newActivity(startApp(), "观察蚂蚁搬家");
        assertEquals("新建活动成功", ShadowToast.getTextOfLatestToast());
        assertEquals("观察蚂蚁搬家", text(d, R.id.activity_thematic_content_detail_foot_activity_name));
        assertEquals("阳光幼儿园     张老师", text(d, R.id.activity_thematic_content_detail_activity_record_teacher));
        // All three empty-state images are visible because a fresh activity has no content,
        // records or summary.
        assertTrue(shown(d, R.id.thematic_content_detail_not_exist_content_img));
        assertTrue(shown(d, R.id.thematic_content_detail_not_exist_record_img));
        assertTrue(shown(d, R.id.thematic_content_detail_not_exist_summary_img));
    }

    /** 在自己的活动里添加记录, 编辑它, 再删除它 */
    @Test
    public void addEditAndDeleteARecord() {
        ThematicContentDetailActivity d = newActivity(startApp(), "种豆子");
        // With no records yet, the empty-state image is the add entry; once one exists, the
        // add-record row appears instead, as asserted below.
        Activity edit = addRecord(d, R.id.thematic_content_detail_not_exist_record_img, "豆子发芽了");
        finishInto(d, edit, () -> assertEquals(1, recordCount(d)));
        View row = recordRow(d, 0);
        // Record labels count from 1.
        assertEquals("记录1", rowText(row, R.id.thematic_activity_record_number));
        assertEquals("豆子发芽了", rowText(row, R.id.thematic_activity_record_content));
        assertTrue(shown(d, R.id.thematic_content_detail_add_activityRecord_layout));

        // 编辑: 页面带着原内容打开, 改后保存
        recordMenu(d, 0, R.id.popu_activity_record_edit);
        EdiActivityRecordActivity update = open(EdiActivityRecordActivity.class, nextStarted(d));
        EditText content = (EditText) update.findViewById(R.id.activity_edi_activity_record_record_content);
        // The edit page opens prefilled with the stored text and the owning activity's title.
        assertEquals("豆子发芽了", content.getText().toString());
        assertEquals("种豆子", text(update, R.id.activity_edi_activity_record_belong_activity_name));
        content.setText("豆子长出两片叶子");
        update.findViewById(R.id.activity_edi_activity_record_ok).performClick();
        finishInto(d, update, () -> assertEquals("豆子长出两片叶子",
                rowText(recordRow(d, 0), R.id.thematic_activity_record_content)));

        // 删除: 行从列表消失, 重新打开也不再有记录
        recordMenu(d, 0, R.id.popu_activity_record_delete);
        // Deletion updates the list in place without an editor result, so the count is polled.
        waitFor("the record to go", () -> recordCount(d) == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // A copy of the original Intent reopens the detail from scratch, so the empty state proves
        // the deletion reached the backend and not only the list.
        ThematicContentDetailActivity again = detail(new Intent(d.getIntent()), "种豆子");
        assertTrue(shown(again, R.id.thematic_content_detail_not_exist_record_img));
    }

    /** 补充活动内容 (文字和一张照片), 详情重新加载后显示; 点照片全屏看大图 */
    @Test
    public void editActivityContent() throws Exception {
        ThematicContentDetailActivity d = contentWithPhoto(startApp(), "认识颜色", "用颜料混出新颜色", 48, 36);
        assertEquals("保存活动内容成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(d, R.id.thematic_content_detail_exist_content));
        assertTrue(shown(d, R.id.thematic_content_detail_content_update_icon));
        // 一张照片: 单图按照片宽高比铺满屏宽
        View one = d.findViewById(R.id.thematic_activity_content_photo_one);
        assertTrue(shown(d, R.id.thematic_activity_content_photo_one));
        // A single photo's height is screenWidth × h / w; for 48×36 that is screenWidth × 36/48,
        // written as screenWidth * 3 / 4 so integer division happens last.
        assertEquals(ThematicContentDetailActivity.screenWidth * 3 / 4, one.getLayoutParams().height);

        one.performClick();
        Intent pager = nextStarted(d);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ArrayList<String> urls = pager.getStringArrayListExtra("image_urls");
        assertEquals(1, urls.size());
        // The full-screen pager receives the _big variant of the uploaded file, while the share
        // page below uses _small.
        assertTrue(urls.get(0), urls.get(0).matches("http://.*/static/10001/[^_/]+_big\\.png"));
        // Index 0 because the tapped photo is the only one.
        assertEquals(0, pager.getIntExtra("image_index", -1));
    }

    /** 分享活动到动态, 弹出微信/QQ分享框; 从动态的活动卡片打开详情, 点赞 (第二次 "已赞过") 和评论 */
    @Test
    public void shareActivityThenLikeAndCommentFromTheFeed() throws Exception {
        MainActivity main = startApp();
        ThematicContentDetailActivity d = contentWithPhoto(main, "自然角", "观察小蝌蚪", 50, 40);
        // activityPic is read reflectively and must no longer be empty before the share button is
        // clicked, so the share Intent carries the picture URL.
        waitFor("the activity's picture", () -> !"".equals(ReflectionHelpers.getField(d, "activityPic"))); // 另一个请求载入
        d.findViewById(R.id.thematic_content_detail_report).performClick();
        Intent shareIntent = nextStarted(d);
        assertEquals("自然角", shareIntent.getStringExtra("activityTitle"));
        assertTrue(shareIntent.getStringExtra("activityPic").matches("http://.*/static/10001/[^_/]+_small\\.png"));
        ThematicNewsReportActivity share = open(ThematicNewsReportActivity.class, shareIntent);
        ((EditText) share.findViewById(R.id.thematic_news_report_content)).setText("小蝌蚪长大了");
        share.findViewById(R.id.thematic_news_report_ok).performClick();
        waitFor("the share to finish", share::isFinishing);
        // The share page finishes with 202; delivering that result back to the detail page is what
        // makes it show the share popup.
        assertEquals(202, shadowOf(share).getResultCode());
        shadowOf(d).receiveResult(shareIntent, 202, shadowOf(share).getResultIntent());
        assertTrue(popup().isShowing());
        // The share layout inside the popup identifies it as the share dialog and not another
        // popup.
        assertTrue(popup().getContentView().findViewById(R.id.pop_share_wx_layout) != null);

        main.findViewById(R.id.main_tab_news).performClick();
        waitFor("the feed", () -> main.findViewById(R.id.news_list) != null);
        ListView feed = (ListView) main.findViewById(R.id.news_list);
        // One-element array so the polling lambda can store the found card; if several rows match,
        // the last one wins.
        View[] card = new View[1];
        waitFor("the shared activity in the feed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView t = (TextView) feed.getChildAt(i).findViewById(R.id.news_content);
                if (t != null && t.getText().toString().startsWith("小蝌蚪长大了")) {
                    card[0] = feed.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        card[0].findViewById(R.id.news_content_subject_layout).performClick();
        ThematicContentDetailActivity fromFeed = detail(nextStarted(main), "自然角");
        waitFor("the comments", () -> shown(fromFeed, R.id.thematic_content_detail_pl_layout));
        // The comment section shows a count of 0 before any comment is made.
        assertEquals("0", text(fromFeed, R.id.thematic_content_detail_pl_number));

        fromFeed.findViewById(R.id.thematic_content_detail_pl_zan).performClick();
        waitFor("the like", () -> shown(fromFeed, R.id.thematic_content_detail_zan_layout));
        assertEquals("1", text(fromFeed, R.id.thematic_content_detail_zan_number));
        assertEquals("张老师", text(fromFeed, R.id.themtic_content_detail_zan_person));
        // A second like on the same activity is refused with a toast and the count stays 1.
        fromFeed.findViewById(R.id.thematic_content_detail_pl_zan).performClick();
        waitFor("the second like refused", () -> "已赞过".equals(ShadowToast.getTextOfLatestToast()));

        // 往上滑出现评论栏
        ScrollView sv = (ScrollView) fromFeed.findViewById(R.id.activity_thematic_content_detail_layout);
        // Two move events at different scroll offsets and y positions form the upward swipe; the
        // assertion below checks that the comment bar appeared.
        sv.scrollTo(0, 200);
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        sv.scrollTo(0, 0);
        sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertTrue(shown(fromFeed, R.id.thematic_content_detail_pl_content_layout));
        EditText comment = (EditText) fromFeed.findViewById(R.id.thematic_content_detail_pl_content);
        comment.requestFocus();
        shadowOf(fromFeed).setCurrentFocus(comment);   // Robolectric 的 Activity 不从窗口取焦点
        comment.setText("小蝌蚪长出了后腿");
        fromFeed.findViewById(R.id.thematic_content_detail_pl_send).performClick();
        waitFor("the comment", () -> "1".equals(text(fromFeed, R.id.thematic_content_detail_pl_number)));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // A successful send clears the comment field.
        assertEquals("", comment.getText().toString());
        ListView comments = (ListView) fromFeed.findViewById(R.id.thematic_content_detail_pl_lv);
        // Row 0 is built through the adapter because the ListView may not be laid out; contains()
        // allows extra text around the comment.
        View first = comments.getAdapter().getView(0, null, comments);
        assertTrue(rowText(first, R.id.activity_pl_item_comment_content).contains("小蝌蚪长出了后腿"));
    }

    /** 从内容的更新图标, 再从标题旁的活动菜单 "完善活动内容" 打开内容编辑页; 保存后活动页显示新内容 */
    @Test
    public void contentEditorListsEachPhotoOnceAfterReloads() throws Exception {
        ThematicContentDetailActivity d = contentWithPhoto(startApp(), "搭积木", "搭一座桥", 64, 48);
        // First route into the content editor, the content update icon; the activity menu below is
        // the second.
        d.findViewById(R.id.thematic_content_detail_content_update_icon).performClick();
        Activity edit = editContent(nextStarted(d), "搭一座桥", "搭一座桥和一座塔");
        finishInto(d, edit, () -> assertEquals("搭一座桥和一座塔", text(d, R.id.thematic_activity_activity_content)));

        assertTrue(shown(d, R.id.activity_thematic_content_detail_activity_update_icon));
        d.findViewById(R.id.activity_thematic_content_detail_activity_update_icon).performClick();
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.thematic_activity_content_pop_edi_activity_content).performClick();
        // Clicking the menu item dismisses the popup as it opens the editor.
        assertFalse(popup().isShowing());
        Activity menuEdit = editContent(nextStarted(d), "搭一座桥和一座塔", "搭一座桥、一座塔和一条路");
        finishInto(d, menuEdit, () -> assertEquals("搭一座桥、一座塔和一条路", text(d, R.id.thematic_activity_activity_content)));
        // The single photo still shows after two reloads.
        assertTrue(shown(d, R.id.thematic_activity_content_photo_one));
    }

    /** 记录编辑页: 没写内容也没选素材时不提交; 连点两次确定只存一条记录 */
    @Test
    public void recordEditorRefusesAnEmptyRecordAndSubmitsOnce() throws Exception {
        ThematicContentDetailActivity d = newActivity(startApp(), "给植物浇水");
        // Empty content with no materials must be refused with a toast, leaving the editor open.
        EdiActivityRecordActivity edit = addRecord(d, R.id.thematic_content_detail_not_exist_record_img, "");
        waitFor("the refusal", () -> "请输入活动记录内容".equals(ShadowToast.getTextOfLatestToast()));
        // Real sleep plus virtual idling give a delayed finish or submit time to happen, so
        // isFinishing() false shows nothing was sent.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.activity_edi_activity_record_record_content)).setText("每人浇一盆");
        // Two clicks in a row must still create one record, checked on the reloaded detail and on
        // a freshly opened copy.
        edit.findViewById(R.id.activity_edi_activity_record_ok).performClick();
        edit.findViewById(R.id.activity_edi_activity_record_ok).performClick();
        finishInto(d, edit, () -> assertEquals(1, recordCount(d)));
        // Waits in real time so a second submit still in flight would reach the backend before the
        // copy loads.
        Thread.sleep(1500);
        ThematicContentDetailActivity again = detail(new Intent(d.getIntent()), "给植物浇水");
        waitFor("the records", () -> recordCount(again) > 0);
        assertEquals(1, recordCount(again));
    }

    /** 写活动小结, 详情显示它; 再从更新图标打开时带着原小结 */
    @Test
    public void editActivitySummary() {
        ThematicContentDetailActivity d = newActivity(startApp(), "户外寻宝");
        d.findViewById(R.id.thematic_content_detail_not_exist_summary_img).performClick();
        ActivitySummaryEditctivity edit = open(ActivitySummaryEditctivity.class, nextStarted(d));
        ((EditText) edit.findViewById(R.id.activity_activity_summary_edi_content_name)).setText("孩子们学会了合作");
        edit.findViewById(R.id.activity_activity_summary_edi_ok).performClick();
        finishInto(d, edit, () -> assertEquals("孩子们学会了合作", text(d, R.id.thematic_activity_teacher_support_content)));
        assertTrue(shown(d, R.id.thematic_content_detail_exist_summary));

        d.findViewById(R.id.thematic_content_detail_teacher_update_icon).performClick();
        ActivitySummaryEditctivity again = open(ActivitySummaryEditctivity.class, nextStarted(d));
        // Reopening from the update icon prefills the saved summary.
        assertEquals("孩子们学会了合作", text(again, R.id.activity_activity_summary_edi_content_name));
    }

    /** 新建记录: 记录活动页第二页, 先选所属活动, 再提交, 打开该活动详情显示这条记录 */
    @Test
    public void newRecordFromTheHub() throws Exception {
        MainActivity main = startApp();
        // Creates the target activity first and closes its detail, so the hub is opened fresh from
        // the main page.
        ThematicContentDetailActivity made = newActivity(main, "拼图比赛");
        made.finish();
        RecordActivity1 hub = openHub(main);
        // Switches the hub to its second page, the new-record form.
        hub.findViewById(R.id.record_activity_edi_activity_record_layout).performClick();
        ((EditText) hub.findViewById(R.id.recordactivityfragment_edit_activity_content_name)).setText("三人一组完成拼图");
        // Confirming before an activity is chosen starts the belong-activity picker instead of
        // submitting.
        hub.findViewById(R.id.record_activity_ok).performClick();

        Intent pick = nextStarted(hub);
        BelongActivityActivity belong = open(BelongActivityActivity.class, pick);
        ListView list = (ListView) belong.findViewById(R.id.activity_belong_activity_list);
        waitFor("the activity list", () -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Clicks the row titled with the new activity, which finishes the picker.
            if (rowText(v, R.id.pop_list_name).equals("拼图比赛")) {
                v.findViewById(R.id.pop_list_item_layout).performClick();
            }
        }
        assertTrue(belong.isFinishing());
        // The picker result arrives as RESULT_CANCELED with no data, and the next assertion
        // requires the hub's field to show the chosen title all the same.
        shadowOf(hub).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("拼图比赛", text(hub, R.id.recordactivityfragment_edit_activity_belong_activity_name));

        addPhoto(hub, R.id.recordactivityfragment_edit_activity_group_images, photo("puzzle.png", 30, 60));

        // This second confirm submits: the hub toasts success and starts the activity's detail.
        hub.findViewById(R.id.record_activity_ok).performClick();
        Intent opened = nextStarted(hub);
        assertEquals("新增活动观察记录成功", ShadowToast.getTextOfLatestToast());
        // Width 30 identifies this upload.
        waitUploaded(30);
        ThematicContentDetailActivity d = detail(opened, "拼图比赛");
        View row = recordRow(d, 0);
        assertEquals("三人一组完成拼图", rowText(row, R.id.thematic_activity_record_content));
        // 记录里的一张照片按宽高比显示, 点它全屏看大图
        assertEquals(View.VISIBLE, row.findViewById(R.id.thematic_activity_record_photo_one_layout).getVisibility());
        // A 30×60 photo gives height screenWidth × 60/30 = screenWidth × 2, here using
        // MainActivity.screenWidth.
        assertEquals(MainActivity.screenWidth * 2, row.findViewById(R.id.thematic_activity_record_photo_one_layout).getLayoutParams().height);
        row.findViewById(R.id.thematic_activity_record_photo_one).performClick();
        String url = nextStarted(d).getStringArrayListExtra("image_urls").get(0);
        assertTrue(url, url.matches("http://.*/static/10001/[^_/]+_big\\.png"));
    }
}
