/*
 * Holds one contact's identity, phone, email and dealer fields and moves them between three forms:
 * a JSON object (populateContact and populatedJSONFromContact), a library Contact built by
 * getContact, and a single "|"-delimited string (ImplodeContactCard and ExplodeContactCard).
 * Dealer fills each card from its own "Contacts" array, passing its name, and joins imploded cards
 * into its own string. position never comes from JSON: populateContact fixes it, while the string
 * form carries it both ways.
 */
package com.meldanix.android.model;

import com.zenvolio.library.android.ContactAPI.objects.Contact;
import com.zenvolio.library.android.ContactAPI.objects.Email;
import com.zenvolio.library.android.ContactAPI.objects.Organization;
import com.zenvolio.library.android.ContactAPI.objects.Phone;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactCard extends Model {
	
	// Constants
	private static final String KEY_ID = "Id";
	private static final String KEY_ACCOUNTID = "AccountId";
	private static final String KEY_AVATAR = "Avatar";
	private static final String KEY_FIRSTNAME = "FirstName";
	private static final String KEY_MIDDLENAME = "MiddleName";
	private static final String KEY_LASTNAME = "LastName";
	private static final String KEY_WORKPHONE = "WorkPhone";
	private static final String KEY_MOBILEPHONE = "MobilePhone";
	private static final String KEY_EMAILADDRESS = "EmailAddress";
	private static final String KEY_DEALER = "Dealer";
	
	/**
	 * Separates the 11 string fields; split takes a regex, where a bare "|" would be an
	 * alternation of two empty patterns, so the escaped form is needed.
	 */
	private static final String PRIMARY_DELIMITER = "|";
	private static final String PRIMARY_DELIMITER_REGEX = "\\|";
	
	// Instance variables
	protected int id;
	protected int accountId;
	protected String avatar;
	protected String firstName;
	protected String middleName;
	protected String lastName;
	protected String phoneWork;
	protected String phoneMobile;
	protected String email;
	protected String dealer;
	protected String position;
	
	// Getters
	public int getId() { return id; }
	public int getAccountId() { return accountId; }
	public String getAvatar() { return avatar; }
	public String getNameFirst() { return firstName; }
	public String getNameMiddle() { return middleName; }
	public String getNameLast() { return lastName; }
	public String getPhoneWork() { return phoneWork; }
	public String getPhoneMobile() { return phoneMobile; }
	public String getEmail() { return email; }
	public String getDealer() { return dealer; }
	public String getPosition() { return position; }
	
	
	// JSON
	public void populateContact(JSONObject data, String dealer) {
		this.id = this.populatedIntFromJSON(data, ContactCard.KEY_ID, 0);
		this.accountId = this.populatedIntFromJSON(data, ContactCard.KEY_ACCOUNTID, 0);
		this.avatar = this.populatedStringFromJSON(data, ContactCard.KEY_AVATAR, "");
		this.firstName = this.populatedStringFromJSON(data, ContactCard.KEY_FIRSTNAME, "");
		this.middleName = this.populatedStringFromJSON(data, ContactCard.KEY_MIDDLENAME, "");
		this.lastName = this.populatedStringFromJSON(data, ContactCard.KEY_LASTNAME, "");
		this.phoneWork = this.populatedStringFromJSON(data, ContactCard.KEY_WORKPHONE, "");
		this.phoneMobile = this.populatedStringFromJSON(data, ContactCard.KEY_MOBILEPHONE, "");
		this.email = this.populatedStringFromJSON(data, ContactCard.KEY_EMAILADDRESS, "");
		
		// An empty dealer argument means the card's own "Dealer" key is used; any other value
		// overrides it, e.g. a dealer name of "X" makes this card's dealer "X".
		if (dealer.equals(""))
			this.dealer = this.populatedStringFromJSON(data, ContactCard.KEY_DEALER, "");
		else
			this.dealer = dealer;
		
		this.position = "Sales Associate";
	}
	
	/**
	 * Writes the same ten keys populateContact reads; position is not written, so a card rebuilt
	 * from this JSON gets the fixed position again.
	 */
	public JSONObject populatedJSONFromContact() {
		JSONObject contact = new JSONObject();
		
		this.populateJSONWithInt(contact, ContactCard.KEY_ID, this.id);
		this.populateJSONWithInt(contact, ContactCard.KEY_ACCOUNTID, this.accountId);
		this.populateJSONWithString(contact, ContactCard.KEY_AVATAR, this.avatar);
		this.populateJSONWithString(contact, ContactCard.KEY_FIRSTNAME, this.firstName);
		this.populateJSONWithString(contact, ContactCard.KEY_MIDDLENAME, this.middleName);
		this.populateJSONWithString(contact, ContactCard.KEY_LASTNAME, this.lastName);
		this.populateJSONWithString(contact, ContactCard.KEY_WORKPHONE, this.phoneWork);
		this.populateJSONWithString(contact, ContactCard.KEY_MOBILEPHONE, this.phoneMobile);
		this.populateJSONWithString(contact, ContactCard.KEY_EMAILADDRESS, this.email);
		this.populateJSONWithString(contact, ContactCard.KEY_DEALER, this.dealer);
		
		return contact;
	}
	
	// Create Contact
	public Contact getContact() {
		// Display name joins first and last with one space and leaves out the middle name, so an
		// empty first name yields a leading space; both phones and the email are added even when
		// empty.
		Contact contact = new Contact();
		
		contact.setAvatar(this.avatar);
		contact.setGivenName(this.firstName);
		contact.setFamilyName(this.lastName);
		contact.setDisplayName(this.firstName + " " + this.lastName);
		
		// Numeric type codes for the work and mobile entries
		ArrayList<Phone> phone = new ArrayList<Phone>();
		phone.add(new Phone(this.phoneWork, 18));
		phone.add(new Phone(this.phoneMobile, 11));
		contact.setPhone(phone);
		
		ArrayList<Email> email = new ArrayList<Email>();
		email.add(new Email(this.email, 4));
		contact.setEmail(email);
		
		contact.setOrganization(new Organization(this.dealer, this.position));
		
		return contact;
	}
	
	
	// Implosion
	public static String ImplodeContactCard(ContactCard contact) {
		String implodedString = "" + Model.safeImplodeInt(contact.id) + ContactCard.PRIMARY_DELIMITER +
				Model.safeImplodeInt(contact.accountId) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.avatar) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.firstName) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.middleName) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.lastName) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.phoneWork) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.phoneMobile) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.email) + ContactCard.PRIMARY_DELIMITER + 
				Model.safeImplodeString(contact.dealer) + ContactCard.PRIMARY_DELIMITER +
				Model.safeImplodeString(contact.position);
		
		return implodedString;
	}
	
	
	// Explosion
	public static void ExplodeContactCard(ContactCard contact, String data) {
		// Writes into the given card rather than returning one; data must split into at least 11
		// pieces, since indices 0 to 10 are read without a length check.
		String[] explodedArray = data.split(ContactCard.PRIMARY_DELIMITER_REGEX);
		
		contact.id = Model.safeExplodeInt(explodedArray[0]);
		contact.accountId = Model.safeExplodeInt(explodedArray[1]);
		contact.avatar = Model.safeExplodeString(explodedArray[2]);
		contact.firstName = Model.safeExplodeString(explodedArray[3]);
		contact.middleName = Model.safeExplodeString(explodedArray[4]);
		contact.lastName = Model.safeExplodeString(explodedArray[5]);
		contact.phoneWork = Model.safeExplodeString(explodedArray[6]);
		contact.phoneMobile = Model.safeExplodeString(explodedArray[7]);
		contact.email = Model.safeExplodeString(explodedArray[8]);
		contact.dealer = Model.safeExplodeString(explodedArray[9]);
		contact.position = Model.safeExplodeString(explodedArray[10]);
	}
}
