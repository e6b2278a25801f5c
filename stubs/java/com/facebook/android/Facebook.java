/*
 * Stand-in for the legacy Facebook SDK's session (sign-in is a service that is not rebuilt here).
 * authorize completes a local sign-in at once: it sets a token that expires in an hour and calls
 * onComplete. request("me") answers a small JSON profile of that local user.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError error);
		void onError(DialogError e);
		void onCancel();
	}

	private static final long SESSION_LENGTH = 60 * 60 * 1000L;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String token) { accessToken = token; }
	public long getAccessExpires() { return accessExpires; }
	public void setAccessExpires(long time) { accessExpires = time; }

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + Long.toHexString(System.nanoTime());
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		if (!isSessionValid()) throw new IOException("no session");
		if (!graphPath.equals("me")) throw new MalformedURLException(graphPath);
		return "{\"id\":\"" + accessToken.hashCode() + "\",\"name\":\"Local User\",\"email\":\"local.user@example.com\"}";
	}
}
