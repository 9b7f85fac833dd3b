/*
 * Stand-in for com.cy.kindergarten.ffmpeg.FFmpegNative, the app's JNI binding to an ffmpeg build (libffmpeg.so),
 * which cannot run here. toTranscode does no transcoding: it leaves at dst a copy of src, synchronously, as the
 * native call left its output before returning.
 */
package com.cy.kindergarten.ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegNative {

    /**
     * @return 0 on success, -1 on failure
     */
    public int toTranscode(String src, String dst) {
        File out = new File(dst);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream os = null;
        try {
            in = new FileInputStream(src);
            os = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (in != null) in.close();
                if (os != null) os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
