/*
 * Sets up process-wide state when the app starts. It stores the application Context and a
 * main-thread Handler in static fields for the getters, and initializes the ImageLoader singleton
 * with defaults before any activity displays images. It also registers a connectivity receiver
 * that reports network changes.
 */
package com.cy.kindergarten.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.cy.kindergarten.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的Application：保存全局Context和主线程Handler，初始化ImageLoader，网络变化时通知AppUtil的观察者
 */
public class ApplicationTrans extends Application {

	private static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The Handler is bound to the main looper, so work posted from any thread runs on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// EXTRA_NO_CONNECTIVITY true means no network, so it is negated here. A missing
				// extra counts as connected.
				AppUtil.getAppUtil().notifyNetState(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}
}
