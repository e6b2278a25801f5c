/*
 * Shows a single ContactCard that arrives as a string in the "contact" extra. onCreate rebuilds
 * the card, and only after that does setupView fill the name, company, position, phones and email.
 * The mobile, work and email rows start the dialer or an email chooser. The create button adds the
 * card to the device contacts through ContactAPI and shows a toast saying whether it worked. The
 * merge, text and share buttons are always hidden.
 */
package com.meldanix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.library.android.ContactAPI.ContactAPI;
import com.zenvolio.library.android.Util;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.ContactCard;

public class ContactInfoActivity extends QARHelperActivity {
	/**
	 * CALL_MOBILE and CALL_WORK are passed to callPressed to choose which number to dial.
	 */
	private static final int CALL_MOBILE = 0;
	private static final int CALL_WORK = 1;
	
	ContactCard contact;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_card);
        
        //Retrieve Contact
        contact = new ContactCard();
    	// This has to run before setupView, because every view reads its value from this card.
    	ContactCard.ExplodeContactCard(contact, getIntent().getExtras().getString("contact"));
    	
        setupView();
    }
    
    private void setupView() {
    	helperSetupActions();
    	
    	//Avatar Image
		ImageView avatar = (ImageView) findViewById(R.id.contact_photo);
		avatar = Util.loadImageFromURL(avatar, contact.getAvatar());
		
		//Name
		TextView name = (TextView) findViewById(R.id.text_name);
		String fullName = contact.getNameFirst();
		// When the middle name is empty, the result is first and last name with a single space
		// between them, as in "Ann Lee". When it is set, the middle name is placed between them,
		// as in "Ann B Lee".
		if(contact.getNameMiddle().length()<1){fullName+=" ";}
		else{fullName+=" "+ contact.getNameMiddle()+" "; }
		fullName+=contact.getNameLast();
		name.setText(fullName);
		
		//Titles
		TextView company = (TextView) findViewById(R.id.text_company);
		company.setText(contact.getDealer());
		
		TextView occupation = (TextView) findViewById(R.id.text_occupation);
		occupation.setText(contact.getPosition());
		
		//Phones
		TextView phone_mobile = (TextView) findViewById(R.id.text_phone_mobile);
		phone_mobile.setText(contact.getPhoneMobile());
		
		TextView phone_work = (TextView) findViewById(R.id.text_phone_work);
		phone_work.setText(contact.getPhoneWork());
		
		TextView email = (TextView) findViewById(R.id.text_email);
		email.setText(contact.getEmail());
		
		// When there is no mobile number, the mobile text is hidden and the work row takes the
		// cell button background, so it becomes the visible row.
		if(contact.getPhoneMobile().equals(""))
		{
			TextView phone_mobile_title = (TextView) findViewById(R.id.text_phone_mobile);
			phone_mobile_title.setVisibility(TextView.GONE);
			
			TextView phone_work_text = (TextView) findViewById(R.id.text_phone_work);
			phone_work_text.setBackgroundResource(R.drawable.details_cell_button);
		}
		// When there is no work number, the work text is hidden and the mobile row takes the cell
		// button background. If both numbers are empty, both are hidden.
		if(contact.getPhoneWork().equals(""))
		{
			TextView phone_mobile_text = (TextView) findViewById(R.id.text_phone_mobile);
			phone_mobile_text.setBackgroundResource(R.drawable.details_cell_button);
			
			TextView phone_work_title = (TextView) findViewById(R.id.text_phone_work);
			phone_work_title.setVisibility(TextView.GONE);
		}
		
		//Functions
		((LinearLayout) findViewById(R.id.button_call_mobile)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { callPressed(CALL_MOBILE); }
		});
		
		((LinearLayout) findViewById(R.id.button_call_work)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { callPressed(CALL_WORK); }
		});
			
		((LinearLayout) findViewById(R.id.button_email)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { emailPressed(); }
		});
		
		((Button) findViewById(R.id.button_create)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { createPressed(); }
		});
		((Button) findViewById(R.id.button_create)).setBackgroundResource(R.drawable.details_cell_button);
		
		((Button) findViewById(R.id.button_merge)).setVisibility(Button.GONE);
		
		((Button) findViewById(R.id.button_text)).setVisibility(Button.GONE);
		
		((Button) findViewById(R.id.button_share)).setVisibility(Button.GONE);
    }
    
    private void callPressed(int callType) {
    	Intent intent = null;
		switch (callType) {
			// ACTION_DIAL only opens the dialer with the number filled in, such as "tel:5551234",
			// and the user still has to place the call.
			case CALL_MOBILE: intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneMobile())); break;
			case CALL_WORK: intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneWork())); break;
		}
		
		// A callType other than the two constants leaves the intent null, so nothing is started.
		if (intent != null) startActivity(intent);
    }
    
    private void emailPressed() {
    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	     
    	emailIntent.setType("plain/text");
    	// EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
    	// one-element array.
    	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact.getEmail()});
    	   
    	// The chooser lets the user pick which app sends the mail.
    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }
    
    private void createPressed() {
    	// addContact returns a boolean, and that value alone decides which toast is shown.
    	boolean result = ContactAPI.getAPI(this).addContact(contact.getContact());
        if (result) {
        	// The success toast starts with the contact's first and last name, followed by the
        	// success string resource.
        	Toast.makeText(getApplicationContext(), contact.getNameFirst() +" "+ contact.getNameLast()
        			+" "+ getResources().getString(R.string.toast_addcontact_success), Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_addcontact_failed), Toast.LENGTH_LONG).show();
        }
    }
}
