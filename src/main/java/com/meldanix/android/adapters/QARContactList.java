/*
 * Builds one button per contact card into a given container, in array order, styling the first,
 * middle and last rows differently and labelling each with the contact's name. Each avatar is
 * fetched from its URL and put in place of the button's left drawable. The caller constructs the
 * list, optionally sets a click listener, then calls populateList; the listener is read during
 * that call. Every call appends rows, so calling populateList twice shows each contact twice.
 */
package com.meldanix.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meldanix.android.R;
import com.meldanix.android.model.ContactCard;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class QARContactList {

	private static final String TAG = "QARContactList";
	private LayoutInflater li;
	private Context context;
	private ViewGroup container;
	private ContactCard[] contacts;
	private OnContactClickListener onContactClickListener;

	public QARContactList(Context _context, ViewGroup _container, ContactCard[] _contacts) {
		//layoutInflator must be initialized BEFORE any view inflations.
		li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = _context;
		container = _container;
		contacts = _contacts;
	}

	public void setOnContactClickListener(OnContactClickListener _onContactClickListener) {
		onContactClickListener = _onContactClickListener;
	} 
	
	public void populateList() {
		// The index picks the background: 0 gets top, the last index gets bottom, the rest get
		// middle; three contacts give top, mid, bot, a single contact gets top because the first
		// check wins, and an empty array adds nothing.
		final int contactsLength = contacts.length;
		for (int i = 0; i < contactsLength; i++) {
			final ContactCard contact = contacts[i];
			// Inflating with a null parent drops the root's layout attributes from the XML, so the
			// row takes the container's default layout params when added.
			Button contactView = (Button)li.inflate(R.layout.details_dealer_contact, null);
			if (i == 0) {
				contactView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.details_cell_button_top));
			} else if (i + 1 == contacts.length) {
				contactView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.details_cell_button_bot));
			} else {
				contactView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.details_cell_button_mid));
			}
			contactView.setText("  " + contact.getNameFirst() + " " + contact.getNameLast());
			// The avatar download runs inline in this loop, so each connection finishes before the
			// next row is built.
			try {
				URL aURL = new URL(contact.getAvatar());
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
				// The downloaded bitmap takes the bounds of the layout's existing left drawable so
				// the avatar keeps the same size; the cast requires that left drawable to be a
				// BitmapDrawable.
				BitmapDrawable d = (BitmapDrawable)contactView.getCompoundDrawables()[0];
				BitmapDrawable dn = new BitmapDrawable(bm);
				dn.setBounds(d.getBounds());
				contactView.setCompoundDrawables(dn, null, null, null);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			// The listener is checked per row at populate time, so one set afterwards has no
			// effect on rows already added.
			if (onContactClickListener != null) {
				contactView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onContactClickListener.onContactClick(contact);
					}
				});
			}
			container.addView(contactView);
		}
	}

	public interface OnContactClickListener {
		void onContactClick(ContactCard contact);
	}
	
}
