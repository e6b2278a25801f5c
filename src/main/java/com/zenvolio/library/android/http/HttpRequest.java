/*
 * Holds form fields for a POST and sends a request through HttpManager, returning the body string
 * it gets back.
 */
package com.zenvolio.library.android.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
	private Map<String,String> postVariables;
	
	public enum RequestType {
	    UTF_8, HTML, XML, JSON_OBJECT, JSON_ARRAY
	}
	
	public enum MethodType {
	    METHOD_GET, METHOD_POST
	}
	
	/**
	 * Pairs keys[i] with values[i], so values needs at least as many entries as keys; a repeated
	 * key keeps its last value, and each call replaces the previous fields.
	 */
	public void setPostVariables(String[] keys, String[] values) {
		postVariables = new HashMap<String,String>();
		int i = 0;
		for(String key : keys) {
			postVariables.put(key, values[i]);
			i++;
		}
	}
	
	public String requestHTTP(String path, Context appContext, RequestType TYPE, MethodType METHOD) {
		String resultString;
		switch(METHOD) {
		// Posting needs setPostVariables called first; any method other than POST is sent as a
		// GET.
		case METHOD_POST:
			resultString = HttpManager.SendHttpPost(path, postVariables, appContext);
			break;
		default:
			resultString = HttpManager.SendHttpGet(path, appContext);
			break;
		}
		
		return resultString;
	}
}
