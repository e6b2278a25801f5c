/*
 * Shows one dealer that arrives as a string in the "dealer" extra, along with its map, call,
 * rating, schedule and contact actions. The "entityID", "qar", "qars" and "entityType" extras are
 * only kept here and passed on to ScheduleServiceActivity. Opening the screen and pressing the map
 * each post a "visit" request. Rating requires Facebook: when Facebook is not active, the first
 * press authorizes it and then requests "me". That result is posted to "member", and
 * requestTaskFinished saves the returned member id in the activity's preferences.
 */
package com.meldanix.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.meldanix.android.adapters.QARContactList;
import com.meldanix.android.facebook.FacebookConnect;
import com.meldanix.android.helper.QARHelper;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.ContactCard;
import com.meldanix.android.model.Dealer;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsDealerActivity extends QARHelperActivity {
	/**
	 * Set up in onCreate before setupView, so the rating listeners can always find it.
	 */
	private FacebookConnect facebook;
	
	private Dealer dealer;
	private String qarCodeId;
	private String qarYear;
	private String qarMake;
	private String qarModel;
	/**
	 * Starts empty and is set only when requestTaskFinished parses a CreateMemberResult.
	 */
	private String memberId = "";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_dealer);
        
    	//Setup Facebook Connect
        setupFacebook();
        
        //Retrieve Dealer
        dealer = new Dealer();
        Dealer.ExplodeDealer(dealer, getIntent().getExtras().getString("dealer"));
        
        //Retrieve QARs
    	qarCodeId = String.valueOf(getIntent().getExtras().getInt("entityID", 0));
        // These three strings go back out under the same keys in schedulePressed.
        qarYear = getIntent().getExtras().getString("qar");
        qarMake = getIntent().getExtras().getString("qars");
        qarModel = getIntent().getExtras().getString("entityType");
        
        setupView();
        
        //Complete Visit
		helperHttpRequest(	"visit",
			new String[] {	"qarcodeid", "memberid", "deviceid", "lat", "lon", "actionid"},
			new String[] {	qarCodeId, Helper.Member.getMemberID(), Helper.Device.getUDID(),
							Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(), "3"}, false, HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
    }
    
    private void setupView() {
    	helperSetupActions();

    	//Display Dealer Information
    	TextView name = (TextView) findViewById(R.id.info_name);	    	
    	TextView address = (TextView) findViewById(R.id.info_address);
    	TextView citystate = (TextView) findViewById(R.id.info_citystate);

    	name.setText(dealer.getName());
    	// Address2 is added only when it is neither empty nor a single space, so "12 Main St" with
    	// "Suite 4" becomes "12 Main St Suite 4".
    	address.setText(dealer.getAddress1()+(!(dealer.getAddress2().equals("") || dealer.getAddress2().equals(" ")) ? " "+ dealer.getAddress2() : ""));
    	citystate.setText(dealer.getCity() +" "+ dealer.getState() +" "+ dealer.getZipcode());
    	
    	//Setup Click Actions
    	View.OnClickListener clickMap = new View.OnClickListener() { public void onClick(View v) { mapPressed(); } };
    	address.setOnClickListener(clickMap);
    	citystate.setOnClickListener(clickMap);

    	// Without active ratings, both rating rows are removed from the layout and get no
    	// listeners.
    	if (dealer.isRatingActive() == true) {
	    	//Setup Rating Action
	    	((LinearLayout) findViewById(R.id.button_rating)).setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) { ratingPressed(); }
	    	});
	    	
	    	//Setup User Rating Action
	    	((LinearLayout) findViewById(R.id.button_userrating)).setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) { ratingPressed(); }
	    	});
	    } else {
	    	//Hide Rating Buttons
	    	((LinearLayout) findViewById(R.id.button_rating)).setVisibility(LinearLayout.GONE);
	 		((LinearLayout) findViewById(R.id.button_userrating)).setVisibility(LinearLayout.GONE);
	    }
	    		
		//Setup Call Action
		((Button) findViewById(R.id.button_call)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { callPressed(); }
		});
		
		//Setup Map Action
		((Button) findViewById(R.id.button_map)).setOnClickListener(clickMap);
		
		//Setup Schedule Action
		((Button) findViewById(R.id.button_schedule)).setOnClickListener(new View.OnClickListener() {
		  	public void onClick(View v) { schedulePressed(); }
		}); 	
		 
		//Setup Contact List
		if(dealer.getContacts().length > 0)
		{
			//Inflate Contact List
	    	QARContactList contactList = new QARContactList(this, (LinearLayout) findViewById(R.id.dealer_list), dealer.getContacts());
	    	contactList.setOnContactClickListener(new QARContactList.OnContactClickListener() { public void onContactClick(ContactCard contact) { contactPressed(contact); } });
	    	contactList.populateList();
		}
    }

	private void setupFacebook() {
    	facebook = new FacebookConnect(this);
    	facebook.setListener(new FacebookConnect.ConnectionListener() {
			public void requestComplete(String result) {
				Util.tl(result);
				// The Facebook result is posted as the "info" field of a "member" request, with a
				// loading message shown.
				helperHttpRequest(	"member",
					new String[] {	"info"},
					new String[] {	result}, "Loading User Info...", HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
			}

			public void authorizationComplete() {
				// Runs once authorization succeeds and fetches the "me" profile, which leads to
				// requestComplete.
				facebook.request("me");
			}
		});
    }
	
	private void ratingPressed() {
		// When Facebook is not yet active, this press only starts authorization, and the user has
		// to press again to open the rating screen.
		if (facebook.isActive() == false) facebook.authorize();
		else {
			Intent i = new Intent(this, DetailsRatingActivity.class);
			Bundle b = new Bundle();
			b.putString("entityType", QARHelper.EntityType.Dealer);
			// The dealer id is sent as a string together with the Dealer entity type.
			b.putString("entityID", String.valueOf(dealer.getId()));
			i.putExtras(b);

			startActivityForResult(i, Helper.ActivityType.APPLICATION_UPDATE_DATA);
		}
	}
	
	private void callPressed() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dealer.getPhone()));
		startActivity(intent);
	}
	
	private void mapPressed() {
		//Map Visit
		helperHttpRequest(	"visit",
			new String[] {	"qarcodeid", "memberid", "deviceid", "lat", "lon", "actionid"},
			new String[] {	qarCodeId, Helper.Member.getMemberID(), Helper.Device.getUDID(),
							Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(), "5"}, false, HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
		
		// Opens the maps app at the dealer's coordinates with zoom 13, for example
		// "geo:40.1,-75.2?z=13".
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+ dealer.getLatitude() +","+ dealer.getLongitude() +"?z="+13));  
		startActivity(intent);
	}
	
	private void schedulePressed() {
    	Intent i = new Intent(this, ScheduleServiceActivity.class);
    	Bundle b = new Bundle();
    	
    	b.putString("entityID", qarCodeId);
    	b.putString("qar", qarYear);
    	b.putString("qars", qarMake);
    	b.putString("entityType", qarModel);
    	
    	i.putExtras(b);
    	startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
	}
	
	private void contactPressed(ContactCard contact) {
    	Intent i = new Intent(this, ContactInfoActivity.class);
    	Bundle b = new Bundle();
    	
    	// The card is flattened to a string, which ContactInfoActivity rebuilds from the "contact"
    	// extra.
    	b.putString("contact", ContactCard.ImplodeContactCard(contact));
    	
    	i.putExtras(b);
    	startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
	}
	
	private void saveMemberId() {
		// getPreferences stores values in a file that belongs to this activity, so other
		// activities do not see "member_id" here.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    editor.putString("member_id", memberId);
	    
	    // Commit the edits!
	    editor.commit();
	}
	
	@Override
	public void requestTaskFinished(HttpRequest.RequestType type, String data) {
		// An empty response is skipped. Any other response is parsed as JSON, and a missing
		// CreateMemberResult throws a JSONException that is only logged.
		if (!data.equals("")) {
			try {
				JSONObject obj = new JSONObject(data);
				memberId = obj.getString("CreateMemberResult");
				Util.l(Util.Type.i, "Database", "MemberID : "+ memberId);
				
				saveMemberId();
			} catch (JSONException e) { Util.l(Util.Type.e, "Database", e.getMessage()); }
		}
	}
}
