/*
 * Reaches the device's contacts through one object: getAPI always builds a ContactAPISdk3 and
 * gives it the context and that context's content resolver, so the same instance can both add and
 * read. The read methods take a contact id string and return that contact's phones, emails, postal
 * addresses, IM names or organization.
 */
package com.zenvolio.library.android.ContactAPI;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zenvolio.library.android.ContactAPI.objects.Address;
import com.zenvolio.library.android.ContactAPI.objects.Contact;
import com.zenvolio.library.android.ContactAPI.objects.ContactList;
import com.zenvolio.library.android.ContactAPI.objects.Email;
import com.zenvolio.library.android.ContactAPI.objects.IM;
import com.zenvolio.library.android.ContactAPI.objects.Organization;
import com.zenvolio.library.android.ContactAPI.objects.Phone;

import java.util.ArrayList;

/**
 * Access to the device's contacts: getAPI hands back the implementation, ready both to add and to
 * read contacts.
 */
public abstract class ContactAPI {

	/**
	 * The context must be non-null; the resolver is taken from it here, so callers need not call
	 * setCr themselves.
	 */
	public static ContactAPI getAPI(Context context) {
		final ContactAPISdk3 api = new ContactAPISdk3();
		api.setContext(context);
		api.setCr(context.getContentResolver());
		return api;
	}

	public abstract Cursor getCur();
	public abstract void setCur(Cursor cur);
	public abstract ContentResolver getCr();
	public abstract void setCr(ContentResolver cr);
	public abstract Intent getContactIntent();
	public abstract Boolean addContact(Contact contact);
	public abstract ContactList getContactList();
	public abstract ArrayList<Phone> getPhoneNumbers(String id);
	public abstract ArrayList<Email> getEmailAddresses(String id);
	public abstract ArrayList<Address> getContactAddresses(String id);
	public abstract ArrayList<IM> getIM(String id);
	public abstract Organization getContactOrg(String id);
}
