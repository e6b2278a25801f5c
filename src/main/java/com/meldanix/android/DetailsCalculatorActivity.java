/*
 * Works out the average payment per term for the QAR passed in the "qar" extra. setupView fills
 * the form with defaults and calculates once right away, and onCreate then posts a "visit"
 * request. After that, each tap on the calculate button cleans and parses the four fields, runs
 * calculatePayments and shows the result. The form's error dialog appears instead when parsing
 * fails. While the soft keyboard is showing, the result display is hidden.
 */
package com.meldanix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.zenvolio.library.android.layout.LinearLayoutThatDetectsSoftKeyboard;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.QAR;

import java.text.DecimalFormat;

/**
 * Implements the keyboard listener, which wrapper calls back through onSoftKeyboardShown.
 */
public class DetailsCalculatorActivity extends QARHelperActivity implements LinearLayoutThatDetectsSoftKeyboard.Listener {
	private LinearLayoutThatDetectsSoftKeyboard wrapper;
	private LinearLayout displayWrapper;
	
	private TextView resultDisplay;
	private EditText fieldPrice;
	private EditText fieldDownpayment;
	private EditText fieldInterest;
	private EditText fieldTerms;
	private ImageButton calculateButton;
	
	private QAR qar = new QAR();
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_calculator); 
        
        //Retrieve QAR
        QAR.ExplodeQAR(qar, getIntent().getExtras().getString("qar"), false);
        
        setupView();
        
        //Complete Visit
		helperHttpRequest(	"visit",
			new String[] {	"qarcodeid", "memberid", "deviceid", "lat", "lon", "actionid"},
			new String[] {	String.valueOf(qar.getQarCodeId()), Helper.Member.getMemberID(), Helper.Device.getUDID(),
							Helper.Member.getGeoLatString(), Helper.Member.getGeoLngString(), "11"}, false, HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
    }
    
    private void setupView() {
    	helperSetupActions();
    	
    	wrapper = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.wrapper);
    	displayWrapper = (LinearLayout) findViewById(R.id.calculator_display);
    	// Registers this activity with wrapper, so that the keyboard callback can hide
    	// displayWrapper.
    	wrapper.setListener(this);
    	
    	resultDisplay = (TextView) findViewById(R.id.display_result);
    	fieldPrice = (EditText) findViewById(R.id.field_price);
    	fieldDownpayment = (EditText) findViewById(R.id.field_downpayment);
    	fieldInterest = (EditText) findViewById(R.id.field_interest);
    	fieldTerms = (EditText) findViewById(R.id.field_terms);
    	calculateButton = (ImageButton) findViewById(R.id.button_calculate);
    	
    	//Setup Default QAR Info
    	String price = qar.getPrice();
    	// Removes a leading dollar sign, so "$12000" shows in the field as "12000".
    	if (price.startsWith("$")) price = price.substring(1);
    	
    	fieldPrice.setText(price);
    	// The defaults are 0 down, 3 percent and 60 terms.
    	fieldDownpayment.setText("0.0");
    	fieldInterest.setText("3.0");
    	fieldTerms.setText("60");
    	
    	//Setup Calculate Press Action
    	calculateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { calculatePressed(); }
		});
    	// Calculating once during setup means the display already shows a payment for the defaults
    	// before any tap.
    	calculatePressed();
    	
    }
    
    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
    	// Hiding the display while typing leaves more of the screen for the fields.
    	if(isShowing) displayWrapper.setVisibility(LinearLayout.GONE);
    	else displayWrapper.setVisibility(LinearLayout.VISIBLE);
    }
    
    private void calculatePressed() {
    	// Each field must clean to a parseable number, and Terms to a whole number above 0 for
    	// Integer.valueOf; anything else shows the form's error instead of a payment.
    	String priceString = Util.CleanString(Util.StringType.TYPE_NUMBERS_DECIMAL_ONLY, fieldPrice.getText().toString());
    	String downString = Util.CleanString(Util.StringType.TYPE_NUMBERS_DECIMAL_ONLY, fieldDownpayment.getText().toString());
    	String interestString = Util.CleanString(Util.StringType.TYPE_NUMBERS_DECIMAL_ONLY, fieldInterest.getText().toString());
    	String termsString = Util.CleanString(Util.StringType.TYPE_NUMBERS_DECIMAL_ONLY, fieldTerms.getText().toString());
    	
    	try {
	    	//Gather Values
	    	float price = Float.valueOf(priceString);
	    	float down = Float.valueOf(downString);
	    	float interest = Float.valueOf(interestString);
	    	// Terms must parse as an integer, so "60.0" throws here and shows the error dialog.
	    	int terms = Integer.valueOf(termsString);
	    	// Zero terms would divide by zero in calculatePayments, so the case is sent to the
	    	// same error dialog.
	    	if (terms == 0) throw new NumberFormatException("no terms");
	    	
	    	//Calculate Payment
	    	DecimalFormat df = new DecimalFormat();
	    	// The minimum and maximum of 2 both apply, so 215.0 is shown as "$215.00". Grouping
	    	// follows the default locale, giving "$1,234.50" in English.
	    	df.setMaximumFractionDigits(2);
	    	df.setMinimumFractionDigits(2);
	    	resultDisplay.setText("$"+df.format(calculatePayments(price, down, interest, terms)));
    	} catch (NumberFormatException e) {
    		helper.setDialogTitle("Please check the form");
    		helper.setDialogMessage("Enter the price, down payment and interest as numbers, and the terms as a whole number of months.");
    		helper.setDialogDismissButton("OK");
    		showDialog(Helper.DIALOG_ERROR);
    	}
    }
    
    /**
     * Equal principal per term, plus 30/365 of the yearly rate on the falling balance, averaged
     * over all terms. For 12000, 0 down, 3% and 60 terms: 200 principal, first interest 29.59,
     * total 12902.47, so 215.04 a term. Terms must be above 0.
     */
    private float calculatePayments(float price, float down, float interest, int terms) {
    	float finalPayments = 0;
        // The down payment is taken off first, and only the rest earns interest.
        float remainingPrincipal = price - down;
        float termPrincipal = remainingPrincipal / terms;
        float rate = interest/100;
        
        for(int counter=0; counter < terms; counter++) {
            float montlyInterest = remainingPrincipal / 365 * rate * 30;
            finalPayments = finalPayments + (montlyInterest + termPrincipal);
            // The balance falls by the same share every term and is close to zero after the last
            // one. With a rate of 0 the payment is just (price - down) / terms, so 6000 over 60
            // terms gives 100.
            remainingPrincipal = remainingPrincipal - termPrincipal;
        }
        // The sum of principal and interest is averaged over all the terms, so every term shows
        // the same amount.
        return finalPayments / terms;
    }
}
