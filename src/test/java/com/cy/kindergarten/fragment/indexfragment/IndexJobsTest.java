/*
 * Exercises the home screen's 推荐 and 专题 lists and the subject search. The test first creates an
 * activity with content, shares it, and creates eleven subjects, all through the app's own
 * screens. It then restarts the app from LoginActivity and reads the lists. pull fakes a finger
 * drag on the PullView to load the next page or reload page one. search types a keyword and fires
 * the keyboard's search action.
 */
package com.cy.kindergarten.fragment.indexfragment;

import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.openDetail;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.text;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.texts;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.waitPopup;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.activity.ActivityContentEditctivity;
import com.cy.kindergarten.activity.ActivityRecordJobsTest;
import com.cy.kindergarten.activity.LoginActivity;
import com.cy.kindergarten.activity.MainActivity;
import com.cy.kindergarten.activity.ThematicContentDetailActivity;
import com.cy.kindergarten.activity.ThematicEdiActivity;
import com.cy.kindergarten.activity.ThematicNewsReportActivity;
import com.cy.kindergarten.myres.common.PullView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** 首页 over https: 推荐 (活动 with content), 专题 (the school's subjects, paged) and the subject search */
public class IndexJobsTest extends BackendTest {

    /** A finger pulls the PullView from y by dy (dy < 0 pulls up) after the list has laid out its rows. */
    static void pull(PullView p, int y, int dy) {
        // A 100 ms idle on the main looper lets the list lay out its rows before any touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // The gesture is DOWN at y, two MOVEs at y, one MOVE at y + dy, then UP there; for pull(p,
        // 300, -200) that is 300, 300, 300, 100, 100.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y}, {MotionEvent.ACTION_MOVE, y},
                {MotionEvent.ACTION_MOVE, y + dy}, {MotionEvent.ACTION_UP, y + dy}}) {
            // Every event shares the same down and event time t and the fixed x of 10; only the
            // action and y change.
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    /** Types into the search box and presses the keyboard's search key. */
    static void search(MainActivity main, String keyword) {
        EditText edit = (EditText) main.findViewById(R.id.index_id_searchEdit);
        edit.setText(keyword);
        // Calling onEditorAction directly stands in for pressing the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** An activity with content shared to 动态, and eleven subjects, all made on the app's screens, fill the home lists. */
    @Test
    public void recommendSubjectsAndSearch() throws Exception {
        MainActivity main = startApp();
        String title = "小种子" + System.nanoTime() % 100000;
        // newActivity builds a new activity titled title through the app and returns its detail
        // screen.
        ThematicContentDetailActivity d = ActivityRecordJobsTest.newActivity(main, title);
        // With no content yet, this image is what opens the content editor.
        d.findViewById(R.id.thematic_content_detail_not_exist_content_img).performClick();
        ActivityContentEditctivity content = Robolectric.buildActivity(ActivityContentEditctivity.class, nextStarted(d)).setup().get();
        ((EditText) content.findViewById(R.id.activity_activity_content_edi_activity_content_name)).setText("种子发芽了");
        content.findViewById(R.id.activity_activity_content_edi_ok).performClick();
        waitFor("the content saved", content::isFinishing);
        // The report button opens the share screen; its ok finishes it, and its result intent
        // later supplies the msgId that is checked.
        d.findViewById(R.id.thematic_content_detail_report).performClick();
        ThematicNewsReportActivity share = Robolectric.buildActivity(ThematicNewsReportActivity.class, nextStarted(d)).setup().get();
        share.findViewById(R.id.thematic_news_report_ok).performClick();
        waitFor("the share", share::isFinishing);
        main.findViewById(R.id.main_tab_thematic).performClick();
        waitFor("the 专题 tab", () -> main.findViewById(R.id.fragment_thematiclist_menu) != null);
        // Eleven subjects are one more than a page of ten. Since the lists show the newest first,
        // the first page holds -11 down to -2 and title-1 lands at index 10 on page two.
        for (int i = 1; i <= 11; i++) {
            main.findViewById(R.id.fragment_thematiclist_menu).performClick();   // 菜单 → 创建主题
            waitPopup(R.id.thematic_list_pop_create_thematic).findViewById(R.id.thematic_list_pop_create_thematic).performClick();
            ThematicEdiActivity edi = Robolectric.buildActivity(ThematicEdiActivity.class, nextStarted(main)).setup().get();
            ((EditText) edi.findViewById(R.id.thematic_edi_thematic_name)).setText(title + "-" + i);
            edi.findViewById(R.id.thematic_edi_ok).performClick();
            // Takes the screen that the edit screen starts after saving; its intent is not used
            // further.
            nextStarted(edi);
        }

        // the app started again: the saved user goes straight to the main screen
        MainActivity home = Robolectric.buildActivity(MainActivity.class, nextStarted(Robolectric.buildActivity(LoginActivity.class).setup().get())).setup().get();
        ListView recommend = (ListView) home.findViewById(R.id.index_id_recommendList);
        // indexOf(title) == 0 requires the new activity to be the first recommended row.
        waitFor("the recommended activity", () -> texts(recommend, R.id.index_id_recommendTitle).indexOf(title) == 0);
        recommend.getAdapter().getView(0, null, recommend).findViewById(R.id.index_id_recommendItem).performClick();
        Intent open = nextStarted(home);
        // The three extras are joined with "|" into one string each, so a single mismatch shows
        // all three values.
        assertEquals(d.getIntent().getStringExtra("activityId") + "|" + shadowOf(share).getResultIntent().getStringExtra("msgId") + "|" + title,
                open.getStringExtra("activityId") + "|" + open.getStringExtra("msgId") + "|" + open.getStringExtra("subjectTitle"));
        ThematicContentDetailActivity opened = Robolectric.buildActivity(ThematicContentDetailActivity.class, open).setup().get();
        waitFor("the opened activity", () -> title.equals(text(opened, R.id.activity_thematic_content_detail_activity_name)));

        search(home, title + "-1");   // switches to 专题
        waitFor("专题", () -> home.findViewById(R.id.index_id_subjectList) != null);
        ListView subjects = (ListView) home.findViewById(R.id.index_id_subjectList);
        // The keyword title + "-1" also matches -10 and -11, so three subjects come back, newest
        // first.
        waitFor("the found subjects", () -> texts(subjects, R.id.index_id_subjectTitle).equals(List.of(title + "-11", title + "-10", title + "-1")));
        // An empty keyword lists all subjects again, one page at a time.
        search(home, "");
        waitFor("all subjects, a page of ten", () -> texts(subjects, R.id.index_id_subjectTitle).size() == 10);
        PullView pull = (PullView) home.findViewById(R.id.index_id_subjectListPull);
        // Selecting row 9, the last of the page, puts the list at its bottom, so the upward pull
        // counts as a load-more pull.
        subjects.setSelection(9);
        pull(pull, 300, -200);   // up: the next page
        // title-1 at index 10 means the second page was appended after the first ten rows.
        waitFor("the next page", () -> texts(subjects, R.id.index_id_subjectTitle).indexOf(title + "-1") == 10);
        subjects.getAdapter().getView(10, null, subjects).findViewById(R.id.index_id_subjectItem).performClick();
        openDetail(nextStarted(home), title + "-1");
        // The list returns to its top so the downward pull counts as a refresh, which should cut
        // it back to one page of ten.
        subjects.setSelection(0);
        pull(pull, 100, 200);   // down: page one again
        waitFor("page one again", () -> texts(subjects, R.id.index_id_subjectTitle).size() == 10);
    }
}
