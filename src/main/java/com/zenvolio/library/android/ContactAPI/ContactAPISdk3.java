/*
 * Reads and writes contacts through the legacy android.provider.Contacts tables (People, Phones,
 * ContactMethods, Organizations, Photos). addContact inserts a People row first, then uses the
 * returned row URI, or its last path segment as the person id, to write each phone, email, postal
 * address, IM entry, note, organization and optional photo. getContactList queries every person
 * through the cr field and, for each row, calls the per-id getters, each of which runs its own
 * query and closes its cursor. Reads go through cr, so setCr must be called before any getter.
 * Writes go through context, so setContext must be called before addContact.
 */
package com.zenvolio.library.android.ContactAPI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.provider.Contacts.Photos;

import com.zenvolio.library.android.ContactAPI.objects.Address;
import com.zenvolio.library.android.ContactAPI.objects.Contact;
import com.zenvolio.library.android.ContactAPI.objects.ContactList;
import com.zenvolio.library.android.ContactAPI.objects.Email;
import com.zenvolio.library.android.ContactAPI.objects.IM;
import com.zenvolio.library.android.ContactAPI.objects.Organization;
import com.zenvolio.library.android.ContactAPI.objects.Phone;
import com.zenvolio.library.android.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ContactAPISdk3 extends ContactAPI {

    /**
     * Holds the cursor from the latest getContactList query, overwritten on each call and exposed
     * through getCur.
     */
    private Cursor cur;

    /**
     * Used by every read method; the write methods ignore it and call context.getContentResolver()
     * instead.
     */
    private ContentResolver cr;

    private Context context;

	public Cursor getCur() {
		return cur;
	}

	public void setCur(Cursor cur) {
		this.cur = cur;
	}

	public ContentResolver getCr() {
		return cr;
	}

	public void setCr(ContentResolver cr) {
		this.cr = cr;
	}

	public void setContext(Context context) {
		this.context = context;
	}

    /**
     * Builds an ACTION_PICK intent over the People table; the caller launches it and reads the
     * picked row from the result.
     */
    public Intent getContactIntent() {
		return new Intent(Intent.ACTION_PICK,Contacts.People.CONTENT_URI);
    }

    /**
     * Returns true as soon as the People insert yields a URI, whatever the later inserts do; when
     * that insert returns null nothing else is written and false is returned.
     */
    public Boolean addContact(Contact contact) {

        Boolean contactAdded = false;
        ContentValues values = new ContentValues();
        values.put(People.NAME, contact.getDisplayName());

        Uri uri = context.getContentResolver().insert(People.CONTENT_URI, values);

        // The same ContentValues is reused by every helper, so the NAME key must be cleared here
        // or it would be sent with the first phone row.
        values.clear();

        if (uri != null) {

            // Phones, notes and organization take the bare person id, while emails, addresses and
            // IMs take the full person URI so they can append the contact_methods subdirectory to
            // it.
            addPhones(contact.getPhone(), values, uri.getLastPathSegment());
            addEmails(contact.getEmail(), values, uri);
            addNotes(contact.getNotes(), values, uri.getLastPathSegment());
            addAddresses(contact.getAddresses(), values, uri);
            addIMAddresses(contact.getImAddresses(), values ,uri);
            addOrganization(contact.getOrganization(), values, uri.getLastPathSegment());

            // A photo is loaded only when the avatar string does not end in "/blank.png"; the
            // bitmap is recompressed as PNG at quality 100 and stored as bytes keyed by the person
            // id.
            if (!contact.getAvatar().endsWith("/blank.png")) {
                Bitmap bmp = Util.loadBitmapFromURL(contact.getAvatar());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                values.put(Contacts.Photos.PERSON_ID, uri.getLastPathSegment());
				values.put(Photos.DATA, stream.toByteArray());
                context.getContentResolver().insert(Contacts.Photos.CONTENT_URI, values);
                values.clear();
            }
            contactAdded = true;
        }

        return contactAdded;
    }

    // Add User Contact Phone Numbers
	private void addPhones(ArrayList<Phone> phones, ContentValues values, String id) {
		// Each phone gets its own insert, and values is cleared after each one so no keys carry
		// over.
		for (Phone phone : phones) {

            int phoneType = phone.getType();

            // Library codes 1 to 21 are mapped to provider constants and any other code passes
            // through unchanged, e.g. 11 becomes TYPE_MOBILE, 5 becomes TYPE_FAX_HOME, and 0 stays
            // 0.
            switch (phoneType){
                case 1 : phoneType = Phones.TYPE_WORK;
                    break;
                case 2 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 3 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 4 : phoneType = Phones.TYPE_WORK;
                    break;
                case 5 : phoneType = Phones.TYPE_FAX_HOME;
                    break;
                case 6 : phoneType = Phones.TYPE_FAX_WORK;
                    break;
                case 7 : phoneType = Phones.TYPE_HOME;
                    break;
                case 8 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 9 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 10 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 11 : phoneType = Phones.TYPE_MOBILE;
                    break;
                case 12 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 13 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 14 : phoneType = Phones.TYPE_PAGER;
                    break;
                case 15 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 16 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 17 : phoneType = Phones.TYPE_OTHER;
                    break;
                case 18 : phoneType = Phones.TYPE_WORK;
                    break;
                case 19 : phoneType = Phones.TYPE_WORK;
                    break;
                case 20 : phoneType = Phones.TYPE_WORK;
                    break;
                case 21 : phoneType = Phones.TYPE_CUSTOM;
                    break;
            }

			values.put(Contacts.Phones.PERSON_ID, id);
			values.put(Contacts.Phones.TYPE, phoneType);
			values.put(Contacts.Phones.NUMBER, phone.getNumber());

			context.getContentResolver().insert(Phones.CONTENT_URI, values);

			values.clear();

		}
	}

    // Add User Contact Email Addresses
    private void addEmails(ArrayList<Email> emails, ContentValues values, Uri uri) {

        // Email rows go into the contact_methods table and are told apart from other rows there by
        // KIND_EMAIL.
        for (Email email : emails) {

            int emailType = email.getType();

            // Codes 1 to 5 are mapped and anything else is stored as given, e.g. 4 becomes
            // TYPE_WORK and 1 becomes TYPE_HOME.
            switch (emailType){
                case 1 : emailType = ContactMethods.TYPE_HOME;
                    break;
                case 2 : emailType = ContactMethods.TYPE_OTHER;
                    break;
                case 3 : emailType = ContactMethods.TYPE_OTHER;
                    break;
                case 4 : emailType = ContactMethods.TYPE_WORK;
                    break;
                case 5 : emailType = ContactMethods.TYPE_CUSTOM;
                    break;
            }

            values.put(ContactMethods.PERSON_ID,uri.getLastPathSegment());
            values.put(ContactMethods.KIND,Contacts.KIND_EMAIL);
            values.put(ContactMethods.TYPE,emailType);
            values.put(ContactMethods.DATA,email.getAddress());

            // The row is inserted under the person's own contact_methods directory, built by
            // appending it to the person URI.
            context.getContentResolver().insert(Uri.withAppendedPath(uri,Contacts.People.ContactMethods.CONTENT_DIRECTORY),values);

            values.clear();

        }
    }

    // Add User Contact Notes
    private void addNotes(ArrayList<String> notes, ContentValues values,String id) {

        // Every pass writes the same NOTES column of one row, so after the loop the row holds the
        // last note in the list; an empty list leaves the column untouched.
        for (String note : notes) {

            // Each note updates the person's own row, found by its id.
            values.put(People.NOTES,note);

            context.getContentResolver().update(Uri.withAppendedPath(People.CONTENT_URI,id),values,null,null);

            values.clear();
        }
    }

    // Add User Contact Addresses
    private void addAddresses(ArrayList<Address> addresses, ContentValues values, Uri uri) {

        // Codes 1 to 4 are mapped to home, other, work and custom; other values pass through
        // unchanged.
        for (Address address : addresses) {

            int addressType = address.getType();

            switch (addressType) {
                case 1: addressType = Contacts.ContactMethodsColumns.TYPE_HOME;
                    break;
                case 2: addressType = Contacts.ContactMethodsColumns.TYPE_OTHER;
                    break;
                case 3: addressType = Contacts.ContactMethodsColumns.TYPE_WORK;
                    break;
                case 4: addressType = Contacts.ContactMethodsColumns.TYPE_CUSTOM;
                    break;
            }

            values.put(ContactMethods.PERSON_ID,uri.getLastPathSegment());
            values.put(ContactMethods.KIND,Contacts.KIND_POSTAL);
            values.put(ContactMethods.TYPE,addressType);
            // The whole address is stored as one string, produced by Address.toString().
            values.put(ContactMethods.DATA,address.toString());

            context.getContentResolver().insert(Uri.withAppendedPath(uri,Contacts.People.ContactMethods.CONTENT_DIRECTORY),values);

            values.clear();
        }
    }

    // Add User Contact Instant Messaging Addresses
    private void addIMAddresses(ArrayList<IM> imAddresses, ContentValues values, Uri uri){

        // IM rows use the same 1 to 4 type mapping as addresses but are tagged KIND_IM, with the
        // IM name as the data.
        for (IM im : imAddresses) {

            int imType = im.getType();

            switch (imType) {
                case 1: imType = Contacts.ContactMethodsColumns.TYPE_HOME;
                    break;
                case 2: imType = Contacts.ContactMethodsColumns.TYPE_OTHER;
                    break;
                case 3: imType = Contacts.ContactMethodsColumns.TYPE_WORK;
                    break;
                case 4: imType = Contacts.ContactMethodsColumns.TYPE_CUSTOM;
                    break;
            }

            values.put(ContactMethods.PERSON_ID,uri.getLastPathSegment());
            values.put(ContactMethods.KIND,Contacts.KIND_IM);
            values.put(ContactMethods.TYPE,imType);
            values.put(ContactMethods.DATA,im.getName());

            context.getContentResolver().insert(Uri.withAppendedPath(uri,Contacts.People.ContactMethods.CONTENT_DIRECTORY),values);

            values.clear();

        }

    }

    // Add User Contact Organization
    private void addOrganization(Organization org, ContentValues values, String id) {

        // Exactly one organization row is inserted per contact, always typed TYPE_WORK, even when
        // company and title are empty.
        values.put(Contacts.Organizations.PERSON_ID,id);
        values.put(Contacts.Organizations.COMPANY,org.getOrganization());
        values.put(Contacts.Organizations.TITLE,org.getTitle());
        values.put(Contacts.Organizations.TYPE,Contacts.OrganizationColumns.TYPE_WORK);

        context.getContentResolver().insert(Contacts.Organizations.CONTENT_URI,values);

        values.clear();

    }

    // Get Contact List for User
    public ContactList getContactList() {

        // Returns an empty list when the query has no rows.
        ContactList contacts = new ContactList();

        // Get all contacts
        cur = cr.query(People.CONTENT_URI,
                null, null, null, null);

        // If the user has at least 1 contact
        if (cur.getCount() > 0) {

            // Loop through contacts
            while (cur.moveToNext()) {

                Contact c = new Contact();

                // Get unique id
                String id = cur.getString(cur.getColumnIndex(People._ID));
                c.setId(id);

                // Get display name
                String name = cur.getString(cur.getColumnIndex(People.DISPLAY_NAME));
                c.setDisplayName(name);

                // Get Phone Numbers
                String primaryPhone = cur.getString(
                        cur.getColumnIndex(People.PRIMARY_PHONE_ID));
                // Phone rows are fetched only when the person has a positive PRIMARY_PHONE_ID;
                // otherwise the Contact keeps whatever phone list it was built with.
                if (primaryPhone != null && Integer.parseInt(primaryPhone) > 0) {

                    ArrayList<Phone> numbers = getPhoneNumbers(id);
                    c.setPhone(numbers);
                }

                // Get Email Addresses
                ArrayList<Email> emails = getEmailAddresses(id);
                c.setEmail(emails);

                // Get Notes
                ArrayList<String> notes = new ArrayList<String>();
                // The notes list always holds exactly one entry, the NOTES column of this row,
                // which may be null.
                String note = cur.getString(cur.getColumnIndex(People.NOTES));
                notes.add(note);
                c.setNotes(notes);

                // Get Contact Addresses
                ArrayList<Address> addresses = getContactAddresses(id);
                c.setAddresses(addresses);

                // Get IM Addresses
                ArrayList<IM> imAddress = getIM(id);
                c.setImAddresses(imAddress);

                // Get Organization
                Organization org = getContactOrg(id);
                c.setOrganization(org);

                //  Add Contact To Contact List
                contacts.addContact(c);

            }

        }

        return contacts;

    }

    // Get Users Phone Numbers
    public ArrayList<Phone> getPhoneNumbers(String id) {

        // Returns an empty list when the person has no phone rows; TYPE is kept as the provider
        // value and is not mapped back to the library codes used by addPhones.
        ArrayList<Phone> phones = new ArrayList<Phone>();

        // Get All Phone Numbers For Contact
        Cursor pCur = cr.query(Phones.CONTENT_URI,
                null, Phones.PERSON_ID + " = ?",
                new String[]{id}, null);

        // Loop Through all Phone Numbers
        while (pCur.moveToNext()) {

            Phone contactPhone = new Phone(
                    pCur.getString(pCur.getColumnIndex(Contacts.Phones.NUMBER)),
                    pCur.getInt(pCur.getColumnIndex(Contacts.Phones.TYPE)));

            phones.add(contactPhone);
        }

        pCur.close();
        return phones;
    }

    // Get Users Email Addresses
    public ArrayList<Email> getEmailAddresses(String id) {

        // CONTENT_EMAIL_URI already limits rows to email entries, so only the person id is
        // filtered here.
        ArrayList<Email> emails = new ArrayList<Email>();

        // Get All Email Addresses for Contact
        Cursor emailCur = cr.query(
                ContactMethods.CONTENT_EMAIL_URI,
                null,
                ContactMethods.PERSON_ID + " = ?",
                new String[]{id}, null);

        // Loop Through all Email Addresses
        while (emailCur.moveToNext()) {

            Email e = new Email(
                    emailCur.getString(emailCur.getColumnIndex(ContactMethods.DATA)),
                    emailCur.getInt(emailCur.getColumnIndex(ContactMethods.TYPE)));

            emails.add(e);
        }

        emailCur.close();
        return emails;
    }

    // Get Users Contact Addresses
    public ArrayList<Address> getContactAddresses(String id) {

        ArrayList<Address> addrList = new ArrayList<Address>();

        // The plain ContactMethods URI covers every kind, so KIND is added to the filter, with
        // KIND_POSTAL passed as a string bind argument.
        String where = ContactMethods.PERSON_ID
                + " = ? AND " +
                Contacts.ContactMethodsColumns.KIND + " = ?";

        String[] whereParameters = new String[]{
                id, String.valueOf(Contacts.KIND_POSTAL)
        };

        Cursor addrCur = cr.query(
                Contacts.ContactMethods.CONTENT_URI,
                null,
                where,
                whereParameters, null);

        while (addrCur.moveToNext()) {

            String addr = addrCur.getString(
                    addrCur.getColumnIndex(ContactMethods.DATA));

            int type = addrCur.getInt(
                    addrCur.getColumnIndex(ContactMethods.TYPE));

            Address a = new Address(addr,type);
            addrList.add(a);
        }

        addrCur.close();

        return addrList;
    }

    // Get User Instant Messaging Addresses
    public ArrayList<IM> getIM(String id) {

        ArrayList<IM> imList = new ArrayList<IM>();
        String where = ContactMethods.PERSON_ID + " = ? AND "
                + ContactMethods.KIND + " = ?";

        String[] whereParameters = new String[]{id,
                String.valueOf(Contacts.KIND_IM)};

        Cursor imCur = cr.query(
                Contacts.ContactMethods.CONTENT_URI,
                null,
                where,
                whereParameters, null);

        // Only the first matching row is read, and it is dropped when its DATA is empty, so the
        // list has either zero or one entry.
        if (imCur.moveToFirst()) {

            String imName = imCur.getString(
                    imCur.getColumnIndex(ContactMethods.DATA));

            int imType = imCur.getInt(
                    imCur.getColumnIndex(ContactMethods.TYPE));

            if (imName.length() > 0) {

                IM im = new IM(imName,imType);
                imList.add(im);
            }
        }

        imCur.close();

        return imList;

    }

    // Get User Organization And Title
    public Organization getContactOrg(String id) {

        // A non-null Organization is always returned, left blank when the person has no
        // organization row.
        Organization org = new Organization();
        String where = Contacts.Organizations.PERSON_ID + " = ?";

        String[] whereParameters = new String[]{id};

        Cursor orgCur = cr.query(
                Contacts.Organizations.CONTENT_URI,
                null,
                where,
                whereParameters,
                null);

        // Only the first organization row is read. If the company name is empty or missing, the
        // title is dropped as well and a blank Organization is returned.
        if (orgCur.moveToFirst()) {

            String orgName = orgCur.getString(
                    orgCur.getColumnIndex(Contacts.Organizations.COMPANY));

            String title = orgCur.getString(
                    orgCur.getColumnIndex(Contacts.Organizations.TITLE));

            if (orgName != null && orgName.length() > 0) {
                org.setOrganization(orgName);
                org.setTitle(title);
            }
        }

        orgCur.close();

        return org;
    }

}
