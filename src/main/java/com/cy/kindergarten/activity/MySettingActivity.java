/*
 * Settings screen with a back button, a sign-out button and a switch bound to the "wifiLock"
 * boolean in the "user_config" preferences. Each toggle stores the new state and broadcasts the
 * com.cy.kindergarten.WIFISWITCH action, so other components can react to it. Sign-out clears the
 * "config" preferences and opens LoginActivity.
 */
package com.cy.kindergarten.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.cy.kindergarten.R;
import com.cy.kindergarten.base.Constants;
import com.cy.kindergarten.base.SysApplication;
import com.sevenheaven.iosswitch.ShSwitchView;

public class MySettingActivity extends Activity implements OnClickListener {
	private TextView mySettingBackText;
	private Button signOut;
	private ShSwitchView switchView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_setting);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		SysApplication.getInstance().addActivity(this);
		signOut = (Button) findViewById(R.id.my_setting_sign_out);
		mySettingBackText=(TextView)findViewById(R.id.my_setting_back);
		switchView=(ShSwitchView)findViewById(R.id.switch_view);
		mySettingBackText.setOnClickListener(this);
		signOut.setOnClickListener(this);
		// Writes the new state, then announces the change with an empty broadcast that carries no
		// extras. Receivers must read "wifiLock" from preferences.
		switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				SharedPreferences mSharedPreferences=getApplicationContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
				Editor edit = mSharedPreferences.edit();
				edit.remove("wifiLock");
				edit.putBoolean("wifiLock", isOn);
				// commit writes synchronously, so the stored value is already updated when the
				// broadcast goes out.
				edit.commit();
				Intent intent=new Intent();
				intent.setAction("com.cy.kindergarten.WIFISWITCH");
				sendBroadcast(intent);
			}
		});
		SharedPreferences mSharedPreferences=getApplicationContext().getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// The switch starts from the stored value and defaults to off when the key has never been
		// written.
		boolean isOn = mSharedPreferences.getBoolean("wifiLock",false);
		switchView.setOn(isOn);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, Constants.activityAlias.get(this.getClass()));
	}
	@Override
    protected void onPause() {
     super.onPause();
     StatService.onPageEnd(this, Constants.activityAlias.get(this.getClass()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_setting_back:
			back();
			break;
		case R.id.my_setting_sign_out:
			signOut();
			break;
		default:
			break;
		}
	}
	
	private void back() {
		KeyEvent newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		this.onKeyDown(KeyEvent.KEYCODE_BACK, newEvent);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the profile screen, this finishes without setting a result code.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Mode 0 equals MODE_PRIVATE, and clear removes every key in "config". This activity is not
	 * finished, so it remains on the back stack beneath LoginActivity.
	 */
	private void signOut() {
		SharedPreferences sharedPre = getSharedPreferences("config", 0);
		sharedPre.edit().clear().commit();
		Intent intent=new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}
	
}
