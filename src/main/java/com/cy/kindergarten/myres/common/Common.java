/*
 * Shared static helpers: one Volley queue for the process, the logged-in user cached in static
 * fields and persisted in the "config" preferences, and the request path the CGI wrappers use.
 * callCGI prefixes the relative path, adds the user's name and token, and hands off to http, which
 * builds the URL and a request and queues it. saveUser and unsaveUser write the preferences and
 * then reload the User fields, so reads stay in step with storage. Both static fields need
 * ApplicationTrans.getContext() to be ready when the class first loads.
 */
package com.cy.kindergarten.myres.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cy.kindergarten.base.ApplicationTrans;
import com.cy.kindergarten.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Common {
	private static RequestQueue requestQueue=Volley.newRequestQueue(ApplicationTrans.getContext());
	private static SharedPreferences sharedPre=ApplicationTrans.getContext().getSharedPreferences("config",Context.MODE_PRIVATE);
	/**
	 * These fields are loaded from preferences the first time User is touched, and any missing key
	 * reads as "".
	 */
	public static class User {
		public static String userName;
		public static String utoken;
		public static String userId;
		public static String realName;
		public static String schoolNmae;
		public static String imageId;
		public static String schoolId;
		static {
			setUser();
		}
	}
	private static void setUser() {
		User.userName=sharedPre.getString("userName","");
		User.utoken=sharedPre.getString("utoken","");
		User.userId=sharedPre.getString("userId","");
		User.realName=sharedPre.getString("realName","");
		User.schoolNmae=sharedPre.getString("schoolName","");
		User.imageId=sharedPre.getString("imageId","");
		User.schoolId=sharedPre.getString("schoolId","");
	}
	/**
	 * commit writes synchronously before setUser reloads, so User holds the new values as soon as
	 * this returns.
	 */
	public static void saveUser(String userName,String utoken,String userId,String realName,String schoolNmae,String schoolId,String imageId) {
		SharedPreferences.Editor edit=sharedPre.edit();
		edit.putString("userName",userName);
		edit.putString("utoken",utoken);
		edit.putString("userId",userId);
		edit.putString("realName",realName);
		edit.putString("schoolId",schoolId);
		edit.putString("schoolName",schoolNmae);
		edit.putString("imageId",imageId);
		edit.commit();
		setUser();
	}
	/**
	 * After the keys are removed, setUser reloads, so every User field becomes "" rather than
	 * null.
	 */
	public static void unsaveUser() {
		SharedPreferences.Editor edit=sharedPre.edit();
		edit.remove("userName");
		edit.remove("utoken");
		edit.remove("userId");
		edit.remove("realName");
		edit.remove("schoolName");
		edit.remove("imageId");
		edit.remove("schoolId");
		edit.commit();
		setUser();
	}
	/**
	 * Returns the trimmed text, or "" for null or whitespace-only input, so callers never receive
	 * null.
	 */
	public static String trim(String arg) {
		String res="";
		if(arg!=null) {
			String tmp=arg.trim();
			if(tmp.equals("")==false) {
				res=tmp;
			}
		}
		return res;
	}
	public static void unlogin() {
		unsaveUser();
	}
	public static void http(String type,String method,final String url,final Map<String,String> param,Response.Listener listener,Response.ErrorListener errorListener,boolean sync) {
		// A null or blank type or method makes the call a no-op. Both are trimmed and lower-cased
		// first, so " JSON " matches "json".
		if(type!=null && (type=type.trim()).equals("")==false && method!=null && (method=method.trim()).equals("")==false) {
			type=type.toLowerCase();
			method=method.toLowerCase();
			// Any method other than get or post goes out as GET with no query string added.
			int httpMethod=Request.Method.GET;
			String httpUrl=url;
			// Pairs are joined as key=value exactly as given, in the map's iteration order. For
			// example, ".../list" with {pageNum=1} becomes ".../list?pageNum=1", while a URL that
			// already holds '?' gets "&pageNum=1" appended.
			if(method.equals("get")) {
				httpMethod=Request.Method.GET;
				if(param!=null) {
					List<String> tmpUrlParam=new ArrayList<String>();
					for(Map.Entry<String,String> val : param.entrySet()) {
						tmpUrlParam.add(val.getKey()+"="+val.getValue());
					}
					if(httpUrl.indexOf('?')==-1) {
						httpUrl+="?"+StringUtils.join(tmpUrlParam,"&");
					}
					else {
						httpUrl+="&"+StringUtils.join(tmpUrlParam,"&");
					}
				}
			}
			else if(method.equals("post")) {
				httpMethod=Request.Method.POST;
			}
			
			Request req=null;
			// The string type sends param as form fields through getParams, and the json type
			// serializes the same map as the body. Any other type leaves req null, so nothing is
			// queued.
			if(type.equals("string")) {
				req=new StringRequest(httpMethod,httpUrl,listener,errorListener) {
					@Override
					protected Map<String,String> getParams() throws AuthFailureError {
						return param;
					} 
				};
			}
			else if(type.equals("json")) {
				req=new JsonObjectRequest(httpMethod,httpUrl,new JSONObject(param),listener,errorListener);
			}
			if(req!=null) {
				requestQueue.add(req);
			}
		}
	}
	/**
	 * The Thread is built around asnc, so super.run() executes it on the worker thread. Only after
	 * it returns is callback posted to the application handler.
	 */
	public static void asnc(Runnable asnc,final Runnable callback) {
		new Thread(asnc){
			@Override
			public void run() {
				super.run();
				ApplicationTrans.getHandler().post(callback);
			}
		}.start();
	}
	public static String formatDate(Date date,String format) {
		SimpleDateFormat sdf=new SimpleDateFormat(format);
		return sdf.format(date);
	}
	public static void setCache(String k,String v,int lifeTime) {
	}
	public static String getCache(String k) {
		return "";
	}
	public static void clearCache(String k) {
	}
	public static String getCGICacheKey(String url,Map<String,String> arg) {
		return "";
	}
	public static void callCGI(String url,String method,Map<String,String> param,Response.Listener listener,Response.ErrorListener errorListener) {
		callCGI(url,method,param,listener,errorListener,false);
	}
	/**
	 * Adds userName and utoken from User into the caller's own map and always sends a JSON
	 * request.
	 */
	public static void callCGI(String url,String method,Map<String,String> param,Response.Listener listener,Response.ErrorListener errorListener,boolean sync) {
		url="https://www.host.example/proxy/"+url;
		param.put("userName",User.userName);
		param.put("utoken",User.utoken);
		Common.http("json",method,url,param,listener,errorListener,sync);
	}
	public static void log(String msg) {
		System.out.println(msg);
	}
	/**
	 * Starts clazz from activity, with the bundle's entries copied into the intent extras.
	 */
	public static void locationActivity(Activity activity,Class clazz,Bundle bundle) {
		Intent intent=new Intent();
		intent.setClass(activity, clazz);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
