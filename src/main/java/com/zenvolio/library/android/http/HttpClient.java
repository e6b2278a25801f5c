package com.zenvolio.library.android.http;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The client that GET requests go through, built from the application context.
 */
public class HttpClient extends DefaultHttpClient {

	public HttpClient(Context context) {
		super();
	}
}
