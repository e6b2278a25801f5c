/*
 * Drives the vehicle screens under Robolectric: details, favourite, ask and share, the ad screen
 * and banner, compare with its filters modal, the photo gallery, notes with pictures, and the
 * payment calculator. Every test starts from a registered app, because the @Before step launches
 * the home screen first. Each test then opens a screen with a vehicle string in its intent and
 * checks the views, started intents, dialogs, stored rows, or requests received. A small content
 * provider answers media-store queries from PNG files written to the cache folder, which lets the
 * notes tests pick pictures. One test holds every picture request to show that the gallery and ads
 * open without waiting for their images.
 */
package com.meldanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.ads.QCAdActivity;
import com.meldanix.android.ads.QCAdButton;
import com.meldanix.android.model.Image;
import com.meldanix.android.model.QAR;
import com.meldanix.android.modal.FiltersModal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The vehicle screens: details, favourite, ask and share, ads, compare and filters, gallery, notes, calculator. */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest extends AppTest {

	/** These screens are reached from the home screen, which registers the device first. */
	@Before
	public void startTheApp() { launchHome(); }

	/**
	 * Returns the visibility of the view with that id. If the id is not in the screen's layout,
	 * the lookup returns null and this throws.
	 */
	static int visibility(Activity screen, int id) { return screen.findViewById(id).getVisibility(); }

	/**
	 * Returns the resource id that the view's background drawable was created from, read through
	 * Robolectric's drawable shadow. Tests compare it with the rounded top, mid, bottom and button
	 * drawables.
	 */
	static int backgroundRes(Activity screen, int id) { return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId(); }

	@Test
	public void detailsShowsTheFilledFieldsItsButtonsAndTheAd() throws Exception {
		// The controller is kept so the screen can be paused and resumed later in the test.
		final ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
				new Intent().putExtra("qar", imploded(storeQars(false, 101)))).setup();
		final DetailsActivity details = controller.get();
		assertEquals("2019 Toyota Camry", text(details, R.id.title_text));
		assertEquals("$12000", text(details, R.id.cell_info_price));
		// For vehicle 101 the acceleration cell and the autocheck link are hidden, while the
		// gallery and calculator actions show.
		assertEquals(View.GONE, visibility(details, R.id.cell_acceleration_hundred));
		assertEquals(View.VISIBLE, visibility(details, R.id.details_action_gallery));
		assertEquals(View.VISIBLE, visibility(details, R.id.details_action_calculator));
		assertEquals(View.GONE, visibility(details, R.id.details_action_autocheck));
		details.findViewById(R.id.details_action_carfax).performClick();
		assertEquals("http://carfax.example.com/101", shadowOf(details).getNextStartedActivity().getDataString());
		details.findViewById(R.id.details_action_calculator).performClick();
		assertEquals(DetailsCalculatorActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		// The banner becomes visible asynchronously, so the test waits before tapping it.
		settle(() -> visibility(details, R.id.ad_button) == View.VISIBLE);
		details.findViewById(R.id.ad_button).performClick();
		final Intent adIntent = shadowOf(details).getNextStartedActivity();
		assertEquals(QCAdActivity.class.getName(), adIntent.getComponent().getClassName());
		final QCAdActivity ad = open(QCAdActivity.class, adIntent);
		// The ad picture loads asynchronously. Tapping it then opens the ad URL, and cancel
		// finishes the ad screen.
		settle(() -> ((ImageView) ad.findViewById(R.id.ad_image)).getDrawable() != null);
		ad.findViewById(R.id.ad_image).performClick();
		assertEquals("http://lakeside.example.com/specials", shadowOf(ad).getNextStartedActivity().getDataString());
		ad.findViewById(R.id.ad_cancel).performClick();
		assertTrue(ad.isFinishing());
		// Coming back from the ad keeps the banner and asks for no other ad.
		final int adsAsked = received("GET ads").size();
		controller.pause().resume();
		assertEquals(View.VISIBLE, visibility(details, R.id.ad_button));
		assertEquals(adsAsked, received("GET ads").size());
	}

	@Test
	public void detailsHidesEmptyFieldsAndRoundsTheFirstAndLastShownCells() throws Exception {
		// For vehicle 201 the gallery, calculator and all three report links are hidden, so notes
		// becomes the last button shown and takes the bottom-rounded background.
		final DetailsActivity details = details(fetchQar(201));
		assertEquals(View.GONE, visibility(details, R.id.details_action_gallery));
		assertEquals(View.GONE, visibility(details, R.id.details_action_calculator));
		assertEquals(R.drawable.details_cell_button_bot, backgroundRes(details, R.id.details_action_notes));
		for (int id : new int[] { R.id.details_action_jdpowers, R.id.details_action_carfax, R.id.details_action_autocheck })
			assertEquals(View.GONE, visibility(details, id));
		// Among the visible info cells, price comes first, engine sits in the middle and VIN comes
		// last, while warranty is hidden.
		assertEquals(R.drawable.details_cell_top, backgroundRes(details, R.id.cell_price));
		assertEquals(R.drawable.details_cell_mid, backgroundRes(details, R.id.cell_engine));
		assertEquals(R.drawable.details_cell_bot, backgroundRes(details, R.id.cell_vin));
		assertEquals(View.GONE, visibility(details, R.id.cell_warranty));

		// A lone report link gets the plain button background.
		final DetailsActivity other = details(fetchQar(202));
		assertEquals(R.drawable.details_cell_button, backgroundRes(other, R.id.details_action_jdpowers));
	}

	@Test
	public void favouriteIsStoredAndShowsInTheFavouritesTab() throws Exception {
		final DetailsActivity details = details(storeQars(false, 102));
		// A tap on rate stores the favourite at once. The database row reads back true, and a home
		// screen launched afterwards lists the vehicle among its favourites.
		details.findViewById(R.id.action_rate).performClick();
		assertEquals(View.VISIBLE, visibility(details, R.id.action_rate_on));
		final QARDatabaseAdapter db = new QARDatabaseAdapter(details);
		db.open();
		assertTrue(db.getQarFromId(102).isFavorite());
		final HomeActivity home = launchHome();
		home.findViewById(R.id.tabbar_favorites).performClick();
		assertEquals(1, rows(home, R.id.list_favorites).getChildCount());

		// The filled-star action turns the favourite off again in the database.
		details.findViewById(R.id.action_rate_on).performClick();
		assertFalse(db.getQarFromId(102).isFavorite());
		db.close();
	}

	@Test
	public void askMailsTheDealerWithTheVinAndShareTextsTheShareUrl() throws Exception {
		final DetailsActivity details = details(storeQars(false, 101));
		details.findViewById(R.id.action_ask).performClick();
		// The started intent wraps the mail intent under EXTRA_INTENT. The mail is addressed to
		// the dealer and quotes the VIN.
		final Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "sales@lakeside.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("4T1B11HK5KU000101"));
		details.findViewById(R.id.action_share).performClick();
		// Share starts an intent typed for SMS, with the vehicle's share URL in sms_body.
		final Intent sms = shadowOf(details).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("http://qar.example.com/v/101"));
	}

	/**
	 * Returns the header text of the given row of the compare table.
	 */
	static String rowHeader(Activity compare, int row) {
		return ((TextView) rows(compare, R.id.compare_table).getChildAt(row).findViewById(R.id.row_header)).getText().toString();
	}

	@Test
	public void compareShowsAColumnPerVehicleAndFiltersTheRows() throws Exception {
		final ArrayList<String> qars = new ArrayList<String>();
		for (int id : new int[] { 101, 102, 201 }) qars.add(imploded(fetchQar(id)));
		// Vehicles 101, 102 and 201, in that order, give three header columns, and column 1 is
		// 102, the 2021 Honda Civic.
		final CompareActivity compare = open(CompareActivity.class, new Intent().putStringArrayListExtra("qars", qars));
		final ViewGroup head = (ViewGroup) compare.findViewById(R.id.compare_table_head);
		assertEquals(3, head.getChildCount());
		assertEquals("2021 Honda Civic", ((TextView) head.getChildAt(1).findViewById(R.id.column_title)).getText().toString());
		// With every filter on, the table has eleven rows with price first, and the third
		// vehicle's price cell reads Call for price.
		assertEquals(11, rows(compare, R.id.compare_table).getChildCount());
		assertEquals("Price", rowHeader(compare, 0));
		final ViewGroup priceCells = (ViewGroup) rows(compare, R.id.compare_table).getChildAt(0).findViewById(R.id.cell_body);
		assertEquals("Call for price", ((TextView) priceCells.getChildAt(2).findViewById(R.id.row_copy)).getText().toString());

		compare.findViewById(R.id.action_filter).performClick();
		// The filters modal is started for a result, so its result can be fed back into the
		// compare screen.
		final Intent filtersIntent = shadowOf(compare).getNextStartedActivityForResult().intent;
		final FiltersModal filters = open(FiltersModal.class, filtersIntent);
		assertTrue(((ToggleButton) filters.findViewById(R.id.filter_power)).isChecked());
		((ToggleButton) filters.findViewById(R.id.filter_power)).setChecked(false);
		((ToggleButton) filters.findViewById(R.id.filter_misc)).setChecked(false);
		filters.findViewById(R.id.button_apply).performClick();
		// With power and misc unchecked, the result holds the single value -2. Compare then shows
		// four rows, with Green Score second.
		assertArrayEquals(new int[] { -2 }, shadowOf(filters).getResultIntent().getIntArrayExtra("filters"));
		shadowOf(compare).receiveResult(filtersIntent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
		assertEquals(4, rows(compare, R.id.compare_table).getChildCount());
		assertEquals("Green Score", rowHeader(compare, 1));

		// A tap outside the filters cancels; a header tap opens that vehicle's details.
		final FiltersModal cancelled = open(FiltersModal.class, filtersIntent);
		cancelled.findViewById(R.id.outer1).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// Header child 2 is the third vehicle, 201, and tapping it opens details for the F-150.
		head.getChildAt(2).performClick();
		final QAR opened = new QAR();
		QAR.ExplodeQAR(opened, shadowOf(compare).getNextStartedActivity().getStringExtra("qar"), false);
		assertEquals("F-150", opened.getModel());
	}

	@Test
	public void galleryShowsEveryPhotoAndTheChosenOneLarge() throws Exception {
		final QAR qar = fetchQar(101);
		final String[] photos = new String[qar.getImages().length];
		// The gallery receives imploded Image strings under "photos", and vehicle 101 has two of
		// them.
		for (int i = 0; i < photos.length; i++) photos[i] = Image.ImplodeImage(qar.getImages()[i]);
		final DetailsGalleryActivity gallery = open(DetailsGalleryActivity.class, new Intent().putExtra("photos", photos));
		final Gallery strip = (Gallery) gallery.findViewById(R.id.picture_gallery);
		assertEquals(2, strip.getAdapter().getCount());
		final ImageView full = (ImageView) gallery.findViewById(R.id.full_picture);
		// Waits for the image requests so that the large view holds the first photo's bitmap.
		settleRequests();
		final Bitmap first = ((BitmapDrawable) full.getDrawable()).getBitmap();
		assertNotNull(first);
		strip.setSelection(1);
		// Selecting the second thumbnail replaces the large bitmap once the second photo has
		// loaded.
		settle(() -> ((BitmapDrawable) full.getDrawable()).getBitmap() != first);
	}

	@Test
	public void theGalleryAndTheAdsOpenWhileTheirPicturesAreStillOnTheWay() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final HttpServer held = heldServer(release);
		try {
			final long start = System.currentTimeMillis();
			final QAR qar = fetchQar(101);
			final String[] photos = new String[qar.getImages().length];
			for (int i = 0; i < photos.length; i++) photos[i] = Image.ImplodeImage(qar.getImages()[i]).replace(base.split("/")[2], address(held));
			open(DetailsGalleryActivity.class, new Intent().putExtra("photos", photos));
			final String picture = "http://" + address(held) + "/images/ad-full-7.png";
			open(QCAdActivity.class, new Intent().putExtra("adfullimage", picture).putExtra("adURL", "http://lakeside.example.com/specials"));
			new QCAdButton(RuntimeEnvironment.getApplication()).setAdData(picture, picture, "http://lakeside.example.com/specials");
			// All three screens must open within ten seconds while every picture request is held.
			assertTrue(System.currentTimeMillis() - start < 10000);
		} finally {
			// Releasing in finally lets the held requests finish even when an assertion fails, so
			// the server can be stopped afterwards.
			release.countDown();
		}
		settleRequests();
		held.stop(0);
	}

	/** Plays the media store: each picture's file lies in the cache folder under its id; it has no row for a missing file. */
	public static class MediaStoreHost extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the requested columns, selection and order. It answers with the single DATA
		 * column holding the path of the file named by the uri's last segment, or with an empty
		 * cursor when no such file exists.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			final File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".png");
			if (file.exists()) cursor.addRow(new Object[] { file.getPath() });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Writes a 40 by 30 PNG named after the given name into the cache folder. It returns the media
	 * uri whose last segment is that name, which MediaStoreHost resolves back to the file.
	 */
	static Uri picture(String name) throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.parse("content://media/external/images/media/" + name);
	}

	/**
	 * Goes through the add-image dialog's positive choice and checks that a pick intent was
	 * started for a result. It then returns the given uri as RESULT_OK data.
	 */
	static void pickPicture(DetailsNotesActivity notes, Uri picture) {
		notes.findViewById(R.id.button_add_image).performClick();
		press(dialogTitled(notes.getString(R.string.error_title_addimage)), AlertDialog.BUTTON_POSITIVE);
		final Intent pick = shadowOf(notes).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(notes).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void notesShowAddAndDeletePicturesAndASavedNoteGoesBackToTheDetails() throws Exception {
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		final QAR qar = fetchQar(101);
		qar.setNote("Check tires");
		qar.addNoteImage(picture("5").toString());
		final QARDatabaseAdapter db = new QARDatabaseAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.insertQAR(qar);
		final DetailsNotesActivity notes = open(DetailsNotesActivity.class, new Intent().putExtra("qar", imploded(qar)));
		// Vehicle 101 was stored with a note and one picture, and the notes screen shows both.
		assertEquals("Check tires", text(notes, R.id.note_field));
		final ViewGroup pictures = (ViewGroup) notes.findViewById(R.id.picture_area);
		assertEquals(1, pictures.getChildCount());

		pickPicture(notes, picture("6"));
		assertEquals(2, pictures.getChildCount());
		// A long press on the first picture opens a list whose first item deletes that picture.
		pictures.getChildAt(0).performLongClick();
		shadowOf(latestDialog()).clickOnItem(0);
		assertEquals(1, pictures.getChildCount());

		((EditText) notes.findViewById(R.id.note_field)).setText("Check tires and brakes");
		// Back with an edited note asks before leaving. The positive button saves the note to the
		// database and sets the saved vehicle as the result.
		notes.onBackPressed();
		final AlertDialog ask = dialogTitled(notes.getString(R.string.error_title_leavenotes));
		assertEquals(notes.getString(R.string.error_action_leavenotes), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Check tires and brakes", db.getQarFromId(101).getNote());
		final Intent saved = shadowOf(notes).getResultIntent();

		final DetailsActivity details = details(qar);
		details.findViewById(R.id.details_action_notes).performClick();
		final Intent started = shadowOf(details).getNextStartedActivityForResult().intent;
		// The stored row is first overwritten with the old note. The check after receiveResult
		// therefore shows that the details screen writes the note from the notes result itself.
		db.updateQAR(db.getDBIdFromId(101), qar);
		shadowOf(details).receiveResult(started, Activity.RESULT_OK, saved);
		assertEquals("Check tires and brakes", db.getQarFromId(101).getNote());
		db.close();
	}

	@Test
	public void notesKeepAddedPicturesThroughARotationAndTheCameraLeadsToTheLibrary() throws Exception {
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
		final ActivityController<DetailsNotesActivity> controller = Robolectric.buildActivity(DetailsNotesActivity.class,
				new Intent().putExtra("qar", imploded(storeQars(false, 101)))).setup();
		pickPicture(controller.get(), picture("7"));
		// A picture the media store has no row for keeps an empty frame, which can be deleted.
		pickPicture(controller.get(), Uri.parse("content://media/external/images/media/gone"));
		final DetailsNotesActivity notes = controller.recreate().get();
		// After recreate, both picked frames are still there.
		assertEquals(2, ((ViewGroup) notes.findViewById(R.id.picture_area)).getChildCount());

		notes.findViewById(R.id.button_add_image).performClick();
		press(dialogTitled(notes.getString(R.string.error_title_addimage)), AlertDialog.BUTTON_NEGATIVE);
		// The negative choice starts the still-image camera. On resume the screen then starts a
		// pick from the picture library for a result.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(notes).getNextStartedActivity().getAction());
		controller.pause().resume();
		assertEquals(Intent.ACTION_PICK, shadowOf(notes).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void calculatorShowsThePaymentAtOnceAndOnCalculateAndPostsItsVisit() throws Exception {
		final DetailsCalculatorActivity calculator = open(DetailsCalculatorActivity.class, new Intent().putExtra("qar", imploded(fetchQar(101))));
		assertEquals("12000", text(calculator, R.id.field_price));
		// Opening with vehicle 101 fills in the price and shows the payment before any tap:
		// $215.04 for 12000.
		assertEquals("$215.04", text(calculator, R.id.display_result));
		((EditText) calculator.findViewById(R.id.field_downpayment)).setText("2000");
		calculator.findViewById(R.id.button_calculate).performClick();
		// A down payment of 2000 brings the payment to $179.20. Since 215.04 × 10000 / 12000 =
		// 179.20, the payment scales with the amount financed.
		assertEquals("$179.20", text(calculator, R.id.display_result));
		settleOn("POST visit", 1);
		// Calculate also posts a visit with action id 11.
		assertTrue(received("POST visit").get(0).contains("\"actionid\": \"11\""));

		// A cleared field, or terms that are not a whole number, show the form's error.
		((EditText) calculator.findViewById(R.id.field_price)).setText("");
		calculator.findViewById(R.id.button_calculate).performClick();
		press(dialogTitled("Please check the form"), AlertDialog.BUTTON_POSITIVE);
		((EditText) calculator.findViewById(R.id.field_price)).setText("12000");
		((EditText) calculator.findViewById(R.id.field_terms)).setText("60.5");
		calculator.findViewById(R.id.button_calculate).performClick();
		// Terms of 60.5 also show the error dialog, and the last good result stays on display.
		assertTrue(latestDialog().isShowing());
		assertEquals("$179.20", text(calculator, R.id.display_result));

		// The display hides while the keyboard takes the lower part of the screen.
		final View wrapper = calculator.findViewById(R.id.wrapper);
		final int height = calculator.getWindow().getDecorView().getHeight();
		// Measured at a third of the window height the wrapper hides the display, and measured at
		// full height it shows the display again.
		wrapper.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height / 3, MeasureSpec.EXACTLY));
		assertEquals(View.GONE, visibility(calculator, R.id.calculator_display));
		wrapper.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		assertEquals(View.VISIBLE, visibility(calculator, R.id.calculator_display));
	}
}
