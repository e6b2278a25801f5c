/*
 * Wraps a Facebook SDK session for one activity. The constructor restores the saved token and
 * expiry from that activity's private preferences. authorize logs the user in when needed and
 * saves the new session, and request runs a Graph call off the main thread. Results reach the
 * caller only through ConnectionListener, so setListener must come before authorize or request. An
 * access_active flag in the same preferences records whether the user is connected.
 */
package com.meldanix.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvolio.library.android.Util;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookConnect {

	private Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	private SharedPreferences mPrefs;
	private ConnectionListener listener;
	private Context mContext;

	String FILENAME = "AndroidSSO_data";

	public boolean isActive() {
		// Defaults to false when the flag was never written.
		return mPrefs.getBoolean("access_active", false);
	}

	public void setInactive() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("access_active", false);
		editor.commit();
	}

	public void setListener(ConnectionListener listener) {
		this.listener = listener;
	}

	public FacebookConnect(Context context) {
		// Hook up the SharedPreferences object
		mPrefs = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
		// Retrieve and populate the facebook instance
		mContext = context;
		// A missing token reads as null and a missing expiry as 0. Either one marks the connection
		// inactive below, although the other value is still applied.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		
		if(access_token == null || expires == 0)
			setInactive();
	}

	public boolean isSessionValid() {
		return facebook.isSessionValid();
	}

	/**
	 * Prompt the user to log in and save them in the system
	 */
	public void authorize() {

		// Check if the current session is valid
		if(!facebook.isSessionValid()) {
			// No existing (or valid) session found.  Prompt the user to log in
			facebook.authorize((Activity) mContext,
				new String[] {"email"},
				new Facebook.DialogListener() {

					// Token, expiry and the active flag are saved before the listener runs, so a
					// later constructor can restore this session.
					public void onComplete(Bundle values) {

							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token", facebook.getAccessToken());
							editor.putLong("access_expires", facebook.getAccessExpires());
							editor.putBoolean("access_active", true);
							editor.commit();
	
							listener.authorizationComplete();
					}
	
					// Errors and cancel are only logged; the listener hears nothing in these three
					// cases.
					public void onFacebookError(FacebookError error) {
						Util.tl("FacebookError: " + error.getCause() + " : " + error.getErrorCode() + " : " + error.getErrorType() + " : " + error.getMessage());
					}
	
					public void onError(DialogError e) {
						Util.tl("DialogError: " + e.getMessage());
					}
	
					public void onCancel() {
						Util.tl("Cancel!");
					}
			});
		} else {
			
			// A still-valid session skips the login dialog but is marked active and reported just
			// like a fresh login.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("access_active", true);
			editor.commit();

			listener.authorizationComplete();
		}
	}

	public void request(String graphPath) {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				// A URL or I/O failure leaves response null, and that null is what requestComplete
				// receives.
				String response = null;
				try {
					response = facebook.request(params[0]);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return response;
			}
			
			// AsyncTask runs onPostExecute on the main thread, so the listener may update views.
			protected void onPostExecute(String result) {
				listener.requestComplete(result);
	        	
	        }
			
		};
		task.execute(graphPath);
	}

	public interface ConnectionListener {
		public void authorizationComplete();
		public void requestComplete(String response);
	}

}
