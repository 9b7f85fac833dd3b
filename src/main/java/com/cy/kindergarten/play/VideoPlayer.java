/*
 * Plays the address in VideoPlayActivity.playUrl on a SurfaceView and drives a SeekBar from
 * playback. The constructor wires the MediaPlayer and surface callbacks and starts a
 * once-per-second progress task. surfaceCreated sets the source and prepares asynchronously.
 * onPrepared records the video size in VideoPlayActivity fields, resizes the surface and starts
 * playback. stop cancels the task and releases the player, and the stopped flag makes the task,
 * the surface callbacks and onPrepared return early afterwards.
 */
package com.cy.kindergarten.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cy.kindergarten.activity.VideoPlayActivity;

import java.io.IOException;

/**
 * 视频播放器：SurfaceView 准备好后播放 VideoPlayActivity.playUrl，并每秒更新进度条
 */
public class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private static final String TAG = "VideoPlayer";
    private static final int PROGRESS_INTERVAL = 1000;

    public MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SeekBar skbProgress;
    private boolean prepared = false;
    private boolean stopped = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 每秒把播放位置写到进度条上（拖动进度条时不更新） */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // Skips the update while not prepared, paused or while the user holds the bar, but
            // still reschedules, so updates resume by themselves.
            if (prepared && mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // The multiplication is done in long: with max 1000 and position 2,400,000 ms
                    // of a 3,600,000 ms video, the product is 2.4 billion, which exceeds the int
                    // range. In long it gives 666.
                    long pos = (long) skbProgress.getMax() * position / duration;
                    skbProgress.setProgress((int) pos);
                }
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoPlayer(SurfaceView surfaceView, SeekBar skbProgress) {
        this.surfaceView = surfaceView;
        this.skbProgress = skbProgress;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    /** 停止播放并释放播放器 */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        handler.removeCallbacks(progressTask);
        // MediaPlayer.stop is only valid after preparation, so an unprepared player goes straight
        // to release.
        if (prepared) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (stopped) {
            return;
        }
        // The display is bound before the null check, so the surface is attached even when there
        // is nothing to play.
        mediaPlayer.setDisplay(holder);
        if (VideoPlayActivity.playUrl == null) {
            return;
        }
        try {
            // reset returns the player to the idle state that setDataSource requires, and the
            // display is then attached again.
            mediaPlayer.reset();
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(VideoPlayActivity.playUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            // Failures are only logged; prepared stays false, so the progress task keeps idling.
            Log.e(TAG, "play " + VideoPlayActivity.playUrl, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (!stopped) {
            // The display is cleared so the player does not draw to a destroyed surface. The
            // stopped check avoids touching a player that has already been released.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (stopped) {
            return;
        }
        prepared = true;
        // The sizes are stored in the activity's fields first because fitSurface reads them from
        // there.
        VideoPlayActivity.videoWidth = mp.getVideoWidth();
        VideoPlayActivity.videoHeight = mp.getVideoHeight();
        fitSurface();
        mp.start();
    }

    /** 按视频宽高比调整 SurfaceView 大小，宽度撑满外层布局 */
    private void fitSurface() {
        float w = VideoPlayActivity.videoWidth;
        float h = VideoPlayActivity.videoHeight;
        // Zero sizes, a missing container, or a container not yet laid out leave the layout
        // unchanged. Example: a 1280x720 video in a 1080-pixel-wide frame gets height
        // 1080*720/1280 = 607.
        if (w <= 0 || h <= 0 || VideoPlayActivity.surfaceViewFl == null) {
            return;
        }
        int frameWidth = VideoPlayActivity.surfaceViewFl.getWidth();
        if (frameWidth <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = frameWidth;
        lp.height = (int) (frameWidth * h / w);
        surfaceView.setLayoutParams(lp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fills the bar on completion, because the periodic task stops updating once the player is
        // no longer playing.
        skbProgress.setProgress(skbProgress.getMax());
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
        // The buffering percentage is scaled to the bar's range: max 1000 with 40 percent buffered
        // gives 400.
        skbProgress.setSecondaryProgress(bufferingProgress * skbProgress.getMax() / 100);
    }
}
