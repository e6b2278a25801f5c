/*
 * A screen holds a Helper, which turns its HTTP calls into HttpAsyncTask runs with the screen as
 * delegate, and builds the error, loading, list and date dialogs that the screen's onCreateDialog
 * returns. Dialog title, text and buttons are staged through setters into private fields. The next
 * onCreateDialog reads them and then clears them, so the setters must be called before showDialog.
 * Up navigation finishes the screen with a go-home flag that parents pass along. The nested Device
 * and Member classes keep process-wide static data about the device and the current user.
 */
package com.zenvolio.library.android.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvolio.library.android.HttpAsyncTask;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper {
	
	
	// $ Events
	public interface activity {
		
		/**
		 * A screen must implement this interface. HttpRequest casts its Activity to it to serve as
		 * the HttpAsyncTask delegate, and the error dialog's action buttons call dialogAction with
		 * 1 or 2.
		 */
		void helperHttpRequest(String path, String[] keys, String[] variables, HttpRequest.RequestType TYPE);
		void helperHttpRequest(String path, String[] keys, String[] variables, HttpRequest.RequestType TYPE, HttpRequest.MethodType METHOD);
		void helperHttpRequest(String path, String[] keys, String[] variables, boolean displaysLoading, HttpRequest.RequestType TYPE, HttpRequest.MethodType METHOD);
		void helperHttpRequest(String path, String[] keys, String[] variables, String loadingText, HttpRequest.RequestType TYPE, HttpRequest.MethodType METHOD);
		void helperHttpRequest(String path, String[] keys, String[] variables, boolean isSecure, String loadingText, HttpRequest.RequestType TYPE, HttpRequest.MethodType METHOD);
		void requestTaskFinished(HttpRequest.RequestType TYPE, String result);
		void requestTaskFinished(JSONObject result);
		void requestTaskFinished(JSONArray result);
		void requestTaskFailed();
		
		void helperSetupActions();
		void helperSetupActions(int upWrapperId, int upButtonId);
		Helper getHelper();
		void dialogAction(int id);		
		
	}
	
	/**
	 * Receives the zero-based index of the item tapped in the DIALOG_LIST dialog.
	 */
	public interface OnListItemSelected {
		
		void onListItemSelected(int position);
		
	}
	
	
	// $ HELPER
	
		protected Activity activity;
		/**
		 * Must be set before anything else runs, since the request, navigation and dialog paths
		 * all dereference it.
		 */
		protected void setActivity(final Activity a) { activity = a; }
		protected Activity getActivity() { return activity; }
		
		/**
		 * Holds one of the ACTIVITY_TYPE_ constants and chooses which concrete screen class
		 * initActions casts the activity to.
		 */
		private int activityType;
		protected void setActivityType(final int t) { activityType = t; }
		protected int getActivityType() { return activityType; }
		

		// $ VARIABLES
		
			// PROTECTED
			protected String NOCONNECTION_MESSAGE = "You must be connected to the internet to use this application.";			
			/**
			 * The secure flag chooses URI_BASE or URI_BASE_SECURE as the prefix.
			 * URI_BASE_VARIABLES is appended after the path only for non-POST requests that have
			 * keys and values.
			 */
			protected String URI_BASE = "";
			protected String URI_BASE_SECURE = "";
			protected String URI_BASE_VARIABLES = "";
			/**
			 * Extra POST fields combined with the caller's keys and values. When null, only the
			 * caller's arrays are posted.
			 */
			protected String[] URI_BASE_VARIABLES_KEYS = null;
			protected String[] URI_BASE_VARIABLES_VALUES = null;
				
			// PUBLIC
			public static final int DIALOG_ERROR = 0;
			/**
			 * These ids are the values passed to showDialog and switched on in onCreateDialog.
			 */
			public static final int DIALOG_LOADING = 1;
			public static final int DIALOG_LIST = 2;
			public static final int DIALOG_DATE = 3;
			
			/**
			 * Defaults for the error dialog, replaced by any staged title, message or button text.
			 */
			public static final String DIALOG_TITLE_ERROR = "Error!";
			public static final String DIALOG_MESSAGE_ERROR = "An error occured!";
			public static final String DIALOG_BUTTON_ERROR = "OK";
		
			/**
			 * Loading dialog defaults, each replaced by a staged title or message.
			 */
			public static final String DIALOG_TITLE_LOADING = "";
			public static final String DIALOG_MESSAGE_LOADING = "loading...";
			
			/**
			 * Default list dialog title, replaced by a staged title.
			 */
			public static final String DIALOG_TITLE_LIST = "Options";
			
			// PRIVATE
			private String dialogTitle;
			/**
			 * Staged settings read by the next onCreateDialog and reset by clearDialog.
			 */
			private String dialogMessage;
			private String dialogDismissButton;
			private String dialogActionButton;
			private String dialogAction2Button;
			/**
			 * Unlike the other staged fields, this list and its listener survive clearDialog, so
			 * they carry over to later list dialogs.
			 */
			private CharSequence[] dialogOptionsList;
		
		
			// $ NAVIGATION
				
				// PUBLIC
				public static final String NAVIGATION_CLOSE_APP = "navigation_close_app";
				/**
				 * Boolean Intent extras read in onActivityResult. Close-app finishes each
				 * receiving HelperActivity in turn; go-home unwinds until a home screen.
				 */
				public static final String NAVIGATION_GO_HOME = "navigation_go_home";
				/**
				 * Values for activityType: initActions casts to HelperActivity for 0 and to
				 * HelperListActivity for 1.
				 */
				public static final int ACTIVITY_TYPE_ACTIVITY = 0;
				public static final int ACTIVITY_TYPE_LIST = 1;
			
				// PRIVATE
				private static int upWrapperId;
				/**
				 * These are static, so ids passed once to setupActions(wrapperId, upId) are shared
				 * by every Helper, and later screens can call setupActions() alone.
				 */
				private static int upButtonId;
						
			
			// $ DIALOG OPTIONS (LIST)
	
				private OnListItemSelected dialogOptionsListener = null;
					
			
			// $ DE VARIABLES
				
				// PUBLIC
				public int mYear;
				/**
				 * The picker's initial date, updated when a date is set. The month is zero-based
				 * as DatePicker uses it, and all three start at 0.
				 */
				public int mMonth;
				public int mDay;
				
				// PRIVATE
				private Button fromDateButton = null;
				/**
				 * fromDateButton must be set for getDateDialog to build a picker. toDateButton is
				 * optional.
				 */
				private Button toDateButton = null;
		
				/**
				 * Step added to a newly picked from-date to fill the to-button; by default one
				 * calendar day.
				 */
				private int dateIncrementType = Calendar.DAY_OF_YEAR;
				private int dateIncrementAmount = 1;
			
			// $ DIALOG RELATED
				
				// PRIVATE
				private DialogInterface.OnCancelListener dialogCancelListener = null;
				
		
	
	// UTIL
		
		public void setupActions() { initActions(); }
		
		/**
		 * Stores the shared wrapper and up-button ids before wiring, so later calls to
		 * setupActions() reuse them.
		 */
		public void setupActions(final int wrapperId, final int upId){
			
			upWrapperId = wrapperId;
			upButtonId = upId;
			
			initActions();
			
		}

		
		/**
		 * Finds the up button inside the stored wrapper view and, on non-home screens, makes it
		 * call upPressed. Requires the current content view to contain the stored wrapper id.
		 */
		public void initActions() {
			
			LinearLayout wrapper = (LinearLayout) activity.findViewById(upWrapperId);
			ImageButton upButton = (ImageButton) wrapper.findViewById(upButtonId);
			
			switch (activityType) {
			
				case ACTIVITY_TYPE_ACTIVITY:
					
					// _isHome is read through the concrete screen class, so the activity must
					// match activityType or the cast throws.
					if (!((HelperActivity)activity)._isHome) {
							
						upButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { upPressed(); } });
						
					}
					
					break;
					
				case ACTIVITY_TYPE_LIST:
					
					if (!((HelperListActivity)activity)._isHome) {
							
						upButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { upPressed(); } });
						
					}
					
					break;
					
			}
					
		}
		
		/**
		 * Non-POST requests with both arrays get a full URL built here. POST requests send base
		 * plus path and pass the fields separately. A non-POST request without both arrays
		 * executes passURI exactly as given, with no base prefix.
		 */
		protected void HttpRequest(String passURI, final String[] keys, final String[] variables, final boolean secureConnection, final boolean displaysLoading, final String loadingText, final HttpRequest.RequestType TYPE, final HttpRequest.MethodType METHOD) {
			
			// When offline, this stages an error dialog and stops. With no dismiss text, the "OK"
			// action button takes the first slot and calls dialogAction(1) on the screen.
			if (!Util.hasActiveInternetConnection(activity)) {
				
				setDialogTitle("No Internet!");
				setDialogMessage(NOCONNECTION_MESSAGE);
				setDialogActionButton("OK");
				
				activity.showDialog(DIALOG_ERROR);
				return;	
				
			}
			
			if (METHOD != HttpRequest.MethodType.METHOD_POST && keys != null && variables != null) {
				
				// A length mismatch drops every pair rather than pairing some. For example, two
				// keys with one value give keysLength 0, so only the base query is sent.
				final int keysLength = variables.length == keys.length ? keys.length : 0;
				StringBuilder sb = secureConnection ? new StringBuilder(URI_BASE_SECURE) : new StringBuilder(URI_BASE);
				
				sb.append(passURI);
				sb.append(URI_BASE_VARIABLES);
				
				if (keysLength > 0) {
				
					for (int i=0; i<keysLength; i++) {
						
						// Each pair is URL-encoded and joined with &. For example, base "B/", path
						// "list", URI_BASE_VARIABLES "?v=1" and key q with value "a b" give
						// "B/list?v=1&q=a+b".
						sb.append("&");
						sb.append(URLEncoder.encode(keys[i]));
						sb.append("=");
						sb.append(URLEncoder.encode(variables[i]));							
						
					}							
					
				} 		
							
				passURI = sb.toString();
				
			}
			
			HttpAsyncTask httpTask = new HttpAsyncTask();
			if (loadingText != null) httpTask.setLoadingText(loadingText);
			httpTask.METHOD = METHOD;
			httpTask.TYPE = TYPE;
			httpTask.displaysLoading = displaysLoading;
			// The Activity must implement Helper.activity, or this cast throws ClassCastException.
			httpTask.setDelegate((activity) activity);
			
			switch (METHOD) {
			
				case METHOD_POST:					
					
					// Base fields are combined with the caller's through Util.arrayMerge only when
					// they are configured. Otherwise the caller's arrays are posted as given.
					final String[] postKeys = URI_BASE_VARIABLES_KEYS != null ? Util.arrayMerge(URI_BASE_VARIABLES_KEYS, keys) : keys;
					final String[] postVariables = URI_BASE_VARIABLES_VALUES != null ? Util.arrayMerge(URI_BASE_VARIABLES_VALUES, variables) : variables;
					
					httpTask.setPostVariables(postKeys, postVariables);
					// The POST URL gets the base prefix here, but URI_BASE_VARIABLES is not
					// appended.
					httpTask.execute((secureConnection ? URI_BASE_SECURE : URI_BASE) + passURI);
					
					break;
					
				default:
					
					httpTask.execute(passURI);
										
			}
			
		}	
		
		/**
		 * Finishes with RESULT_CANCELED and the go-home flag. HelperActivity.onActivityResult in
		 * the parent repeats this until it reaches a screen with _isHome set.
		 */
		protected void upPressed() {
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra(Helper.NAVIGATION_GO_HOME, true);
			
			activity.setResult(Activity.RESULT_CANCELED, resultIntent);
			activity.finish();
			
		}
				
		
	// $ SETTERS
		
		// DIALOG
			
			public void setDialogTitle(String obj) { dialogTitle = obj; }
			public void setDialogMessage(String obj) { dialogMessage = obj; }
			public void setDialogDismissButton(String obj) { dialogDismissButton = obj; }
			public void setDialogActionButton(String obj) { dialogActionButton = obj; }
			public void setDialogAction2Button(String obj) { dialogAction2Button = obj; }
			/**
			 * Set together; the listener is called for each tap in the next list dialog.
			 */
			public void setDialogOptionsList(final CharSequence[] list, final OnListItemSelected listener) {
				
				dialogOptionsList = list;
				dialogOptionsListener = listener;
				
			}
			
		
		// DATE SELECTOR
	
			public void setFromDateButton(Button obj) { fromDateButton = obj; }
			public void setToDateButton(Button obj) { toDateButton = obj; }
			
			/**
			 * Accepts any Calendar field constant used with Calendar.add. For example,
			 * Calendar.MONTH with amount 1 moves the to-date one month past the from-date.
			 */
			public void setDateIncrementType(int obj) { dateIncrementType = obj; }
			public void setDateIncrementAmount(int obj) { dateIncrementAmount = obj; }
			
		// DIALOG
	
			public void setDialogCancelListener(DialogInterface.OnCancelListener obj) { dialogCancelListener = obj; }
			
			
			
			
			
			
			
			
			
			
	
	
	// $ DIALOG METHODS (SPECIAL INITIALIZATION FOR DIALOG)		
		
		public Dialog onCreateDialog(int id) {
									
			// Android calls onCreateDialog once per id and caches the result until removeDialog,
			// so each branch reads the staged fields now and clears them for the next dialog. Any
			// unknown id, including DIALOG_ERROR, builds the error dialog.
			switch(id) {
			
				case DIALOG_LOADING:
												
					ProgressDialog pDialog = new ProgressDialog(activity);
					// Staged settings must be applied before clearDialog wipes them.
					setDialogLoading(pDialog);	
					clearDialog();
					
					return pDialog;
					
				case DIALOG_LIST:
					
					AlertDialog.Builder dialogListBuilder = getListDialogBuilder();					
					clearDialog();
										
					return dialogListBuilder.create();	
					
				case DIALOG_DATE:
					
					DatePickerDialog dDialog = getDateDialog();
					clearDialog();
					
					return dDialog;
					
				default:
								
					// The error dialog is created first because setDialogError fills its button
					// slots directly. It is also shown inside setDialogError before being
					// returned.
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);				    				    
					AlertDialog  aDialog = dialogBuilder.create();	
	
					setDialogError(aDialog);	
					clearDialog();
	
					return aDialog;	
							    				   		
			}
		
		}
		
		/**
		 * Resets the title, message, button texts and cancel listener. The options list, its
		 * listener, the date buttons and the increment settings are kept.
		 */
		private void clearDialog() {
			
			dialogTitle = null;
			dialogMessage = null;
			dialogDismissButton = null;
			dialogActionButton = null;
			dialogAction2Button = null;
			
			dialogCancelListener = null;
			
		}
			
		/**
		 * With dismiss text, dismiss takes the first slot, the action the second and action 2 the
		 * third. Without it, the action moves to the first slot and action 2 to the second. Action
		 * 2 appears only when action text is also staged. Each button removes the dialog so that
		 * the next showDialog rebuilds it with fresh text.
		 */
		private void setDialogError(AlertDialog dialog) {
			
			dialog.setTitle(DIALOG_TITLE_ERROR);
			dialog.setMessage(DIALOG_MESSAGE_ERROR);
			// Default OK button, replaced when staged dismiss or action text takes the same first
			// slot.
			dialog.setButton(DIALOG_BUTTON_ERROR, new DialogInterface.OnClickListener() {
						
				public void onClick(DialogInterface dialog, int which) {
					
					activity.removeDialog(DIALOG_ERROR);
					
				}
				
			});
			dialog.setCancelable(true);
			
			if (dialogTitle != null) dialog.setTitle(dialogTitle);
			if (dialogMessage != null) dialog.setMessage(dialogMessage);
			
			if (dialogDismissButton != null) {
				
				dialog.setButton(dialogDismissButton, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						activity.removeDialog(DIALOG_ERROR);
						
					}
					
				});	
				
				if (dialogActionButton != null) {
					
					dialog.setButton2(dialogActionButton, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							activity.removeDialog(DIALOG_ERROR);
							((activity) activity).dialogAction(1);
							
						}
						
					});	
					
					if (dialogAction2Button != null) {
						
						dialog.setButton3(dialogAction2Button, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								activity.removeDialog(DIALOG_ERROR);
								((activity) activity).dialogAction(2);
								
							}
							
						});	
						
					}	
					
				}		
				
			} else if (dialogActionButton != null) {
				
					dialog.setButton(dialogActionButton, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
							activity.removeDialog(DIALOG_ERROR);
							((activity) activity).dialogAction(1);
							
						}
						
					});	
					
					if (dialogAction2Button != null) {
						
						dialog.setButton2(dialogAction2Button, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								activity.removeDialog(DIALOG_ERROR);
								((activity) activity).dialogAction(2);
								
							}
							
						});	
						
					}					
				
			}		
			
			if (dialogCancelListener != null) dialog.setOnCancelListener(dialogCancelListener);
			// Shown here, inside onCreateDialog, after all settings are applied.
			dialog.show();
			
		}			
		
		private void setDialogLoading(ProgressDialog dialog) {
			
			dialog.setTitle(DIALOG_TITLE_LOADING);
			dialog.setMessage(DIALOG_MESSAGE_LOADING);
			// The back key cannot cancel this dialog; only a staged dismiss button removes it.
			dialog.setCancelable(false); 
			
			if (dialogTitle != null) dialog.setTitle(dialogTitle);
			if (dialogMessage != null) dialog.setMessage(dialogMessage);
			
			if (dialogDismissButton != null) {
				
				dialog.setButton(dialogDismissButton, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						activity.removeDialog(DIALOG_LOADING);
						
					}
					
				});		
				
			}
			
			if (dialogCancelListener != null) dialog.setOnCancelListener(dialogCancelListener);
			
		}
		
		/**
		 * Builds but does not show the list dialog. Without a staged options list it has only a
		 * title.
		 */
		private AlertDialog.Builder getListDialogBuilder() {
			
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);				    				    
			
		    dialogBuilder.setTitle(DIALOG_TITLE_LIST);
		    dialogBuilder.setCancelable(true);
		    
		    if (dialogTitle != null) dialogBuilder.setTitle(dialogTitle);
		    
		    if (dialogOptionsList != null) dialogBuilder.setItems(dialogOptionsList, new DialogInterface.OnClickListener() {
		    	
		    	public void onClick(DialogInterface dialog, int position) {
		    		
		    		// position is the zero-based index into dialogOptionsList.
		    		dialogOptionsListener.onListItemSelected(position);
		    		
		    	}
		    	
		    });
		    
		    return dialogBuilder;
			
		}
		
		/**
		 * Returns null when fromDateButton is unset. Otherwise the picker opens at mYear, mMonth
		 * and mDay.
		 */
		private DatePickerDialog getDateDialog() {
			
			if (fromDateButton != null) {
				
				final DatePickerDialog dDialog = new DatePickerDialog(activity, 
	    	            new DatePickerDialog.OnDateSetListener() {
	    	                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	    	                    // Stores the picked values so that the button text and later
	    	                    // pickers reflect them.
	    	                    mYear = year;
	    	                    mMonth = monthOfYear;
	    	                    mDay = dayOfMonth;
	    	                    
	    	                    updateDateSelectorButton(view);
	    	                }
	    	            }, mYear, mMonth, mDay);		
	    		
				return dDialog;
				
			}
			
			return null;
			
		}
		
		/**
		 * Writes the picked date to fromDateButton. It moves toDateButton forward when that button
		 * still shows the placeholder or a date not after the new from-date.
		 */
		private void updateDateSelectorButton(final DatePicker datepicker) {
            
    		datepicker.updateDate(mYear, mMonth, mDay);
    		
            try {       	
            	
            	// Convert Date
            	final SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d");
            	// mMonth is zero-based, so 1 is added before parsing with the M pattern; month 0
            	// becomes "1".
            	Date date = df.parse(String.valueOf(mYear) + "/" + (mMonth + 1) + "/" + String.valueOf(mDay));            	
            	
            	// Full day name, full month name, day and year. The to-button text is parsed back
            	// with this same pattern, so it must be in this format or be "- optional -".
            	final SimpleDateFormat df1 = new SimpleDateFormat("EEEE, MMMM d, yyyy");
            	fromDateButton.setText(df1.format(date));
            	
            	if (toDateButton != null) {
            		
            		// Example with the defaults: a from-date equal to or later than the to-date
            		// moves the to-date to one day after the from-date. An earlier from-date
            		// leaves the to-date unchanged.
            		if (toDateButton.getText().toString().equals("- optional -") || date.getTime() >= df1.parse(toDateButton.getText().toString()).getTime()) {
            			
            			Calendar c = Calendar.getInstance();
                    	c.setTime(date);
                    	// Adds dateIncrementAmount units of dateIncrementType to the new
                    	// from-date.
                    	c.add(dateIncrementType, dateIncrementAmount);
                    	date = c.getTime();
                    	                         	            	
                    	toDateButton.setText(df1.format(date));
            			
            		}
            		
            	}
            	            
            } catch (Exception e) {
            	
            	// Parse or format failures are only logged here; text already set on
            	// fromDateButton stays.
            	Util.l(Util.Type.e, "Helper", e.toString());
            	
            }
    		
    	}
		
		
	// $ CLASSES/ENUMS
		
		// DEVICE
		
			public static class Device {
				
				// $ VARIABLES
				
					private static String UDID = null;
					/**
					 * Static values filled by load; they are null until it runs, and the getters
					 * do not call it.
					 */
					private static String model = null;
					private static String name = null;
					private static String systemName = null;
					private static String systemVersion = null;

				
				// $ GETTERS
					
					public static String getUDID() { return UDID; }
					public static String getModel() { return model; }
					public static String getName() { return name; }
					public static String getSystemName() { return systemName; }
					public static String getSystemVersion() { return systemVersion; }
										
				    /**
				     * Builds UDID from the system serial and ANDROID_ID. Equal values give
				     * ANDROID_ID, one empty value gives the other, and two present values give
				     * serial and ANDROID_ID joined by "-". When neither is available, a random
				     * UUID is saved under "UDID" and reused on later loads.
				     */
				    public static void load(final Context context) {
				        
				        String serial = null;
				        String androidId = null;
				 
				        try {
				            
				        	// android.os.SystemProperties is read by reflection. A failure at any
				        	// step is swallowed and leaves the ids not yet read as null.
				        	final Class<?> c = Class.forName("android.os.SystemProperties");
				            final Method get = c.getMethod("get", String.class);
				            
				            serial = (String) get.invoke(c, "ro.serialno");
				            androidId = Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);         
				 
				        } catch (Exception e) { }   		        
				        
				        if ((serial != null && !serial.equals("")) || (androidId != null && !androidId.equals(""))) {
				            
				        	if (serial.equals(androidId)) {
				            
				        		UDID = androidId;
				        		
				        	} else {
				            
					            if (serial == null || serial.equals("")) UDID = androidId;
				            
					            else if (androidId == null || androidId.equals("")) UDID = serial;
					            
					            else UDID = serial + "-" + androidId;
					 
					        }            
				        
				        } else {
				            
				            // Use device saved option        	
				            final SharedPreferences pref = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
				                	
				            // Preferences come from Activity.getPreferences, so context must be an
				            // Activity, and the saved id is only found again through the same
				            // activity class.
				            String id = pref.getString("UDID", "");            
				            
				            if (id.equals("")) {
				            	
				            	id = UUID.randomUUID().toString();
				                UDID = id;
				                
				                SharedPreferences.Editor editor = pref.edit();
				                editor.putString("UDID", UDID);
				                // commit writes synchronously, so the new id is stored before load
				                // returns.
				                editor.commit();
				            
				            } else {
				            	
				                UDID = id;
				                
				            }
				            
				        }
				        
				        Util.tl(UDID);
				        
				        model = Build.MODEL;
				        // The device name and system name are fixed strings, not read from the
				        // system.
				        name = "unknown";
				        systemName = "android";
				        systemVersion = Build.VERSION.RELEASE;
				        
				    }
				    
			}
			
			
		// MEMBER

			public static class Member {
				
				// $ VARIABLES				
				 
					private static String memberID = null;
					/**
					 * Process-wide current member and location; the coordinates stay 0 until
					 * setGeoCoord is called.
					 */
					private static double geoLat = 0;
					private static double geoLng = 0;
					
					
				// $ GETTERS
					
					public static String getMemberID() { return memberID; }
					public static void setMemberID(String obj) { memberID = obj; }
					
					public static double getGeoLat() { return geoLat; }
					/**
					 * String forms use String.valueOf, so 0 gives "0.0".
					 */
					public static String getGeoLatString() { return String.valueOf(geoLat); }
					public static double getGeoLng() { return geoLng; }
					public static String getGeoLngString() { return String.valueOf(geoLng); }
					
					public static void setGeoCoord(final double lat, final double lng) { geoLat = lat; geoLng = lng; }
										
			}
			
		
			public static class ActivityType {
				
				// $ VARIABLES
				
					public final static int APPLICATION_STANDARD = 1;
					public final static int APPLICATION_ACCOUNT_LOGIN = 2;
					public final static int APPLICATION_ACCOUNT_LOGOUT = 3;
					public final static int APPLICATION_SET_FILTERS = 4;				
					public final static int APPLICATION_UPDATE_DATA = 5;	
					public final static int APPLICATION_SCAN_QR = 6;
					public final static int APPLICATION_CAPTURE_IMAGE = 7;
					public final static int APPLICATION_LOAD_LIBRARY_IMAGE = 8;
	
			}    
    
}
