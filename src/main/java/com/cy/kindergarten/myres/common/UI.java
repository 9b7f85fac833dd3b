/*
 * Shows one shared loading dialog at a time, plus toasts. showLoading dismisses any current dialog
 * before showing a new one, then schedules closeLoading on the application handler after the given
 * milliseconds, 10 seconds by default.
 */
package com.cy.kindergarten.myres.common;

import android.content.Context;
import android.widget.Toast;

import com.cy.kindergarten.base.ApplicationTrans;
import com.cy.kindergarten.widget.LoadingDialog;

public class UI {
	private static LoadingDialog loadingDialog=null;
	public static void clear() {
		
	}
	public static void showLoading(Context context) {
		int time=10*1000;
		showLoading(context,time);
	}
	public static void showLoading(Context context,int time) {
		closeLoading();
		loadingDialog=new LoadingDialog(context);
		loadingDialog.show();
		ApplicationTrans.getHandler().postDelayed(new Runnable(){  
			@Override  
			public void run() {  
				closeLoading();
			}  
		}, time);
	}
	/**
	 * Nulling the field after dismiss makes repeated calls no-ops.
	 */
	public static void closeLoading() {
		if(loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}
	public static void showNotice() {
	
	}
	public static void showToast(Context context,String txt) {
		showToast(context,txt,Toast.LENGTH_SHORT);
	}
	public static void showToast(Context context,String txt,int duration) {
		Toast.makeText(context,txt,duration).show();
	}
}
