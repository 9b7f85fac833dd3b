/*
 * Holds one Volley RequestQueue for the whole process. It is created on the first getInstance
 * call; later calls ignore their Context argument and return the same queue.
 */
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

	private SingletonRequestQueue(Context context) {
		// The application context is used so that the queue does not keep the first caller's
		// activity alive.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized SingletonRequestQueue getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SingletonRequestQueue(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
