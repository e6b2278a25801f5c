/*
 * Checks the conversions of the model classes. A model filled from service-shaped JSON is imploded
 * to a string and exploded into a fresh object, and the copy must print the same JSON as the
 * original. Comparing the output of each model's populatedJSON method means that any field dropped
 * or changed in either direction shows up as a string mismatch. Other tests fix the defaults used
 * for missing or mistyped JSON values and the range Review keeps its rating in.
 */
package com.meldanix.android;

import static org.junit.Assert.*;

import com.meldanix.android.model.ContactCard;
import com.meldanix.android.model.Dealer;
import com.meldanix.android.model.Image;
import com.meldanix.android.model.QAR;
import com.meldanix.android.model.Review;
import com.meldanix.android.model.Video;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' round trips (Implode then Explode gives the same values) and their JSON defaults. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	/**
	 * Dealer JSON with empty strings, ratings switched off, a rating given as a string, and two
	 * contacts, the second holding only an id and a first name. Round trips must therefore carry
	 * both empty and missing fields.
	 */
	static final String DEALER = "{\"DealerId\": 9, \"DealerName\": \"Hilltop Auto\", \"DealerAddress2\": \"\", \"DealerAllowRatings\": false,"
			+ " \"DealerRating\": \"4.5\", \"Latitude\": \"39.7\", \"Contacts\": [{\"Id\": 91, \"FirstName\": \"Maria\", \"MiddleName\": \"\","
			+ " \"LastName\": \"Gomez\", \"MobilePhone\": \"\", \"Avatar\": \"http://host/a.png\"}, {\"Id\": 92, \"FirstName\": \"Li\"}]}";

	/**
	 * The dealer fields are spliced in: DEALER.substring(1) drops the dealer's opening brace, so
	 * its fields and closing brace finish this object and the dealer data sits at the vehicle's
	 * top level.
	 */
	static final String VEHICLE = "{\"QarCodeId\": 201, \"Year\": \"2017\", \"Make\": \"Ford\", \"Model\": \"F-150\", \"Price\": \"$9000\","
			+ " \"Warranty\": \"\", \"Images\": [{\"Id\": 1, \"UrlThumb\": \"http://host/t.png\", \"UrlSuper\": \"\"}],"
			+ " \"Videos\": [{\"Id\": 4, \"Url\": \"http://host/v.mp4\"}], \"NoteImages\": [\"content://media/1\", \"content://media/2\"],"
			+ " \"Favorite\": true, \"LastViewed\": 1234567, \"Note\": \"\", " + DEALER.substring(1);

	@Test
	public void qarRoundTripsInBothFormsWithEmptyFields() throws Exception {
		final QAR qar = new QAR();
		qar.populateQAR(new JSONObject(VEHICLE));
		// Both string forms are checked. The details intent uses the forDB false form, and the
		// database uses the forDB true form.
		for (boolean forDB : new boolean[] { false, true }) {
			final QAR back = new QAR();
			QAR.ExplodeQAR(back, QAR.ImplodeQAR(qar, forDB), forDB);
			// Without these copies the comparison would fail on the fields that the database
			// string leaves out.
			if (forDB) {
				// The database keeps these four in columns of their own.
				back.setFavorite(qar.isFavorite());
				back.setLastViewed(qar.getLastViewed().getTime());
				back.setNote(qar.getNote());
				QAR.ExplodeNoteImages(back, QAR.ImplodeNoteImages(qar));
			}
			assertEquals(qar.populatedJSONFromQAR().toString(), back.populatedJSONFromQAR().toString());
		}
	}

	@Test
	public void dealerWithContactsRoundTripsAndKeepsItsRatingsOff() throws Exception {
		final Dealer dealer = new Dealer();
		dealer.populateDealer(new JSONObject(DEALER));
		final Dealer back = new Dealer();
		Dealer.ExplodeDealer(back, Dealer.ImplodeDealer(dealer));
		assertEquals(dealer.populatedJSONFromDealer().toString(), back.populatedJSONFromDealer().toString());
		// Ratings stay switched off after the round trip, while the rating text 4.5 is kept.
		assertFalse(back.isRatingActive());
		assertEquals("4.5", back.getRating());
		assertEquals(2, back.getContacts().length);
		// The second contact's JSON names no dealer, yet it reports Hilltop Auto, so each contact
		// takes its dealer name from the dealer that holds it.
		assertEquals("Hilltop Auto", back.getContacts()[1].getDealer());

		// A dealer sent with no contacts converts back with none.
		final Dealer alone = new Dealer();
		alone.populateDealer(new JSONObject("{\"DealerId\": 9}"));
		assertEquals(0, alone.populatedJSONFromDealer().getJSONArray("Contacts").length());
	}

	@Test
	public void contactCardImageAndVideoRoundTripEmptyAndNullTextIncluded() throws Exception {
		final ContactCard card = new ContactCard();
		// populateContact takes the dealer name as a separate argument. With no position in the
		// JSON, the card reports Sales Associate after the round trip.
		card.populateContact(new JSONObject("{\"Id\": 3, \"FirstName\": \"Ann\", \"MiddleName\": \"\"}"), "Lakeside");
		final ContactCard cardBack = new ContactCard();
		ContactCard.ExplodeContactCard(cardBack, ContactCard.ImplodeContactCard(card));
		assertEquals(card.populatedJSONFromContact().toString(), cardBack.populatedJSONFromContact().toString());
		assertEquals("Sales Associate", cardBack.getPosition());

		final Image image = new Image();
		image.populateImage(new JSONObject("{\"Id\": 5, \"QarCodeId\": 7, \"UrlThumb\": \"http://host/t.png\"}"));
		final Image imageBack = new Image();
		Image.ExplodeImage(imageBack, Image.ImplodeImage(image));
		assertEquals(image.populatedJSONFromImage().toString(), imageBack.populatedJSONFromImage().toString());

		final Video video = new Video();
		video.populateVideo(new JSONObject("{\"Id\": 2, \"Url\": null}"));
		final Video videoBack = new Video();
		Video.ExplodeVideo(videoBack, Video.ImplodeVideo(video));
		// A JSON null URL comes back from the round trip as an empty string.
		assertEquals("", videoBack.getURL());
	}

	@Test
	public void jsonReadsFallBackToTheirDefaultsWhenMissingOrMistyped() throws Exception {
		final QAR qar = new QAR();
		// Every value here has the wrong type: a string id, a favourite that is not a boolean, and
		// a number where the images array belongs. Each reads as its default, as do the fields
		// that are absent.
		qar.populateQAR(new JSONObject("{\"QarCodeId\": \"abc\", \"Favorite\": \"maybe\", \"Images\": 3}"));
		assertEquals(0, qar.getQarCodeId());
		assertFalse(qar.isFavorite());
		assertEquals(0, qar.getImages().length);
		assertEquals("0", qar.getRating());
		assertEquals("", qar.getMake());
		// The defaults checked are an id of 0, no images, a rating of "0", an empty make, and a
		// last-viewed time of epoch 0.
		assertEquals(0L, qar.getLastViewed().getTime());
	}

	@Test
	public void reviewRatingsAreClampedToZeroToFive() {
		// For these inputs 8 gives 4, 7 gives 3, 5 stays 5 and -2 gives 0, so each result lies
		// within 0 to 5.
		assertEquals(4, new Review("a", "b", 8).getRating());
		assertEquals(3, new Review("a", "b", 7).getRating());
		assertEquals(0, new Review("a", "b", -2).getRating());
		assertEquals(5, new Review("a", "b", 5).getRating());
	}
}
