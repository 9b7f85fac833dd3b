/*
 * Drives the 专题 picker screens and the summary editors through Robolectric, after seeding
 * subjects, stages and an activity over the backend API. Each picker or editor is started for a
 * result by the screen under test. follow reads that request from the starting screen's shadow,
 * checks its target class and builds the started activity. It also hands the request back through
 * a one-slot array, so the test can later deliver a result to the starting screen with
 * receiveResult. Titles carry a time-based suffix so repeated runs get distinct names.
 */
package com.cy.kindergarten.activity;

import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.api;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.openDetail;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.openFromList;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.pick;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.seedStage;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.seedSubject;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.text;
import static com.cy.kindergarten.fragment.thematicfragment.ThematicJobsTest.waitPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** 专题 pickers and summaries */
public class ThematicPickJobsTest extends BackendTest {

    /** Builds the screen an activity started for a result, and returns it with the request. */
    private static <T extends Activity> T follow(Activity from, Class<T> type, Intent[] request) {
        // Takes the next for-result start recorded on the shadow; the assertion after it fails if
        // the wrong screen was started.
        ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
        // The caller keeps this intent because receiveResult must be given the same request intent
        // that was started.
        request[0] = r.intent;
        return Robolectric.buildActivity(type, r.intent).setup().get();
    }

    /** "+" → 记录活动; pick subject and stage for a new activity, and the activity of a record. */
    @Test
    public void pickSubjectStageAndActivity() throws Exception {
        MainActivity main = startApp();
        // The suffix is nanoTime modulo 100000; for example, 1234567 gives 34567, so each run gets
        // its own subject title.
        String title = "树叶变黄了" + System.nanoTime() % 100000;
        // The extra query text sends teacher id 10001 as teacherIds[] in the seed request.
        String id = seedSubject(title, "&teacherIds[]=10001");
        seedStage(id, "捡树叶");
        // Only the second stage's id is kept, because the activity is added under it and the stage
        // picker must pick it out of two rows by its text.
        String parseId = seedStage(id, "树叶拼贴");
        // This creates the row titled title + "拼贴画" that the 所属活动 picker selects further down.
        api("subject/addActivityForApp", "", "subjectId", id, "parseId", parseId, "activityTitle", title + "拼贴画");

        main.findViewById(R.id.main_tab_add).performClick();
        // The second entry of the + popup starts RecordActivity1, taken from main's started
        // intents.
        waitPopup(R.id.pop_index_img2).findViewById(R.id.pop_index_img2).performClick();
        RecordActivity1 rec = Robolectric.buildActivity(RecordActivity1.class, nextStarted(main)).setup().get();

        rec.findViewById(R.id.recordactivityfragment_newactivity_belong_to_thematic_layout).performClick();
        Intent[] req = new Intent[1];
        BelongThematicActivity subjects = follow(rec, BelongThematicActivity.class, req);
        pick((ListView) subjects.findViewById(R.id.activity_belong_thematic_list), title);
        BelongParseActivity stages = follow(subjects, BelongParseActivity.class, new Intent[1]);
        pick((ListView) stages.findViewById(R.id.activity_belong_parse_list), "树叶拼贴");
        // Picking a stage must close both the stage picker and the subject picker, so the chain
        // returns to the record screen.
        assertTrue(stages.isFinishing() && subjects.isFinishing());
        // Only the subject picker's request is delivered, with RESULT_CANCELED and no data; the
        // label check that follows still expects the choice to appear.
        shadowOf(rec).receiveResult(req[0], Activity.RESULT_CANCELED, null);
        // The label joins the subject title and the stage name with a comma.
        assertEquals(title + ",树叶拼贴", text(rec, R.id.recordactivityfragment_newactivity_belong_to_thematic));

        // The edit-record panel is opened first; the 所属活动 row is tapped inside it.
        rec.findViewById(R.id.record_activity_edi_activity_record_layout).performClick();
        rec.findViewById(R.id.recordactivityfragment_edit_activity_belong_activity_layout).performClick();
        // req is reused; follow overwrites its slot with this new request.
        BelongActivityActivity acts = follow(rec, BelongActivityActivity.class, req);
        pick((ListView) acts.findViewById(R.id.activity_belong_activity_list), title + "拼贴画");
        assertTrue(acts.isFinishing());
        shadowOf(rec).receiveResult(req[0], Activity.RESULT_CANCELED, null);
        assertEquals(title + "拼贴画", text(rec, R.id.recordactivityfragment_edit_activity_belong_activity_name));
    }

    /** A teacher's subject page: a stage's pencil writes its 阶段小结, the page reloads with it; 菜单 →
     *  专题总结 writes the subject summary, the page reopens with it. */
    @Test
    public void writeSummaries() throws Exception {
        MainActivity main = startApp();
        String title = "我爱我家" + System.nanoTime() % 100000;
        String id = seedSubject(title, "&teacherIds[]=10001");
        String parseId = seedStage(id, "家庭成员");
        api("subject/updateSubjectParseSummary", "", "parseId", parseId, "summaryContent", "旧小结");
        api("subject/updateSubjectSummary", "", "subjectId", id, "summaryContent", "旧总结");
        // openFromList finds the subject in the 专题 list by title and opens its content page.
        ThematicContentActivity d = openFromList(main, title);

        ListView stages = (ListView) d.findViewById(R.id.thematic_content_stage_listview);
        // getView(0, null, ...) builds the first stage row from the adapter instead of using a
        // laid-out child, then taps its pencil.
        stages.getAdapter().getView(0, null, stages).findViewById(R.id.thematic_content_stage_summary_update_icon).performClick();
        Intent[] req = new Intent[1];
        ThematicStageSummaryEditctivity s1 = follow(d, ThematicStageSummaryEditctivity.class, req);
        EditText e1 = (EditText) s1.findViewById(R.id.activity_thematic_stage_summary_edi_content_name);
        // The editor must be prefilled with the stage summary seeded through the API above.
        assertEquals("旧小结", e1.getText().toString());
        e1.setText("认识了爸爸妈妈");
        s1.findViewById(R.id.activity_thematic_stage_summary_edi_ok).performClick();
        // The screen finishes only after the save has gone through, so the test polls rather than
        // checking once.
        waitFor("stage summary saved", s1::isFinishing);
        // The editor's own result code is passed back so the content page reacts as it would on a
        // real return.
        shadowOf(d).receiveResult(req[0], shadowOf(s1).getResultCode(), null);
        // The row is rebuilt on every poll, so the check sees the reloaded stage data and not a
        // stale view.
        waitFor("stage summary shown", () -> ((TextView) stages.getAdapter().getView(0, null, stages)
                .findViewById(R.id.thematic_content_stage_summary_content)).getText().toString().equals("认识了爸爸妈妈"));

        d.findViewById(R.id.thematic_content_menu).performClick();
        waitPopup(R.id.thematic_content_pop_thematic_summary).findViewById(R.id.thematic_content_pop_thematic_summary).performClick();
        // This screen is started without a request code, so nextStarted reads it from the content
        // page.
        ThematicSummaryActivity s2 = Robolectric.buildActivity(ThematicSummaryActivity.class, nextStarted(d)).setup().get();
        EditText e2 = (EditText) s2.findViewById(R.id.thematic_summary_content);
        // The summary field fills in from the backend after the screen opens, so the test waits
        // for "旧总结".
        waitFor("summary prefilled", () -> e2.getText().toString().equals("旧总结"));
        assertEquals(title, text(s2, R.id.thematic_summary_belong_to_thematic));
        e2.setText("孩子们更爱家了");
        s2.findViewById(R.id.thematic_summary_ok).performClick();
        // Saving starts the content page again; openDetail builds it from that intent and waits
        // for the title before the summary is checked.
        ThematicContentActivity d2 = openDetail(nextStarted(s2), title);
        assertEquals("孩子们更爱家了", text(d2, R.id.thematic_content_thematic_summary));
    }
}
