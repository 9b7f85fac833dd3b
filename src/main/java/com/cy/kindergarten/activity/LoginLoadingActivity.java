/*
 * Shows a loading layout for one second after a fresh login, then closes itself, shows a success
 * toast and opens the main screen.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.cy.kindergarten.R;
import com.cy.kindergarten.base.SysApplication;

public class LoginLoadingActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		
		// Created on the main thread, so the delayed task runs there and may touch the UI.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Finishing first keeps this screen off the back stack behind the main screen.
				finish();
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(LoginLoadingActivity.this, MainActivity.class);
				startActivity(intent);
			}
		}, 1000);//1秒后执行
		
		
		
	}

	
	
}
