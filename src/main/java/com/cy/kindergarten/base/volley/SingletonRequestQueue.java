package com.cy.kindergarten.base.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class SingletonRequestQueue {

	private static SingletonRequestQueue mInstance;
	private RequestQueue mRequestQueue;
	private Context mAppContext;

	private SingletonRequestQueue(Context context) {
		mAppContext = context.getApplicationContext();
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized SingletonRequestQueue getInstance(Context context) {
		// Application换了（如测试中重新创建）就为新的Application建队列
		if (mInstance != null
				&& mInstance.mAppContext != context.getApplicationContext()) {
			mInstance.mRequestQueue.stop();
			mInstance = null;
		}
		if (mInstance == null) {
			mInstance = new SingletonRequestQueue(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
