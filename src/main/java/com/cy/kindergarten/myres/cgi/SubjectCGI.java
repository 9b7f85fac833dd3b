/*
 * Requests the subject list with filter and paging options as a GET through Common.callCGI. The
 * shorter overload passes false for sync.
 */
package com.cy.kindergarten.myres.cgi;

import com.android.volley.Response;
import com.cy.kindergarten.myres.common.Common;

import java.util.HashMap;
import java.util.Map;

public class SubjectCGI {
	public static void getSubjectList(Map<String,String> option,Response.Listener listener,Response.ErrorListener errorListener) {
		getSubjectList(option,listener,errorListener,false);
	}
	public static void getSubjectList(Map<String,String> option,Response.Listener listener,Response.ErrorListener errorListener,boolean sync) {
		String url="subject/subjectList";
		Map<String,String> param=new HashMap<String,String>();
		// All six keys are always sent: a missing, null or whitespace-only option becomes "" and
		// other values are trimmed, so " 3 " becomes "3". callCGI then adds userName and utoken to
		// this same map.
		param.put("isMe",Common.trim(option.get("isMe")));
		param.put("schoolId",Common.trim(option.get("schoolId")));
		param.put("classId",Common.trim(option.get("classId")));
		param.put("keyword",Common.trim(option.get("keyword")));
		param.put("pageNum",Common.trim(option.get("pageNum")));
		param.put("pageSize",Common.trim(option.get("pageSize")));
		Common.callCGI(url,"get",param,listener,errorListener,sync);
	}
}
