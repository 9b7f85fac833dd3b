/*
 * Shows the result screen after collected files are uploaded. onCreate reads the launching Intent.
 * It shows either a single error message or a summary of the total, succeeded and failed counts.
 * The total comes from the fileCount extra, and the other two counts come from the static fields,
 * which no method in this class writes. Tapping the button or the layout, or pressing Back, all go
 * through clickSuccess, which opens MainActivity and finishes this screen.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.kindergarten.R;
import com.cy.kindergarten.base.SysApplication;

public class CollectDataFileUploadSucessActivity extends Activity implements
		OnClickListener {

	private LinearLayout fileUploadSuccessLayout;
	private TextView fileUploadSuccessText;
	private TextView fileUploadSuccessFileCountText;
	private TextView fileUploadSuccessFailCountTx;
	private ImageView fileUploadSuccessIcon;
	private TextView fileUploadExceptionTx;
	/**
	 * These are public static and are read only in onCreate, so the summary shows whatever values
	 * they hold when the screen is created; they keep those values across launches until something
	 * changes them.
	 */
	public static int successCount = 0;// 上传成功的个数
	public static int failCount = 0;// 上传失败的个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fileuploadsuccess);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		fileUploadSuccessIcon = (ImageView) findViewById(R.id.upload_success_icon);
		fileUploadSuccessLayout = (LinearLayout) findViewById(R.id.fileupload_success_layout);
		fileUploadSuccessText = (TextView) findViewById(R.id.fileupload_success_btn);
		fileUploadSuccessFileCountText = (TextView) findViewById(R.id.fileupload_success_fileCount);
		fileUploadSuccessFailCountTx = (TextView) findViewById(R.id.fileupload_success_fail_count);
		fileUploadExceptionTx = (TextView) findViewById(R.id.fileupload_exception);

		/**获取Intent set方法返回的Intent对象*/
		Intent intent = new Intent();
		intent = getIntent();
		// A non-empty exception extra switches to the error view, hiding the icon and both count
		// lines and showing the exception text. Each of four codes, compared as strings, sets its
		// own message. Any other non-empty value matches no branch and leaves every view as the
		// layout declares it.
		if(!TextUtils.isEmpty(intent.getStringExtra("exception"))){
			if(intent.getStringExtra("exception").equals(String.valueOf(10002))){
				fileUploadSuccessIcon.setVisibility(View.GONE);
				fileUploadSuccessFileCountText.setVisibility(View.GONE);
				fileUploadSuccessFailCountTx.setVisibility(View.GONE);
				fileUploadExceptionTx.setVisibility(View.VISIBLE);
				fileUploadExceptionTx.setText("连接超时");
			}else if(intent.getStringExtra("exception").equals(String.valueOf(10003))){
				fileUploadSuccessIcon.setVisibility(View.GONE);
				fileUploadSuccessFileCountText.setVisibility(View.GONE);
				fileUploadSuccessFailCountTx.setVisibility(View.GONE);
				fileUploadExceptionTx.setVisibility(View.VISIBLE);
				fileUploadExceptionTx.setText("响应超时");
			}else if(intent.getStringExtra("exception").equals(String.valueOf(10001))){
				fileUploadSuccessIcon.setVisibility(View.GONE);
				fileUploadSuccessFileCountText.setVisibility(View.GONE);
				fileUploadSuccessFailCountTx.setVisibility(View.GONE);
				fileUploadExceptionTx.setVisibility(View.VISIBLE);
				fileUploadExceptionTx.setText("无法连接网络");
			}else if(intent.getStringExtra("exception").equals(String.valueOf(10000))){
				fileUploadSuccessIcon.setVisibility(View.GONE);
				fileUploadSuccessFileCountText.setVisibility(View.GONE);
				fileUploadSuccessFailCountTx.setVisibility(View.GONE);
				fileUploadExceptionTx.setVisibility(View.VISIBLE);
				fileUploadExceptionTx.setText("服务器异常");
			}
		}else{
			// Without an exception the summary is shown; if the fileCount extra is absent, string
			// concatenation prints "null" where the number would be.
			String  fileCount = intent.getStringExtra("fileCount");
			fileUploadSuccessIcon.setVisibility(View.VISIBLE);
			fileUploadSuccessFileCountText.setVisibility(View.VISIBLE);
			fileUploadSuccessFailCountTx.setVisibility(View.VISIBLE);
			fileUploadExceptionTx.setVisibility(View.GONE);
			fileUploadSuccessFileCountText.setText("共上传" + fileCount + "个文件");
			fileUploadSuccessFailCountTx.setText("上传成功" + successCount + "个,失败"
					+ failCount + "个");
		}
		fileUploadSuccessText.setOnClickListener(this);
		fileUploadSuccessLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fileupload_success_btn:
			clickSuccess();
			break;
		case R.id.fileupload_success_layout:
			clickSuccess();
			break;
		default:
			break;
		}
	}

	/*
	 * 点击成功后的返回按钮
	 */
	private void clickSuccess() {
		// Goes forward to MainActivity with a tab extra of "1" rather than back to the previous
		// screen; finish() removes this screen so it is not left on the back stack.
		Intent intent = new Intent();
		intent.putExtra("tab", "1");
		intent.setClass(CollectDataFileUploadSucessActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first Back event of a press is handled, so holding the key (repeat count above
		// zero) does not start MainActivity again; every other key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			clickSuccess();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
