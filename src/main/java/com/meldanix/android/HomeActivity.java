/*
 * Home screen for scanned QAR codes. On create it reads the last known coarse location and the
 * stored member id. With no id it keeps the load layout up and requests "createmember"; otherwise,
 * or once that reply arrives, finishLoad builds the main layout from the local database. Active
 * rows are read into two master lists (all, favorites), which are copied into display lists bound
 * to the list adapters; search rebuilds the display lists from the masters. currentPage picks one
 * of three pages and comparing switches the lists to multi-select. QR scans lead to "vehicle" or
 * "redirect" requests, whose JSON reply either offers URL choices in a dialog or stores the record
 * and opens DetailsActivity.
 */
package com.meldanix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.zenvolio.library.android.layout.EditableListAdapter;
import com.zenvolio.library.android.layout.EditableListView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.adapters.QARListAdapter;
import com.meldanix.android.facebook.FacebookConnect;
import com.meldanix.android.helper.QARHelper.Action;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.QAR;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends QARHelperActivity {
	
	// VARIABLES
	private static final int	PAGE_SCAN		= 0;
	/**
	 * Page ids are held in currentPage and saved under "currentPage"; updateView and actionPressed
	 * treat any value other than recents or favorites as the scan page.
	 */
	private static final int	PAGE_RECENTS	= 1;
	private static final int	PAGE_FAVORITES	= 2;
	
	/**
	 * True while the lists are in multi-select compare mode. updateView sets it back to false on
	 * every call, so changing tab, deleting or returning from another activity always leaves
	 * compare mode.
	 */
	private boolean				comparing		= false;
	private int					currentPage		= PAGE_SCAN;
	
	private LinearLayout		tabbar			= null;
	private EditableListView	recentsView;
	private EditableListView	favoritesView;
	/**
	 * Each adapter is built in setupLists over the matching display list (qarList or
	 * qarFavoritesList). Search and reload change those lists in place, so the adapters see the
	 * new contents without being rebuilt.
	 */
	private QARListAdapter		recentsAdapter;
	private QARListAdapter		favoritesAdapter;
	
	private QARDatabaseAdapter	qarDBAdapter	= null;
	private Cursor				qarListCursor;
	/**
	 * qarListUnsorted holds every active row in cursor order and is the source that qarList is
	 * rebuilt from. The favorites pair works the same way and holds the same QAR objects as the
	 * recents lists, not copies.
	 */
	private ArrayList<QAR>		qarList;
	private ArrayList<QAR>		qarListUnsorted;
	private ArrayList<QAR>		qarFavoritesList;
	private ArrayList<QAR>		qarFavoritesListUnsorted;
	
	/**
	 * Menu entries are matched by text in menuItemSelected. Their order here decides which index
	 * the dialog reports for each entry.
	 */
	private CharSequence[]		menuItems;
	private String				MENU_ITEM_VIEW, MENU_ITEM_DELETE;
	/**
	 * Set by showMenu so the dialog callback knows which record was long-pressed; cleared after
	 * every menu choice.
	 */
	private QAR					selectedQAR		= null;
	
	/**
	 * Set from a reply that has a "Urls" array. dialogAction reads it 1-based (button 1 is entry
	 * 0) and then clears it, so a later dialog callback with no new reply does nothing.
	 */
	private String[]			qarUrls;
	
	// FACEBOOK
	private FacebookConnect		facebook;
	
	//
	// ACTIVITY METHODS
	//
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The member id is written to preferences here as well, so it survives even if the process
		// is killed and only preferences come back.
		saveMemberId();
		outState.putBoolean("comparing", comparing);
		outState.putInt("currentPage", currentPage);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The member id is reloaded from preferences into Helper.Member, which may not have kept
		// it if the process was recreated.
		loadMemberId();
		_isHome = true;
		if (savedInstanceState != null) {
			comparing = savedInstanceState.getBoolean("comparing");
			currentPage = savedInstanceState.getInt("currentPage", PAGE_SCAN);
		}
		// This rebuilds the main layout, lists and listeners a second time with the restored page,
		// even if onCreate already called finishLoad.
		finishLoad();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Device values are read below for the createmember request, so they are loaded before
		// anything else.
		Helper.Device.load(this);
		super.setTheme(R.style.Theme_Standard);
		super.onCreate(savedInstanceState);
		// The load layout stays visible until finishLoad swaps in the main layout. If the
		// createmember reply is empty, the screen stays on it.
		setContentView(R.layout.load);
		
		MENU_ITEM_VIEW = getResources().getString(R.string.MENU_ITEM_VIEW);
		MENU_ITEM_DELETE = getResources().getString(R.string.MENU_ITEM_DELETE);
		menuItems = new CharSequence[] { MENU_ITEM_VIEW, MENU_ITEM_DELETE };
		
		// The saved page is read before finishLoad can run at the end of onCreate, so the first
		// updateView shows the right page.
		if (savedInstanceState != null) {
			comparing = savedInstanceState.getBoolean("comparing");
			currentPage = savedInstanceState.getInt("currentPage", PAGE_SCAN);
		}
		
		_isHome = true;
		setupFacebook();
		
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		// Only a cached fix is read; no updates are requested. If no enabled provider matches or
		// none has a last location, the member coordinates are not set here.
		final Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		
		String provider = null;
		Location gpsLocation = null;
		provider = locationManager.getBestProvider(criteria, true);
		
		if (provider != null) {
			gpsLocation = locationManager.getLastKnownLocation(provider);
		}
		
		if (gpsLocation != null) {
			Helper.Member.setGeoCoord(gpsLocation.getLatitude(), gpsLocation.getLongitude());
		}
		
		loadMemberId();
		// An empty id, the preference default, means this device has not registered yet. The text
		// reply is parsed for CreateMemberResult in requestTaskFinished, which then calls
		// finishLoad.
		if (Helper.Member.getMemberID().equals("")) {
			helperHttpRequest("createmember", new String[] { "deviceid", "lat", "lon", "model", "systemName",
					"systemVersion" }, new String[] { Helper.Device.getUDID(), Helper.Member.getGeoLatString(),
					Helper.Member.getGeoLngString(), Helper.Device.getModel(), Helper.Device.getSystemName(),
					Helper.Device.getSystemVersion() }, false, HttpRequest.RequestType.UTF_8,
					HttpRequest.MethodType.METHOD_GET);
		} else {
			finishLoad();
		}
	}
	
	//
	// FACEBOOK METHODS
	//
	
	private void setupFacebook() {
		// After authorization the listener requests "me" and posts the reply as "packet" to the
		// "member" endpoint, along with the member, device and location values.
		facebook = new FacebookConnect(this);
		facebook.setInactive();
		facebook.setListener(new FacebookConnect.ConnectionListener() {
			
			@Override
			public void requestComplete(String response) {
				Util.tl(response);
				helperHttpRequest("member", new String[] { "memberid", "deviceid", "lat", "lon", "packet" },
						new String[] { Helper.Member.getMemberID(), Helper.Device.getUDID(),
								Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(), response }, false,
						HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
			}
			
			@Override
			public void authorizationComplete() {
				facebook.request("me");
			}
			
		});
		// authorize runs here only when a session is already valid. Otherwise it waits for the
		// LOGIN action on the scan page.
		if (facebook.isSessionValid()) {
			facebook.authorize();
		}
	}
	
	//
	// OTHER METHODS
	//
	
	private void finishLoad() {
		// The main layout replaces the load layout. Every findViewById below, and in the other
		// methods, depends on it being set.
		setContentView(R.layout.main);
		
		// Fresh lists on each load; setupLists then creates new adapters over these instances.
		qarList = new ArrayList<QAR>();
		qarListUnsorted = new ArrayList<QAR>();
		qarFavoritesList = new ArrayList<QAR>();
		qarFavoritesListUnsorted = new ArrayList<QAR>();
		
		// The database is opened once per activity instance, even though finishLoad can run more
		// than once, and is closed in onDestroy.
		if (qarDBAdapter == null) {
			qarDBAdapter = new QARDatabaseAdapter(this);
			qarDBAdapter.open();
		}
		populateQarList();
		
		// setupView must run before updateView. updateView clears the search field, and the
		// watcher added in setupView then calls searchFieldChanged, which uses the adapters
		// created in setupLists.
		setupView();
		updateView();
	}
	
	private void populateQarList() {
		// Each call opens a new cursor, which updateArray reads in full and then closes.
		qarListCursor = qarDBAdapter.getAllQarsCursor();
		startManagingCursor(qarListCursor);
		updateArray();
	}
	
	private void updateArray() {
		// Clearing all four lists and refilling the display lists as full copies drops any search
		// filter in force.
		qarListUnsorted.clear();
		qarFavoritesListUnsorted.clear();
		qarList.clear();
		qarFavoritesList.clear();
		
		if (qarListCursor.moveToFirst()) {
			do {
				String data = qarListCursor.getString(QARDatabaseAdapter.DATA_COLUMN);
				// Flags are stored as integers; only 1 counts as true, so 0 or any other value is
				// false.
				boolean activeInDB = qarListCursor.getInt(QARDatabaseAdapter.ACTIVE_COLUMN) == 1;
				boolean favorite = qarListCursor.getInt(QARDatabaseAdapter.IS_FAVORITE_COLUMN) == 1;
				long lastViewed = qarListCursor.getLong(QARDatabaseAdapter.LAST_VIEWED_COLUMN);
				String note = qarListCursor.getString(QARDatabaseAdapter.NOTE_COLUMN);
				String noteImages = qarListCursor.getString(QARDatabaseAdapter.NOTE_IMAGES_COLUMN);
				
				QAR qar = new QAR();
				// The per-row columns are applied after the data column is parsed, so their values
				// win over anything the parse set on the same fields.
				QAR.ExplodeQAR(qar, data, true);
				qar.setActiveInDB(activeInDB);
				qar.setFavorite(favorite);
				qar.setLastViewed(lastViewed);
				qar.setNote(note);
				QAR.ExplodeNoteImages(qar, noteImages);
				// Inactive rows are left out of both lists. A favorite goes into both lists, so
				// favorites are always a subset of recents.
				if (qar.isActiveInDB()) {
					qarListUnsorted.add(qar);
					if (favorite) {
						qarFavoritesListUnsorted.add(qar);
					}
				}
			} while (qarListCursor.moveToNext());
		}
		// The cursor is closed once read, so the activity stops managing it first, or a restart
		// would requery it closed; populateQarList opens a fresh one each time.
		stopManagingCursor(qarListCursor);
		qarListCursor.close();
		// Display lists start as unfiltered copies of the masters.
		qarList.addAll(qarListUnsorted);
		qarFavoritesList.addAll(qarFavoritesListUnsorted);
	}
	
	private void setupView() {
		tabbar = (LinearLayout) findViewById(R.id.tabbar);
		
		final ImageButton tabbar_scan = (ImageButton) findViewById(R.id.tabbar_scan);
		// Each tab sets the page, then updateView (which also leaves compare mode and hides
		// search), then updateLists to put back the single-select listeners.
		tabbar_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				currentPage = PAGE_SCAN;
				updateView();
				updateLists();
			}
		});
		final ImageButton tabbar_recents = (ImageButton) findViewById(R.id.tabbar_recents);
		tabbar_recents.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				currentPage = PAGE_RECENTS;
				updateView();
				updateLists();
			}
		});
		final ImageButton tabbar_favorites = (ImageButton) findViewById(R.id.tabbar_favorites);
		tabbar_favorites.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				currentPage = PAGE_FAVORITES;
				updateView();
				updateLists();
			}
		});
		
		final ImageButton button_scan = (ImageButton) findViewById(R.id.button_scan);
		// Starts the barcode scanner; the result comes back through onActivityResult.
		button_scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				scanPressed();
			}
		});
		
		final EditText searchField = (EditText) findViewById(R.id.search_field);
		// The list is filtered again after each edit. The search button below runs the same filter
		// on the current text.
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(final Editable s) {
				searchFieldChanged(s.toString());
			}
			
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
		});
		final ImageButton searchButton = (ImageButton) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				searchFieldChanged(((EditText) findViewById(R.id.search_field)).getText().toString());
			}
		});
		
		helperSetupActions();
		setupLists();
	}
	
	private void searchFieldChanged(final String s) {
		// An empty query restores both lists, whichever page is showing. This also happens when
		// searchDisplay(false) clears the field.
		if (s.length() == 0) {
			qarList.clear();
			qarFavoritesList.clear();
			qarList.addAll(qarListUnsorted);
			qarFavoritesList.addAll(qarFavoritesListUnsorted);
			recentsAdapter.notifyDataSetChanged();
			favoritesAdapter.notifyDataSetChanged();
			recentsView.refreshList();
			favoritesView.refreshList();
		} else {
			// A non-empty query filters only the list of the current page; on the scan page it
			// changes nothing.
			switch (currentPage) {
				case PAGE_RECENTS :
					qarList.clear();
					for (final QAR qar : qarListUnsorted) {
						// The text matched is year, make, model and dealer name joined by single
						// spaces, e.g. 2012, Ford, Focus and dealer "Lake Motors" give "2012 Ford
						// Focus Lake Motors".
						final String str = qar.getYear() + " " + qar.getMake() + " " + qar.getModel() + " "
								+ qar.getDealer().getName();
						if (Util.stringContainsWords(str, s, false)) {
							qarList.add(qar);
						}
					}
					recentsAdapter.notifyDataSetChanged();
					recentsView.refreshList();
					break;
				case PAGE_FAVORITES :
					qarFavoritesList.clear();
					for (final QAR qar : qarFavoritesListUnsorted) {
						final String str = qar.getYear() + " " + qar.getMake() + " " + qar.getModel() + " "
								+ qar.getDealer().getName();
						if (Util.stringContainsWords(str, s, false)) {
							qarFavoritesList.add(qar);
						}
					}
					favoritesAdapter.notifyDataSetChanged();
					favoritesView.refreshList();
					break;
			}
		}
	}
	
	private void setupLists() {
		recentsView = (EditableListView) findViewById(R.id.list_recents);
		favoritesView = (EditableListView) findViewById(R.id.list_favorites);
		
		// Both adapters start in STATE_SELECT; updateLists switches them to multi-select when
		// comparing.
		recentsAdapter = new QARListAdapter(this, R.layout.cell_default, R.layout.cell_selectable, 0, EditableListAdapter.STATE_SELECT, qarList);
		favoritesAdapter = new QARListAdapter(this, R.layout.cell_default, R.layout.cell_selectable, 0, EditableListAdapter.STATE_SELECT, qarFavoritesList);
		
		recentsView.setSelectionLimit(3);
		favoritesView.setSelectionLimit(3);
		
		recentsView.setAdapter(recentsAdapter);
		favoritesView.setAdapter(favoritesAdapter);
		
		updateLists();
	}
	
	private void updateLists() {
		// In normal mode a tap opens the record and a long press opens the menu. In compare mode a
		// tap updates the compare count and long press is switched off. The index is a position in
		// the filtered display list of the current page.
		if (!comparing) {
			recentsAdapter.setListState(EditableListAdapter.STATE_SELECT);
			favoritesAdapter.setListState(EditableListAdapter.STATE_SELECT);
			recentsView.setOnItemClickListener(new EditableListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(final int index, final View view) {
					pushQARAtIndex(index);
				}
			});
			favoritesView.setOnItemClickListener(new EditableListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(final int index, final View view) {
					pushQARAtIndex(index);
				}
			});
			recentsView.setOnItemLongClickListener(new EditableListView.OnItemLongClickListener() {
				
				@Override
				public void onItemLongClick(final int index, final View view) {
					showMenu(index);
				}
			});
			favoritesView.setOnItemLongClickListener(new EditableListView.OnItemLongClickListener() {
				
				@Override
				public void onItemLongClick(final int index, final View view) {
					showMenu(index);
				}
			});
		} else {
			recentsAdapter.setListState(EditableListAdapter.STATE_MULTISELECT);
			favoritesAdapter.setListState(EditableListAdapter.STATE_MULTISELECT);
			recentsView.setOnItemClickListener(new EditableListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(final int index, final View view) {
					selectQAR(index);
				}
			});
			favoritesView.setOnItemClickListener(new EditableListView.OnItemClickListener() {
				
				@Override
				public void onItemClick(final int index, final View view) {
					selectQAR(index);
				}
			});
			recentsView.setOnItemLongClickListener(null);
			favoritesView.setOnItemLongClickListener(null);
		}
		recentsView.refreshList();
		favoritesView.refreshList();
	}
	
	private void pushQARAtIndex(final int index) {
		QAR qarToPush = null;
		// The index is looked up in the list for the current page, so a filtered view returns the
		// same object that was tapped.
		if (currentPage == PAGE_RECENTS) {
			qarToPush = qarList.get(index);
		} else if (currentPage == PAGE_FAVORITES) {
			qarToPush = qarFavoritesList.get(index);
		}
		pushQAR(qarToPush);
	}
	
	private void pushQAR(final QAR qar) {
		// The view time is stamped before saving, so the stored row records this visit.
		long lastViewed = System.currentTimeMillis();
		qar.setLastViewed(lastViewed);
		
		int dbId = 0;
		// If the id lookup throws, the error is logged and dbId stays 0, so the record is inserted
		// as new instead of updated.
		try {
			dbId = qarDBAdapter.getDBIdFromId(qar.getQarCodeId());
		} catch (final Exception e) {
			Util.l(Util.Type.e, "Database", e.getMessage());
		}
		if (dbId == 0) {
			qarDBAdapter.insertQAR(qar);
		} else {
			qarDBAdapter.updateQAR(dbId, qar);
		}
		
		final Intent i = new Intent(this, DetailsActivity.class);
		final Bundle b = new Bundle();
		// The record goes to DetailsActivity as a string under "qar". When it returns,
		// onActivityResult's other branch reloads the lists.
		b.putString("qar", QAR.ImplodeQAR(qar, false));
		i.putExtras(b);
		startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
	}
	
	private void selectQAR(final int index) {
		// The count is read from the adapter of the current page and passed to the helper's
		// compare button; the tapped index is not used.
		int selectedCount = 0;
		if (currentPage == PAGE_RECENTS) {
			selectedCount = recentsAdapter.getSelectedItemsCount();
		} else if (currentPage == PAGE_FAVORITES) {
			selectedCount = favoritesAdapter.getSelectedItemsCount();
		}
		helperUpdateCompareNow(selectedCount);
	}
	
	private void showMenu(final int index) {
		QAR qarToShowMenu = null;
		if (currentPage == PAGE_RECENTS) {
			qarToShowMenu = qarList.get(index);
		} else if (currentPage == PAGE_FAVORITES) {
			qarToShowMenu = qarFavoritesList.get(index);
		}
		selectedQAR = qarToShowMenu;
		
		// The dialog title is year, make and model with spaces, e.g. "2012 Ford Focus".
		helper.setDialogTitle(qarToShowMenu.getYear() + " " + qarToShowMenu.getMake() + " " + qarToShowMenu.getModel());
		helper.setDialogOptionsList(menuItems, new Helper.OnListItemSelected() {
			
			@Override
			public void onListItemSelected(final int selected) {
				menuItemSelected(selected);
			}
		});
		showDialog(Helper.DIALOG_LIST);
	}
	
	private void menuItemSelected(final int index) {
		// The choice is matched by its text, not its position, so changing the order of menuItems
		// keeps each action tied to its label.
		final String item = menuItems[index].toString();
		if (item.equals(MENU_ITEM_VIEW)) {
			pushQAR(selectedQAR);
		} else if (item.equals(MENU_ITEM_DELETE)) {
			// After the row is removed, the lists are reloaded from the database and the page is
			// redrawn, so the deleted record disappears from both lists.
			qarDBAdapter.removeQAR(qarDBAdapter.getDBIdFromId(selectedQAR.getQarCodeId()), selectedQAR);
			populateQarList();
			updateView();
			updateLists();
		}
		selectedQAR = null;
	}
	
	private void updateView() {
		// Hiding search clears the field, and through the text watcher this restores the full
		// lists.
		searchDisplay(false);
		comparing = false;
		((LinearLayout) findViewById(R.id.view_scan)).setVisibility(ViewGroup.GONE);
		((LinearLayout) findViewById(R.id.view_recents)).setVisibility(ViewGroup.GONE);
		((LinearLayout) findViewById(R.id.view_favorites)).setVisibility(ViewGroup.GONE);
		((ImageButton) findViewById(R.id.tabbar_scan)).setEnabled(true);
		((ImageButton) findViewById(R.id.tabbar_recents)).setEnabled(true);
		((ImageButton) findViewById(R.id.tabbar_favorites)).setEnabled(true);
		
		// Each page shows its own helper actions and disables its own tab button. The scan page
		// offers LOGIN only when no Facebook session is valid.
		switch (currentPage) {
			case PAGE_RECENTS :
				helperDisplayActions(new Action[] { Action.COMPARE, Action.SEARCH });
				((LinearLayout) findViewById(R.id.view_recents)).setVisibility(ViewGroup.VISIBLE);
				((ImageButton) findViewById(R.id.tabbar_recents)).setEnabled(false);
				break;
			case PAGE_FAVORITES :
				helperDisplayActions(new Action[] { Action.COMPARE, Action.SEARCH });
				((LinearLayout) findViewById(R.id.view_favorites)).setVisibility(ViewGroup.VISIBLE);
				((ImageButton) findViewById(R.id.tabbar_favorites)).setEnabled(false);
				break;
			default :
				if (!facebook.isSessionValid()) {
					helperDisplayActions(new Action[] { Action.LOGIN });
				} else {
					helperDisplayActions(null);
				}
				((LinearLayout) findViewById(R.id.view_scan)).setVisibility(ViewGroup.VISIBLE);
				((ImageButton) findViewById(R.id.tabbar_scan)).setEnabled(false);
				break;
		}
	}
	
	//
	// SCAN HANDLER METHODS
	//
	
	private void scanPressed() {
		// IntentIntegrator returns the scan with its REQUEST_CODE, which onActivityResult checks
		// for.
		new IntentIntegrator(this).initiateScan();
	}
	
	//
	// MEMBER.ID METHODS
	//
	
	private void loadMemberId() {
		// Restore preferences
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// The empty default is what onCreate treats as "not registered".
		final String memberId = settings.getString("member_id", "");
		Helper.Member.setMemberID(memberId);
	}
	
	private void saveMemberId() {
		// Activity-private preferences; commit writes them synchronously before returning.
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString("member_id", Helper.Member.getMemberID());
		editor.commit();
	}
	
	//
	// HTTP REQUEST HANDLERS
	//
	
	@Override
	public void requestTaskFinished(final HttpRequest.RequestType TYPE, final String result) {
		// An empty body, or none when the service can't be reached, leaves the load screen as it
		// is; a non-empty body always reaches finishLoad, even if no member id could be parsed
		// from it.
		if (result != null && !result.equals("")) {
			// The reply is expected to be a JSON object with a "CreateMemberResult" string. If
			// parsing fails, the error is only logged and the existing id is kept.
			try {
				JSONObject reader = new JSONObject(result);
				Helper.Member.setMemberID(reader.getString("CreateMemberResult"));
				Util.l(Util.Type.i, "Database", "MemberID : " + Helper.Member.getMemberID());
				saveMemberId();
			} catch (final JSONException e) {
				Util.l(Util.Type.e, "Database", e.getMessage());
			}
			finishLoad();
		} else if (tabbar != null) {
			updateView();
		}
	}
	
	@Override
	public void requestTaskFinished(final JSONObject result) {
		// JSON replies to "vehicle" and "redirect" requests. A reply with a "Urls" array becomes a
		// choice dialog; any other reply is treated as a vehicle record.
		if (result != null) {
			
			JSONArray json = null;
			try {
				json = result.getJSONArray("Urls");
			} catch (final Exception e) {
				Util.l(Util.Type.e, "Database", e.getMessage());
			}
			
			if (json != null) {
				String description = "";
				// Every entry's URL is kept, but only the first two get buttons. The message is
				// the Description of the last entry that had one, e.g. with two full entries it
				// comes from the second.
				qarUrls = new String[json.length()];
				for (int i = 0; i < json.length(); i++) {
					JSONObject url = null;
					String name = "";
					try {
						url = json.getJSONObject(i);
						qarUrls[i] = url.getString("Url");
						name = url.getString("Name");
						description = url.getString("Description");
						switch (i) {
							case 0 :
								helper.setDialogActionButton(name);
								break;
							case 1 :
								helper.setDialogAction2Button(name);
								break;
						}
					} catch (final Exception e) {
						Util.l(Util.Type.e, "Database", e.getMessage());
					}
				}
				
				helper.setDialogTitle("QAR Code");
				helper.setDialogMessage(description);
				showDialog(Helper.DIALOG_ERROR);
			} else {
				// The record is saved with a fresh view time. An existing row keeps its stored
				// favorite flag so the update does not clear it.
				QAR qar = new QAR();
				qar.populateQAR(result);
				long lastViewed = System.currentTimeMillis();
				qar.setLastViewed(lastViewed);
				
				QAR dbQar = null;
				try {
					dbQar = qarDBAdapter.getQarFromId(qar.getQarCodeId());
				} catch (final Exception e) {
					Util.l(Util.Type.e, "Database", e.getMessage());
				}
				if (dbQar == null) {
					qarDBAdapter.insertQAR(qar);
				} else {
					qar.setFavorite(dbQar.isFavorite());
					int index = 0;
					try {
						index = qarDBAdapter.getDBIdFromId(qar.getQarCodeId());
					} catch (final Exception e) {
						Util.l(Util.Type.e, "Database", e.getMessage());
					}
					qarDBAdapter.updateQAR(index, qar);
				}
				
				final Intent i = new Intent(this, DetailsActivity.class);
				final Bundle b = new Bundle();
				b.putString("qar", QAR.ImplodeQAR(qar, false));
				i.putExtras(b);
				startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
			}
		}
	}
	
	@Override
	public void dialogAction(final int which) {
		if (qarUrls != null) {
			// The URL is decoded and, when it has a qarcodeid, the value after the 10-character
			// key is taken up to the next "&" or to the end. For example "a?qarcodeid=42&b=1"
			// gives "42" and is sent as a "vehicle" request. Other URLs open in a viewer through
			// ACTION_VIEW.
			final String contents = URLDecoder.decode(qarUrls[which - 1]);
			if (contents.contains("qarcodeid=")) {
				final int startIndex = contents.lastIndexOf("qarcodeid=") + 10;
				final int endIndex = contents.indexOf("&", startIndex);
				
				String QARCodeID = "";
				if (endIndex == -1) {
					QARCodeID = contents.substring(startIndex);
				} else {
					QARCodeID = contents.substring(startIndex, endIndex);
				}
				helperHttpRequest("vehicle", new String[] { "qarcodeid", "deviceid", "memberid", "lat", "lon" },
						new String[] { QARCodeID, Helper.Device.getUDID(), Helper.Member.getMemberID(),
								Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString() },
						getResources().getString(R.string.loading_readingqar), HttpRequest.RequestType.JSON_OBJECT,
						HttpRequest.MethodType.METHOD_GET);
				
			} else {
				final Uri uri = Uri.parse(contents);
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			qarUrls = null;
		}
	}
	
	//
	// QAR HELPER ACTION HANDLER
	//
	
	@Override
	public void actionPressed(final Action ACTION) {
		// On the list pages, CANCEL, COMPARE, COMPARENOW and SEARCH are handled; on the scan page
		// only LOGIN is.
		switch (currentPage) {
			case PAGE_RECENTS :
			case PAGE_FAVORITES :
				switch (ACTION) {
					case CANCEL :
						// CANCEL leaves compare mode only if it was on, restoring single-select
						// and reloading from the database, and always hides search.
						if (comparing) {
							comparing = false;
							updateLists();
							populateQarList();
						}
						searchDisplay(false);
						break;
					case COMPARE :
						// COMPARE turns on multi-select and replaces the actions with COMPARENOW
						// and CANCEL.
						comparing = true;
						helperDisplayActions(new Action[] { Action.COMPARENOW, Action.CANCEL });
						updateLists();
						populateQarList();
						break;
					case COMPARENOW :
						List<QAR> selectedItems;
						// The selected records of the current page go to CompareActivity as
						// strings in the "qars" list.
						if (currentPage == PAGE_RECENTS) {
							selectedItems = recentsAdapter.getSelectedItems();
						} else {
							selectedItems = favoritesAdapter.getSelectedItems();
						}
						final ArrayList<String> qars = new ArrayList<String>();
						for (final QAR item : selectedItems) {
							final String qar = QAR.ImplodeQAR(item, false);
							qars.add(qar);
						}
						final Intent i = new Intent(this, CompareActivity.class);
						final Bundle b = new Bundle();
						b.putStringArrayList("qars", qars);
						i.putExtras(b);
						startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
						break;
					case SEARCH :
						searchDisplay(true);
						break;
				}
				break;
			default :
				switch (ACTION) {
					case LOGIN :
						facebook.authorize();
						break;
				}
				break;
		}
	}
	
	private void searchDisplay(final boolean display) {
		final EditText searchField = (EditText) findViewById(R.id.search_field);
		// Showing search focuses the field, opens the keyboard and leaves only CANCEL. Hiding it
		// closes the keyboard, clears the text and brings back the page's usual actions.
		if (display) {
			searchField.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchField, 0);
			((LinearLayout) findViewById(R.id.search_bar)).setVisibility(ViewGroup.VISIBLE);
			helperDisplayActions(new Action[] { Action.CANCEL });
		} else {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField
					.getWindowToken(), 0);
			searchField.setText("");
			((LinearLayout) findViewById(R.id.search_bar)).setVisibility(ViewGroup.GONE);
			if (currentPage == PAGE_SCAN) {
				if (!facebook.isSessionValid()) {
					helperDisplayActions(new Action[] { Action.LOGIN });
				} else {
					helperDisplayActions(null);
				}
			} else {
				helperDisplayActions(new Action[] { Action.COMPARE, Action.SEARCH });
			}
		}
		
	}
	
	//
	// ACTIVITY RESULT & CLOSING METHODS
	//
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Both scan request codes are accepted, but only with RESULT_OK. A cancelled scan falls to
		// the else branch, which reloads the lists like any other returning activity.
		if ((requestCode == IntentIntegrator.REQUEST_CODE || requestCode == Helper.ActivityType.APPLICATION_SCAN_QR) && resultCode == RESULT_OK) {
			final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanResult != null) {
				final String contents = scanResult.getContents();
				// Only QR codes are accepted; any other format shows the invalid-scan dialog.
				if (scanResult.getFormatName().equals("QR_CODE")) {
					if (contents.contains("qarcodeid=")) {
						// qarcodeid runs to the next "&" or to the end, and sourceid is optional
						// and found the same way. For example "x?qarcodeid=55&sourceid=7" gives
						// "55" and "7", and with no sourceid an empty value is sent.
						int startIndex = contents.lastIndexOf("qarcodeid=") + 10;
						final int endIndex = contents.indexOf("&", startIndex);
						String QARCodeID = "";
						if (endIndex == -1) {
							QARCodeID = contents.substring(startIndex);
						} else {
							QARCodeID = contents.substring(startIndex, endIndex);
						}
						
						startIndex = contents.lastIndexOf("sourceid=");
						if (startIndex != -1) {
							startIndex += 9;
						}
						final int endSourceIndex = contents.indexOf("&", startIndex);
						String SourceID = "";
						if (startIndex == -1) {
							SourceID = "";
						} else if (endSourceIndex == -1) {
							SourceID = contents.substring(startIndex);
						} else {
							SourceID = contents.substring(startIndex, endSourceIndex);
						}
						
						helperHttpRequest("vehicle", new String[] { "qarcodeid", "memberid", "sourceid", "deviceid",
								"lat", "lon" }, new String[] { QARCodeID, Helper.Member.getMemberID(), SourceID,
								Helper.Device.getUDID(), Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString() },
								getResources().getString(R.string.loading_readingqr),
								HttpRequest.RequestType.JSON_OBJECT, HttpRequest.MethodType.METHOD_GET);
						
					} else {
						// Any other QR text is URL-encoded and sent to "redirect"; its JSON reply
						// arrives in requestTaskFinished(JSONObject).
						helperHttpRequest("redirect", new String[] { "memberid", "deviceid", "lat", "lon",
								"encodedurl" }, new String[] { Helper.Member.getMemberID(), Helper.Device.getUDID(),
								Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(),
								URLEncoder.encode(contents) }, getResources().getString(R.string.loading_readingqr),
								HttpRequest.RequestType.JSON_OBJECT, HttpRequest.MethodType.METHOD_GET);
					}
				} else {
					helper.setDialogTitle(getResources().getString(R.string.error_title_invalidscan));
					helper.setDialogMessage(getResources().getString(R.string.error_message_invalidscan));
					showDialog(Helper.DIALOG_ERROR);
				}
			}
		} else {
			// Returning from details, compare or any other request reloads the lists and redraws
			// the page, so rows changed meanwhile show up and compare mode is left.
			super.onActivityResult(requestCode, resultCode, intent);
			populateQarList();
			updateView();
			updateLists();
		}
	}
	
	@Override
	public void onSoftKeyboardShown(final boolean visible) {
		// The tab bar is hidden while the keyboard is up. It is null until the main layout is set.
		if (tabbar != null) {
			if (visible) {
				tabbar.setVisibility(ViewGroup.GONE);
			} else {
				tabbar.setVisibility(ViewGroup.VISIBLE);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// On a list page, back first closes search or compare, then returns to the scan page. Only
		// on the scan page does back leave the activity.
		if (currentPage == PAGE_RECENTS || currentPage == PAGE_FAVORITES) {
			if (((LinearLayout) findViewById(R.id.search_bar)).getVisibility() == View.VISIBLE || comparing) {
				actionPressed(Action.CANCEL);
			} else {
				currentPage = PAGE_SCAN;
				updateView();
				updateLists();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onDestroy() {
		// The adapter is opened in finishLoad, which a screen closed before registration ends
		// never reached.
		if (qarDBAdapter != null) qarDBAdapter.close();
		super.onDestroy();
	}
	
}
