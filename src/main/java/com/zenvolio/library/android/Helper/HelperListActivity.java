/*
 * A ListActivity base that hands dialog building, action setup and HTTP requests to a Helper it
 * creates in onCreate and marks with the list activity type. Every layout set by resource id is
 * wrapped in a LinearLayoutThatDetectsSoftKeyboard that has this activity as its listener. The
 * request-result and keyboard callbacks are left empty for subclasses to fill. Closing the app
 * travels up the activity stack as a cancelled result carrying the close flag: dialogAction starts
 * it and onActivityResult passes it on.
 */
package com.zenvolio.library.android.Helper;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenvolio.library.android.http.HttpRequest.MethodType;
import com.zenvolio.library.android.http.HttpRequest.RequestType;
import com.zenvolio.library.android.layout.LinearLayoutThatDetectsSoftKeyboard;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperListActivity extends ListActivity implements Helper.activity, LinearLayoutThatDetectsSoftKeyboard.Listener {
/**
 * Null until onCreate runs, so the helper methods below must not be called before it.
 */
protected Helper helper;
	/**
	 * Starts false, so up presses from child activities are acted on unless a subclass marks
	 * itself as the home screen.
	 */
	protected boolean _isHome = false;
	
	/**
	 * @return the helper
	 */
	public Helper getHelper() {
		return helper;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper = new Helper();
		helper.setActivity(this);
		helper.setActivityType(Helper.ACTIVITY_TYPE_LIST);
	}
	
	/**
	 * Only the resource-id form is wrapped; setContentView with a View goes straight to the
	 * framework. Inflating with a null root drops the layout root's own layout parameters, and the
	 * addView call gives it fill-parent width and height instead.
	 */
	@Override
	public void setContentView(int layoutResID) {
        LinearLayoutThatDetectsSoftKeyboard view = new LinearLayoutThatDetectsSoftKeyboard(this, null);
        LayoutInflater li = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view.addView(li.inflate(layoutResID, null), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setListener(this);
        super.setContentView(view);
	}
	
	public void helperSetupActions() {
		helper.setupActions();
	}
	
	public void helperSetupActions(int wrapperId, int upId) {
		helper.setupActions(wrapperId, upId);
	}
	
	/**
	 * Shows the loading indicator with its default text, with isSecure false, as a GET. The other
	 * overloads each change one or two of these, in helper.HttpRequest's argument order: secure
	 * flag, then loading flag, then loading text.
	 */
	public void helperHttpRequest(String path, String[] variableKeys, String[] variables, RequestType requestType) {
		helper.HttpRequest(path, variableKeys, variables, false, true, null, requestType, MethodType.METHOD_GET);
	}
	
	public void helperHttpRequest(String path, String[] variableKeys, String[] variables, RequestType requestType, MethodType requestMETHOD) {
		helper.HttpRequest(path, variableKeys, variables, false, true, null, requestType, requestMETHOD);
	}
	
	public void helperHttpRequest(String path, String[] variableKeys, String[] variables, boolean displaysLoading, RequestType requestType, MethodType requestMETHOD) {
		helper.HttpRequest(path, variableKeys, variables, false, displaysLoading, null, requestType, requestMETHOD);
	}
	
	public void helperHttpRequest(String path, String[] variableKeys, String[] variables, String loadingText, RequestType requestType, MethodType requestMETHOD) {
		helper.HttpRequest(path, variableKeys, variables, false, true, loadingText, requestType, requestMETHOD);
	}
	
	public void helperHttpRequest(String path, String[] variableKeys, String[] variables, boolean isSecure, String loadingText, RequestType requestType, MethodType requestMETHOD) {
		helper.HttpRequest(path, variableKeys, variables, isSecure, true, loadingText, requestType, requestMETHOD);
	}
	
	/**
	 * Empty hooks for subclasses to override with their handling of a request result.
	 */
	public void requestTaskFinished(RequestType TYPE, String result) {
		
	}
	
	public void requestTaskFinished(JSONObject result) {
		
	}
	
	public void requestTaskFinished(JSONArray result) {
		
	}
	
	/**
	 * Dialogs requested through showDialog, the error dialog among them, are built by the helper
	 * from the id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return helper.onCreateDialog(id);
	}
	
	/**
	 * The error text is fixed and is not taken from the failure.
	 */
	public void requestTaskFailed() {
		helper.setDialogTitle("Connection Error");
		helper.setDialogMessage("There was an issue connecting to the server, please wait a few minutes and try again. We apologize for the inconvenience.");
		helper.setDialogDismissButton("Ok");
		// The title, message and button are set first because showDialog builds the error dialog
		// through onCreateDialog, which delegates to helper.
		showDialog(Helper.DIALOG_ERROR);
	}
	
	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		
	}
	
	/**
	 * Whatever the dialog id, this finishes the activity with a cancelled result carrying the
	 * close flag, which a parent of this class picks up in onActivityResult and passes further up.
	 */
	public void dialogAction(int id) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Helper.NAVIGATION_CLOSE_APP, true);
		setResult(RESULT_CANCELED, resultIntent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	     super.onActivityResult(requestCode, resultCode, intent);
	     
	     // Only cancelled results that carry an intent, from children started for
	     // APPLICATION_STANDARD, are handled. A close flag is passed up by cancelling this
	     // activity too, so the whole stack unwinds. An up press is acted on only when this is
	     // not the home screen.
	     if(requestCode == Helper.ActivityType.APPLICATION_STANDARD && intent != null) {
	          switch (resultCode) {
	          // Any other result code is ignored. The close flag wins over the up flag when both
	          // are set.
	          case RESULT_CANCELED:
	        	  // Setup Return
	        	  boolean upPressed = intent.getBooleanExtra(Helper.NAVIGATION_GO_HOME, false);
	        	  boolean closingApp = intent.getBooleanExtra(Helper.NAVIGATION_CLOSE_APP, false);
		          
	        	  // Close App
		          if(closingApp) {
		        	  Intent resultIntent = new Intent();
		        	  resultIntent.putExtra(Helper.NAVIGATION_CLOSE_APP, true);
		        	  setResult(RESULT_CANCELED, resultIntent);
		        	  finish();
		          }
		          else if(!_isHome && upPressed) {
		        	  helper.upPressed();
		          }
	              break;
	          }
	     }
	}
	
	/**
	 * Only a first, non-repeated back press on platforms before ECLAIR is routed to onBackPressed
	 * and consumed; held-key repeats, newer platforms and every other key go to the framework's
	 * handling.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// Take care of calling this method on earlier versions of 
				// the platform where it doesn't exist.
				onBackPressed();
				return true;
			}
		}
		return super.onKeyDown( keyCode, event );
	}
	
	public void onBackPressed() {
		// Override this method to perform a custom action.
		super.onBackPressed();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
