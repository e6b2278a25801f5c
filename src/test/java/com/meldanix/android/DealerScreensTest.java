/*
 * Drives the dealer screens against the stub service that AppTest starts, checking texts, started
 * intents and the requests the stub logs. Under Robolectric a tap only records an intent, so each
 * helper builds the next screen by hand from it. dealerOf stores a vehicle and opens its dealer
 * from the details screen, and schedule opens the booking form from that dealer. contactCard opens
 * a card straight from the service's vehicle data. ContactsHost answers as the device contacts
 * provider so ContactAPI's reads have one person to return.
 */
package com.meldanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldanix.android.model.QAR;
import com.zenvolio.library.android.ContactAPI.ContactAPI;
import com.zenvolio.library.android.ContactAPI.objects.Contact;
import com.zenvolio.library.android.Helper.Helper;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The dealer screens: dealer, contact card and device contacts, service booking, ratings with sign-in. */
@RunWith(RobolectricTestRunner.class)
public class DealerScreensTest extends AppTest {

	private HomeActivity home;

	/**
	 * JUnit runs AppTest's forgetRequests before this, so the requests home makes while launching
	 * stay in the log.
	 */
	@Before
	public void startTheApp() { home = launchHome(); }

	/** The dealer screen as the details screen of a stored vehicle opens it. */
	static DetailsDealerActivity dealerOf(int qarCodeId) throws Exception {
		// storeQars fetches the vehicle from the stub and inserts it as a non-favorite recent;
		// details opens it with the vehicle imploded as the "qar" extra.
		final DetailsActivity details = details(storeQars(false, qarCodeId));
		details.findViewById(R.id.details_action_dealer).performClick();
		return open(DetailsDealerActivity.class, shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void dealerScreenShowsTheDealerPostsVisitsDialsMapsAndListsContacts() throws Exception {
		final DetailsDealerActivity dealer = dealerOf(101);
		assertEquals("Lakeside Motors", text(dealer, R.id.info_name));
		assertEquals("1200 Shore Drive Suite 4", text(dealer, R.id.info_address));
		assertEquals("Chicago IL 60601", text(dealer, R.id.info_citystate));
		// Opening the dealer posts a visit with actionid 3; a second visit, actionid 5, is awaited
		// after the call and map taps.
		settleOn("POST visit", 1);
		assertTrue(received("POST visit").get(0).contains("\"actionid\": \"3\""));
		dealer.findViewById(R.id.button_call).performClick();
		assertEquals("tel:312-555-0147", shadowOf(dealer).getNextStartedActivity().getDataString());
		dealer.findViewById(R.id.info_address).performClick();
		// The map intent carries the dealer's latitude, longitude and zoom 13.
		assertEquals("geo:41.8858,-87.6181?z=13", shadowOf(dealer).getNextStartedActivity().getDataString());
		settleOn("POST visit", 2);
		assertTrue(received("POST visit").get(1).contains("\"actionid\": \"5\""));
		assertEquals(View.VISIBLE, dealer.findViewById(R.id.button_rating).getVisibility());

		final ViewGroup list = (ViewGroup) dealer.findViewById(R.id.dealer_list);
		// The contact button sits second to last in the dealer list; its text begins with two
		// spaces and it has a left compound drawable.
		final Button contact = (Button) list.getChildAt(list.getChildCount() - 2);
		assertEquals("  Ann Lee", contact.getText().toString());
		assertNotNull(contact.getCompoundDrawables()[0]);
		contact.performClick();
		final Intent card = shadowOf(dealer).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), card.getComponent().getClassName());

		// A dealer that allows no ratings shows no rating buttons.
		final DetailsDealerActivity other = dealerOf(201);
		assertEquals(View.GONE, other.findViewById(R.id.button_rating).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.button_userrating).getVisibility());
	}

	static ContactInfoActivity contactCard(int index) throws Exception {
		final QAR qar = fetchQar(101);
		// The card extra is the imploded ContactCard of vehicle 101's dealer contact at this
		// index, so indexes 0 and 1 show two different people.
		final String card = com.meldanix.android.model.ContactCard.ImplodeContactCard(qar.getDealer().getContacts()[index]);
		return open(ContactInfoActivity.class, new Intent().putExtra("contact", card));
	}

	@Test
	public void contactCardShowsTheContactDialsMailsAndAddsItToTheDevice() throws Exception {
		final ContactInfoActivity card = contactCard(0);
		// The card shows the full name with the middle name, while the device contact added below
		// is named "Ann Lee".
		assertEquals("Ann Marie Lee", text(card, R.id.text_name));
		assertEquals("Lakeside Motors", text(card, R.id.text_company));
		assertEquals("Sales Associate", text(card, R.id.text_occupation));
		assertEquals("312-555-0199", text(card, R.id.text_phone_mobile));
		card.findViewById(R.id.button_call_work).performClick();
		assertEquals("tel:312-555-0150", shadowOf(card).getNextStartedActivity().getDataString());
		card.findViewById(R.id.button_email).performClick();
		// The email button's intent wraps the mail intent in EXTRA_INTENT, as a chooser intent
		// does, and the recipients are read from that inner intent.
		final Intent mail = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "ann.lee@lakeside.example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		card.findViewById(R.id.button_create).performClick();
		// Insert order is checked: index 0 is the person, index 2 the mobile phone, and the last
		// insert goes to the photos URI.
		final List<ShadowContentResolver.InsertStatement> inserts = shadowOf(card.getContentResolver()).getInsertStatements();
		assertEquals("Ann Lee", inserts.get(0).getContentValues().getAsString(Contacts.People.NAME));
		assertEquals("312-555-0199", inserts.get(2).getContentValues().getAsString(Contacts.Phones.NUMBER));
		assertEquals(Contacts.Photos.CONTENT_URI, inserts.get(inserts.size() - 1).getUri());
		assertEquals("Ann Lee was added to your contacts.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactCardHidesAnEmptyPhone() throws Exception {
		final ContactInfoActivity card = contactCard(1);
		assertEquals("Raj Patel", text(card, R.id.text_name));
		// Contact 1 has no mobile number, so only its work row stays visible.
		assertEquals(View.GONE, card.findViewById(R.id.text_phone_mobile).getVisibility());
		assertEquals(View.VISIBLE, card.findViewById(R.id.text_phone_work).getVisibility());
	}

	static ScheduleServiceActivity schedule(String qarCodeId) throws Exception {
		final DetailsDealerActivity dealer = dealerOf(101);
		dealer.findViewById(R.id.button_schedule).performClick();
		final Intent intent = shadowOf(dealer).getNextStartedActivity();
		// entityID is added to the dealer's schedule intent; with "999" the stub replies with
		// something other than "true".
		return open(ScheduleServiceActivity.class, intent.putExtra("entityID", qarCodeId));
	}

	/**
	 * Service index 1 and time index 2 are posted as "Oil Change" and "Afternoon", as the first
	 * scheduling test checks.
	 */
	static void fill(Activity form, String name, String email, String phone) {
		((EditText) form.findViewById(R.id.field_name)).setText(name);
		((EditText) form.findViewById(R.id.field_email)).setText(email);
		((EditText) form.findViewById(R.id.field_phone)).setText(phone);
		((Spinner) form.findViewById(R.id.spinner_service)).setSelection(1);
		((Spinner) form.findViewById(R.id.spinner_preftime)).setSelection(2);
	}

	/**
	 * Presses request and returns the validation dialog's message after confirming it. A form that
	 * passes validation shows no dialog, so this returns "", and the isShowing check skips an
	 * earlier dialog that is already dismissed.
	 */
	static String request(Activity form) {
		form.findViewById(R.id.button_request).performClick();
		final AlertDialog dialog = latestDialog();
		if (dialog == null || !dialog.isShowing()) return "";
		final String message = shadowOf(dialog).getMessage().toString();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		return message;
	}

	@Test
	public void scheduleServicePostsAValidFormAndClosesOnTrue() throws Exception {
		final ScheduleServiceActivity form = schedule("101");
		assertEquals("2019", text(form, R.id.textview_year));
		assertEquals("Camry", text(form, R.id.textview_model));
		final Spinner service = (Spinner) form.findViewById(R.id.spinner_service);
		// Position 0 holds the "- choose one -" prompt, and the spinner holds the whole string
		// array, prompt included.
		assertEquals("- choose one -", service.getSelectedItem());
		assertEquals(form.getResources().getStringArray(R.array.schedule_service_needed_options).length, service.getCount());
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		form.findViewById(R.id.prefday_increment).performClick();
		// The preferred day starts at today and the field shows only the day of the month, so one
		// increment reads 1 on a month's last day.
		assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), text(form, R.id.field_prefday));

		fill(form, "Ann Lee", "ann@example.com", "(312) 555-0100");
		((EditText) form.findViewById(R.id.field_mileage)).setText("42000");
		form.findViewById(R.id.button_request).performClick();
		// A valid form posts and finishes once the reply is "true"; settle keeps idling the main
		// looper until it is finishing.
		settle(() -> form.isFinishing());
		final String post = received("POST service").get(0);
		// The name is checked in URL-encoded form, with its space sent as "+".
		for (String field : new String[] { "\"svcneeded\": \"Oil Change\"", "\"preftime\": \"Afternoon\"", "\"currmileage\": \"42000\"",
				"\"loaner\": \"No\"", "\"qarcodeid\": \"101\"", "\"name\": \"Ann+Lee\"" })
			assertTrue(field, post.contains(field));
		assertEquals(form.getString(R.string.toast_servicerequest_success), ShadowToast.getTextOfLatestToast());

		// A reply other than "true" keeps the form and shows the failure dialog.
		final ScheduleServiceActivity unknown = schedule("999");
		// An empty phone passes validation, so this request is sent and only the reply fails.
		fill(unknown, "Ann Lee", "ann@example.com", "");
		unknown.findViewById(R.id.button_request).performClick();
		dialogTitled(unknown.getString(R.string.error_title_servicerequest_success));
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void scheduleChecksEachFieldAloneAndAllTogether() throws Exception {
		final ScheduleServiceActivity form = schedule("101");
		// An untouched form shows all four messages together, in the order fnr, ear, su, ptu.
		assertEquals(form.getString(R.string.error_message_scheduleservice_fnr) + form.getString(R.string.error_message_scheduleservice_ear)
				+ form.getString(R.string.error_message_scheduleservice_su) + form.getString(R.string.error_message_scheduleservice_ptu), request(form));
		fill(form, "Ann Lee2", "ann@example.com", "");
		// With email, service and time now valid, a digit in the name leaves only the fni message.
		assertEquals(form.getString(R.string.error_message_scheduleservice_fni), request(form));
		fill(form, "Zoë O'Neil", "ann@example.com", "call me");
		// The name with ë and an apostrophe passes, so the letters in the phone give only pni.
		assertEquals(form.getString(R.string.error_message_scheduleservice_pni), request(form));
		fill(form, "Ann Lee", "ann@example.com", "");
		form.findViewById(R.id.prefday_decrement).performClick();
		// The day starts at today, so one decrement puts it before today and gives sdbt.
		assertEquals(form.getString(R.string.error_message_scheduleservice_sdbt), request(form));
		// No press that failed validation reached the service.
		assertTrue(received("POST service").isEmpty());
	}

	@Test
	public void ratingsSignInFirstThenListWriteAndSubmitReviews() throws Exception {
		// Read from home's own preferences before any tap; the rating post below is checked
		// against this value.
		final String member = home.getPreferences(Context.MODE_PRIVATE).getString("member_id", "");
		final DetailsActivity details = details(storeQars(false, 101));
		// Before sign-in, the rating cell's first tap posts a member named Local User instead of
		// opening ratings.
		details.findViewById(R.id.cell_average_rating).performClick();
		settleOn("POST member", 1);
		assertTrue(received("POST member").get(0).contains("Local User"));
		// getPreferences is per activity, so the sign-in reply is awaited in the details screen's
		// preferences, a different file from home's.
		settle(() -> !details.getPreferences(Context.MODE_PRIVATE).getString("member_id", "").isEmpty());
		details.findViewById(R.id.cell_average_rating).performClick();
		// Once signed in, the same tap starts the rating screen with entity type 3 and the
		// vehicle's id 101.
		final Intent ratingIntent = shadowOf(details).getNextStartedActivity();
		assertEquals("3", ratingIntent.getStringExtra("entityType"));
		assertEquals("101", ratingIntent.getStringExtra("entityID"));

		final DetailsRatingActivity rating = open(DetailsRatingActivity.class, ratingIntent);
		// Waits for the comments request the rating screen makes when it opens.
		settleOn("GET ratingcomments", 1);
		rating.findViewById(R.id.button_write_review).performClick();
		assertEquals(View.VISIBLE, rating.findViewById(R.id.field_review).getVisibility());
		((RatingBar) rating.findViewById(R.id.ratingbar_review)).setRating(4);
		((EditText) rating.findViewById(R.id.field_review)).setText("Friendly and quick");
		rating.findViewById(R.id.button_submit_review).performClick();
		settleOn("POST rating", 1);
		// The rating post carries the member id read from home at the start.
		assertTrue(received("POST rating").get(0).contains("\"memberid\": \"" + member + "\""));
		// The reply leaves writing mode.
		settle(() -> rating.findViewById(R.id.button_write_review).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rating.findViewById(R.id.field_review).getVisibility());

		final DetailsRatingActivity again = open(DetailsRatingActivity.class, ratingIntent);
		// list_reviews is a scroll container whose first child holds the review rows, as rows() in
		// AppTest also expects.
		final ViewGroup reviews = (ViewGroup) ((ViewGroup) again.findViewById(R.id.list_reviews)).getChildAt(0);
		settle(() -> reviews.getChildCount() == 1);
		assertEquals("Friendly and quick", ((TextView) reviews.getChildAt(0).findViewById(R.id.review_content)).getText().toString());
		// A fresh screen for the same entity lists the one review just submitted, with its text
		// and its 4 stars read back from the service.
		assertEquals(4f, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.review_rating)).getRating(), 0f);

		// Back while writing asks before leaving.
		again.findViewById(R.id.button_write_review).performClick();
		// Back while writing shows the cancel-review dialog, and confirming it finishes the
		// screen.
		again.onBackPressed();
		press(dialogTitled(again.getString(R.string.error_title_cancelreview)), AlertDialog.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
	}

	@Test
	public void theDealerScreenRatesTheDealerOnceSignedIn() throws Exception {
		final DetailsDealerActivity dealer = dealerOf(101);
		// The user-rating button signs in first; after that the rating button starts ratings for
		// entity type 1 with the dealer's id 7, not the vehicle's id.
		dealer.findViewById(R.id.button_userrating).performClick();
		settleOn("POST member", 1);
		dealer.findViewById(R.id.button_rating).performClick();
		final Intent rating = shadowOf(dealer).getNextStartedActivity();
		assertEquals("1", rating.getStringExtra("entityType"));
		assertEquals("7", rating.getStringExtra("entityID"));
	}

	/** Plays the device's contacts provider with one stored person. */
	public static class ContactsHost extends ContentProvider {
		/**
		 * Static so a test can change the company between reads; the contact-API test sets it to
		 * null and sets it back afterwards.
		 */
		static String company = "Lakeside Motors";
		@Override public boolean onCreate() { return true; }
		/**
		 * Answers by URI path alone, ignoring columns, selection and order, with one row each. Any
		 * other path is read as contact methods, where args[1] equal to KIND_POSTAL gives the
		 * postal address and anything else gives the IM name.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			final String path = uri.getPath();
			// The person row has id 4 and primary_phone 12, with a notes column that the reader
			// maps to the contact's notes.
			if (path.equals("/people")) return rows(new String[] { "_id", "display_name", "primary_phone", "notes" }, "4", "Ann Lee", "12", "met at the show");
			if (path.equals("/phones")) return rows(new String[] { "number", "type" }, "312-555-0199", Contacts.Phones.TYPE_MOBILE);
			if (path.equals("/contact_methods/email")) return rows(new String[] { "data", "type" }, "ann@example.com", 1);
			if (path.equals("/organizations")) return rows(new String[] { "company", "title" }, company, "Sales Associate");
			return rows(new String[] { "data", "type" }, args[1].equals(String.valueOf(Contacts.KIND_POSTAL)) ? "1200 Shore Drive" : "annlee", 1);
		}
		/**
		 * Builds a one-row cursor; the values must match the columns in count and order.
		 */
		static Cursor rows(String[] columns, Object... values) {
			final MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(values);
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		/**
		 * Insert, delete and update change nothing here; adding is checked before this provider is
		 * registered, through the statements the resolver records.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactApiReadsTheDeviceContactsThroughTheSameObject() {
		// A contact's note is written to the person added, not as a second person.
		final Contact added = new Contact();
		added.setDisplayName("Ann Lee");
		added.setAvatar("http://127.0.0.1/blank.png");
		added.getNotes().add("met at the show");
		assertTrue(ContactAPI.getAPI(RuntimeEnvironment.getApplication()).addContact(added));
		final ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		// Only inserts to People.CONTENT_URI are counted, so the phone, photo and other inserts
		// don't change the count of one.
		assertEquals(1, resolver.getInsertStatements().stream().filter(insert -> insert.getUri().equals(Contacts.People.CONTENT_URI)).count());
		final ShadowContentResolver.UpdateStatement note = resolver.getUpdateStatements().get(0);
		// The update goes to the person's own URI: People.CONTENT_URI followed by a slash and an
		// id.
		assertTrue(note.getUri().toString().startsWith(Contacts.People.CONTENT_URI + "/"));
		assertEquals("met at the show", note.getContentValues().getAsString(Contacts.People.NOTES));

		// Registered under the "contacts" authority, so reads through the resolver reach
		// ContactsHost from here on.
		Robolectric.setupContentProvider(ContactsHost.class, "contacts");
		// A new object from getAPI reads the list, showing that the same kind of instance both
		// adds and reads.
		final List<Contact> contacts = ContactAPI.getAPI(RuntimeEnvironment.getApplication()).getContactList().getContacts();
		assertEquals(1, contacts.size());
		final Contact ann = contacts.get(0);
		assertEquals("Ann Lee", ann.getDisplayName());
		assertEquals("312-555-0199", ann.getPhone().get(0).getNumber());
		assertEquals("ann@example.com", ann.getEmail().get(0).getAddress());
		assertEquals("1200 Shore Drive", ann.getAddresses().get(0).toString());
		assertEquals("annlee", ann.getImAddresses().get(0).getName());
		assertEquals("Lakeside Motors", ann.getOrganization().getOrganization());
		assertEquals("met at the show", ann.getNotes().get(0));

		// A company left empty reads as no organization, title included.
		ContactsHost.company = null;
		assertEquals("", ContactAPI.getAPI(RuntimeEnvironment.getApplication()).getContactList().getContacts().get(0).getOrganization().getTitle());
		ContactsHost.company = "Lakeside Motors";
	}

	@Test
	public void theDateDialogDrivesTheFromAndToButtons() throws Exception {
		final ContactInfoActivity screen = contactCard(0);
		// Plain buttons are handed to the helper, so the dialog's result is read from them rather
		// than from the screen's own widgets.
		final Button from = new Button(screen), to = new Button(screen);
		to.setText("- optional -");
		screen.getHelper().setFromDateButton(from);
		screen.getHelper().setToDateButton(to);
		screen.getHelper().mYear = 2026;
		// The month counts from 0, as DatePickerDialog's does, so 2 seeds March as the dialog's
		// start date.
		screen.getHelper().mMonth = 2;
		screen.getHelper().mDay = 2;
		screen.showDialog(Helper.DIALOG_DATE);
		final DatePickerDialog dialog = (DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// 11 is December, so confirming sets from to December 31 and to to the following day,
		// crossing into 2027.
		dialog.updateDate(2026, 11, 31);
		press(dialog, DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("Thursday, December 31, 2026", from.getText().toString());
		assertEquals("Friday, January 1, 2027", to.getText().toString());
	}
}
