/*
 * Records microphone audio to the given file as MP3. start() builds the encoder with newLame(),
 * opens the file, starts AudioRecord, and launches a worker thread. The worker reads PCM blocks,
 * updates the volume level and writes encoded frames until the recording flag is cleared. stop()
 * clears that flag, stops capture and joins the worker so the flush and close finish before the
 * recorder is released. The two volatile fields are shared between the caller's thread and the
 * worker; calling start() while recording returns at once.
 */
package com.cy.kindergarten.widget;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：用 AudioRecord 采集麦克风，用 jump3r（纯 Java 的 LAME）编码成 MP3 帧写入给定文件
 * （44100Hz、单声道、固定码率，不写 VBR 头帧），这样多段录音直接拼接后仍是连续的 MP3 流。
 */
public class MP3Recorder {

    private static final String TAG = "MP3Recorder";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /** 音量上限（调用方按 1500 计算比例） */
    private static final int MAX_VOLUME = 1500;
    /** MP3 码率（kbps） */
    private static final int BIT_RATE = 64;

    private final File file;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * Written by start() and stop() on the caller's thread and read by the worker loop, so it is
     * volatile; the worker only sees false after its current read returns.
     */
    private volatile boolean recording = false;
    /**
     * Written by the worker for each block and read through getVolume() from other threads.
     */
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
        // SAMPLE_RATE / 10 * 2 = 4410 * 2 = 8820 bytes, which is 4410 16-bit mono samples, or 100
        // ms at 44100 Hz.
        final int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2); // 至少 100 毫秒的数据
        final Lame lame = newLame();
        final LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.out_samplerate = SAMPLE_RATE;
        flags.brate = BIT_RATE;
        flags.bWriteVbrTag = false;
        flags.write_id3tag_automatic = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("无法初始化 MP3 编码器");
        }
        // The file is opened, and so truncated, before capture is set up; if setup fails, the
        // catch below closes it again.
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
        // The flag is set only after capture has started, so stop() does nothing after a failed
        // start().
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // bufferSize is in bytes and each short holds one sample, so 8820 bytes gives 4410
                // samples per read.
                short[] pcm = new short[bufferSize / 2];
                int[] samples = new int[pcm.length];
                // With 4410 samples, this is 4410 * 5 / 4 + 7200 = 5512 + 7200 = 12712 bytes.
                byte[] mp3 = new byte[pcm.length * 5 / 4 + 7200]; // LAME 建议的输出缓冲大小
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        // A zero or negative result carries no samples (negative values are error
                        // codes), so the loop just retries until recording is cleared.
                        if (read <= 0) {
                            continue;
                        }
                        long sum = 0;
                        for (int i = 0; i < read; i++) {
                            // The square of a short is at most 32768 * 32768 = 1073741824, which
                            // fits in an int; the running sum is a long so a whole block cannot
                            // overflow.
                            sum += pcm[i] * pcm[i];
                            samples[i] = pcm[i] << 16; // LAME 的 int 输入占满 32 位
                        }
                        // Root mean square of the block, clamped; for example, samples all at
                        // ±3000 give 3000, which becomes 1500.
                        volume = Math.min(MAX_VOLUME, (int) Math.sqrt(sum / (double) read));
                        // The encoder returns how many bytes it placed in mp3, and exactly that
                        // many are written; the same array is passed for both channel inputs.
                        out.write(mp3, 0, lame.lame_encode_buffer_int(flags, samples, samples, read, mp3, 0, mp3.length));
                    }
                    // Once the loop ends, flushing writes out the samples still buffered inside
                    // the encoder as the final frames.
                    out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
                    lame.lame_close(flags);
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
        // The flag is cleared first so the worker leaves its loop, rather than reading again, once
        // its current read returns.
        recording = false;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "停止录音失败", e);
        }
        try {
            // Waiting here means the flush and close have finished before the recorder is
            // released, so the worker never reads from a released AudioRecord.
            recordThread.join();
        } catch (InterruptedException e) {
            // The interrupt status is restored, and cleanup below continues anyway.
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        // Reset so getVolume() reports 0 while idle.
        volume = 0;
    }

    /** 当前音量（0..1500） */
    public int getVolume() {
        return volume;
    }

    /** 按 jump3r 的 LameEncoder 的方式把 LAME 编码用到的各模块连起来 */
    private static Lame newLame() {
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets p = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        MPGLib mpg = new MPGLib(); // 只在边编码边解码时用到
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        // Each module receives the other modules it calls. qupvt is handed lame.enc.psy as it
        // exists on the freshly built Lame.
        lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        p.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        return lame;
    }
}
