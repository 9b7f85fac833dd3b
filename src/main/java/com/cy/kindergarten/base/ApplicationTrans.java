package com.cy.kindergarten.base;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的Application：保存全局Context和主线程Handler，初始化ImageLoader
 */
public class ApplicationTrans extends Application {

	private static Context context;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}
}
