/*
 * Builds the paged recommendation-list request and sends it as a GET through Common.callCGI. The
 * four-argument overload passes false for sync.
 */
package com.cy.kindergarten.myres.cgi;

import com.android.volley.Response;
import com.cy.kindergarten.myres.common.Common;

import java.util.HashMap;
import java.util.Map;

public class MessageCGI {
	public static void getRecommendList(Map<String,String> option,Response.Listener listener,Response.ErrorListener errorListener) {
		getRecommendList(option,listener,errorListener,false);
	}
	public static void getRecommendList(Map<String,String> option,Response.Listener listener,Response.ErrorListener errorListener,boolean sync) {
		String url="message/recommendList";
		Map<String,String> param=new HashMap<String,String>();
		// Missing, null or blank options become "" through Common.trim, so the request always
		// carries both paging keys.
		param.put("pageNum",Common.trim(option.get("pageNum")));
		param.put("pageSize",Common.trim(option.get("pageSize")));
		Common.callCGI(url,"get",param,listener,errorListener,sync);
	}
}
