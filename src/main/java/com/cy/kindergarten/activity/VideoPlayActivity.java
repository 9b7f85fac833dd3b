/*
 * Shows a video screen for the address passed in the "playUrl" extra, keeping that address in a
 * public static field. initView wires the views, builds a VideoPlayer from the SurfaceView and
 * SeekBar, and posts PLAY to mHandler, which hides the play button and shows the loading GIF.
 * SeekBarChangeEvent hides the GIF once progress moves past zero during playback, and seeks when
 * the user lets go of the bar. A single or double tap on the video, the return view, and the back
 * key all stop the player and close the screen.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.cy.kindergarten.play.OnDoubleClick;
import com.cy.kindergarten.play.VideoPlayer;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 视频播放页面
 */

public class VideoPlayActivity extends Activity implements View.OnClickListener{
    /** * ======Activity启动参数====== */
    public static String playUrl = null; // 视频地址
    /** * ======UI控件===== */
    private TextView playReturn;
    /**
     * Public static, so other classes can reach this container without an instance of the
     * activity.
     */
    public static FrameLayout surfaceViewFl;
    private SurfaceView surfaceView;// 用于展示的SurfaceView
    private Button btnPlayUrl; // 播放URL地址按钮
    private Button btnPause; // 暂停
    private Button btnStop; // 停止
    private SeekBar skbProgress; // 进度显示Bar
    private ImageView playBtn;
    private MediaMetadataRetriever mmr;
    public static float videoWidth;
    public static float videoHeight;
    /** * ======视频播放对象===== */
    private VideoPlayer player;
    /** * ======全局静态变量====== */
    private static final int PLAY = 0;
    private static final int LOADING = 1;

    private GifDrawable gifFromResource;
    private ImageView loadingGif;
    private boolean playBtnFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_play_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        SysApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, so playUrl is null in that case.
        playUrl = intent.getStringExtra("playUrl");// 获取视频地址
        initView();// 初始化界面UI
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, Constants.activityAlias.get(getClass()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, Constants.activityAlias.get(getClass()));
    }

    /** * 初始化界面 */
    private void initView() {
        playReturn = (TextView) findViewById(R.id.video_play_return);
        playReturn.setOnClickListener(this);
        surfaceViewFl = (FrameLayout) findViewById(R.id.surfaceView_frameLayout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
        // Single and double taps are handled the same way, so any tap on the video closes the
        // screen.
        OnDoubleClick.registerDoubleClickListener(surfaceView, new OnDoubleClick.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View view) {
                back();
            }

            @Override
            public void OnDoubleClick(View view) {
                back();
            }
        });

        playBtn = (ImageView) findViewById(R.id.view_play_btn);
        // The play button starts visible, and the PLAY message posted at the end of initView hides
        // it.
        playBtn.setVisibility(View.VISIBLE);

        //Gif
        try{
            gifFromResource = new
                    GifDrawable(getResources(),R.drawable.uploading_dot);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        loadingGif=(ImageView) findViewById(R.id.video_play_loading);
        loadingGif.setImageDrawable(gifFromResource);
        // The GIF stays hidden until the PLAY message switches it on.
        loadingGif.setVisibility(View.GONE);

        skbProgress = (SeekBar) findViewById(R.id.skbProgress);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // 实例化VideoPlayer
        player = new VideoPlayer(surfaceView, skbProgress);
        // The message is queued rather than handled inline, so the visibility swap runs on a later
        // pass of the main looper, after onCreate returns.
        mHandler.sendEmptyMessage(PLAY);
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the seek target in the player's time units. It is recomputed on every progress
         * change and used when tracking stops.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The loading GIF is hidden only once the bar has moved past zero and the player
            // reports that it is playing.
            if(progress>0){
                if(player.mediaPlayer.isPlaying()){
                    loadingGif.setVisibility(View.GONE);
                }
            }
            // Scales the bar position to media time, multiplying before dividing to keep integer
            // precision. For example, progress 50 of max 100 with a 200000 ms duration gives
            // 50*200000/100 = 100000 ms.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            player.mediaPlayer.seekTo(progress);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play_return:
                back();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // PLAY shows the loading state, and LOADING switches back to the play button.
            switch (msg.what) {
                case PLAY:
                    playBtn.setVisibility(View.GONE);
                    loadingGif.setVisibility(View.VISIBLE);
                    break;
                case LOADING:
                    playBtn.setVisibility(View.VISIBLE);
                    loadingGif.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void back(){
        // Routes the close through onKeyDown with a synthetic first back press, so the player is
        // always stopped before finishing.
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destruction, the content view is replaced with an empty layout, which removes the
        // video views from the window.
        setContentView(R.layout.activity_empty_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event stops playback and finishes. Held-key repeats and other
        // keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            player.stop();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
