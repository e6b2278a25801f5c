/*
 * An Activity base class that gives each screen a Helper and routes requests, dialogs and
 * navigation through it. onCreate creates the Helper. setContentView wraps every layout in a
 * container that detects the soft keyboard. The helperHttpRequest overloads fill in defaults for
 * Helper.HttpRequest, and onCreateDialog delegates to Helper. onActivityResult carries close-app
 * and go-home results from a finished child up through its parents, while the result and keyboard
 * callbacks are empty for subclasses to override.
 */
package com.zenvolio.library.android.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvolio.library.android.http.HttpRequest;
import com.zenvolio.library.android.layout.LinearLayoutThatDetectsSoftKeyboard;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperActivity extends Activity implements Helper.activity, LinearLayoutThatDetectsSoftKeyboard.Listener {
	
	
	// $ VARIABLES
	
		// PROTECTED
		protected boolean _isHome = false;
		
		/**
		 * Created in onCreate, so subclasses must call super.onCreate before using it or the
		 * helper methods. Setting _isHome stops up navigation at this screen.
		 */
		protected Helper helper;	
		
		// $ GETTERS
		
			public Helper getHelper() { return helper; }
		
		
	// $ TASK RELATED METHODS
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState); 
	
			helper = new Helper();
			helper.setActivity(this);	
			// Makes initActions cast this screen to HelperActivity.
			helper.setActivityType(Helper.ACTIVITY_TYPE_ACTIVITY);
			
		}
		
		@Override
		public void setContentView(final int layoutResID) {
			
			// Each layout is inflated into this container, fills it in both directions, and has
			// this screen registered as the container's listener.
			final LinearLayoutThatDetectsSoftKeyboard view = new LinearLayoutThatDetectsSoftKeyboard(this, null);
		    final LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
		    View child = li.inflate(layoutResID, null);		    
		    view.addView(child, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		    view.setListener(this);
		    
			super.setContentView(view);
			
		}
		
		
	// $ HELPER
	
		public void helperSetupActions() { helper.setupActions(); };
		public void helperSetupActions(final int upWrapperId, final int upButtonId) { helper.setupActions(upWrapperId, upButtonId); };
		
		/**
		 * These overloads always send over the plain base URL, except the one taking
		 * secureConnection. Only the displaysLoading overload can hide the loading display.
		 */
		public void helperHttpRequest(String passURI, final String[] keys, final String[] variables, final HttpRequest.RequestType TYPE) { helper.HttpRequest(passURI, keys, variables, false, true, null, TYPE, HttpRequest.MethodType.METHOD_GET); }
		public void helperHttpRequest(String passURI, final String[] keys, final String[] variables, final HttpRequest.RequestType TYPE, final HttpRequest.MethodType METHOD) { helper.HttpRequest(passURI, keys, variables, false, true, null, TYPE, METHOD); }
		public void helperHttpRequest(String passURI, final String[] keys, final String[] variables, final boolean displaysLoading, final HttpRequest.RequestType TYPE, final HttpRequest.MethodType METHOD) { helper.HttpRequest(passURI, keys, variables, false, displaysLoading, null, TYPE, METHOD); }
		public void helperHttpRequest(String passURI, final String[] keys, final String[] variables, final String loadingText, final HttpRequest.RequestType TYPE, final HttpRequest.MethodType METHOD) { helper.HttpRequest(passURI, keys, variables, false, true, loadingText, TYPE, METHOD); }
		public void helperHttpRequest(String passURI, final String[] keys, final String[] variables, final boolean secureConnection, final String loadingText, final HttpRequest.RequestType TYPE, final HttpRequest.MethodType METHOD) { helper.HttpRequest(passURI, keys, variables, secureConnection, true, loadingText, TYPE, METHOD); }
		
		/**
		 * Empty defaults; subclasses override the result form they need.
		 */
		@Override
		public void requestTaskFinished(HttpRequest.RequestType TYPE, String result) { }
			
		@Override
		public void requestTaskFinished(JSONObject result) { }
		
		@Override
		public void requestTaskFinished(JSONArray result) { }
		
		/**
		 * The ids are the Helper.DIALOG_ constants, and Helper reads and clears the staged text.
		 */
		@Override
		protected Dialog onCreateDialog(int id) { return helper.onCreateDialog(id); }
		
	
	// $ HTTP EVENTS
	
		public void requestTaskFailed() {
			
			// Consumed by the next onCreateDialog for DIALOG_ERROR. With no action button staged,
			// the only button removes the dialog and the screen stays open.
			helper.setDialogTitle("Connection Error");
			helper.setDialogMessage("There was an issue connecting to the server, please wait a few minutes and try again. We apologize for the inconvenience.");
			helper.setDialogDismissButton("Ok");
			
			// The dismiss text puts "Ok" on the first button.
			this.showDialog(Helper.DIALOG_ERROR);
			
		}
		
		
	// $ SOFT KEYBOARD
		
		public void onSoftKeyboardShown(boolean isShowing) { }
		
		
	// $ DIALOG ACTION
		
		public void dialogAction(final int id) {
			
			// Any action button of the error dialog finishes this screen with RESULT_CANCELED and
			// the close-app flag, which each parent's onActivityResult passes further up.
			final Intent resultIntent = new Intent();
			resultIntent.putExtra(Helper.NAVIGATION_CLOSE_APP, true);
			
			this.setResult(Activity.RESULT_CANCELED, resultIntent);
			this.finish();
			
		}
		
		
	// $ ACTIVITY METHODS
		
		@Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
			
			super.onActivityResult(requestCode, resultCode, intent);
			
			// Close-app takes precedence over go-home. Example: in home, then A, then B, up in B
			// finishes B with go-home. A is not home, so it calls upPressed and finishes too,
			// while home, with _isHome set, stays. Only parents that started the child with
			// startActivityForResult receive this.
			if (resultCode == Activity.RESULT_CANCELED && intent != null) {
				
				final boolean upPressed = intent.getBooleanExtra(Helper.NAVIGATION_GO_HOME, false);
				final boolean closingApp = intent.getBooleanExtra(Helper.NAVIGATION_CLOSE_APP, false);
				
				if (closingApp) {
					
					final Intent resultIntent = new Intent();
					resultIntent.putExtra(Helper.NAVIGATION_CLOSE_APP, true);
					
					this.setResult(Activity.RESULT_CANCELED, resultIntent);
					this.finish();
					
				} else if (!_isHome && upPressed) {
					
					helper.upPressed();
					
				}
				
			}
			
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    
			boolean result; 

			// Before Eclair the framework does not route the back key to onBackPressed, so a first
			// press (repeat count 0) is mapped here. Held keys and later versions use the default
			// handling.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				
			    onBackPressed();
			    
			    result = true;
			    
			} else {
				
				result = super.onKeyDown(keyCode, event);
				
			}
			
		    return result;
		    
		}
		
		@Override
		public void onBackPressed() { super.onBackPressed(); }
		
		
	// $ SAVE/RESTORE STATE
		
		public void onSaveInstanceState(Bundle outState) {
		    
			// Only framework state is saved; Helper's fields, such as the picked date, are not
			// written to the bundle.
			super.onSaveInstanceState(outState);
		    
		}
		
		public void onRestoreInstanceState(Bundle savedInstanceState) {
		    
			super.onRestoreInstanceState(savedInstanceState);
		    
		}

	
}
