/*
 * Drives HomeActivity under Robolectric, one test per user job: first start and registration, QR
 * scanning and redirects, the recents and favourites lists, search, compare selection, sign-in, up
 * and back navigation, and connection errors. Each test launches the screen and acts by clicking
 * views or by calling onActivityResult directly. It then checks the visible views, the intents
 * started, the dialogs shown, the stored rows, or the requests the service received, looked up by
 * keys such as "GET vehicle". Replies arrive asynchronously, so any assertion that depends on one
 * first waits through settle, settleOn or settleRequests.
 */
package com.meldanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.model.QAR;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zenvolio.library.android.Helper.Helper;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home screen jobs: start and register, scanning, the lists, search, compare, sign-in, navigation, errors. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTest {

	/**
	 * Reads the text of the TextView with the given id in the row at index. A past-the-end index
	 * makes getChildAt return null and the lookup throw, and an id that is not a TextView fails
	 * the cast.
	 */
	static String rowText(ViewGroup rows, int index, int id) {
		return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view with that id on the home screen. If the id is not in the current layout,
	 * findViewById returns null and the click throws NullPointerException.
	 */
	static void tap(HomeActivity home, int id) { home.findViewById(id).performClick(); }

	@Test
	public void startRegistersThenShowsTheScanTab() {
		final HomeActivity home = launchHome();
		// Registration is counted by the createmember requests received: exactly one on a first
		// start, with a body that names the android system.
		assertEquals(1, received("GET createmember").size());
		assertTrue(received("GET createmember").get(0).contains("\"systemName\": \"android\""));
		// The member id is kept in the activity's private preferences under member_id, and the
		// second launch below depends on it.
		assertFalse(home.getPreferences(0).getString("member_id", "").isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_scan).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_login).getVisibility());
		// With a stored member id the next start sends no createmember.
		launchHome();
		assertEquals(1, received("GET createmember").size());
	}

	@Test
	public void aServiceWithNoAnswerKeepsTheLoadScreenLeavingBeforeItAnswersIsSafeAndDetailsSayWhy() throws Exception {
		// heldServer is given this latch, and the test counts it down only after the first screens
		// have started, so no reply can arrive before then.
		final CountDownLatch release = new CountDownLatch(1);
		final HttpServer held = heldServer(release);
		// Points the app's service base at the held server for the rest of the test. The finally
		// block restores the shared base so that later tests reach the usual server.
		System.setProperty("qar.uri.base", "http://" + address(held) + "/QCService_v2/");
		try {
			// This screen is taken through its whole lifecycle before any reply comes, so the test
			// passes only if a late reply to a destroyed screen raises nothing.
			Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
			final HomeActivity emptyReply = Robolectric.buildActivity(HomeActivity.class).setup().get();
			release.countDown();
			settleRequests();
			// Even after the release this screen has no tabbar, so the reply never moved it past
			// the load screen.
			assertNull(emptyReply.findViewById(R.id.tabbar));
			held.stop(0);
			// With the server stopped, the request cannot connect, and this screen also stays on
			// the load screen.
			final HomeActivity noServer = Robolectric.buildActivity(HomeActivity.class).setup().get();
			settleRequests();
			assertNull(noServer.findViewById(R.id.tabbar));
			// The details screen, whose ad can't be fetched then, says so.
			details(fetchQar(101));
			settleRequests();
			dialogTitled("Connection Error");
		} finally {
			System.setProperty("qar.uri.base", base);
			// Stopping again here covers the case where an assertion failed before the earlier
			// stop.
			held.stop(0);
		}
	}

	@Test
	public void scanningAVehicleStoresItAndOpensItsDetails() throws Exception {
		final HomeActivity home = launchHome();
		// A QR URL that carries qarcodeid and sourceid leads to a vehicle request, and the request
		// body carries the source id 5.
		scan(home, "http://qar.example.com/?qarcodeid=101&sourceid=5", "QR_CODE");
		settleOn("GET vehicle", 1);
		assertTrue(received("GET vehicle").get(0).contains("\"sourceid\": \"5\""));
		// The details screen starts only once the vehicle reply has been handled, so the test
		// waits for a started activity before taking it.
		settle(() -> shadowOf(home).peekNextStartedActivity() != null);
		final Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		final QAR shown = new QAR();
		// The details intent carries the vehicle under "qar" in the non-database string form, so
		// exploding it with forDB false rebuilds the model.
		QAR.ExplodeQAR(shown, details.getStringExtra("qar"), false);
		assertEquals("Camry", shown.getModel());

		// A rescan updates the stored row and keeps its favourite flag.
		final QARDatabaseAdapter db = new QARDatabaseAdapter(home);
		db.open();
		final QAR stored = db.getQarFromId(101);
		// Marks the stored row as favourite, using the database id looked up from vehicle id 101.
		stored.setFavorite(true);
		db.updateQAR(db.getDBIdFromId(101), stored);
		// A bare qarcodeid query with no scheme or host still counts as a vehicle code.
		scan(home, "qarcodeid=101", "QR_CODE");
		settleOn("GET vehicle", 2);
		settle(() -> shadowOf(home).peekNextStartedActivity() != null);
		// The rescan rewrote row 101 from the new reply, but the favourite flag set above
		// survived.
		assertTrue(db.getQarFromId(101).isFavorite());
		db.close();
	}

	@Test
	public void anotherQrCodeGoesToRedirectAndItsChoicesOpenTheVehicleOrTheBrowser() {
		final HomeActivity home = launchHome();
		// A QR URL without qarcodeid goes to the redirect request first, with the URL
		// percent-encoded, and a dialog then offers two ways on.
		scan(home, "http://qar.example.com/v/102", "QR_CODE");
		AlertDialog dialog = dialogTitled("QAR Code");
		assertTrue(received("GET redirect").get(0).contains("http%3A%2F%2Fqar.example.com%2Fv%2F102"));
		assertEquals("This code links to http://qar.example.com/v/102", shadowOf(dialog).getMessage().toString());
		assertEquals("View Vehicle", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Open Link", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// For this code the positive choice sends a vehicle request for vehicle 102 and then opens
		// its details.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		settleOn("GET vehicle", 1);
		assertTrue(received("GET vehicle").get(0).contains("\"qarcodeid\": \"102\""));
		settle(() -> shadowOf(home).getNextStartedActivity() != null);

		// Clears Robolectric's record of shown dialogs, so the next lookup sees only dialogs shown
		// after this point.
		ShadowAlertDialog.reset();
		scan(home, "http://example.com/promo", "QR_CODE");
		dialog = dialogTitled("QAR Code");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		// For this URL the same positive button starts an ACTION_VIEW intent on the URL itself and
		// sends no vehicle request.
		final Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/promo", browser.getDataString());
	}

	@Test
	public void aBarcodeThatIsNotQrShowsTheInvalidScanDialogAndACancelledScanRereadsTheLists() throws Exception {
		final HomeActivity home = launchHome();
		// The EAN_13 format fails the QR check, so the invalid-scan dialog appears and neither a
		// vehicle nor a redirect request is sent.
		scan(home, "012345678905", "EAN_13");
		assertEquals(home.getString(R.string.error_title_invalidscan), shadowOf(latestDialog()).getTitle().toString());
		assertTrue(received("GET vehicle").isEmpty() && received("GET redirect").isEmpty());

		storeQars(false, 101);
		// A cancelled scanner result still rereads the stored lists, so the vehicle stored after
		// launch now shows as one recents row.
		home.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(1, rows(home, R.id.list_recents).getChildCount());
	}

	@Test
	public void recentsAndFavouritesListStoredVehiclesAndDeleteRemovesFromBoth() throws Exception {
		// The first argument of storeQars marks vehicles as favourite: 101 is a favourite and 201
		// is not, which gives two recents rows and one favourites row.
		storeQars(true, 101);
		storeQars(false, 201);
		final HomeActivity home = launchHome();
		tap(home, R.id.tabbar_recents);
		final ViewGroup recents = rows(home, R.id.list_recents);
		assertEquals(2, recents.getChildCount());
		// Row 0 is vehicle 201, with its dealer in the subtitle, and row 1 is the favourite 101,
		// which shows the favourited mark.
		assertEquals("2017 Ford F-150", rowText(recents, 0, R.id.cell_text));
		assertEquals("Dealer: Hilltop Auto", rowText(recents, 0, R.id.cell_sub));
		assertEquals(View.VISIBLE, recents.getChildAt(1).findViewById(R.id.cell_favorited).getVisibility());
		tap(home, R.id.tabbar_favorites);
		assertEquals(1, rows(home, R.id.list_favorites).getChildCount());

		rows(home, R.id.list_favorites).getChildAt(0).performClick();
		assertEquals(DetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A long press opens a list dialog whose second item deletes the vehicle. The vehicle
		// leaves the favourites list, and only 201 remains in recents.
		rows(home, R.id.list_favorites).getChildAt(0).performLongClick();
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals(0, rows(home, R.id.list_favorites).getChildCount());
		tap(home, R.id.tabbar_recents);
		assertEquals(1, rows(home, R.id.list_recents).getChildCount());
	}

	@Test
	public void searchFiltersTheTabAndCancelRestoresIt() throws Exception {
		storeQars(false, 101, 102, 201);
		final HomeActivity home = launchHome();
		tap(home, R.id.tabbar_recents);
		tap(home, R.id.action_search);
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_bar).getVisibility());
		((EditText) home.findViewById(R.id.search_field)).setText("lakeside 2021");
		assertEquals(1, rows(home, R.id.list_recents).getChildCount());
		assertEquals("2021 Honda Civic", rowText(rows(home, R.id.list_recents), 0, R.id.cell_text));
		// Cancel brings back all three rows and hides the search bar.
		tap(home, R.id.action_cancel);
		assertEquals(3, rows(home, R.id.list_recents).getChildCount());
		assertEquals(View.GONE, home.findViewById(R.id.search_bar).getVisibility());
	}

	@Test
	public void compareModeSelectsAtMostThreeAndOpensTheCompareScreen() throws Exception {
		final HomeActivity home = launchHome();
		storeQars(false, 101, 102, 201, 202);
		// Coming back from the vehicles' screens rereads the lists, empty at the start.
		home.onActivityResult(0, Activity.RESULT_CANCELED, null);
		tap(home, R.id.tabbar_recents);
		tap(home, R.id.action_compare);
		// Tapping all four rows in compare mode checks only the first three. The fourth tap leaves
		// its row unchecked, and the three-vehicle compare button shows.
		for (int i = 0; i < 4; i++) rows(home, R.id.list_recents).getChildAt(i).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_comparenow_3).getVisibility());
		assertEquals(3, selected(home));
		assertFalse(((android.widget.Checkable) rows(home, R.id.list_recents).getChildAt(3)).isChecked());
		tap(home, R.id.action_comparenow_3);
		final Intent compare = shadowOf(home).getNextStartedActivity();
		assertEquals(CompareActivity.class.getName(), compare.getComponent().getClassName());
		// The compare intent carries the chosen vehicles as a string list under "qars".
		assertEquals(3, compare.getStringArrayListExtra("qars").size());
		// Back leaves compare mode.
		home.onBackPressed();
		assertEquals(View.VISIBLE, home.findViewById(R.id.action_compare).getVisibility());
	}

	/**
	 * Counts the checked rows in the recents list. Every row view must implement Checkable, or the
	 * cast throws.
	 */
	private static int selected(HomeActivity home) {
		int checked = 0;
		final ViewGroup rows = rows(home, R.id.list_recents);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((android.widget.Checkable) rows.getChildAt(i)).isChecked()) checked++;
		return checked;
	}

	@Test
	public void loginSignsInAndPostsTheProfileToMember() {
		final HomeActivity home = launchHome();
		// Sign-in posts the profile to the member endpoint. The body must hold the local user name
		// and the member id stored at registration.
		tap(home, R.id.action_login);
		settleOn("POST member", 1);
		final String post = received("POST member").get(0);
		assertTrue(post.contains("Local User") && post.contains("\"memberid\": \"" + home.getPreferences(0).getString("member_id", "") + "\""));
		// The test waits, because the login action is hidden asynchronously rather than at the
		// moment of the tap.
		settle(() -> home.findViewById(R.id.action_login).getVisibility() == View.GONE);
	}

	@Test
	public void upReturnsHomeThroughTheScreensBetweenAndBackClosesSearchThenGoesToScan() throws Exception {
		final QAR qar = storeQars(false, 101);
		// The details screen is built directly from a stored vehicle, with no home screen beneath
		// it.
		final DetailsActivity details = org.robolectric.Robolectric.buildActivity(DetailsActivity.class,
				new Intent().putExtra("qar", imploded(qar))).setup().get();
		details.findViewById(R.id.details_action_dealer).performClick();
		// The dealer screen is started for a result, which lets the test play a result back into
		// the details screen.
		final Intent dealer = shadowOf(details).getNextStartedActivityForResult().intent;
		// The dealer screen's up button finishes it with the go-home flag, which the details screen repeats.
		shadowOf(details).receiveResult(dealer, Activity.RESULT_CANCELED, new Intent().putExtra("navigation_go_home", true));
		assertTrue(details.isFinishing());
		assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("navigation_go_home", false));

		final HomeActivity home = launchHome();
		tap(home, R.id.tabbar_recents);
		tap(home, R.id.action_search);
		// The first back press closes search and stays on recents, and the second leaves recents
		// for the scan tab.
		home.onBackPressed();
		assertEquals(View.GONE, home.findViewById(R.id.search_bar).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_recents).getVisibility());
		home.onBackPressed();
		assertEquals(View.VISIBLE, home.findViewById(R.id.view_scan).getVisibility());
	}

	@Test
	public void noConnectionShowsNoInternetAndAReplyThatIsNotJsonShowsConnectionError() throws Exception {
		// Saves the active network so it can be put back, then clears it so the device looks
		// offline.
		final ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		final android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertEquals("No Internet!", shadowOf(latestDialog()).getTitle().toString());
		assertTrue(received("GET createmember").isEmpty());
		shadowOf(cm).setActiveNetworkInfo(network);

		final HomeActivity home = launchHome();
		// Vehicle 999 gets a reply the app cannot use, which shows the Connection Error dialog.
		scan(home, "qarcodeid=999", "QR_CODE");
		settleOn("GET vehicle", 1);
		dialogTitled("Connection Error");

		// The no-connection dialog of a screen further in closes the app, home included.
		shadowOf(cm).setActiveNetworkInfo(null);
		final DetailsActivity details = details(fetchQar(101));
		press(dialogTitled("No Internet!"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(details.isFinishing());
		// Feeds the details screen's result back to home as a standard activity result, and that
		// result makes home finish as well.
		home.onActivityResult(Helper.ActivityType.APPLICATION_STANDARD, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertTrue(home.isFinishing());
		// Restores the network so that later tests run online.
		shadowOf(cm).setActiveNetworkInfo(network);
	}
}
