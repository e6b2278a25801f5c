/*
 * Holds a dealer's alert settings, address, contact details, location, ratings and its ContactCard
 * list, and converts them between JSON and a delimited string. populateDealer reads scalar fields
 * before the "Contacts" array so each card can take the dealer name, and populatedJSONFromDealer
 * writes the same keys back. ImplodeDealer puts the contacts segment first, cards joined by "||",
 * then 21 fields each preceded by "|||". ExplodeDealer splits on "|||" first, then on "||" inside
 * the first piece, and each contact on "|" through ContactCard.
 */
package com.meldanix.android.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dealer extends Model {
	
	// Constants
	private static final String KEY_CONTACTS = "Contacts";
	private static final String KEY_ID = "DealerId";
	private static final String KEY_ALERTEMAIL = "AlertEmail";
	private static final String KEY_ALERTEMAILADDRESS = "AlertEmailAddress";
	private static final String KEY_ALERTSMS = "AlertSMS";
	private static final String KEY_ALERTSMSNUMBER = "AlertSMSNumber";
	private static final String KEY_ADDRESS1 = "DealerAddress1";
	private static final String KEY_ADDRESS2 = "DealerAddress2";
	private static final String KEY_CITY = "DealerCity";
	private static final String KEY_EMAIL = "DealerEmail";
	private static final String KEY_FAX = "DealerMainFax";
	private static final String KEY_PHONE = "DealerMainPhone";
	private static final String KEY_DEALERNAME = "DealerName";
	private static final String KEY_STATE = "DealerState";
	private static final String KEY_WEBSITE = "DealerWebsite";
	private static final String KEY_ZIPCODE = "DealerZipCode";
	private static final String KEY_LAT = "Latitude";
	private static final String KEY_LON = "Longitude";
	private static final String KEY_MEMBERRATING = "MemberDealerRating";
	private static final String KEY_USERRATING = "UserDealerRating";
	private static final String KEY_RATING = "DealerRating";
	private static final String KEY_RATINGACTIVE = "DealerAllowRatings";	
	
	/**
	 * Three pipe widths nest: "|||" between dealer fields, "||" between contacts in the first
	 * segment, and ContactCard's "|" inside each contact. The regex forms escape every pipe for
	 * String.split.
	 */
	private static final String PRIMARY_DELIMITER = "|||";
	private static final String PRIMARY_DELIMITER_REGEX = "\\|\\|\\|";
	private static final String SECONDARY_DELIMITER = "||";
	private static final String SECONDARY_DELIMITER_REGEX = "\\|\\|";
	
	// Instance variables
	protected ContactCard[] contacts;
	protected int id;
	protected boolean alertEmail;
	protected String alertEmailAddress;
	protected boolean alertSMS;
	protected String alertSMSNumber;
	protected String address1;
	protected String address2;
	protected String city;
	protected String email;
	protected String fax;
	protected String phone;
	protected String name;
	protected String state;
	protected String website;
	protected String zipcode;
	/**
	 * Latitude, longitude and the three ratings are kept as strings and copied through both
	 * formats without parsing.
	 */
	protected String latitude;
	protected String longitude;
	protected boolean ratingActive;
	protected String memberRating;
	protected String userRating;
	protected String rating;
	
	// Getters
	public ContactCard[] getContacts() { return contacts; }
	/**
	 * alertEmail() and alertSMS() return the flags, while getAlertEmail() and getAlertSMS() return
	 * the address and number.
	 */
	public int getId() { return id; }
	public boolean alertEmail() { return alertEmail; }
	public String getAlertEmail() { return alertEmailAddress; }
	public boolean alertSMS() { return alertSMS; }
	public String getAlertSMS() { return alertSMSNumber; }
	public String getAddress1() { return address1; }
	public String getAddress2() { return address2; }
	public String getCity() { return city; }
	public String getEmail() { return email; }
	public String getFax() { return fax; }
	public String getPhone() { return phone; }
	public String getName() { return name; }
	public String getState() { return state; }
	public String getWebsite() { return website; }
	public String getZipcode() { return zipcode; }
	public String getLatitude() { return latitude; }
	public String getLongitude() { return longitude; }
	public boolean isRatingActive() { return ratingActive; }
	public String getMemberRating() { return memberRating; }
	public String getUserRating() { return userRating; }
	public String getRating() { return rating; }

	// JSON
	public void populateDealer(JSONObject data) {
        // Scalar fields come first because name must be set before the contacts loop, which passes
        // it to every card. Defaults passed are "0" for the three ratings, false for the booleans
        // and 0 or "" elsewhere.
        this.id = this.populatedIntFromJSON(data, Dealer.KEY_ID, 0);
        this.alertEmail = this.populatedBooleanFromJSON(data, Dealer.KEY_ALERTEMAIL, false);
        this.alertEmailAddress = this.populatedStringFromJSON(data, Dealer.KEY_ALERTEMAILADDRESS, "");
        this.alertSMS = this.populatedBooleanFromJSON(data, Dealer.KEY_ALERTSMS, false);
        this.alertSMSNumber = this.populatedStringFromJSON(data, Dealer.KEY_ALERTSMSNUMBER, "");
        this.address1 = this.populatedStringFromJSON(data, Dealer.KEY_ADDRESS1, "");
        this.address2 = this.populatedStringFromJSON(data, Dealer.KEY_ADDRESS2, "");
        this.city = this.populatedStringFromJSON(data, Dealer.KEY_CITY, "");
        this.email = this.populatedStringFromJSON(data, Dealer.KEY_EMAIL, "");
        this.fax = this.populatedStringFromJSON(data, Dealer.KEY_FAX, "");
        this.phone = this.populatedStringFromJSON(data, Dealer.KEY_PHONE, "");
        this.name = this.populatedStringFromJSON(data, Dealer.KEY_DEALERNAME, "");
        this.state = this.populatedStringFromJSON(data, Dealer.KEY_STATE, "");
        this.website = this.populatedStringFromJSON(data, Dealer.KEY_WEBSITE, "");
        this.zipcode = this.populatedStringFromJSON(data, Dealer.KEY_ZIPCODE, "");
        this.latitude = this.populatedStringFromJSON(data, Dealer.KEY_LAT, "");
        this.longitude = this.populatedStringFromJSON(data, Dealer.KEY_LON, "");
        this.ratingActive = this.populatedBooleanFromJSON(data, Dealer.KEY_RATINGACTIVE, false);
        this.memberRating = this.populatedStringFromJSON(data, Dealer.KEY_MEMBERRATING, "0");
        this.userRating = this.populatedStringFromJSON(data, Dealer.KEY_USERRATING, "0");
        this.rating = this.populatedStringFromJSON(data, Dealer.KEY_RATING, "0");

        // If "Contacts" is missing or not an array, getJSONArray throws, the stack trace is
        // printed and contacts keeps its earlier value while the scalar fields set above remain. A
        // failure at item i leaves slots i and later null, since the array is allocated before the
        // loop.
        try {
			JSONArray jsonContacts = data.getJSONArray(Dealer.KEY_CONTACTS);
			this.contacts = new ContactCard[jsonContacts.length()];
			int contactLength = jsonContacts.length();
			for (int i = 0; i < contactLength; i++) {
				ContactCard contact = new ContactCard();
				// Each card's dealer becomes this dealer's name, unless that name is empty, in
				// which case the card's own "Dealer" key is used.
				contact.populateContact(jsonContacts.getJSONObject(i), this.name);
				this.contacts[i] = contact;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Emits "Contacts" first, built from each card's own JSON, then the same keys populateDealer
	 * reads, so the output can be fed back to populateDealer.
	 */
	public JSONObject populatedJSONFromDealer() {
		JSONObject dealer = new JSONObject();
		
		// Create array of contacts and add them to dealer object
		JSONArray contactsArray = new JSONArray();
		// A Dealer whose JSON had no "Contacts" array still has null contacts, and gets an empty
		// array here.
		if (this.contacts != null) {
			for (ContactCard contact : this.contacts) {
				contactsArray.put(contact.populatedJSONFromContact());
			}
		}
		// The key is written even with no contacts, as an empty array.
		this.populateJSONWithObject(dealer, Dealer.KEY_CONTACTS, contactsArray);
		
		this.populateJSONWithInt(dealer, Dealer.KEY_ID, this.id);
		this.populateJSONWithBoolean(dealer, Dealer.KEY_ALERTEMAIL, this.alertEmail);
		this.populateJSONWithString(dealer, Dealer.KEY_ALERTEMAILADDRESS, this.alertEmailAddress);
		this.populateJSONWithBoolean(dealer, Dealer.KEY_ALERTSMS, this.alertSMS);
		this.populateJSONWithString(dealer, Dealer.KEY_ALERTSMSNUMBER, this.alertSMSNumber);
		this.populateJSONWithString(dealer, Dealer.KEY_ADDRESS1, this.address1);
		this.populateJSONWithString(dealer, Dealer.KEY_ADDRESS2, this.address2);
		this.populateJSONWithString(dealer, Dealer.KEY_CITY, this.city);
		this.populateJSONWithString(dealer, Dealer.KEY_EMAIL, this.email);
		this.populateJSONWithString(dealer, Dealer.KEY_FAX, this.fax);
		this.populateJSONWithString(dealer, Dealer.KEY_PHONE, this.phone);
		this.populateJSONWithString(dealer, Dealer.KEY_DEALERNAME, this.name);
		this.populateJSONWithString(dealer, Dealer.KEY_STATE, this.state);
		this.populateJSONWithString(dealer, Dealer.KEY_WEBSITE, this.website);
		this.populateJSONWithString(dealer, Dealer.KEY_ZIPCODE, this.zipcode);
		this.populateJSONWithString(dealer, Dealer.KEY_LAT, this.latitude);
		this.populateJSONWithString(dealer, Dealer.KEY_LON, this.longitude);
        this.populateJSONWithString(dealer, Dealer.KEY_MEMBERRATING, this.memberRating);
        this.populateJSONWithString(dealer, Dealer.KEY_USERRATING, this.userRating);
        this.populateJSONWithString(dealer, Dealer.KEY_RATING, this.rating);
        this.populateJSONWithBoolean(dealer, Dealer.KEY_RATINGACTIVE, this.ratingActive);
		
		return dealer;
	}
	
	// Implosion
	public static String ImplodeDealer(Dealer dealer) {
		// Starts with the contacts segment: each card imploded and joined by "||"; null or empty
		// contacts leave it empty, so the string begins with "|||". Example with two cards A and
		// B: "A||B|||7|||true|||..." ending in the ratingActive value, which gives 22 pieces when
		// split on "|||".
		String implodedString = "";
		if (dealer.contacts != null) {
			int contactSize = dealer.contacts.length;
			for (int i = 0; i < contactSize; i++) {
				ContactCard contact = dealer.contacts[i];
				implodedString += ContactCard.ImplodeContactCard(contact);
				// Adds "||" only between cards, so n cards give n-1 delimiters.
				if ((i+1) < contactSize) {
					implodedString += Dealer.SECONDARY_DELIMITER;
				}
			}
		}
		
		// From id through ratingActive, this order matches the indices ExplodeDealer reads after the
		// contacts segment.
		implodedString += Dealer.PRIMARY_DELIMITER + dealer.id +
				Dealer.PRIMARY_DELIMITER + dealer.alertEmail +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.alertEmailAddress) +
				Dealer.PRIMARY_DELIMITER + dealer.alertSMS +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.alertSMSNumber) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.address1) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.address2) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.city) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.email) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.fax) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.phone) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.name) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.state) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.website) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.zipcode) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.latitude) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.longitude) + 
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.memberRating) + 
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.userRating) + 
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeString(dealer.rating) +
				Dealer.PRIMARY_DELIMITER + Model.safeImplodeBoolean(dealer.ratingActive);
		
		return implodedString;
	}
	
	
	// Explosion
	public static void ExplodeDealer(Dealer dealer, String data) {
		// Fills the given dealer in place. After splitting on "|||", piece 0 is read as a contacts
		// segment unless it equals "0"; increment shifts every later index by one when that
		// segment is present.
		String[] explodedArray = data.split(Dealer.PRIMARY_DELIMITER_REGEX);
		
		int increment = 0;
		
		// Example: piece 0 "A||B" splits into two cards, each parsed by ExplodeContactCard; an
		// empty piece 0 gives an empty, non-null array; "0" leaves contacts untouched.
		if (!explodedArray[0].equals("0") && !explodedArray[0].equals("")) {
			String[] explodedContacts = explodedArray[0].split(Dealer.SECONDARY_DELIMITER_REGEX);
			
			dealer.contacts = new ContactCard[explodedContacts.length];
			int contactLength = explodedContacts.length;
			for (int i = 0; i < contactLength; i++) {
				ContactCard contact = new ContactCard();
				ContactCard.ExplodeContactCard(contact, explodedContacts[i]);
				dealer.contacts[i] = contact;
			}
		} else if (explodedArray[0].equals("")) {
			dealer.contacts = new ContactCard[0];
		}
		
		// A leading "0" means no contacts segment precedes the id
		if (!explodedArray[0].equals("0")) {
			increment++;
		}
		
		// With increment 1, id sits at piece 1 and rating at piece 20. Integer.valueOf throws
		// NumberFormatException on a non-numeric id, while Boolean.valueOf yields false for
		// anything other than "true" in any letter case.
		dealer.id = Integer.valueOf(explodedArray[0 + increment]);
		dealer.alertEmail = Boolean.valueOf(explodedArray[1 + increment]);
		dealer.alertEmailAddress = Model.safeExplodeString(explodedArray[2 + increment]);
		dealer.alertSMS = Boolean.valueOf(explodedArray[3 + increment]);
		dealer.alertSMSNumber = Model.safeExplodeString(explodedArray[4 + increment]);
		dealer.address1 = Model.safeExplodeString(explodedArray[5 + increment]);
		dealer.address2 = Model.safeExplodeString(explodedArray[6 + increment]);
		dealer.city = Model.safeExplodeString(explodedArray[7 + increment]);
		dealer.email = Model.safeExplodeString(explodedArray[8 + increment]);
		dealer.fax = Model.safeExplodeString(explodedArray[9 + increment]);
		dealer.phone = Model.safeExplodeString(explodedArray[10 + increment]);
		dealer.name = Model.safeExplodeString(explodedArray[11 + increment]);
		dealer.state = Model.safeExplodeString(explodedArray[12 + increment]);
		dealer.website = Model.safeExplodeString(explodedArray[13 + increment]);
		dealer.zipcode = Model.safeExplodeString(explodedArray[14 + increment]);
		dealer.latitude = Model.safeExplodeString(explodedArray[15 + increment]);
		dealer.longitude = Model.safeExplodeString(explodedArray[16 + increment]);
		dealer.memberRating = Model.safeExplodeString(explodedArray[17 + increment]);
		dealer.userRating = Model.safeExplodeString(explodedArray[18 + increment]);
		dealer.rating = Model.safeExplodeString(explodedArray[19 + increment]);
        // increment now equals rating's index, so ratingActive is the next piece. E.g. with a
        // contacts segment and 22 pieces, 21 > 20 and piece 21 is read; a string ending at rating
        // has no such piece and defaults to true, unlike populateDealer's default of false.
        increment += 19;
        
		if ((explodedArray.length - 1) > increment)
			dealer.ratingActive = Boolean.valueOf(explodedArray[1 + increment]);
		else
			dealer.ratingActive = true;
	}
}
