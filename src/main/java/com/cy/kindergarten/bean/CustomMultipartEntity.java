/*
 * Extends the multipart entity so that an upload reports progress while its body is written.
 * writeTo wraps the target stream in CountingOutputStream, which forwards every write. After each
 * write it passes the running byte total to cumulative and, when the content length is known, a
 * whole-number percentage to progress.
 */
package com.cy.kindergarten.bean;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import com.cy.kindergarten.util.HttpClientUtil;

/**
 * 能报告上传进度的 MultipartEntity：写出时累计已写字节数，
 * 通知 cumulative(已写字节) 和 progress(百分比)
 */
public class CustomMultipartEntity extends MultipartEntity {

	private HttpClientUtil.ProgressListener listener;

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, HttpClientUtil.ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public void setProgressListener(HttpClientUtil.ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// getContentLength is read when writing starts, so it covers every part added before this
		// call; a negative length disables percentages.
		super.writeTo(new CountingOutputStream(outstream, getContentLength(),
				listener));
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final long totalSize;
		private final HttpClientUtil.ProgressListener listener;
		private long transferred = 0;
		/**
		 * Starts at -1, so the first computed percentage, even 0, is always reported.
		 */
		private int lastProgress = -1;

		CountingOutputStream(OutputStream out, long totalSize,
				HttpClientUtil.ProgressListener listener) {
			super(out);
			this.totalSize = totalSize;
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		private void count(int len) {
			transferred += len;
			if (listener == null) {
				return;
			}
			listener.cumulative(transferred);
			if (totalSize > 0) {
				// Integer division truncates: 512 of 2048 bytes gives 25. Because transferred only
				// grows, each percentage value is passed to progress at most once.
				int progress = (int) (transferred * 100 / totalSize);
				if (progress != lastProgress) {
					lastProgress = progress;
					listener.progress(progress);
				}
			}
		}
	}
}
