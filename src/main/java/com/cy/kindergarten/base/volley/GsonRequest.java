/*
 * Adapts a Volley request so the response body is decoded by Gson into the Type given at
 * construction and passed to a success listener. Volley first calls parseNetworkResponse to build
 * the value and its cache entry, then hands that value to deliverResponse.
 */
package com.cy.kindergarten.base.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonRequest<T> extends Request<T> {
	private final Gson mGson;
	private final Type mType;
	private final Response.Listener<T> mListener;

	public GsonRequest(int method, String url, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mType = type;
		mListener = listener;
		mGson = new Gson();
	}
	
	/**
	 * Same as the first constructor, but uses the supplied Gson in place of a new default
	 * instance.
	 */
	public GsonRequest(int method, String url, Type type,
			Response.Listener<T> listener, Response.ErrorListener errorListener,Gson gson) {
		super(method, url, errorListener);
		mType = type;
		mListener = listener;
		mGson = gson;
	}


	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the Content-Type header; Volley's
			// HttpHeaderParser falls back to ISO-8859-1 when none is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(
					mGson.fromJson(json, mType),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset and malformed JSON both become a ParseError, so the error
			// listener receives them instead of an exception.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
	
}
