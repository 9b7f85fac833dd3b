/*
 * A loading dialog with a text label that cannot be closed by an outside touch or the back key, so
 * only an explicit dismiss() closes it.
 */
package com.cy.kindergarten.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cy.kindergarten.R;

public class LoadingDialog extends Dialog{
	private TextView content;
	
	public LoadingDialog(Context ct) {
		super(ct,R.style.Dialog);
		LayoutInflater inflater=(LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.progressbardialog, null);
		content=(TextView) layout.findViewById(R.id.loadingdialog_content_id);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		// Together with the empty onBackPressed below, this means neither an outside touch nor the
		// back key can cancel the dialog.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
	}
	// 屏蔽返回键
	@Override
	public void onBackPressed() {
		return;
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * The label view exists from construction, so this works before or after show().
	 */
	public void setContent(String cont){
		content.setText(cont);
	}
	
}
