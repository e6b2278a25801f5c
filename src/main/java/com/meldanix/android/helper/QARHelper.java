/*
 * Specialises the library Helper for this app in two ways. It sets the service base address and
 * API credentials before each HTTP request, and it runs an action bar of image buttons. Activities
 * implementing the nested activity interface forward calls to setupActions, displayActions and
 * updateCompareNow, and they get button presses back through actionPressed. initActions must run
 * before displayActions or updateCompareNow, because both use only the buttons it looks up. The
 * nested constant classes hold the shared intent extra keys, entity type codes and service path
 * names.
 */
package com.meldanix.android.helper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.meldanix.android.R;

/**
 * Helper for API requests and the action bar.
 *	Normally, use this helper class through QARHelperActivity, QARHelperListActivity, etc
 * 
 */

public class QARHelper extends Helper {
	
	/**
	 * Callback contract for the host activity. Each action button's listener casts the helper's
	 * activity to this type, so the activity must implement it.
	 */
	public interface activity {
		public void helperSetupActions(Action[] actions);
		public void helperDisplayActions(Action[] actions);
		public void actionPressed(Action action);
		public boolean helperUpdateCompareNow(int selectedAmount);
	}
	
	/**
	 * Keys for intent extras passed between screens. QCAdButton and QCAdActivity use
	 * QARAD_FULLIMAGE and QARAD_URL as a pair.
	 */
	public static class BundleKey {
		public static final String FILTERS = "filters";
		public static final String PHOTOS = "photos";
		public static final String QARAD_IMAGEPATH = "adimagepath";
		public static final String QARAD_FULLIMAGE = "adfullimage";
		public static final String QARAD_URL = "adURL";
		public static final String QARS = "qars";
		public static final String QAR = "qar";
		public static final String CONTACT = "contact";
		public static final String DEALER = "dealer";
		public static final String ENTITY_ID = "entityID";
		public static final String ENTITY_TYPE = "entityType";
	}
	
	/**
	 * Entity type codes are held as strings, so they fit the String arrays that HttpRequest takes.
	 */
	public static class EntityType {
		public static final String Dealer = "1";
		public static final String Contact = "2";
		public static final String Vehicle = "3";
	}
	
	public static class URI_CONTENT {
		public static final String CREATEMEMBER = "createmember";
		public static final String DEALER = "dealer";
		public static final String MEMBER = "member";
		public static final String RATING = "rating";
		public static final String RATINGCOMMENTS = "ratingcomments";
		public static final String REDIRECT = "redirect";
		public static final String RETRIEVEADS = "ads";
		public static final String SERVICE = "service";
		public static final String VEHICLE = "vehicle";
		public static final String VEHICLES = "vehicles";
		public static final String VISIT = "visit";
	}
	
	/**
	 * Guards the block in HttpRequest that fills the superclass's base address and credential
	 * fields.
	 */
	private boolean baseDataInitialized = false;
	
	/**
	 * One constant per action bar button, except COMPARENOW, which maps to four buttons, one per
	 * selection count.
	 */
	public enum Action {
		ASK,
		CANCEL,
		COMPARE,
		COMPARENOW,
		FILTER,
		LOGIN,
		RATE,
		RATE_ON,
		SEARCH,
		SHARE,
	}
	
	private ImageButton actionButtonAsk;
	private ImageButton actionButtonCancel;
	private ImageButton actionButtonCompare;
	/**
	 * The four compare-now buttons stand for selection counts 0, 1, 2 and 3 or more.
	 * updateCompareNow keeps exactly one of them visible.
	 */
	private ImageButton actionButtonCompareNow0;
	private ImageButton actionButtonCompareNow1;
	private ImageButton actionButtonCompareNow2;
	private ImageButton actionButtonCompareNow3;
	private ImageButton actionButtonFilter;
	private ImageButton actionButtonLogin;
	private ImageButton actionButtonRate;
	private ImageButton actionButtonRateOn;
	private ImageButton actionButtonSearch;
	private ImageButton actionButtonShare;
	
	/**
	 * Frame that is shown and hidden together with the compare-now buttons.
	 */
	private FrameLayout actionMarginCompareNow;
	
	/**
	 * The override only calls super. Redeclaring the protected method in this package lets
	 * QARHelperActivity and QARHelperListActivity call it.
	 */
	@Override
	protected void setActivity(Activity a) {
		super.setActivity(a);
	}
	
	/**
	 * Same reason as setActivity: the override exposes setActivityType to the activity classes in
	 * this package.
	 */
	@Override
	protected void setActivityType(int t) {
		super.setActivityType(t);
	}
	
	/**
	 * Sets the base fields the superclass reads, then hands the request on. NOCONNECTION_MESSAGE
	 * is read from string resources, so setActivity must have run first.
	 */
	@Override
	protected void HttpRequest(String path, String[] variableKeys, String[] variables, boolean isSecure, boolean displayLoading, String loadingText, HttpRequest.RequestType requestTYPE, HttpRequest.MethodType requestMETHOD) {
		if(!baseDataInitialized) {
			NOCONNECTION_MESSAGE = activity.getResources().getString(R.string.error_noconnection_message);
			// The service address can be pointed elsewhere with the qar.uri.base system property.
			URI_BASE = System.getProperty("qar.uri.base", "https://code.app.example/QCService_v2/");
			URI_BASE_SECURE = "";
			// The credential pairs are held twice: once as a query string and once as parallel key
			// and value arrays, which the POST branch below uses.
			URI_BASE_VARIABLES = "/?apiun=API_USER&apipw=API_PASSWORD";
			URI_BASE_VARIABLES_KEYS = new String[] {"apiun", "apipw"};
			URI_BASE_VARIABLES_VALUES = new String[] {"API_USER", "API_PASSWORD"};
			baseDataInitialized = false;
		}
		// Non-POST requests pass the caller's variables unchanged. For POST, both merges take
		// their arguments in the same order so that each key stays paired with its value by index.
		// That pairing needs variableKeys and variables of equal length.
		if(requestMETHOD != HttpRequest.MethodType.METHOD_POST) {
			super.HttpRequest(path, variableKeys, variables, isSecure, displayLoading, loadingText, requestTYPE, requestMETHOD);
		} else {
			// POST requests carry the API credentials in the body
			super.HttpRequest(path, Util.arrayMerge(URI_BASE_VARIABLES_KEYS, variableKeys), Util.arrayMerge(URI_BASE_VARIABLES_VALUES, variables), isSecure, displayLoading, loadingText, requestTYPE, requestMETHOD);
		} 
	}
	
	/**
	 * Sets up the bar and shows only the given actions in one call. The no-argument overload below
	 * skips displayActions.
	 */
	public void setupActions(Action[] actions) {
		super.setupActions(R.id.action_bar_ref, R.id.action_up);
		displayActions(actions);
	}
	
	@Override
	public void setupActions() {
		super.setupActions(R.id.action_bar_ref, R.id.action_up);
	}
	
	/**
	 * Looks up every action button in the activity's layout and wires each one to actionPressed
	 * with its Action. The layout must contain every id used here, because each looked-up view is
	 * used without a null check.
	 */
	@Override
	public void initActions() {
		super.initActions();
		
		actionMarginCompareNow		= (FrameLayout)getActivity().findViewById(R.id.action_comparenow_margin);
		
		actionButtonAsk 			= (ImageButton) getActivity().findViewById(R.id.action_ask);
		actionButtonCancel 			= (ImageButton) getActivity().findViewById(R.id.action_cancel);
		actionButtonCompare  		= (ImageButton) getActivity().findViewById(R.id.action_compare);
		actionButtonCompareNow0  	= (ImageButton) getActivity().findViewById(R.id.action_comparenow_0);
		actionButtonCompareNow1  	= (ImageButton) getActivity().findViewById(R.id.action_comparenow_1);
		actionButtonCompareNow2  	= (ImageButton) getActivity().findViewById(R.id.action_comparenow_2);
		actionButtonCompareNow3  	= (ImageButton) getActivity().findViewById(R.id.action_comparenow_3);
		actionButtonFilter			= (ImageButton) getActivity().findViewById(R.id.action_filter);
		actionButtonLogin			= (ImageButton) getActivity().findViewById(R.id.action_login);
		actionButtonRate			= (ImageButton) getActivity().findViewById(R.id.action_rate);
		actionButtonRateOn			= (ImageButton) getActivity().findViewById(R.id.action_rate_on);
		actionButtonSearch			= (ImageButton) getActivity().findViewById(R.id.action_search);
		actionButtonShare			= (ImageButton) getActivity().findViewById(R.id.action_share);

		// The 0 and 1 compare-now buttons are disabled. They still get listeners, but only the 2
		// and 3 buttons can actually fire COMPARENOW.
		actionButtonCompareNow0.setEnabled(false);
		actionButtonCompareNow1.setEnabled(false);

		// Setup Actions
		actionButtonAsk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.ASK);
			}
		});
		actionButtonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.CANCEL);
			}
		});
		actionButtonCompare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.COMPARE);
			}
		});
		actionButtonCompareNow0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.COMPARENOW);
			}
		});
		actionButtonCompareNow1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.COMPARENOW);
			}
		});
		actionButtonCompareNow2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.COMPARENOW);
			}
		});
		actionButtonCompareNow3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.COMPARENOW);
			}
		});
		actionButtonFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.FILTER);
			}
		});
		actionButtonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.LOGIN);
			}
		});
		actionButtonRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.RATE);
			}
		});
		actionButtonRateOn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.RATE_ON);
			}
		});
		actionButtonSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.SEARCH);
			}
		});
		actionButtonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((QARHelper.activity)getActivity()).actionPressed(Action.SHARE);
			}
		});
	}
	
	/**
	 * Hides every button and the compare-now frame, then shows those named in actions. A null
	 * array leaves all hidden, duplicates are harmless, and order does not matter. For example,
	 * {SEARCH, COMPARENOW} leaves the search button, the zero-count compare-now button and its
	 * frame visible.
	 */
	public void displayActions(Action[] actions) {
		actionButtonAsk.setVisibility(View.GONE);
		actionButtonCancel.setVisibility(View.GONE);
		actionButtonCompare.setVisibility(View.GONE);
		actionButtonCompareNow0.setVisibility(View.GONE);
		actionButtonCompareNow1.setVisibility(View.GONE);
		actionButtonCompareNow2.setVisibility(View.GONE);
		actionButtonCompareNow3.setVisibility(View.GONE);
		actionMarginCompareNow.setVisibility(View.GONE);
		actionButtonFilter.setVisibility(View.GONE);	
		actionButtonLogin.setVisibility(View.GONE);
		actionButtonRate.setVisibility(View.GONE);
		actionButtonRateOn.setVisibility(View.GONE);
		actionButtonSearch.setVisibility(View.GONE);
		actionButtonShare.setVisibility(View.GONE);

		if(actions != null) {
			for (Action action : actions) {
				if(action == Action.ASK) {
					actionButtonAsk.setVisibility(View.VISIBLE);
				} else if(action == Action.CANCEL) {
					actionButtonCancel.setVisibility(View.VISIBLE);
				} else if(action == Action.COMPARE) {
					actionButtonCompare.setVisibility(View.VISIBLE);
				} else if(action == Action.COMPARENOW) {
					actionButtonCompareNow0.setVisibility(View.VISIBLE);
					actionMarginCompareNow.setVisibility(View.VISIBLE);
				} else if(action == Action.FILTER) {
					actionButtonFilter.setVisibility(View.VISIBLE);
				} else if(action == Action.LOGIN) {
					actionButtonLogin.setVisibility(View.VISIBLE);
				} else if(action == Action.RATE) {
					actionButtonRate.setVisibility(View.VISIBLE);
				} else if(action == Action.RATE_ON) {
					actionButtonRateOn.setVisibility(View.VISIBLE);
				} else if(action == Action.SEARCH) {
					actionButtonSearch.setVisibility(View.VISIBLE);
				} else if(action == Action.SHARE) {
					actionButtonShare.setVisibility(View.VISIBLE);
				}
			}
		}

	}
	
	/**
	 * Shows the frame and exactly one count button. Values of 0 or less pick the first button, 1
	 * and 2 pick their own, and 3 or more pick the last. For example, 5 shows the 3 button and
	 * returns false, while -1 shows the 0 button and returns true.
	 */
	public boolean updateCompareNow(int selectedAmount) {
		actionMarginCompareNow.setVisibility(View.VISIBLE);
		
		actionButtonCompareNow0.setVisibility(selectedAmount <= 0 ? View.VISIBLE : View.GONE);
		actionButtonCompareNow1.setVisibility(selectedAmount == 1 ? View.VISIBLE : View.GONE);
		actionButtonCompareNow2.setVisibility(selectedAmount == 2 ? View.VISIBLE : View.GONE);
		actionButtonCompareNow3.setVisibility(selectedAmount >= 3 ? View.VISIBLE : View.GONE);

		//true while no more than three are selected
		return selectedAmount <= 3;
	}
}
