/*
 * Robolectric tests that drive the app's screens against the backend: picking local media in "add"
 * mode, saving an activity's content with a video or audio clip, and playing that clip from the
 * activity detail. Each test builds the next activity itself from the Intent the previous screen
 * started, and uses receiveResult to pass results back. The helpers share the fields edit and
 * pick, which openPicker sets and add and contentWith read, so openPicker must run before them.
 * The test finds an uploaded file on the backend by the CRC32 of its bytes.
 */
package com.cy.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.ActivityMaterialAudioAdapter;
import com.cy.kindergarten.bean.ActivityMaterialBean;
import com.cy.kindergarten.fragment.activityfragment.recordactivityfragment.RecordActivity1;
import com.cy.kindergarten.service.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.CRC32;

/** 以 "add" 方式选素材, 播放远程视频, 详情里的音频播放 */
public class MediaJobsTest extends BackendTest {

    @Before
    public void device() {
        // External storage must report mounted, or Environment.getExternalStorageDirectory would
        // give media() no place to write the device files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file list on the Media provider is static, so it is cleared here to keep files from
        // an earlier test out of the media library.
        MaterialsJobsTest.Media.files.clear();
        Robolectric.buildContentProvider(MaterialsJobsTest.Media.class).create("media");
        // Robolectric starts no services itself, so a real UploadService instance is created and
        // its binder registered; any bindService call from the app for that component then
        // connects to this instance.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
    }

    // ---------- helpers ----------

    /** 设备上的一个文件 (照片是真实的 JPEG, 其余是随机字节), 登记到媒体库 */
    private static File media(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".jpg")) {
                Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xff66aa33);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                byte[] data = new byte[4096];
                // Seeding Random with the name's hash gives the same 4096 bytes for the same name
                // each time, while different names give different bytes and so different CRCs on
                // the backend.
                new java.util.Random(name.hashCode()).nextBytes(data);
                out.write(data);
            }
        }
        // Adding the file to the provider's static list makes it appear in the media library that
        // the picker reads.
        MaterialsJobsTest.Media.files.add(f);
        return f;
    }

    private static long crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return c.getValue();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The Intent is checked to target the expected class before the activity is built, so a
        // screen that starts the wrong activity fails here rather than later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 页面上列表 id 的第 i 行 (列表可能稍后才出现) */
    private static View child(Activity a, int id, int i) {
        waitFor("row " + i, () -> {
            // Each poll advances the main looper by 50 ms, so that posted work and row layout
            // happen between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The list may not exist yet, so it is null-checked. Row i exists only once more than
            // i children are laid out; for i = 0 at least one child is needed.
            return a.findViewById(id) != null && ((ListView) a.findViewById(id)).getChildCount() > i;
        });
        return ((ListView) a.findViewById(id)).getChildAt(i);
    }

    /** 主页面 "+" → 记录活动 → 新建活动, 返回它的详情页 */
    private static ThematicContentDetailActivity newActivity(String title) {
        MainActivity main = startApp();
        // The "+" tab opens a popup window, and its second image starts the record-activity
        // screen.
        main.findViewById(R.id.main_tab_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_index_img2).performClick();
        RecordActivity1 hub = open(RecordActivity1.class, nextStarted(main));
        ((EditText) hub.findViewById(R.id.recordactivityfragment_newactivity_activity_name)).setText(title);
        hub.findViewById(R.id.record_activity_ok).performClick();
        ThematicContentDetailActivity d = open(ThematicContentDetailActivity.class, nextStarted(hub));
        // The detail loads asynchronously, so the test waits until the name view shows the title
        // it just typed.
        waitFor("the detail", () -> title.equals(text(d, R.id.activity_thematic_content_detail_activity_name)));
        return d;
    }

    /**
     * Set by openPicker and used later by add and contentWith to deliver the picker's and the
     * editor's results.
     */
    private ActivityContentEditctivity edit;
    /**
     * The Intent that started the picker; receiveResult needs it to match the result to the
     * editor's original request.
     */
    private Intent pick;

    /** 详情 → 补充活动内容 → 网格的 "+" → 本地素材页 (operate=add) */
    private LocalDataActivity openPicker(ThematicContentDetailActivity d) {
        d.findViewById(R.id.thematic_content_detail_not_exist_content_img).performClick();
        edit = open(ActivityContentEditctivity.class, nextStarted(d));
        GridView grid = (GridView) edit.findViewById(R.id.activity_activity_content_edi_activity_group_images);
        // The last item in the grid is the "+" tile; getView builds that tile, and clicking its
        // image starts the picker.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid)
                .findViewById(R.id.add_materials_item_image).performClick();
        pick = nextStarted(edit);
        assertEquals("add", pick.getStringExtra("operate"));
        return open(LocalDataActivity.class, pick);
    }

    /** 点 tab 里第一组的全部文件 */
    private static void select(LocalDataActivity local, int tab) {
        local.findViewById(tab).performClick();
        // On the audio tab only the first row of the first group is clicked. The photo and video
        // tabs click every tile in the first group.
        if (tab == R.id.selectAudio) {
            ListView rows = (ListView) child(local, R.id.audio_listview, 0)
                    .findViewById(R.id.collectdata_group_audio);
            rows.getChildAt(0).findViewById(R.id.collectdata_grid_audio_current_item).performClick();
        } else {
            int list = tab == R.id.selectVideo ? R.id.video_listview : R.id.photo_listview;
            ViewGroup images = (ViewGroup) child(local, list, 0).findViewById(R.id.group_images);
            for (int i = 0; i < images.getChildCount(); i++) {
                images.getChildAt(i).findViewById(R.id.id_item_image).performClick();
            }
        }
    }

    /** 点 "添加": 素材页以 101 结束, 它的结果交回编辑页 */
    private void add(LocalDataActivity local) {
        local.findViewById(R.id.addFile).performClick();
        assertTrue(local.isFinishing());
        // The test expects result code 101 from the picker.
        assertEquals(101, shadowOf(local).getResultCode());
        // The picker's result Intent is sent to the editor through the stored pick Intent, as the
        // system would after the picker finishes.
        shadowOf(edit).receiveResult(pick, 101, shadowOf(local).getResultIntent());
    }

    /** 活动内容里加上 tab 中选的视频/音频并保存; 等它传到后端, 详情重新加载; 返回后端素材 id 和它的 "u/n.ext" 路径 */
    private String[] contentWith(ThematicContentDetailActivity d, File file, int tab) throws Exception {
        LocalDataActivity local = openPicker(d);
        select(local, tab);
        add(local);
        ((EditText) edit.findViewById(R.id.activity_activity_content_edi_activity_content_name)).setText("听一听, 看一看");
        edit.findViewById(R.id.activity_activity_content_edi_ok).performClick();
        // The CRC of the local file identifies its copy on the backend, because the backend lists
        // a crc32 for each material.
        long want = crc(java.nio.file.Files.readAllBytes(file.toPath()));
        String[] id = new String[1];
        waitFor("the file on the backend", () -> {
            try {
                JSONArray all = new JSONArray(backend.Backend.materialsOf(MainActivity.userId));
                for (int i = 0; i < all.length(); i++) {
                    JSONObject m = all.getJSONObject(i);
                    // A match counts only when uploadStatus is "2". If more than one material
                    // matches, the loop keeps the last one.
                    if (m.getLong("crc32") == want && m.getString("uploadStatus").equals("2")) {
                        id[0] = m.getString("materialId");
                    }
                }
                return id[0] != null;
            } catch (Exception e) {
                // A parse or backend error is turned into an assertion failure, because the
                // polling lambda cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        });
        waitFor("the editor to finish", edit::isFinishing);
        // The editor's result, with code 302, is passed to the detail, which should then reload
        // and show the new content name.
        shadowOf(d).receiveResult(edit.getIntent(), 302, shadowOf(edit).getResultIntent());
        waitFor("the reloaded detail", () -> "听一听, 看一看".equals(text(d, R.id.thematic_activity_activity_content)));
        // The material id is split on "_" into three parts and rebuilt as a path. For example,
        // "7_42_mp4" becomes "7/42.mp4".
        String[] p = id[0].split("_");
        return new String[]{id[0], p[0] + "/" + p[1] + "." + p[2]};
    }

    /** 经后端 (与应用同样的代理设置) 取回这个地址的内容 */
    private static long served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return crc(in.readAllBytes());
        }
    }

    // ---------- jobs ----------

    /** 7: 编辑页的 "+" 以 add 方式打开本地素材页: 显示 "添加" 而不是 "上传"; 选中的照片回到编辑页的网格 */
    @Test
    public void pickedPhotosComeBackToTheEditor() throws Exception {
        File a = media("bean1.jpg"), b = media("bean2.jpg");
        // The two photos get modification times one second apart, bean2 the later one.
        a.setLastModified(1714557600000L);
        b.setLastModified(1714557601000L);
        LocalDataActivity local = openPicker(newActivity("种豆子的照片"));
        assertEquals(View.VISIBLE, local.findViewById(R.id.addFile).getVisibility());
        assertEquals(View.GONE, local.findViewById(R.id.uploadFile).getVisibility());
        local.findViewById(R.id.addFile).performClick();
        // Tapping "添加" with nothing selected must show the hint toast and leave the picker open.
        assertEquals("请选择添加的文件", ShadowToast.getTextOfLatestToast());
        assertFalse(local.isFinishing());

        select(local, R.id.selectPhoto);
        add(local);
        GridView grid = (GridView) edit.findViewById(R.id.activity_activity_content_edi_activity_group_images);
        // The editor grid holds the picked photos followed by the trailing "+" tile.
        assertEquals("两张照片 + 添加按钮", 3, grid.getAdapter().getCount());
        ArrayList<String> shown = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            ActivityMaterialBean m = (ActivityMaterialBean) grid.getAdapter().getItem(i);
            // Type 2 is the value the picked photos carry, and fromType 3 marks the trailing tile.
            assertEquals(2, m.getType().intValue());
            shown.add(m.getFilePath());
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(View.VISIBLE, tile.findViewById(R.id.add_materials_item_select).getVisibility());
        }
        assertTrue(shown.contains(a.getPath()) && shown.contains(b.getPath()));
        assertEquals(3, ((ActivityMaterialBean) grid.getAdapter().getItem(2)).getFromType().intValue());
    }

    /** 内容里的视频传到云端后, 从详情的视频列表打开播放页, 它播放后端存着的这段视频 */
    @Test
    public void videoInTheDetailPlays() throws Exception {
        File clip = media("ants.mp4");
        ThematicContentDetailActivity d = newActivity("蚂蚁搬家");
        String[] id = contentWith(d, clip, R.id.selectVideo);
        // The material id ends with the extension part "_mp4", which contentWith turns into ".mp4"
        // in the path.
        assertTrue(id[0].endsWith("_mp4"));

        child(d, R.id.thematic_activity_content_video_list, 0).findViewById(R.id.thematic_activity_video).performClick();
        Intent play = nextStarted(d);
        String url = play.getStringExtra("playUrl");
        // The play URL is the stored path with ".f20.mp4" appended.
        assertEquals("http://media-cdn.example/" + id[1] + ".f20.mp4", url);
        assertEquals(crc(java.nio.file.Files.readAllBytes(clip.toPath())), served(url));

        // ShadowMediaPlayer needs media info registered for this data source, here a 5000 ms
        // duration and a 200 ms preparation delay, or preparing it would fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 200));
        VideoPlayActivity player = open(VideoPlayActivity.class, play);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_play_loading).getVisibility());
        // Robolectric 不建 Surface: 由它的 FakeSurfaceHolder 通知 "Surface 已建好"
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(player.findViewById(R.id.surfaceView1))).getFakeSurfaceHolder();
        // The callbacks are copied into a new list because a callback may change the holder's list
        // while it is being iterated.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        SeekBar bar = (SeekBar) player.findViewById(R.id.skbProgress);
        // After 2300 ms of looper time the player has prepared and played for a while. The
        // progress must have moved past 20 but not reached 100, and the loading view must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        assertTrue("进度条前进: " + bar.getProgress(), bar.getProgress() >= 20 && bar.getProgress() < 100);
        assertEquals(View.GONE, player.findViewById(R.id.video_play_loading).getVisibility());

        player.findViewById(R.id.video_play_return).performClick();
        assertTrue(player.isFinishing());
        int stopped = bar.getProgress();
        // Two more seconds of looper time must leave the bar unchanged, which shows the progress
        // updates stopped when the player screen was closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, bar.getProgress());
    }

    /** 详情里的音频, 点一下播放后端存着的录音, 再点停止; 播放中按返回键也停止 */
    @Test
    public void audioInTheDetailPlaysAndStops() throws Exception {
        File song = media("lullaby.amr");
        ThematicContentDetailActivity d = newActivity("唱儿歌");
        String[] id = contentWith(d, song, R.id.selectAudio);
        String url = "http://media-cdn.example/" + id[1];
        assertEquals(crc(java.nio.file.Files.readAllBytes(song.toPath())), served(url));
        // The 8000 ms audio is registered with a 100 ms preparation delay, so 500 ms of idling is
        // enough for playback to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 100));

        View row = child(d, R.id.thematic_activity_content_audio_list, 0);
        assertEquals("lullaby.amr", ((TextView) row.findViewById(R.id.thematic_activity_audio_name)).getText().toString());
        View toggle = row.findViewById(R.id.thematic_activity_audio_icon_layout);
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The adapter keeps its player in a static field, so the test reads playback state there
        // and not from the row.
        assertTrue(ActivityMaterialAudioAdapter.mMediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(ActivityMaterialAudioAdapter.mMediaPlayer).getDataSource());

        toggle.performClick();
        assertFalse(ActivityMaterialAudioAdapter.mMediaPlayer.isPlaying());
        // The adapter's play/stop flag for row 0 is false after stopping.
        assertFalse(ActivityMaterialAudioAdapter.getSelectStartOrStop().get(0));

        MediaPlayer stopped = ActivityMaterialAudioAdapter.mMediaPlayer;
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ActivityMaterialAudioAdapter.mMediaPlayer.isPlaying());
        // Starting again must create a new player, so the old one, kept in stopped, is expected in
        // the END state, which follows release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState()); // 停下的那个已释放
        d.findViewById(R.id.thematic_content_detail_back_btn).performClick();
        assertTrue(d.isFinishing());
        // Leaving the detail must clear the static player field to null.
        assertEquals(null, ActivityMaterialAudioAdapter.mMediaPlayer);
    }
}
