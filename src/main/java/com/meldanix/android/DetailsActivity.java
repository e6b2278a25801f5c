/*
 * Shows one vehicle record, passed in as a serialized string, as a detail screen and sends the
 * user's taps on to follow-up screens, web reports, email, SMS and a favorite toggle. onCreate
 * rebuilds the QAR from the intent extras and opens the database adapter, then setupView hides
 * every empty field and restyles the visible cells and buttons. onResume then asks the server for
 * an ad, unless the ad button reported that it is already showing one. A Facebook login feeds a
 * "member" POST whose reply is parsed and kept in the activity's preferences. Favorite changes and
 * notes edits write the QAR back through the database adapter, which stays open from onCreate
 * until onDestroy.
 */
package com.meldanix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.ads.QCAdButton;
import com.meldanix.android.facebook.FacebookConnect;
import com.meldanix.android.helper.QARHelper;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.Dealer;
import com.meldanix.android.model.Image;
import com.meldanix.android.model.QAR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the QCAdButton delegate: the ad button calls setDisplayingAd, which lets the next
 * onResume keep the current ad instead of fetching a new one.
 */
public class DetailsActivity extends QARHelperActivity implements QCAdButton.delegate{
	public static final String ITEM_TITLE = "title";
	public static final String ITEM_CAPTION = "caption";
	
	/**
	 * Starts empty and is filled in place by QAR.ExplodeQAR in onCreate, and again in
	 * onActivityResult when the notes screen returns data; every view and intent built here reads
	 * from this one instance.
	 */
	private QAR qar = new QAR();
	/**
	 * Empty until a "member" reply supplies CreateMemberResult; saveMemberId then writes whatever
	 * value it holds at that moment.
	 */
	private String memberId = "";
	/**
	 * Opened in onCreate and closed in onDestroy; favoriteClicked and onActivityResult both depend
	 * on it being open in between.
	 */
	private QARDatabaseAdapter qarDBAdapter;
	/**
	 * Set by the ad button through setDisplayingAd and read once per onResume, which clears it
	 * again after the check.
	 */
	private boolean displayingAd; 
	private FacebookConnect facebook;
	
	/**
	 * Identifiers passed to buttonClicked; only their distinctness matters. The two rating cells
	 * both pass BUTTON_RATING.
	 */
	private static final int BUTTON_DEALER = 0;
	private static final int BUTTON_GALLERY = 1;
	private static final int BUTTON_NOTES = 2;
	private static final int BUTTON_CALCULATOR = 3;
	private static final int BUTTON_JDPOWERS = 4;
	private static final int BUTTON_CARFAX = 5;
	private static final int BUTTON_AUTOCHECK = 6;
	private static final int BUTTON_RATING = 7;

	@Override
	public void setDisplayingAd() {
		// Raises the flag so that the next onResume skips the ad request and leaves the ad button
		// as it is.
		displayingAd = true;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setupView looks up views by id, and setupFacebook must run
		// before any rating tap reaches facebook.isActive().
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);
		setupFacebook();
		
		// The "qar" extra holds the serialized record; the third argument to ExplodeQAR is false
		// here and at the notes round trip, matching the false used with ImplodeQAR when the
		// record is sent to other screens.
		Bundle b = getIntent().getExtras();
		QAR.ExplodeQAR(qar, b.getString("qar"), false);
		
		// Opened before setupView and before any favorite or notes update can reach updateQAR.
		qarDBAdapter = new QARDatabaseAdapter(this);
		qarDBAdapter.open();
		// onResume runs after onCreate, so clearing the flag here makes the first resume always
		// request an ad.
		displayingAd = false;
		setupView();
	}

	/**
	 * When the flag is clear, the ad button is hidden before the request is sent. It only becomes
	 * visible again once a reply with all three ad URLs arrives, so a stale or failed ad is never
	 * shown.
	 */
	@Override
	public void onResume() {
		if(!displayingAd){
			((QCAdButton)findViewById(R.id.ad_button)).setVisibility(View.GONE);
			// Sends the member id, the record's qar code id, the member's latitude and longitude
			// and the device id as a GET that expects a JSON object; the reply is handled by the
			// JSONObject overload of requestTaskFinished.
			helperHttpRequest(	"ads", 
								new String[] {"memberid", "qarcodeid", "lat", "lon", "deviceid"},
								new String[] {Helper.Member.getMemberID(), String.valueOf(qar.getQarCodeId()),
												Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(),
												Helper.Device.getUDID()},
								false, HttpRequest.RequestType.JSON_OBJECT, HttpRequest.MethodType.METHOD_GET);	
		}
		// Cleared whether or not a request was sent, so a single setDisplayingAd call spares
		// exactly one resume.
		displayingAd = false;
		super.onResume();
	}
	
	/**
	 * Runs once from onCreate. It wires the click handlers, chooses the title image, shows or
	 * hides the action buttons and detail cells from what the record holds, and gives the visible
	 * cells of each group top, middle, bottom or single backgrounds so that they read as one
	 * rounded block.
	 */
	private void setupView(){
		// The rate action starts in the state matching the stored favorite flag; favoriteClicked
		// swaps it afterwards.
		helperSetupActions(new QARHelper.Action[] {	QARHelper.Action.ASK, 
													qar.isFavorite() ? 
													QARHelper.Action.RATE_ON : QARHelper.Action.RATE,
													QARHelper.Action.SHARE});
		((Button) findViewById(R.id.details_action_dealer)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_DEALER);	
			}
		});
		((Button) findViewById(R.id.details_action_gallery)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_GALLERY);
			}
		});
		((Button) findViewById(R.id.details_action_notes)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_NOTES);
			}
		});
		((Button) findViewById(R.id.details_action_calculator)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_CALCULATOR);
			}
		});
		((Button) findViewById(R.id.details_action_jdpowers)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_JDPOWERS);
			}
		});
		((Button) findViewById(R.id.details_action_carfax)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_CARFAX);
			}
		});
		((Button) findViewById(R.id.details_action_autocheck)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_AUTOCHECK);
			}
		});
		((LinearLayout) findViewById(R.id.cell_average_rating)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Both the average and the personal rating cells lead to the same rating flow.
				buttonClicked(BUTTON_RATING);
			}
		});
		((LinearLayout) findViewById(R.id.cell_my_rating)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buttonClicked(BUTTON_RATING);
			}
		});
		((QCAdButton)findViewById(R.id.ad_button)).setVisibility(View.GONE);
		
		// In landscape the height is read instead of the width, so the same edge is measured in
		// both orientations and rotation does not change which title image is chosen.
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth;
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			screenWidth = display.getHeight(); // landscape
		}else{
			screenWidth = display.getWidth(); // portrait
		}
		
		// Title bar
		((TextView) findViewById(R.id.title_text)).setText(	String.valueOf(qar.getYear()) + " " + 
															qar.getMake() + " " + 
															qar.getModel());
		// With a measured width of at least 360 and at least one image, the first image's super
		// URL is loaded; with 320, or with no images at all, the splash image URL is used instead.
		ImageView i = (ImageView) findViewById(R.id.title_image);
		//Logic for high res photos
		if(screenWidth >= 360 && qar.getImages().length > 0){
			i = Util.loadImageFromURL(i, qar.getImages()[0].getSuperURL());
		}else{
			i = Util.loadImageFromURL(i, qar.getSplashImageURL());
		}
		// Center crop fills the title view by cropping, whatever the size of the loaded image.
		i.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// An empty image array leaves nothing for the gallery to show, so its button is hidden.
		if(qar.getImages().length <= 0)((Button) findViewById(R.id.details_action_gallery)).setVisibility(View.GONE);
		// A price without a leading "$" (an empty price included) hides the calculator. The notes
		// button then becomes the last button of its group and takes the bottom background.
		if(!qar.getPrice().startsWith("$")){
			((Button) findViewById(R.id.details_action_notes)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_bot));
			((Button) findViewById(R.id.details_action_calculator)).setVisibility(View.GONE);
		}
		
		// Each of the three report buttons shows only when its URL is non-empty, which gives eight
		// cases. Two visible buttons take top and bottom, three take top, middle and bottom, and a
		// single one takes the plain cell background. For example, with no JD Powers URL but both
		// other URLs set, CarFax gets the top background and AutoCheck the bottom one.
		if(qar.getJDPowersURL().length()>0){
			if(qar.getCarFaxURL().length()>0){
				if(qar.getAutoCheckURL().length()>0){
					((Button) findViewById(R.id.details_action_jdpowers)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_top));
					((Button) findViewById(R.id.details_action_carfax)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_mid));
					((Button) findViewById(R.id.details_action_autocheck)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_bot));
				}else{
					((Button) findViewById(R.id.details_action_jdpowers)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_top));
					((Button) findViewById(R.id.details_action_carfax)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_bot));
					((Button) findViewById(R.id.details_action_autocheck)).setVisibility(View.GONE);
				}
			}else{
				if(qar.getAutoCheckURL().length()>0){
					((Button) findViewById(R.id.details_action_jdpowers)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_top));
					((Button) findViewById(R.id.details_action_carfax)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_autocheck)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_bot));
				}else{
					((Button) findViewById(R.id.details_action_jdpowers)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button));
					((Button) findViewById(R.id.details_action_carfax)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_autocheck)).setVisibility(View.GONE);
				}
			}
		}else{
			if(qar.getCarFaxURL().length()>0){
				if(qar.getAutoCheckURL().length()>0){
					((Button) findViewById(R.id.details_action_jdpowers)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_carfax)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_top));
					((Button) findViewById(R.id.details_action_autocheck)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button_bot));
				}else{
					((Button) findViewById(R.id.details_action_jdpowers)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_carfax)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button));
					((Button) findViewById(R.id.details_action_autocheck)).setVisibility(View.GONE);
				}
			}else{
				if(qar.getAutoCheckURL().length()>0){
					((Button) findViewById(R.id.details_action_jdpowers)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_carfax)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_autocheck)).setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_button));
				}else{
					((Button) findViewById(R.id.details_action_jdpowers)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_carfax)).setVisibility(View.GONE);
					((Button) findViewById(R.id.details_action_autocheck)).setVisibility(View.GONE);
				}
			}
		}
		
		// details
		// top ends as the first visible cell in this check order and bot as the last. The
		// backgrounds set at the end assume the checks run in the same order as the cells on
		// screen.
		LinearLayout top = null;
		// Each block below shows its cell when the field is non-empty and hides it otherwise. The
		// first shown cell is kept in top, and bot is overwritten by every shown cell. With only
		// price and VIN present, top is the price cell and bot is the VIN cell.
		LinearLayout bot = null;
		if(!qar.getPrice().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_price);
			bot = (LinearLayout) findViewById(R.id.cell_price);
			((TextView) findViewById(R.id.cell_info_price)).setText(qar.getPrice());	
		}else
			((LinearLayout) findViewById(R.id.cell_price)).setVisibility(View.GONE);
		
		if(!qar.getYear().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_year);
			bot = (LinearLayout) findViewById(R.id.cell_year);
			((TextView) findViewById(R.id.cell_info_year)).setText(qar.getYear());
		}else
			((LinearLayout) findViewById(R.id.cell_year)).setVisibility(View.GONE);
		
		if(!qar.getMake().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_make);
			bot = (LinearLayout) findViewById(R.id.cell_make);
			((TextView) findViewById(R.id.cell_info_make)).setText(qar.getMake());
		}else
			((LinearLayout) findViewById(R.id.cell_make)).setVisibility(View.GONE);
		
		if(!qar.getModel().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_model);
			bot = (LinearLayout) findViewById(R.id.cell_model);
			((TextView) findViewById(R.id.cell_info_model)).setText(qar.getModel());
		}else
			((LinearLayout) findViewById(R.id.cell_model)).setVisibility(View.GONE);
		
		if(!qar.getMileage().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_mileage);
			bot = (LinearLayout) findViewById(R.id.cell_mileage);
			((TextView) findViewById(R.id.cell_info_mileage)).setText(qar.getMileage());	
		}else
			((LinearLayout) findViewById(R.id.cell_mileage)).setVisibility(View.GONE);
		
		if(!qar.getCondition().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_condition);
			bot = (LinearLayout) findViewById(R.id.cell_condition);
			((TextView) findViewById(R.id.cell_info_condition)).setText(qar.getCondition());	
		}else
			((LinearLayout) findViewById(R.id.cell_condition)).setVisibility(View.GONE);
		
		if(!qar.getGreenScore().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_greenscore);
			bot = (LinearLayout) findViewById(R.id.cell_greenscore);
			((TextView) findViewById(R.id.cell_info_greenscore)).setText(qar.getGreenScore());	
		}else
			((LinearLayout) findViewById(R.id.cell_greenscore)).setVisibility(View.GONE);
		
		// The rating strings go through new Float, so a non-empty rating must parse as a float;
		// for example "3.5" fills three and a half stars.
		if(!qar.getRating().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_average_rating);
			bot = (LinearLayout) findViewById(R.id.cell_average_rating);
			((RatingBar) findViewById(R.id.cell_info_average_rating)).setRating(new Float(qar.getRating()));
		}else
			((LinearLayout) findViewById(R.id.cell_average_rating)).setVisibility(View.GONE);
		
		if(!qar.getUserRating().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_my_rating);
			bot = (LinearLayout) findViewById(R.id.cell_my_rating);
			((RatingBar) findViewById(R.id.cell_info_my_rating)).setRating(new Float(qar.getUserRating()));
		}else
			((LinearLayout) findViewById(R.id.cell_my_rating)).setVisibility(View.GONE);
		
        if(!qar.getAccelerationTo100().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_acceleration_hundred);
			bot = (LinearLayout) findViewById(R.id.cell_acceleration_hundred);
			((TextView) findViewById(R.id.cell_info_acceleration_hundred)).setText(qar.getAccelerationTo100());
		}else
			((LinearLayout) findViewById(R.id.cell_acceleration_hundred)).setVisibility(View.GONE);
        
        if(!qar.getAccelerationTo60().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_acceleration_sixty);
			bot = (LinearLayout) findViewById(R.id.cell_acceleration_sixty);
			((TextView) findViewById(R.id.cell_info_acceleration_sixty)).setText(qar.getAccelerationTo60());
		}else
			((LinearLayout) findViewById(R.id.cell_acceleration_sixty)).setVisibility(View.GONE);
        
        if(!qar.getBodyType().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_body_type);
			bot = (LinearLayout) findViewById(R.id.cell_body_type);
			((TextView) findViewById(R.id.cell_info_body_type)).setText(qar.getBodyType());
		}else
			((LinearLayout) findViewById(R.id.cell_body_type)).setVisibility(View.GONE);
        
        if(!qar.getBrakingDistance().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_braking_distance);
			bot = (LinearLayout) findViewById(R.id.cell_braking_distance);
			((TextView) findViewById(R.id.cell_info_braking_distance)).setText(qar.getBrakingDistance());
		}else
			((LinearLayout) findViewById(R.id.cell_braking_distance)).setVisibility(View.GONE); 
        
        if(!qar.getAerodynamicDrag().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_aerodynamic_drag);
			bot = (LinearLayout) findViewById(R.id.cell_aerodynamic_drag);
			((TextView) findViewById(R.id.cell_info_aerodynamic_drag)).setText(qar.getAerodynamicDrag());
		}else
			((LinearLayout) findViewById(R.id.cell_aerodynamic_drag)).setVisibility(View.GONE);
        
        if(!qar.getCRHighs().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_cr_highs);
			bot = (LinearLayout) findViewById(R.id.cell_cr_highs);
			((TextView) findViewById(R.id.cell_info_cr_highs)).setText(qar.getCRHighs());
		}else
			((LinearLayout) findViewById(R.id.cell_cr_highs)).setVisibility(View.GONE);  
        
        if(!qar.getCRLows().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_cr_lows);
			bot = (LinearLayout) findViewById(R.id.cell_cr_lows);
			((TextView) findViewById(R.id.cell_info_cr_lows)).setText(qar.getCRLows());
		}else
			((LinearLayout) findViewById(R.id.cell_cr_lows)).setVisibility(View.GONE);  
        
        if(!qar.getCROverallScore().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_cr_overall);
			bot = (LinearLayout) findViewById(R.id.cell_cr_overall);
			((TextView) findViewById(R.id.cell_info_cr_overall_score)).setText(qar.getCROverallScore());
		}else
			((LinearLayout) findViewById(R.id.cell_cr_overall)).setVisibility(View.GONE);  
        
        if(!qar.getPriceCash().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_cash_price);
			bot = (LinearLayout) findViewById(R.id.cell_cash_price);
			((TextView) findViewById(R.id.cell_info_cash_price)).setText(qar.getPriceCash());
		}else
			((LinearLayout) findViewById(R.id.cell_cash_price)).setVisibility(View.GONE);  
        
        if(!qar.getMPGCity().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_citympg);
			bot = (LinearLayout) findViewById(R.id.cell_citympg);
			((TextView) findViewById(R.id.cell_info_citympg)).setText(qar.getMPGCity());
		}else
			((LinearLayout) findViewById(R.id.cell_citympg)).setVisibility(View.GONE);  
        
        if(!qar.getDoors().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_doors);
			bot = (LinearLayout) findViewById(R.id.cell_doors);
			((TextView) findViewById(R.id.cell_info_doors)).setText(qar.getDoors());
		}else
			((LinearLayout) findViewById(R.id.cell_doors)).setVisibility(View.GONE);  
        
        if(!qar.getDriveType().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_drivetype);
			bot = (LinearLayout) findViewById(R.id.cell_drivetype);
			((TextView) findViewById(R.id.cell_info_drivetype)).setText(qar.getDriveType());
		}else
			((LinearLayout) findViewById(R.id.cell_drivetype)).setVisibility(View.GONE);  
        
        if(!qar.getEngine().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_engine);
			bot = (LinearLayout) findViewById(R.id.cell_engine);
			((TextView) findViewById(R.id.cell_info_engine)).setText(qar.getEngine());
		}else
			((LinearLayout) findViewById(R.id.cell_engine)).setVisibility(View.GONE); 
        
        if(!qar.getExterior().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_exterior);
			bot = (LinearLayout) findViewById(R.id.cell_exterior);
			((TextView) findViewById(R.id.cell_info_exterior)).setText(qar.getExterior());
		}else
			((LinearLayout) findViewById(R.id.cell_exterior)).setVisibility(View.GONE); 
        
        if(!qar.getMPGHighway().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_highwaympg);
			bot = (LinearLayout) findViewById(R.id.cell_highwaympg);
			((TextView) findViewById(R.id.cell_info_highwaympg)).setText(qar.getMPGHighway());
		}else
			((LinearLayout) findViewById(R.id.cell_highwaympg)).setVisibility(View.GONE); 
        
        if(!qar.getInterior().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_interior);
			bot = (LinearLayout) findViewById(R.id.cell_interior);
			((TextView) findViewById(R.id.cell_info_interior)).setText(qar.getInterior());
		}else
			((LinearLayout) findViewById(R.id.cell_interior)).setVisibility(View.GONE); 
        
        if(!qar.getPriceInternet().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_internet_price);
			bot = (LinearLayout) findViewById(R.id.cell_internet_price);
			((TextView) findViewById(R.id.cell_info_internet_price)).setText(qar.getPriceInternet());
		}else
			((LinearLayout) findViewById(R.id.cell_internet_price)).setVisibility(View.GONE);  
        
        if(!qar.getModelNumber().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_model_number);
			bot = (LinearLayout) findViewById(R.id.cell_model_number);
			((TextView) findViewById(R.id.cell_info_model_number)).setText(qar.getModelNumber());
		}else
			((LinearLayout) findViewById(R.id.cell_model_number)).setVisibility(View.GONE);
        
        if(!qar.getSeating().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_seating);
			bot = (LinearLayout) findViewById(R.id.cell_seating);
			((TextView) findViewById(R.id.cell_info_seating)).setText(qar.getSeating());
		}else
			((LinearLayout) findViewById(R.id.cell_seating)).setVisibility(View.GONE);
        
        if(!qar.getStockNumber().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_stock_number);
			bot = (LinearLayout) findViewById(R.id.cell_stock_number);
			((TextView) findViewById(R.id.cell_info_stock_number)).setText(qar.getStockNumber());
		}else
			((LinearLayout) findViewById(R.id.cell_stock_number)).setVisibility(View.GONE); 
        
        if(!qar.getStyle().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_style);
			bot = (LinearLayout) findViewById(R.id.cell_style);
			((TextView) findViewById(R.id.cell_info_style)).setText(qar.getStyle());
		}else
			((LinearLayout) findViewById(R.id.cell_style)).setVisibility(View.GONE); 
        
        if(!qar.getTransmission().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_transmission);
			bot = (LinearLayout) findViewById(R.id.cell_transmission);
			((TextView) findViewById(R.id.cell_info_transmission)).setText(qar.getTransmission());
		}else
			((LinearLayout) findViewById(R.id.cell_transmission)).setVisibility(View.GONE);
        
        if(!qar.getTrim().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_trim);
			bot = (LinearLayout) findViewById(R.id.cell_trim);
			((TextView) findViewById(R.id.cell_info_trim)).setText(qar.getTrim());
		}else
			((LinearLayout) findViewById(R.id.cell_trim)).setVisibility(View.GONE); 
        
        if(!qar.getVehicleType().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_vehicle_type);
			bot = (LinearLayout) findViewById(R.id.cell_vehicle_type);
			((TextView) findViewById(R.id.cell_info_vehicle_type)).setText(qar.getVehicleType());
		}else
			((LinearLayout) findViewById(R.id.cell_vehicle_type)).setVisibility(View.GONE); 
        
        if(!qar.getVIN().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_vin);
			bot = (LinearLayout) findViewById(R.id.cell_vin);
			((TextView) findViewById(R.id.cell_info_vin)).setText(qar.getVIN());
		}else
			((LinearLayout) findViewById(R.id.cell_vin)).setVisibility(View.GONE);
        
        if(!qar.getWarranty().equals("")){
			if(top == null) top = (LinearLayout) findViewById(R.id.cell_warranty);
			bot = (LinearLayout) findViewById(R.id.cell_warranty);
			((TextView) findViewById(R.id.cell_info_warranty)).setText(qar.getWarranty());
		}else
			((LinearLayout) findViewById(R.id.cell_warranty)).setVisibility(View.GONE); 
			
		// When exactly one cell is shown, top and bot are the same view and it gets the
		// single-cell background instead of top and bottom halves.
		if(top == bot){
			top.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell));
		}else{
			top.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_top));
			bot.setBackgroundDrawable(getResources().getDrawable(R.drawable.details_cell_bot));
		}
	}

	/**
	 * Sets up the Facebook chain used by the rating cells: authorize leads to
	 * authorizationComplete, which requests "me", and the response is posted to the member
	 * service; the reply to that post ends in requestTaskFinished(String).
	 */
	private void setupFacebook(){
		facebook = new FacebookConnect(this);
		facebook.setListener(new FacebookConnect.ConnectionListener() {			
			@Override
			public void requestComplete(String response) {
				// Passes the raw response to the library's Util.tl before it is posted.
				Util.tl(response);
				// Posts the Facebook response as the "info" parameter, shows a loading message
				// while the request runs, and asks for a UTF_8 text reply.
				helperHttpRequest(	"member", 
									new String[] {"info"},
									new String[] {response},
									"Loading User Info...", 
									HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
			}
			
			@Override
			public void authorizationComplete() {
				// After authorization only the profile request is made; the rating screen is not
				// opened here, so the user has to tap a rating cell again.
				facebook.request("me");
			}
		});
	}
	
	@Override
	public void actionPressed(QARHelper.Action action) {
		// RATE and RATE_ON are the two states of one favorite toggle; each one calls
		// favoriteClicked with the opposite of what its state stands for.
		switch (action) {
		case ASK:
			// Builds an email to the dealer's address with a fixed subject and a body template
			// that already contains the record's VIN, and lets the user choose the mail app.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
			emailIntent.setType("plain/text"); 
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {qar.getDealer().getEmail()});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "QAR Codes Question");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Question:\n\nName:\nPhone:\nVin: " + qar.getVIN());
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			break;
		// RATE is shown while the record is not a favorite, so pressing it marks the record as
		// one.
		case RATE:
			favoriteClicked(true);
			break;
		case RATE_ON:
			favoriteClicked(false);
			break;
		// Opens the messaging app with a prefilled body made of a fixed phrase and the record's
		// share URL.
		case SHARE:
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
			sendIntent.putExtra("sms_body", "Check out this car " + qar.getShareURL()); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);     
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Switches the action bar to the other toggle state, stores the new flag on the record and
	 * saves the whole record. The database row is found by the record's qar code id, so the record
	 * must already be stored for getDBIdFromId to resolve it.
	 */
	private void favoriteClicked(boolean b){
		if(b){
			helperDisplayActions(new QARHelper.Action[] {	QARHelper.Action.ASK, 
															QARHelper.Action.RATE_ON,
															QARHelper.Action.SHARE});
		}else{
			helperDisplayActions(new QARHelper.Action[] {	QARHelper.Action.ASK, 
															QARHelper.Action.RATE,
															QARHelper.Action.SHARE});
		}
		// The flag is set before updateQAR so that the saved record carries the new value.
		qar.setFavorite(b);
		qarDBAdapter.updateQAR(	qarDBAdapter.getDBIdFromId(qar.getQarCodeId()), 
								qar);
	}

	/**
	 * Notes is started for APPLICATION_UPDATE_DATA and every other screen for
	 * APPLICATION_STANDARD. Only the notes result with RESULT_OK is merged back in
	 * onActivityResult.
	 */
	private void buttonClicked(int buttonID){
		// Every case except the three report links starts its screen for a result, and the request
		// code decides whether onActivityResult merges data back.
		switch(buttonID){
		case BUTTON_DEALER:
			Intent i = new Intent(this, DetailsDealerActivity.class);
			Bundle b = new Bundle();
			// The dealer is sent serialized with ImplodeDealer, together with the qar code id as
			// an int. The year, make and model go under the "qar", "qars" and "entityType" keys.
			b.putString("dealer", Dealer.ImplodeDealer(qar.getDealer()));
			b.putInt("entityID", qar.getQarCodeId());
			b.putString("qar", qar.getYear());
			b.putString("qars", qar.getMake());
			b.putString("entityType", qar.getModel());
			
			i.putExtras(b);
			startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
			break;
		case BUTTON_GALLERY:
			i = new Intent(this, DetailsGalleryActivity.class);
			Image[] images = qar.getImages();
			// Each Image is serialized with ImplodeImage into a string array of the same length,
			// in the same order, because the bundle carries strings and not Image objects.
			String[] imageStrings = new String[images.length];
			for(int inc = 0, length = images.length; inc < length; inc++)
				imageStrings[inc] = Image.ImplodeImage(images[inc]);			
			b = new Bundle();
			b.putStringArray("photos", imageStrings);
			i.putExtras(b);
			startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
			break;
		// Notes receives the whole serialized record and is the only screen started with
		// APPLICATION_UPDATE_DATA, so its returned record replaces this one.
		case BUTTON_NOTES:
			i = new Intent(this, DetailsNotesActivity.class);
			b = new Bundle();
			b.putString("qar", QAR.ImplodeQAR(qar, false));
			i.putExtras(b);
			startActivityForResult(i, Helper.ActivityType.APPLICATION_UPDATE_DATA);
			break;
		case BUTTON_CALCULATOR:
			i = new Intent(this, DetailsCalculatorActivity.class);
			b = new Bundle();
			b.putString("qar", QAR.ImplodeQAR(qar, false));
			i.putExtras(b);
			startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
			break;
		// The three report buttons open their stored URLs with ACTION_VIEW; they are hidden in
		// setupView when the URL is empty, so a tap only comes from a non-empty URL.
		case BUTTON_JDPOWERS:
			Uri uri = Uri.parse(qar.getJDPowersURL());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case BUTTON_CARFAX:
			uri = Uri.parse(qar.getCarFaxURL());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case BUTTON_AUTOCHECK:
			uri = Uri.parse(qar.getAutoCheckURL());
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case BUTTON_RATING:
			// Without an active Facebook session the tap only starts authorization and returns;
			// the rating screen opens on a later tap once the session is active.
			if(!facebook.isActive()){
				facebook.authorize();
				return;
			}
			// The rating screen gets the vehicle entity type and the qar code id as a string,
			// whereas the dealer screen receives the id as an int.
			i = new Intent(this, DetailsRatingActivity.class);
			b = new Bundle();
			b.putString("entityType", QARHelper.EntityType.Vehicle);
			b.putString("entityID", String.valueOf(qar.getQarCodeId()));
			i.putExtras(b);
			startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
			break;
		}
	}

	/**
	 * Writes the current memberId under "member_id" into the preferences returned by
	 * getPreferences, which belong to this activity alone.
	 */
	private void saveMemberId() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
        editor.putString("member_id", memberId);
        // commit writes synchronously and returns only after the value has been stored.
        editor.commit();
	}
	
	/**
	 * This overload receives text replies, such as the UTF_8 "member" POST built in setupFacebook.
	 */
	@Override
	public void requestTaskFinished(HttpRequest.RequestType requestType, String result) {
		// This handles the reply to the "member" POST. An empty reply, or none from an "ads"
		// request that could not reach the service, is ignored. A reply without
		// CreateMemberResult is logged and leaves the previous memberId unsaved.
		if(result != null && !result.equals("")){
			try {
				JSONObject json = new JSONObject(result);
				// getString throws JSONException when the key is missing, so memberId is only
				// replaced and saved when the reply carries CreateMemberResult.
				memberId = json.getString("CreateMemberResult");
				Util.l(Util.Type.i, "Database", "MemberID : " + memberId);
				// Saved right after parsing, so the stored value always matches the latest
				// successful reply.
				saveMemberId();
			} catch (JSONException e) {
				Util.l(Util.Type.e, "Database", e.getMessage());
			}
		}
	}

	/**
	 * Fills the ad button from the JSON reply to the "ads" request that onResume sends.
	 */
	@Override
	public void requestTaskFinished(JSONObject result) {
		if(!result.equals("")){
			// All three URLs must be present; a missing key throws before setVisibility runs, so
			// the button stays hidden from onResume. The activity is handed to the button before
			// it is shown, so a tap can reach this delegate.
			try {
				((QCAdButton) findViewById(R.id.ad_button)).setAdData(	result.getString("BannerUrl"),
																		result.getString("MainUrl"),
																		result.getString("ClickUrl"));
				((QCAdButton)findViewById(R.id.ad_button)).setActivity(this);
				((QCAdButton)findViewById(R.id.ad_button)).setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				// A failed parse is only logged, and the screen keeps working without an ad.
				Util.l(Util.Type.e, "Database", e.getMessage());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful notes round trip is merged back. Every other request code or result,
		// including a cancelled notes screen, goes to the superclass.
		if(requestCode == Helper.ActivityType.APPLICATION_UPDATE_DATA && resultCode == RESULT_OK){
			// Refills the same qar instance from the returned string, then saves it under the
			// database id looked up by its qar code id.
			QAR.ExplodeQAR(qar, intent.getExtras().getString("qar"), false);
			qarDBAdapter.updateQAR(	qarDBAdapter.getDBIdFromId(qar.getQarCodeId()), 
									qar);
		}else{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy(){
		// Closes the adapter opened in onCreate before the activity is torn down; no database call
		// here may follow this.
		qarDBAdapter.close();
		super.onDestroy();
	}
}
