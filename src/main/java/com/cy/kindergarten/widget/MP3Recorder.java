package com.cy.kindergarten.widget;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：用 AudioRecord 采集麦克风，写入给定文件。
 * 没有可用的 MP3 编码器，文件内容是原始 PCM（44100Hz、单声道、16 位小端），
 * 这样多段录音直接拼接后仍是连续的 PCM 数据。
 */
public class MP3Recorder {

    private static final String TAG = "MP3Recorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /** 音量上限（调用方按 1500 计算比例） */
    private static final int MAX_VOLUME = 1500;

    private final File file;
    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording = false;
    private volatile int volume = 0;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** 开始录音 */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (minSize <= 0) {
            throw new IOException("不支持的录音参数");
        }
        final int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2); // 至少 100 毫秒的数据
        final FileOutputStream out = new FileOutputStream(file);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("无法初始化录音");
            }
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            out.close();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] pcm = new short[bufferSize / 2];
                byte[] bytes = new byte[bufferSize];
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            sum += pcm[i] * pcm[i];
                            bytes[i * 2] = (byte) (pcm[i] & 0xff);
                            bytes[i * 2 + 1] = (byte) ((pcm[i] >> 8) & 0xff);
                        }
                        volume = Math.min(MAX_VOLUME, (int) Math.sqrt(sum / (double) read));
                        out.write(bytes, 0, read * 2);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "写录音文件失败", e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "关闭录音文件失败", e);
                    }
                }
            }
        }, TAG);
        recordThread.start();
    }

    /** 停止录音，等文件写完后返回 */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "停止录音失败", e);
        }
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        volume = 0;
    }

    /** 当前音量（0..1500） */
    public int getVolume() {
        return volume;
    }
}
