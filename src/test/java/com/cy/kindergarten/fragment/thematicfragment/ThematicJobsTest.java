/*
 * Drives the subject (专题) screens end to end under Robolectric. It seeds subjects, stages and
 * activities through the backend's HTTP API, then checks what the list, detail, edit and stage-add
 * screens show and which screens they start. The static helpers do the plumbing. api and the seed
 * methods send requests with MainActivity's static userName and utoken, so each test calls
 * startApp before using them. row, texts and pick read rows by building them through the list's
 * own adapter. waitPopup, pick, choose and more wrap steps that complete asynchronously in
 * waitFor. Titles get a nanoTime suffix so data from earlier runs on the shared backend does not
 * match later searches.
 */
package com.cy.kindergarten.fragment.thematicfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicContentActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.activity.ThematicNewsReportActivity;
import com.cy.kindergarten.activity.ThematicStageAddActivity;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 专题: list, search, detail, create/edit, add stage */
public class ThematicJobsTest extends BackendTest {

    /** Calls the stand-in backend as the logged-in teacher (test set-up and read-back only). */
    public static JSONObject api(String path, String query, String... form) throws Exception {
        // The query is built by plain concatenation. Callers pass extra parameters already joined
        // with a leading "&", or "" for none, and must encode any values themselves, as
        // createSubject does for its keyword.
        URL url = new URL("http://www.server.example/proxy/" + path + "?userName=" + MainActivity.userName
                + "&utoken=" + MainActivity.utoken + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // With no form pairs the request stays a GET. With pairs, form is read as alternating name
        // and value entries, so an odd length throws ArrayIndexOutOfBoundsException on the last
        // form[i + 1].
        if (form.length > 0) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // Only values are URL-encoded; names go in as given. For example, the pair
                // "parseTitle", "a b" becomes parseTitle=a+b, and a "&" joins every pair after the
                // first.
                b.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            c.setRequestMethod("POST");
            // setDoOutput has to be set before getOutputStream, which otherwise throws
            // ProtocolException.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // try-with-resources closes the body stream, so the whole form is written before the
            // response is read.
            try (OutputStream out = c.getOutputStream()) {
                out.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection.getInputStream throws IOException on an HTTP error status, so such a
        // call ends the test here. readAllBytes needs Java 9 or later.
        JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Any errCode other than "0" fails the test, with the whole response as the message. A
        // response with no errCode makes getString throw JSONException.
        assertEquals(o.toString(), "0", o.getString("errCode"));
        // optJSONObject returns null when "data" is missing or not an object, so a caller chaining
        // getString would then throw NullPointerException.
        return o.optJSONObject("data");
    }

    /**
     * teachers is a raw query fragment of teacherIds[] pairs, and more supplies further form
     * name/value pairs sent after subjectTitle. Returns the subjectId from the response data.
     */
    public static String seedSubject(String title, String teachers, String... more) throws Exception {
        // List.of gives an immutable list, so it is copied into an ArrayList before addAll appends
        // the extra pairs.
        List<String> f = new ArrayList<String>(List.of("subjectTitle", title));
        f.addAll(List.of(more));
        return api("subject/insertSubject", teachers, f.toArray(new String[0])).getString("subjectId");
    }

    /**
     * Adds a stage with the given title to the subject and returns the parseId that the backend
     * assigns.
     */
    public static String seedStage(String subjectId, String title) throws Exception {
        return api("subject/addSubjectParseForApp", "", "subjectId", subjectId, "parseTitle", title).getString("parseId");
    }

    /** Waits until the latest popup shows the view with this id; returns the popup's view. */
    public static View waitPopup(int id) {
        // A one-element array lets the lambda keep the popup it found, since a local variable
        // cannot be reassigned inside a lambda.
        PopupWindow[] p = new PopupWindow[1];
        // Only the latest popup is checked. While it is missing, hidden, or lacks the id, the wait
        // goes on, even if an older popup is still showing.
        waitFor("popup with " + id, () -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && p[0].isShowing() && p[0].getContentView().findViewById(id) != null);
        return p[0].getContentView();
    }

    /** Taps a layout, picks rows by name in the popup it opens, and taps the popup's OK. */
    static void choose(Activity a, int layout, int list, int ok, String... names) {
        // This tap opens the picker popup. Its list and OK button are then looked up inside that
        // popup's view, not in the activity.
        a.findViewById(layout).performClick();
        View pop = waitPopup(list);
        // Each name is tapped in turn, so multi-select pickers get several rows. pick waits for
        // each row, so a name absent from the list ends in a failed wait.
        for (String name : names) {
            pick((ListView) pop.findViewById(list), name);
        }
        // OK is tapped once, after all the picks.
        pop.findViewById(ok).performClick();
    }

    /** The row of a list whose text view shows this text (rows made by the list's own adapter). */
    public static View row(ListView lv, int textId, String text) {
        // Rows are built fresh from the adapter rather than taken from the screen. Taps on them
        // still reach the listeners the adapter attaches. The first match is returned; with no
        // match or no adapter the result is null.
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new row each time instead
            // of reusing one.
            View v = a.getView(i, null, lv);
            // Rows without textId, such as a footer, give null and are skipped. A view with that
            // id that is not a TextView throws ClassCastException.
            TextView t = (TextView) v.findViewById(textId);
            if (t != null && t.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Collects the textId text of each row in adapter order, skipping rows without that view. The
     * tests compare it to expected orders, where the newest subject comes first; with no adapter
     * the result is empty.
     */
    public static List<String> texts(ListView lv, int textId) {
        List<String> l = new ArrayList<String>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = (TextView) a.getView(i, null, lv).findViewById(textId);
            if (t != null) {
                l.add(t.getText().toString());
            }
        }
        return l;
    }

    /** Taps a picker row (popupwindow_list_item) by its name. */
    public static void pick(ListView lv, String name) {
        // The adapter fills asynchronously, so the row is awaited first and then built again for
        // the tap.
        waitFor("row " + name, () -> row(lv, R.id.pop_list_name, name) != null);
        // The tap goes to pop_list_item_layout inside the row, not to the row view itself.
        row(lv, R.id.pop_list_name, name).findViewById(R.id.pop_list_item_layout).performClick();
    }

    public static String text(Activity a, int id) {
        // Throws NullPointerException if the id is absent and ClassCastException if it is not a
        // TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static ListView thematicTab(MainActivity main) {
        // Only the list view's presence is awaited, not its rows; callers wait for the rows they
        // need.
        main.findViewById(R.id.main_tab_thematic).performClick();
        waitFor("subject list", () -> main.findViewById(R.id.thematic_listview) != null);
        return (ListView) main.findViewById(R.id.thematic_listview);
    }

    static void enter(EditText e, String s) {
        e.setText(s);
        // Only ACTION_DOWN of Enter is dispatched. The tests wait for search results right after
        // this call, so the search is expected to start on that key-down.
        e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Opens a subject's page as a user does: the 专题 tab, then its row (a subject just made is on the first page). */
    public static ThematicContentActivity openFromList(MainActivity main, String title) {
        ListView list = thematicTab(main);
        // The title must be on the page already loaded, since no 加载更多 is tapped here.
        waitFor("row of " + title, () -> row(list, R.id.mythematic_title, title) != null);
        row(list, R.id.mythematic_title, title).findViewById(R.id.thematic_layout).performClick();
        // nextStarted(main) gives the intent the row tap started, and openDetail builds the detail
        // activity from it.
        return openDetail(nextStarted(main), title);
    }

    /** Taps the list's 加载更多 footer and waits until it shows 加载更多 again. */
    static void more(ListView list) {
        // The footer is taken as the adapter's last position. Its second child must be the
        // TextView holding the label, or the casts below fail.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // The wait ends only once the label reads 加载更多 again, which the tests take as the page
        // load having finished.
        waitFor("加载更多 again", () -> ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString().equals("加载更多"));
    }

    public static ThematicContentActivity openDetail(Intent intent, String title) {
        // setup() takes the activity through create, start and resume. The wait then covers the
        // asynchronous load of the subject title from the backend.
        ThematicContentActivity d = Robolectric.buildActivity(ThematicContentActivity.class, intent).setup().get();
        waitFor("detail " + title, () -> text(d, R.id.thematic_content_subject_title).equals(title));
        return d;
    }

    /** The 专题 tab lists a subject, search finds it, tapping opens its stages and activities. */
    @Test
    public void browseSearchAndOpenSubject() throws Exception {
        MainActivity main = startApp();
        // nanoTime % 100000 gives a suffix from 0 to 99999, making collisions with titles from
        // earlier runs unlikely.
        String title = "春天来了" + System.nanoTime() % 100000;
        // Two teacher ids are sent in the query, and the class goes as a form pair.
        String id = seedSubject(title, "&teacherIds[]=10001&teacherIds[]=10002", "classId", "102");
        api("subject/updateSubjectSummary", "", "subjectId", id, "summaryContent", "孩子们找春天");
        String parseId = seedStage(id, "寻找春天");
        seedStage(id, "种下种子");
        api("subject/addActivityForApp", "", "subjectId", id, "parseId", parseId, "activityTitle", "公园踏青");
        api("subject/addActivityForApp", "", "subjectId", id, "parseId", parseId, "activityTitle", "画春天");

        ListView list = thematicTab(main);
        waitFor("row of " + title, () -> row(list, R.id.mythematic_title, title) != null);
        View r = row(list, R.id.mythematic_title, title);
        // The row shows the teacher names joined with "&".
        assertEquals("张老师&李老师", ((TextView) r.findViewById(R.id.mythematic_teacher_value)).getText().toString());
        // A subject created moments ago has a creation time starting with 今天.
        assertTrue(((TextView) r.findViewById(R.id.mythematic_create_time)).getText().toString().startsWith("今天"));

        enter((EditText) main.findViewById(R.id.mythematic_edit_search), title);
        // Exactly one row is expected, which relies on the title's unique suffix.
        waitFor("search result", () -> texts(list, R.id.mythematic_title).size() == 1);
        assertEquals(title, texts(list, R.id.mythematic_title).get(0));

        row(list, R.id.mythematic_title, title).findViewById(R.id.thematic_layout).performClick();
        ThematicContentActivity d = openDetail(nextStarted(main), title);
        d.findViewById(R.id.thematic_content_thematic_summary_layout).performClick();   // unfolds the summary
        assertTrue(d.findViewById(R.id.thematic_content_thematic_summary).isShown()
                && d.findViewById(R.id.thematic_content_menu).isShown());
        // The three fields are joined with "|" so one assertion reports them all when it fails.
        assertEquals("张老师&李老师|中一班|孩子们找春天", text(d, R.id.thematic_content_title_recordteacher_value) + "|"
                + text(d, R.id.thematic_content_title_class_value) + "|" + text(d, R.id.thematic_content_thematic_summary));

        ListView stages = (ListView) d.findViewById(R.id.thematic_content_stage_listview);
        // Stages are listed in the order they were seeded.
        assertEquals(List.of("寻找春天", "种下种子"), texts(stages, R.id.thematic_content_stage_value));
        // The activity list is nested inside the first stage's row, which getView builds afresh.
        ListView acts = (ListView) stages.getAdapter().getView(0, null, stages).findViewById(R.id.thematic_content_stage_activity_listview);
        assertEquals(View.VISIBLE, acts.getVisibility());   // the first stage starts unfolded
        assertEquals(List.of("公园踏青", "画春天"), texts(acts, R.id.thematic_content_activity_value));
        row(acts, R.id.thematic_content_activity_value, "画春天").findViewById(R.id.thematic_content_activity_layout).performClick();
        Intent act = shadowOf(d).getNextStartedActivity();
        // Concatenating the class name, parseId and moreOperate checks all three in one assertion.
        // The activity row must open the detail screen for its own stage with moreOperate "true".
        assertEquals(ThematicContentDetailActivity.class.getName() + parseId + "true",
                act.getComponent().getClassName() + act.getStringExtra("parseId") + act.getStringExtra("moreOperate"));
    }

    /** Paging: "加载更多" appends page 2; clearing a search shows page 1 again. */
    @Test
    public void loadMoreAndClearSearch() throws Exception {
        MainActivity main = startApp();
        String tag = "分页" + System.nanoTime() % 100000;
        // Twelve subjects are more than the first page's ten rows, so the oldest must wait for
        // page 2.
        for (int i = 1; i <= 12; i++) {
            seedSubject(tag + "-" + i, "&teacherIds[]=10001");
        }
        ListView list = thematicTab(main);
        // Newest first: -12 tops page 1 and -1 is absent until page 2 loads.
        waitFor("first page", () -> texts(list, R.id.mythematic_title).size() == 10);
        assertEquals(tag + "-12", texts(list, R.id.mythematic_title).get(0));
        assertNull(row(list, R.id.mythematic_title, tag + "-1"));

        // The footer is the adapter's last row; tapping it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();   // footer
        waitFor("second page", () -> row(list, R.id.mythematic_title, tag + "-1") != null);
        // Page 2 is appended rather than replacing page 1, so -12 still heads the list.
        assertEquals(tag + "-12", texts(list, R.id.mythematic_title).get(0));

        EditText search = (EditText) main.findViewById(R.id.mythematic_edit_search);
        enter(search, tag + "-7");
        waitFor("search result", () -> texts(list, R.id.mythematic_title).equals(List.of(tag + "-7")));
        // An empty search goes back to the unfiltered list from page 1.
        enter(search, "");
        // The condition is at least ten rows, then the newest subject must head the list again.
        waitFor("list again", () -> texts(list, R.id.mythematic_title).size() >= 10);
        assertEquals(tag + "-12", texts(list, R.id.mythematic_title).get(0));
    }

    /** The list's 菜单 → 创建主题: a subject with class, school year, term, teachers and remark; its page opens and
     *  the list finds it. The list's 记录活动 opens the record screen. */
    @Test
    public void createSubject() throws Exception {
        MainActivity main = startApp();
        ListView list = thematicTab(main);
        // The 记录活动 button must start RecordActivity1.
        main.findViewById(R.id.fragment_thematiclist_record_activity).performClick();
        assertEquals(RecordActivity1.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.fragment_thematiclist_menu).performClick();
        // The popup's 创建主题 item is tapped and starts the edit screen.
        waitPopup(R.id.thematic_list_pop_create_thematic).findViewById(R.id.thematic_list_pop_create_thematic).performClick();
        ThematicEdiActivity edi = Robolectric.buildActivity(ThematicEdiActivity.class, nextStarted(main)).setup().get();
        String title = "好吃的水果" + System.nanoTime() % 100000;
        ((EditText) edi.findViewById(R.id.thematic_edi_thematic_name)).setText(title);

        int y = Calendar.getInstance().get(Calendar.YEAR);
        // A year y gives the string (y-1)-y. choose picks rows by name, so the year picker must
        // offer that string or the wait fails.
        String year = (y - 1) + "-" + y;
        choose(edi, R.id.thematic_edi_class_name_layout, R.id.pop_class_list, R.id.pop_class_ok, "大一班");
        choose(edi, R.id.thematic_edi_year_layout, R.id.pop_year_list, R.id.pop_year_ok, year);
        choose(edi, R.id.thematic_edi_year_stage_layout, R.id.pop_term_list, R.id.pop_term_ok, "第二学期");
        // oneself stays chosen when tapped
        choose(edi, R.id.thematic_edi_record_teacher_layout, R.id.pop_teacher_list, R.id.pop_teacher_ok, "张老师", "王老师");
        // All four picked values are read in one string. The teachers appear joined by "&", in the
        // order the picker lists them.
        waitFor("choices shown", () -> (text(edi, R.id.thematic_edi_class_name) + text(edi, R.id.thematic_edi_year)
                + text(edi, R.id.thematic_edi_year_stage) + text(edi, R.id.thematic_edi_record_teacher))
                .equals("大一班" + year + "第二学期张老师&王老师"));
        ((EditText) edi.findViewById(R.id.thematic_edi_remarks)).setText("认识水果");

        // Saving starts the new subject's page from the edit screen, so the intent comes from
        // nextStarted(edi).
        edi.findViewById(R.id.thematic_edi_ok).performClick();
        ThematicContentActivity d = openDetail(nextStarted(edi), title);
        assertEquals("张老师&王老师", text(d, R.id.thematic_content_title_recordteacher_value));
        assertEquals("大一班", text(d, R.id.thematic_content_title_class_value));
        // The main list is still alive behind the new screens, so it can be searched here.
        enter((EditText) main.findViewById(R.id.mythematic_edit_search), title);
        waitFor("new subject in the list", () -> texts(list, R.id.mythematic_title).equals(List.of(title)));
        // The keyword is URL-encoded twice before being placed in the query, because api adds
        // query text unencoded. The first row of the answer is taken as the new subject.
        JSONObject s = api("subject/subjectList", "&keyword=" + URLEncoder.encode(URLEncoder.encode(title, "UTF-8"), "UTF-8"))
                .getJSONArray("list").getJSONObject(0);
        // Year, term and remark are not checked on the detail screen, so they are read back from
        // the backend.
        assertEquals(year + "|第二学期|认识水果", s.getString("year") + "|" + s.getString("term") + "|" + s.getString("remark"));
    }

    /** The subject page's 菜单 → 编辑专题 shows the stored subject; saving reopens its page with the new name,
     *  which the list then finds. */
    @Test
    public void editSubject() throws Exception {
        MainActivity main = startApp();
        String title = "小小建筑师" + System.nanoTime() % 100000;
        // Seeding class, year, term and remark lets the edit screen's prefill be checked field by
        // field.
        seedSubject(title, "&teacherIds[]=10001&teacherIds[]=10002",
                "classId", "101", "year", "2024-2025", "term", "第一学期", "remark", "搭积木");
        ThematicContentActivity d = openFromList(main, title);
        d.findViewById(R.id.thematic_content_menu).performClick();
        waitPopup(R.id.thematic_content_pop_edi_thematic).findViewById(R.id.thematic_content_pop_edi_thematic).performClick();
        ThematicEdiActivity edi = Robolectric.buildActivity(ThematicEdiActivity.class, nextStarted(d)).setup().get();
        // The prefill arrives asynchronously, so the name is awaited before the other fields are
        // read.
        waitFor("prefill", () -> text(edi, R.id.thematic_edi_thematic_name).equals(title));
        assertEquals("小一班|2024-2025|第一学期|张老师&李老师|修改|搭积木",
                text(edi, R.id.thematic_edi_class_name) + "|" + text(edi, R.id.thematic_edi_year) + "|"
                        + text(edi, R.id.thematic_edi_year_stage) + "|" + text(edi, R.id.thematic_edi_record_teacher) + "|"
                        + text(edi, R.id.thematic_edi_record_teacher_operate) + "|" + text(edi, R.id.thematic_edi_remarks));

        ((EditText) edi.findViewById(R.id.thematic_edi_thematic_name)).setText(title + "二");
        edi.findViewById(R.id.thematic_edi_ok).performClick();
        // Saving opens a new page for the renamed subject, and the old page d is finishing.
        openDetail(nextStarted(edi), title + "二");
        assertTrue(d.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.thematic_listview);
        // Searching by the old title still matches, because the new title starts with it. The
        // equality check also proves no row remains under the old name alone.
        enter((EditText) main.findViewById(R.id.mythematic_edit_search), title);
        waitFor("renamed in the list", () -> texts(list, R.id.mythematic_title).equals(List.of(title + "二")));
    }

    /** List slips: a search before the list has an answer (as when it first loaded empty) does not crash; 加载更多
     *  during a search goes on with the search from its second page; at the end the footer comes back and the next
     *  加载更多 asks for the same page again. */
    @Test
    public void listSearchPagingAndEnd() throws Exception {
        MainActivity main = startApp();
        String tag = "翻页" + System.nanoTime() % 100000;
        List<String> found = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            seedSubject(tag + "-" + i, "&teacherIds[]=10001");
            // The "别的" subjects are interleaved so the search has to filter. add(0) builds found
            // newest first, the list's own order.
            seedSubject("别的" + i, "&teacherIds[]=10001");
            found.add(0, tag + "-" + i);
        }
        main.findViewById(R.id.main_tab_thematic).performClick();
        // The fragment is attached synchronously, so the search below starts before the list's
        // first answer has been handled.
        main.getFragmentManager().executePendingTransactions();   // the list is up, its first answer not handled yet
        ListView list = (ListView) main.findViewById(R.id.thematic_listview);
        EditText search = (EditText) main.findViewById(R.id.mythematic_edit_search);
        enter(search, tag);
        // Twenty rows means both answers were shown: ten from the first load and ten from the
        // search.
        waitFor("both answers", () -> texts(list, R.id.mythematic_title).size() == 20);

        enter(search, "");
        waitFor("first page", () -> texts(list, R.id.mythematic_title).size() == 10);
        more(list);
        // 加载更多 on the cleared list adds page 2: 10 + 10 = 20 rows.
        assertEquals(20, texts(list, R.id.mythematic_title).size());
        enter(search, tag);
        // Search page 1 holds the ten newest matches, -12 down to -3.
        waitFor("search page 1", () -> texts(list, R.id.mythematic_title).equals(found.subList(0, 10)));
        more(list);
        // 加载更多 during the search continues it with page 2, adding -2 and -1 for all twelve.
        assertEquals(found, texts(list, R.id.mythematic_title));
        more(list);   // the end
        // A page past the end adds nothing and leaves the list unchanged.
        assertEquals(found, texts(list, R.id.mythematic_title));
        // Nine more matches make 21, so page 3 now holds one row.
        for (int i = 13; i <= 21; i++) {
            seedSubject(tag + "-" + i, "&teacherIds[]=10001");
        }
        more(list);   // page 3 now holds the oldest one
        // The last request was for page 3 and came back empty, so the next request asks for page 3
        // again. That adds the single oldest match: 12 + 1 = 13 rows.
        assertEquals(13, texts(list, R.id.mythematic_title).size());
    }

    /** A teacher's subject menu "添加阶段" (a stage needs a name); dates and the belong-to subject are picked; the stage is stored there. */
    @Test
    public void addStageFromSubjectMenu() throws Exception {
        MainActivity main = startApp();
        String title = "动物朋友" + System.nanoTime() % 100000;
        String id = seedSubject(title, "&teacherIds[]=10001");
        // A second subject serves as the target picked in the belong-to popup.
        String other = seedSubject(title + "乙", "&teacherIds[]=10001");
        ThematicContentActivity d = openFromList(main, title);

        d.findViewById(R.id.thematic_content_menu).performClick();
        waitPopup(R.id.thematic_content_pop_add_stage).findViewById(R.id.thematic_content_pop_add_stage).performClick();
        // The stage screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult.
        Intent add = shadowOf(d).getNextStartedActivityForResult().intent;
        ThematicStageAddActivity a = Robolectric.buildActivity(ThematicStageAddActivity.class, add).setup().get();
        // The belong-to field starts with the subject whose page opened the screen.
        assertEquals(title, text(a, R.id.thematic_stage_belong_to_thematic));
        a.findViewById(R.id.thematic_stage_add_ok).performClick();   // a stage needs a name
        // Tapping OK with no stage name shows a toast instead of saving.
        waitFor("toast", () -> "请输入阶段名称或选择所属专题".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.thematic_stage_name)).setText("观察小兔");

        // Tapping the start-time layout opens a dialog. Its positive button accepts the preset
        // value unchanged.
        a.findViewById(R.id.thematic_stage_start_datetime_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("start date", () -> !text(a, R.id.thematic_stage_start_datetime).isEmpty());
        String start = text(a, R.id.thematic_stage_start_datetime);
        // The start time must match a pattern such as four year digits, 年, two month digits, 月,
        // two day digits, 日, then HH:mm.
        assertTrue(start, start.matches("\\d{4}年\\d{2}月\\d{2}日 \\d{2}:\\d{2}"));
        // The end time is accepted the same way, but its value is not checked.
        a.findViewById(R.id.thematic_stage_end_datetime_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The stage is moved to the second subject through the belong-to picker.
        choose(a, R.id.thematic_stage_belong_to_thematic_layout, R.id.pop_belong_thematic_list, R.id.pop_belong_thematic_ok, title + "乙");
        waitFor("belong shown", () -> text(a, R.id.thematic_stage_belong_to_thematic).equals(title + "乙"));

        a.findViewById(R.id.thematic_stage_add_ok).performClick();
        waitFor("stage added", a::isFinishing);
        // The exact result code set before the screen finished must be 1011.
        assertEquals(1011, shadowOf(a).getResultCode());
        // The stage must be stored under the picked subject, not the one whose page opened the
        // screen.
        JSONArray stages = api("subject/subjectParseList", "&subjectId=" + other).getJSONArray("list");
        assertEquals("观察小兔", stages.getJSONObject(0).getString("parseTitle"));
        // This parse reads only the day and ignores the trailing " HH:mm". day is therefore
        // midnight of that day in epoch milliseconds, and beginTime must equal it, with the time
        // of day dropped.
        long day = new java.text.SimpleDateFormat("yyyy年MM月dd日").parse(start).getTime();
        assertEquals(String.valueOf(day), stages.getJSONObject(0).getString("beginTime"));
        // The first subject got no stage, so its stage list comes back null.
        assertTrue(api("subject/subjectParseList", "&subjectId=" + id).isNull("list"));
    }

    /** Rules: name required, 20-character limit, non-teachers get "分享" instead of the menu. */
    @Test
    public void subjectRules() throws Exception {
        MainActivity main = startApp();
        String title = "别人的专题" + System.nanoTime() % 100000;
        // The only teacher seeded is one the checks below treat as not including the user, so the
        // page opens without the teacher menu.
        String id = seedSubject(title, "&teacherIds[]=10003");
        thematicTab(main);
        main.findViewById(R.id.fragment_thematiclist_menu).performClick();
        waitPopup(R.id.thematic_list_pop_create_thematic).findViewById(R.id.thematic_list_pop_create_thematic).performClick();
        ThematicEdiActivity edi = Robolectric.buildActivity(ThematicEdiActivity.class, nextStarted(main)).setup().get();
        // OK with an empty name shows a toast and saves nothing.
        edi.findViewById(R.id.thematic_edi_ok).performClick();
        waitFor("toast", () -> "请输入专题名称".equals(ShadowToast.getTextOfLatestToast()));
        EditText name = (EditText) edi.findViewById(R.id.thematic_edi_thematic_name);
        // 21 characters are appended one at a time, one past the limit.
        for (int i = 0; i < 21; i++) {
            name.getText().append("字");       // typed one by one
        }
        // The 21st character is rejected, so the length stays at 20.
        assertEquals(20, name.getText().length());
        assertEquals(20, name.getSelectionStart()); // 光标仍在末尾
        // Going past the limit shows this toast.
        assertEquals("你输入的字数已经超过了20个限制！", ShadowToast.getTextOfLatestToast());

        ThematicContentActivity d = openFromList(main, title);
        // For a user who is not among the subject's teachers, the menu is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.thematic_content_menu).getVisibility());
        // The report button starts the share screen instead.
        d.findViewById(R.id.thematic_content_report).performClick();
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(ThematicNewsReportActivity.class.getName(), share.getComponent().getClassName());
        // The extras are joined with "|" to check shareAct, subjectId and subjectTitle in one
        // assertion.
        assertEquals("subject|" + id + "|" + title, share.getStringExtra("shareAct") + "|"
                + share.getStringExtra("subjectId") + "|" + share.getStringExtra("subjectTitle"));
    }
}
