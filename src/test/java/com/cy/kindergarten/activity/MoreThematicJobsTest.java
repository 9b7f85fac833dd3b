/*
 * Checks activity creation from the subject page's menu and from the subject list's menu. Checks
 * that the belong-to pickers place an activity under a chosen subject and stage. Checks that
 * shared subjects and activities appear in the news feed as cards that open them. Subjects, stages
 * and activities are seeded through ThematicJobsTest helpers, and each title gets a
 * System.nanoTime() suffix so titles from different runs differ. createFromMenu and save take one
 * editor from start to the detail it opens, stagesOf reads the result back as one string, and
 * share and card cover posting and finding feed rows.
 */
package com.cy.kindergarten.activity;

import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.api;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.openDetail;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.openFromList;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.pick;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.row;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.seedStage;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.seedSubject;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.text;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.thematicTab;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.texts;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.waitPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** 专题页菜单 "创建活动", its belong-to pickers, feed cards */
public class MoreThematicJobsTest extends BackendTest {

    /** The subject page's menu → 创建活动: the editor started for result 1010. */
    private static ActivityEditctivity createFromMenu(ThematicContentActivity d) {
        // Opens the menu, waits for the popup's create item and clicks it. The editor must be
        // started for a result, not with a plain start.
        d.findViewById(R.id.thematic_content_menu).performClick();
        waitPopup(R.id.thematic_content_pop_create_activity).findViewById(R.id.thematic_content_pop_create_activity).performClick();
        ShadowActivity.IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
        // Joining class name and request code checks both in one assert, e.g.
        // "…ActivityEditctivity1010".
        assertEquals(ActivityEditctivity.class.getName() + 1010, r.intent.getComponent().getClassName() + r.requestCode);
        return Robolectric.buildActivity(ActivityEditctivity.class, r.intent).setup().get();
    }

    /** The latest started Intent for this screen (the app-wide list of started screens may still hold earlier ones). */
    private static Intent started(Activity from, Class<?> type) {
        Intent i;
        // Takes started intents one by one in start order and skips other screens; the first match
        // is returned, and the skipped ones are gone from the queue.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        // Reached only when the queue runs out without a matching screen.
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** Types the name, taps 完成; returns the detail screen the editor opens (after it closed with 1011). */
    private static ThematicContentDetailActivity save(ActivityEditctivity e, String name) {
        if (!name.equals(text(e, R.id.edit_activity_name))) { // 已先输入的名字不再改动
            ((EditText) e.findViewById(R.id.edit_activity_name)).setText(name);
        }
        e.findViewById(R.id.edit_activity_ok).performClick();
        waitFor("the editor to close", e::isFinishing);
        // The editor must close with result code 1011 after 完成.
        assertEquals(1011, shadowOf(e).getResultCode());
        // The detail is built from the intent the editor itself started, found by type among what
        // it launched.
        ThematicContentDetailActivity t = Robolectric.buildActivity(ThematicContentDetailActivity.class,
                started(e, ThematicContentDetailActivity.class)).setup().get();
        waitFor("the new activity's detail", () -> name.equals(text(t, R.id.activity_thematic_content_detail_activity_name)));
        return t;
    }

    /** Activity titles listed under each stage of the subject's page, "stage:act,act|stage:…". */
    private static String stagesOf(ThematicContentActivity d) {
        // Builds each stage row through the adapter's getView, so every stage is read even if not
        // laid out. A stage with no activities shows as "name:" with nothing after the colon, as
        // in "认识果实:|品尝果实:剥石榴".
        ListView stages = (ListView) d.findViewById(R.id.thematic_content_stage_listview);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < stages.getAdapter().getCount(); i++) {
            View s = stages.getAdapter().getView(i, null, stages);
            b.append(i == 0 ? "" : "|").append(((TextView) s.findViewById(R.id.thematic_content_stage_value)).getText()).append(':')
                    .append(String.join(",", texts((ListView) s.findViewById(R.id.thematic_content_stage_activity_listview),
                            R.id.thematic_content_activity_value)));
        }
        return b.toString();
    }

    /** A teacher's subject menu → 创建活动 → the activity goes under the last stage. */
    @Test
    public void createActivityFromSubjectMenu() throws Exception {
        MainActivity main = startApp();
        // nanoTime modulo 100000 gives a suffix from 0 to 99999.
        String title = "秋天的果实" + System.nanoTime() % 100000;
        String id = seedSubject(title, "&teacherIds[]=10001");
        seedStage(id, "认识果实");
        seedStage(id, "品尝果实");
        ThematicContentActivity d = openFromList(main, title);

        ActivityEditctivity e = createFromMenu(d);
        assertEquals(title, text(e, R.id.edit_activity_belong_to_thematic));
        save(e, "剥石榴");
        // The subject page is reopened so the stages are read after a fresh load.
        assertEquals("认识果实:|品尝果实:剥石榴", stagesOf(openFromList(main, title)));
    }

    /** The 专题 list's 菜单 → 创建活动 (no subject yet): the name typed first, then a subject and its stage
     *  picked; the activity is stored there. */
    @Test
    public void pickOtherSubjectAndStageInEditor() throws Exception {
        MainActivity main = startApp();
        String title = "交通工具" + System.nanoTime() % 100000;
        String other = seedSubject(title + "乙", "&teacherIds[]=10001");
        seedStage(other, "汽车");
        seedStage(other, "火车");
        thematicTab(main);
        main.findViewById(R.id.fragment_thematiclist_menu).performClick();
        waitPopup(R.id.thematic_list_pop_create_activity).findViewById(R.id.thematic_list_pop_create_activity).performClick();
        // started() skips intents main launched earlier and finds the editor.
        ActivityEditctivity e = Robolectric.buildActivity(ActivityEditctivity.class, started(main, ActivityEditctivity.class)).setup().get();
        ((EditText) e.findViewById(R.id.edit_activity_name)).setText("坐火车去旅行");

        e.findViewById(R.id.edit_activity_belong_to_thematic_layout).performClick();
        ShadowActivity.IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        ActivityEdiBelongThematicActivity subjects = Robolectric.buildActivity(ActivityEdiBelongThematicActivity.class, req.intent).setup().get();
        // Picking the subject starts the stage picker for a result, and that intent is checked
        // next.
        pick((ListView) subjects.findViewById(R.id.activity_belong_thematic_list), title + "乙");
        Intent parse = shadowOf(subjects).getNextStartedActivityForResult().intent;
        assertEquals(ActivityEdiBelongParseActivity.class.getName(), parse.getComponent().getClassName());
        ActivityEdiBelongParseActivity stages = Robolectric.buildActivity(ActivityEdiBelongParseActivity.class, parse).setup().get();
        pick((ListView) stages.findViewById(R.id.activity_belong_parse_list), "火车");
        // Picking a stage must finish both pickers.
        assertTrue(stages.isFinishing() && subjects.isFinishing());
        // The editor gets RESULT_CANCELED with no data, yet must still show "subject,stage". So
        // the chosen names reach it some other way than this result.
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals(title + "乙,火车", text(e, R.id.edit_activity_belong_to_thematic));

        save(e, "坐火车去旅行");
        // The activity must go under the picked stage "火车", not the first stage.
        assertEquals("汽车:|火车:坐火车去旅行", stagesOf(openFromList(main, title + "乙")));
    }

    /** Shares from the screen through ThematicNewsReportActivity with this text; waits until it has posted. */
    private static void share(Activity from, String post) {
        // Builds the share screen from whatever the caller just started, types the text and posts
        // it.
        Intent i = nextStarted(from);
        ThematicNewsReportActivity s = Robolectric.buildActivity(ThematicNewsReportActivity.class, i).setup().get();
        ((EditText) s.findViewById(R.id.thematic_news_report_content)).setText(post);
        s.findViewById(R.id.thematic_news_report_ok).performClick();
        waitFor("the share to post", s::isFinishing);
    }

    /** The card of the feed row whose text starts with the post. */
    private static View card(ListView feed, String post) {
        View[] r = new View[1];
        // Each poll advances the main looper 50 ms. Rows whose subject layout is hidden are
        // skipped, and if several rows match, the last one's layout is returned.
        waitFor("the post " + post + " in the feed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = 0; i < feed.getChildCount(); i++) {
                TextView t = (TextView) feed.getChildAt(i).findViewById(R.id.news_content);
                if (t != null && t.getText().toString().startsWith(post)
                        && feed.getChildAt(i).findViewById(R.id.news_content_subject_layout).getVisibility() == View.VISIBLE) {
                    r[0] = feed.getChildAt(i).findViewById(R.id.news_content_subject_layout);
                }
            }
            return r[0] != null;
        });
        return r[0];
    }

    /** Another teacher's subject and its activity shared to 动态 show as cards that open them. */
    @Test
    public void sharedSubjectAndActivityCardsOpenThem() throws Exception {
        MainActivity main = startApp();
        String title = "小小消防员" + System.nanoTime() % 100000;
        String id = seedSubject(title, "&teacherIds[]=10003");
        String parseId = seedStage(id, "认识消防车");
        // The API's reply carries the new activity's id, needed later to check the feed card's
        // extras.
        String actId = api("subject/addActivityForApp", "", "subjectId", id, "parseId", parseId, "activityTitle", "参观消防站")
                .getString("activityId");
        api("subject/addActivityForApp", "", "subjectId", id, "parseId", parseId, "activityTitle", "认识灭火器");   // a one-activity subject's row opens its activity

        ThematicContentActivity d = openFromList(main, title);
        d.findViewById(R.id.thematic_content_report).performClick();
        share(d, "一起学消防");
        ListView stages = (ListView) d.findViewById(R.id.thematic_content_stage_listview);
        // The first stage's row holds a nested activity list; its view is built through the
        // adapter.
        ListView acts = (ListView) stages.getAdapter().getView(0, null, stages).findViewById(R.id.thematic_content_stage_activity_listview);
        row(acts, R.id.thematic_content_activity_value, "参观消防站").findViewById(R.id.thematic_content_activity_layout).performClick();
        ThematicContentDetailActivity t = Robolectric.buildActivity(ThematicContentDetailActivity.class, nextStarted(d)).setup().get();
        waitFor("the activity", () -> "参观消防站".equals(text(t, R.id.activity_thematic_content_detail_activity_name)));
        waitFor("the activity's subject", () -> id.equals(ReflectionHelpers.getField(t, "subjectId"))); // 分享带上的是页面载入的专题
        t.findViewById(R.id.thematic_content_detail_report).performClick();
        share(t, "消防站真好玩");

        main.findViewById(R.id.main_tab_news).performClick();
        waitFor("the feed", () -> main.findViewById(R.id.news_list) != null);
        ListView feed = (ListView) main.findViewById(R.id.news_list);
        // The subject share's card must show the subject title and open the subject page.
        View subjectCard = card(feed, "一起学消防");
        assertEquals(title, ((TextView) subjectCard.findViewById(R.id.news_content_subject_title)).getText().toString());
        subjectCard.performClick();
        Intent open = nextStarted(main);
        // The subject card must start ThematicContentActivity with this subject's id as the
        // "subjectId" extra.
        assertEquals(ThematicContentActivity.class.getName() + id, open.getComponent().getClassName() + open.getStringExtra("subjectId"));
        openDetail(open, title);

        View activityCard = card(feed, "消防站真好玩");
        assertEquals("参观消防站", ((TextView) activityCard.findViewById(R.id.news_content_subject_title)).getText().toString());
        activityCard.performClick();
        open = nextStarted(main);
        // The activity card must carry both the subject id and the activity id.
        assertEquals(ThematicContentDetailActivity.class.getName() + id + actId,
                open.getComponent().getClassName() + open.getStringExtra("subjectId") + open.getStringExtra("activityId"));
        ThematicContentDetailActivity fromFeed = Robolectric.buildActivity(ThematicContentDetailActivity.class, open).setup().get();
        waitFor("the activity from the feed", () -> "参观消防站".equals(text(fromFeed, R.id.activity_thematic_content_detail_activity_name)));
    }
}
