/*
 * Exercises material collection: picking device photos, videos and audio and uploading them
 * through UploadService, recording audio, taking photos and recording video in
 * CustomCameraActivity. A small ContentProvider registered under the authority media serves the
 * files each test writes to external storage, so the app's media queries see exactly those files.
 * Before each test the file list is cleared and UploadService is bound to a real instance whose
 * binder the tests also inspect. Uploads are checked by reading the stored material back from the
 * backend and comparing name, gather time, size or CRC32. Custom shadows give a camera that
 * returns a real JPEG and a recorder that writes bytes to its output file.
 */
package com.cy.kindergarten.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.kindergarten.BackendTest;
import com.cy.kindergarten.R;
import com.cy.kindergarten.adapter.UploadItemAdapter;
import com.cy.kindergarten.fragment.collectdatafragment.MaterilFragment;
import com.cy.kindergarten.service.UploadService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MaterialsJobsTest extends BackendTest {

    /** 设备上的媒体库: MediaStore 的 images / video / audio 三张表, 行是测试写下的文件 */
    public static class Media extends ContentProvider {
        /**
         * Static list read by every query; device() clears it before each test and helpers append
         * to it, so the order of adding sets each file's _id.
         */
        static final List<File> files = new ArrayList<File>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The second path segment picks the table, e.g. external/images/media gives images.
            String kind = uri.getPathSegments().get(1);
            // With no projection, the four columns named here are returned.
            String[] cols = projection != null ? projection : new String[]{"_id", "_data", "_display_name", "_size"};
            MatrixCursor c = new MatrixCursor(cols);
            for (File f : files) {
                String n = f.getName();
                boolean video = n.endsWith(".mp4"), audio = n.endsWith(".amr") || n.endsWith(".mp3");
                // A file goes to video only if it ends in .mp4, to audio only if it ends in .amr
                // or .mp3, and to images only if neither; e.g. picnic.mp4 queried as images fails
                // the first comparison and is skipped.
                if (kind.equals("video") != video || kind.equals("audio") != audio) {
                    continue;
                }
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) {
                    // Any column other than _data, _display_name and _size, including _id, gets
                    // the file's index in the list.
                    row[i] = cols[i].equals("_data") ? f.getAbsolutePath() : cols[i].equals("_display_name") ? n
                            : cols[i].equals("_size") ? f.length() : (Object) files.indexOf(f);
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * Read-only provider: inserts, updates and deletes change nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Binder of the real service; tests read its task list to see when a selection has been handed
     * over.
     */
    private UploadService.UploadBinder uploads;

    @Before
    public void device() {
        // External storage is reported mounted so paths under it can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Media.files.clear();
        // Registers the provider under authority media so MediaStore queries reach it.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Robolectric 不自己运行服务: 绑定 UploadService 时交给真实的服务实例
        uploads = (UploadService.UploadBinder) Robolectric.buildService(UploadService.class).create().get().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), uploads);
    }

    /** 相机里拍下的一张照片 (真实的 JPEG), 修改时间 2024-05-01 */
    private static File photo(String name) throws Exception {
        // Files go under DCIM/Camera on external storage, the same folder the app's camera saves
        // into.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        // A 1200×900 image, so uploads can be checked by width 1200 or height 900.
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Fixed modification time: the picker groups photos by date from it, and tests look up the
        // upload by a gatherTime equal to it.
        f.setLastModified(1714557600000L);
        Media.files.add(f);
        return f;
    }

    /** 录下的一段视频或音频 (字节内容) */
    private static File recording(String name, int size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] data = new byte[size];
        // Random is seeded with the size, so the content is the same for a given size; size 0
        // makes an empty file.
        new java.util.Random(size).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        Media.files.add(f);
        return f;
    }

    /** 后台存下的、这位老师的素材, 按名字或采集时间找 */
    private static JSONObject stored(String name, long gatherTime) throws Exception {
        JSONArray all = new JSONArray(backend.Backend.materialsOf(MainActivity.userId));
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            // Matches by name or gatherTime, so passing an empty name or -1 searches by the other
            // key alone; returns the first match or null.
            if (m.getString("materialName").equals(name) || m.getLong("gatherTime") == gatherTime) {
                return m;
            }
        }
        return null;
    }

    private static long crc32(File f) throws Exception {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(java.nio.file.Files.readAllBytes(f.toPath()));
        return crc.getValue();
    }

    /** 手机当前的网络: Wi-Fi 或移动网络 */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only changes what ConnectivityManager reports; the app reacts to the change only after
        // the CONNECTIVITY_ACTION broadcast the tests send.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** MP3 帧一帧接一帧直到文件尾: 每帧以同步字 0xFFE 开头, 帧长 144*码率/44100 (+填充字节); 返回帧数 */
    private static int mp3Frames(byte[] mp3) {
        // Indexed by the 4-bit bitrate field in the high nibble of the header's third byte; index
        // 0 maps to 0.
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int at = 0, frames = 0;
        // Stops once fewer than 3 bytes remain, since header bytes at +1 and +2 are read.
        for (; at + 2 < mp3.length; frames++) {
            // Joins the first byte's 8 bits with the top 3 bits of the second into a 12-bit value
            // that must be 0xFFE at every frame start.
            assertEquals("frame sync at " + at, 0xFFE, (mp3[at] & 0xff) << 4 | (mp3[at + 1] & 0xe0) >> 4);
            // Frame length is 144000 × kbps / 44100 plus the padding bit, bit 1 of the third byte;
            // e.g. 128 kbps gives 144000 × 128 / 44100 = 417, or 418 with padding.
            at += 144000 * kbps[(mp3[at + 2] & 0xff) >> 4] / 44100 + (mp3[at + 2] >> 1 & 1);
        }
        // The last frame must end exactly at the file's end, so trailing or truncated bytes fail.
        assertEquals(mp3.length, at);
        return frames;
    }

    /** 首页 "+" -> 素材 */
    private static MaterilFragment openMaterials(MainActivity main) {
        // The add tab's popup, third image, opens the materials hub.
        main.findViewById(R.id.main_tab_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_index_img3).performClick();
        // MaterilFragment is built as an Activity from the started Intent.
        return Robolectric.buildActivity(MaterilFragment.class, nextStarted(main)).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewGroup row(Activity a, int listId, int i) {
        // Waits until the list exists and has more than i children laid out.
        waitFor("the list", () -> a.findViewById(listId) != null && ((ListView) a.findViewById(listId)).getChildCount() > i);
        return (ViewGroup) ((ListView) a.findViewById(listId)).getChildAt(i);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 设置了仅 Wi-Fi 上传: 用移动网络时照片等着, Wi-Fi 回来后传上去 */
    @Test
    public void photoPickedFromTheDeviceIsUploadedOnceWifiReturns() throws Exception {
        File kid = photo("kid1.jpg");
        // wifiLock true in user_config turns on Wi-Fi-only upload, and the network is mobile, so
        // the upload has to wait.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_config", 0).edit().putBoolean("wifiLock", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        MaterilFragment hub = openMaterials(startApp());
        hub.findViewById(R.id.materil_local_icon).performClick();
        LocalDataActivity local = follow(hub, LocalDataActivity.class);

        ViewGroup group = row(local, R.id.photo_listview, 0);
        assertEquals("2024年05月01日", ((TextView) group.findViewById(R.id.group_title)).getText().toString());
        ViewGroup tile = (ViewGroup) ((ViewGroup) group.findViewById(R.id.group_images)).getChildAt(0);
        tile.findViewById(R.id.id_item_image).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.id_item_select).getVisibility());
        // 再点全选, 然后取消这一张: 就没有选中的了
        group.findViewById(R.id.upload_selected_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Select-all redraws the group, so the tile view is fetched again.
        tile = (ViewGroup) ((ViewGroup) group.findViewById(R.id.group_images)).getChildAt(0);
        tile.findViewById(R.id.id_item_image).performClick();
        local.findViewById(R.id.uploadFile).performClick();
        assertEquals("请选择上传的文件", ShadowToast.getTextOfLatestToast());
        tile.findViewById(R.id.id_item_image).performClick();

        local.findViewById(R.id.uploadFile).performClick();
        CollectDataFileUploadGridActivity grid = follow(local, CollectDataFileUploadGridActivity.class);
        // The service holds the task, but on mobile data the tile stays pending.
        waitFor("the task handed to the upload service", () -> !uploads.getTaskList().isEmpty()); // 移动网络下等着
        View uploading = ((GridView) grid.findViewById(R.id.uploadListView)).getChildAt(0);
        assertEquals("待上传", ((TextView) uploading.findViewById(R.id.upload_status_text)).getText().toString());

        network(ConnectivityManager.TYPE_WIFI);
        // The app learns of the network change only through this broadcast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the upload", () -> text(grid, R.id.uploading_cancel1).equals("完成"));
        assertEquals("上传完成!成功1个", text(grid, R.id.upload_result_text));
        JSONObject m = stored("", kid.lastModified());
        // The stored record must have uploadStatus 2 and the photo's 900 px height.
        assertEquals("2", m.getString("uploadStatus"));
        assertEquals(900, m.getInt("height"));
        // When the upload is done, the tile's status label is hidden.
        assertFalse(((GridView) grid.findViewById(R.id.uploadListView)).getChildAt(0).findViewById(R.id.upload_status_text).isShown());

        // 传完之后队列是空的: 换到移动网络再回到 Wi-Fi, 服务回到未开始
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // These switches pass only if the service handles them with nothing queued and throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 视频经云端上传并登记, 进的是登录的老师的云端目录: teacher3 用过之后, teacher2 的视频是 teacher2 的素材 */
    @Test
    public void videoGoesThroughTheCloudIntoTheTeachersOwnFolder() throws Exception {
        File clip = recording("picnic.mp4", 3000);
        // Same flow with two accounts, each signing out at the end, so the second pass checks
        // materialId uses the then-current userId.
        for (String teacher : new String[]{"teacher3", "teacher2"}) {
            MainActivity main = startApp(teacher, "kinder123");
            MaterilFragment hub = openMaterials(main);
            hub.findViewById(R.id.materil_local_icon).performClick();
            LocalDataActivity local = follow(hub, LocalDataActivity.class);
            // Switches the picker to videos; the provider lists picnic.mp4 only in the video
            // table.
            local.findViewById(R.id.selectVideo).performClick();

            ViewGroup group = row(local, R.id.video_listview, 0);
            ((ViewGroup) group.findViewById(R.id.group_images)).getChildAt(0).findViewById(R.id.id_item_image).performClick();
            local.findViewById(R.id.uploadFile).performClick();
            CollectDataFileUploadGridActivity grid = follow(local, CollectDataFileUploadGridActivity.class);
            waitFor("the upload", () -> text(grid, R.id.uploading_cancel1).equals("完成"));
            assertEquals("上传完成!成功1个", text(grid, R.id.upload_result_text));

            JSONObject m = stored("picnic.mp4", -1);
            // materialId is the userId, an underscore, digits, then _mp4.
            assertTrue(teacher + " has the video", m != null && m.getString("materialId").matches(MainActivity.userId + "_\\d+_mp4"));
            assertEquals("2", m.getString("uploadStatus"));
            // The stored CRC32 must equal the local file's, so the bytes arrived unchanged.
            assertEquals(crc32(clip), m.getLong("crc32"));

            main.findViewById(R.id.main_tab_me).performClick(); // 我的 -> 设置 -> 退出登录
            waitFor("我的", () -> main.findViewById(R.id.mysetting_set_layout) != null);
            main.findViewById(R.id.mysetting_set_layout).performClick();
            MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class, nextStarted(main)).setup().get();
            setting.findViewById(R.id.my_setting_sign_out).performClick();
            // Signing out opens LoginActivity, so the next startApp logs in as the next account.
            assertEquals(LoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        }
    }

    @Test
    public void failedPhotosAreCountedOnceAndTheQueueGoesOn() throws Exception {
        // Two photos in one date group; kid2's time is set 1000 ms later so it can be found by
        // gatherTime.
        File gone = photo("GONE.JPG");
        File kid = photo("kid2.jpg");
        kid.setLastModified(1714557601000L);
        MaterilFragment hub = openMaterials(startApp());
        hub.findViewById(R.id.materil_local_icon).performClick();
        LocalDataActivity local = follow(hub, LocalDataActivity.class);
        ViewGroup images = (ViewGroup) row(local, R.id.photo_listview, 0).findViewById(R.id.group_images);
        images.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        images.getChildAt(1).findViewById(R.id.id_item_image).performClick();
        gone.delete(); // 选中后在相册里删掉了

        local.findViewById(R.id.uploadFile).performClick();
        CollectDataFileUploadGridActivity grid = follow(local, CollectDataFileUploadGridActivity.class);
        waitFor("the upload", () -> text(grid, R.id.uploading_cancel1).equals("完成"));
        // One success and one failure, each counted once in the summary line.
        assertEquals("上传完成!成功1个,失败1个!", text(grid, R.id.upload_result_text));
        GridView tiles = (GridView) grid.findViewById(R.id.uploadListView);
        // The deleted photo's tile offers a retry, and the other shows the success mark.
        assertEquals("重新上传", ((TextView) tiles.getChildAt(0).findViewById(R.id.upload_status_text)).getText().toString());
        assertEquals(View.VISIBLE, tiles.getChildAt(1).findViewById(R.id.success_mark).getVisibility());
        // Found by kid2's gatherTime; width 1200 as written.
        assertEquals(1200, stored("", 1714557601000L).getInt("width"));

        // 已交给上传的不再算作选中
        local.findViewById(R.id.uploadFile).performClick();
        assertEquals("请选择上传的文件", ShadowToast.getTextOfLatestToast());

        // 登录已失效: 服务器拒收, 这张算失败, 上传仍然结束
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("utoken", "expired").commit();
        // Reselects kid2, since its earlier upload removed it from the selection.
        images.getChildAt(1).findViewById(R.id.id_item_image).performClick();
        local.findViewById(R.id.uploadFile).performClick();
        CollectDataFileUploadGridActivity again = follow(local, CollectDataFileUploadGridActivity.class);
        waitFor("the refused upload", () -> text(again, R.id.uploading_cancel1).equals("完成"));
        assertEquals("上传完成!成功0个,失败1个!", text(again, R.id.upload_result_text));
    }

    /** 录音 (暂停后继续一次) 是一串 MP3 帧; 和一段空录音一起上传: 空的在云端失败, 录音传上去; 点录音的格子播放, 再点停止 */
    @Test
    public void recordedAudioIsMp3AndUploadedWhileAnEmptyOneFails() throws Exception {
        // A zero-byte .amr is listed as audio next to the recording.
        recording("empty.amr", 0);
        // Each buffer is filled with a 440 Hz sine of amplitude 8000 at 44100 Hz and sleeps for
        // its length, e.g. 4410 samples take 100 ms, so recording moves in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // 麦克风实时送来 440Hz 的声音
            // Counts samples across calls so the wave carries on without jumps.
            private long t;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, t++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100));
                }
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MaterilFragment hub = openMaterials(startApp());
        hub.findViewById(R.id.materil_audio_icon).performClick();
        CustomCameraActivity recorder = follow(hub, CustomCameraActivity.class);
        recorder.findViewById(R.id.start_audio_record).performClick();
        // Real sleep, since the audio source paces itself with sleeps.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle(); // 音量条随声音伸长
        assertTrue(recorder.findViewById(R.id.volume_fg).getLayoutParams().width > 0);
        recorder.findViewById(R.id.audio_record_pause).performClick(); // 暂停
        recorder.findViewById(R.id.audio_record_pause).performClick(); // 继续
        Thread.sleep(400);
        recorder.findViewById(R.id.start_audio_record).performClick(); // 停止: 两段接成一个文件, 交给媒体库
        // The finished file is the first path handed to the media scanner.
        File song = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        Media.files.add(song);
        // Each MPEG frame holds 1152 samples, so frames × 1152 ≥ 22050 means at least half a
        // second at 44100 Hz; e.g. 20 frames give 23040.
        assertTrue("0.5 s recorded", mp3Frames(java.nio.file.Files.readAllBytes(song.toPath())) * 1152 >= 44100 / 2);

        LocalDataActivity local = follow(recorder, LocalDataActivity.class);
        ListView rows = (ListView) row(local, R.id.audio_listview, 0).findViewById(R.id.collectdata_group_audio);
        // Two rows: the empty recording and the new one.
        assertEquals(2, rows.getChildCount());
        // The row shows the name without its .mp3 ending.
        assertEquals(song.getName(), ((TextView) rows.getChildAt(1).findViewById(R.id.collectdata_child_audio_name)).getText() + ".mp3");
        rows.getChildAt(0).findViewById(R.id.collectdata_grid_audio_current_item).performClick();
        rows.getChildAt(1).findViewById(R.id.collectdata_grid_audio_current_item).performClick();
        local.findViewById(R.id.uploadFile).performClick();
        CollectDataFileUploadGridActivity grid = follow(local, CollectDataFileUploadGridActivity.class);
        waitFor("the upload", () -> text(grid, R.id.uploading_cancel1).equals("完成"));
        assertEquals("上传完成!成功1个,失败1个!", text(grid, R.id.upload_result_text));
        assertEquals(crc32(song), stored(song.getName(), -1).getLong("crc32"));
        // The empty file fails, so the backend has no record of it.
        assertEquals(null, stored("empty.amr", -1));

        // Registers a 900 ms duration for the recording's path so the shadow MediaPlayer can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(900, 0));
        View tile = ((GridView) grid.findViewById(R.id.uploadListView)).getChildAt(1);
        tile.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // selectStartOrStop is static and indexed by tile position; the entry is true while that
        // tile plays.
        assertTrue(UploadItemAdapter.selectStartOrStop.get(1));
        tile.performClick();
        assertFalse(UploadItemAdapter.selectStartOrStop.get(1));
        // Keeps the adapter's player from the stopped playback so the last line can check it was
        // released when another tile started.
        MediaPlayer stopped = ReflectionHelpers.getField(((GridView) grid.findViewById(R.id.uploadListView)).getAdapter(), "mMediaPlayer");
        ((GridView) grid.findViewById(R.id.uploadListView)).getChildAt(0).performClick(); // 另一段一点就播
        assertTrue(UploadItemAdapter.selectStartOrStop.get(0));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState()); // 停下的那个已释放
    }

    /** 相机按下快门: 交给 jpeg 回调一张 640x480 的 JPEG (Robolectric 自己的相机给的是 0 字节) */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, handed to the jpeg callback as the app would receive
         * it.
         */
        @RealObject private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are not called; only jpeg receives a 640×480 JPEG at
            // quality 90.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    /** 录像机录制时把视频写进输出文件 */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Keeps the shadow's own state handling, then writes 2000 zero bytes so the output
            // file has exactly that length.
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2000]);
            } catch (java.io.IOException e) {
                // A write failure becomes unchecked, so start() fails visibly.
                throw new IllegalStateException(e);
            }
        }
    }

    /** "+" -> 素材 -> 拍照或摄像; 预览画面出现时系统调用 SurfaceView 登记的回调 (手机上本来就有 DCIM 目录) */
    private static CustomCameraActivity openCamera(int icon, int surface) {
        // Creates DCIM so the app finds the folder in external storage.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        MaterilFragment hub = openMaterials(startApp());
        hub.findViewById(icon).performClick();
        CustomCameraActivity camera = follow(hub, CustomCameraActivity.class);
        SurfaceView view = (SurfaceView) camera.findViewById(surface);
        // Calls surfaceCreated on each registered callback, then reports a 1080×1920 portrait
        // surface.
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(view.getHolder());
        }
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        return camera;
    }

    /** 快门拍下的照片 (JPEG) 存进 DCIM/Camera 交给媒体库; 照片上传页列出它 */
    @Test
    @Config(shadows = JpegCamera.class)
    public void shutterSavesThePhotoThatThePostPageLists() throws Exception {
        CustomCameraActivity camera = openCamera(R.id.materil_photo_icon, R.id.camera_surfaceView);
        camera.findViewById(R.id.action_button).performClick();
        File shot = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), shot.getParentFile());
        byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
        // The first two bytes must be 0xFF 0xD8.
        assertTrue(jpeg[0] == (byte) 0xff && jpeg[1] == (byte) 0xd8); // JPEG 的 SOI 标记
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        // A width of 480 from a 640×480 capture means the image was turned a quarter turn.
        assertEquals(480, o.outWidth); // 竖着拿的手机: 640x480 的画面转了 90 度
        Media.files.add(shot);

        camera.findViewById(R.id.photo_post).performClick();
        LocalDataActivity local = follow(camera, LocalDataActivity.class);
        assertEquals(1, ((ViewGroup) row(local, R.id.photo_listview, 0).findViewById(R.id.group_images)).getChildCount());
    }

    /** 按住录像键: 不到 2 秒是 录制时间太短, 什么也不留; 按住 2 秒多的视频留下, 视频上传页列出它 */
    @Test
    @Config(shadows = FileRecorder.class)
    public void heldRecordButtonKeepsTheVideoAndATooShortHoldKeepsNothing() throws Exception {
        // One back-facing camera with id 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // A 480P profile for camera 0, 720×480 at 30 fps.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        CustomCameraActivity camera = openCamera(R.id.materil_camera_icon, R.id.video_surfaceView);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

        // A 300 ms hold, under two seconds: toast and nothing saved.
        hold(camera, 300);
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
        // A 2100 ms hold: exactly one file is scanned, and it holds the 2000 bytes FileRecorder
        // writes.
        hold(camera, 2100);
        File clip = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        assertEquals(dir, clip.getParentFile());
        assertTrue(clip.getName(), clip.getName().endsWith(".mp4") && clip.length() == 2000);
        Media.files.add(clip);

        camera.findViewById(R.id.video_post).performClick();
        LocalDataActivity local = follow(camera, LocalDataActivity.class);
        assertEquals(1, ((ViewGroup) row(local, R.id.video_listview, 0).findViewById(R.id.group_images)).getChildCount());
    }

    /** 手指按住录像键一段时间再松开: 屏幕的帧随时钟走 (进度条动画), 应用读的是墙上时间 */
    private static void hold(Activity a, long millis) throws InterruptedException {
        View button = a.findViewById(R.id.start_video_recording);
        ShadowChoreographer.setPaused(true); // 一帧一帧随时钟走 (不暂停时进度条动画一下子跑完)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Virtual time drives the animation frames, while the real sleep is what the app's
        // duration check measures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowChoreographer.setPaused(false);
        // Runs the frame already scheduled when the choreographer resumes.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // 已排下的那一帧
    }
}
