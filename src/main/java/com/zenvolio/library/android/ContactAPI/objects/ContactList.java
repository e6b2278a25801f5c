/*
 * Collects contacts in the order they are added; getContacts returns the stored list, not a copy.
 */
package com.zenvolio.library.android.ContactAPI.objects;

import java.util.ArrayList;

public class ContactList {

	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	public ArrayList<Contact> getContacts() { return contacts; }
	public void addContact(Contact contact) { contacts.add(contact); }
}
