/*
 * Holds one contact's names, avatar, notes, phones, emails, addresses, IM names and organization.
 * Every list starts empty and the organization starts with empty fields, so readers can iterate
 * without null checks. The getters hand back the stored list itself, so adding to it changes the
 * contact, and the setters replace that list.
 */
package com.zenvolio.library.android.ContactAPI.objects;

import java.util.ArrayList;

/**
 * One contact; its lists start empty, so a contact built field by field can be added as it is.
 */
public class Contact {

	private String id;
	private String displayName;
	private String givenName;
	private String familyName;
	/**
	 * Starts as "" rather than null, so a contact with no picture still gives a non-null avatar.
	 */
	private String avatar = "";
	private ArrayList<Phone> phone = new ArrayList<Phone>();
	private ArrayList<Email> email = new ArrayList<Email>();
	private ArrayList<String> notes = new ArrayList<String>();
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private ArrayList<IM> imAddresses = new ArrayList<IM>();
	private Organization organization = new Organization();

	public void setId(String id) { this.id = id; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public void setGivenName(String givenName) { this.givenName = givenName; }
	public void setFamilyName(String familyName) { this.familyName = familyName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public ArrayList<Phone> getPhone() { return phone; }
	public void setPhone(ArrayList<Phone> phone) { this.phone = phone; }
	public ArrayList<Email> getEmail() { return email; }
	public void setEmail(ArrayList<Email> email) { this.email = email; }
	/**
	 * Notes are added through this live list, as the contact-API test does before calling
	 * addContact.
	 */
	public ArrayList<String> getNotes() { return notes; }
	public void setNotes(ArrayList<String> notes) { this.notes = notes; }
	public ArrayList<Address> getAddresses() { return addresses; }
	public void setAddresses(ArrayList<Address> addresses) { this.addresses = addresses; }
	public ArrayList<IM> getImAddresses() { return imAddresses; }
	public void setImAddresses(ArrayList<IM> imAddresses) { this.imAddresses = imAddresses; }
	public Organization getOrganization() { return organization; }
	public void setOrganization(Organization organization) { this.organization = organization; }
}
