/*
 * Shows a service-request form for one vehicle, lets the user step a preferred date by month, day
 * or year, checks the form and posts it. onCreate reads the vehicle values from the launching
 * intent, then setupView binds the widgets. It wires each date stepper to changeDate and the
 * request button to request. prefDate is the one shared piece of state: changeDate moves it,
 * updateDate repaints the three date buttons from it, and request formats it for the post. request
 * shows one combined error dialog or sends the form through the helper's HTTP call, whose reply
 * comes back in requestTaskFinished.
 */
package com.meldanix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.http.HttpRequest;
import com.zenvolio.library.android.layout.LinearLayoutThatDetectsSoftKeyboard;
import com.meldanix.android.helper.QARHelperActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleServiceActivity extends QARHelperActivity implements LinearLayoutThatDetectsSoftKeyboard.Listener {

	private String qarCodeId, qarYear, qarModel, qarMake;
	private CheckBox checkBoxLoaner;
	private EditText fieldName, fieldPhone, fieldEmail, fieldMileage, fieldComments;
	private ImageButton prefMonthIncrement, prefMonthDecrement, prefDayIncrement, prefDayDecrement, prefYearIncrement, prefYearDecrement, requestButton;
	private Button prefMonth, prefDay, prefYear;
	private Spinner spinnerService, spinnerPrefTime;
	/**
	 * Starts at the current moment in the default time zone and is the only date the form keeps;
	 * updateDate and request both read it.
	 */
	private Calendar prefDate = Calendar.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.schedule_service);

		// getExtras() is dereferenced without a check, so the activity has to be started with an
		// intent that carries extras; each key fills the field it is assigned to here, e.g.
		// "entityType" fills qarModel.
		qarCodeId = getIntent().getExtras().getString("entityID");
		qarYear = getIntent().getExtras().getString("qar");
		qarMake = getIntent().getExtras().getString("qars");
		qarModel = getIntent().getExtras().getString("entityType");

		// setupView has to run after setContentView, because every findViewById inside it searches
		// the layout inflated there.
		setupView();
	}

	private void setupView() {
		helperSetupActions();

		((TextView)findViewById(R.id.textview_year)).setText(qarYear);
		((TextView)findViewById(R.id.textview_make)).setText(qarMake);
		((TextView)findViewById(R.id.textview_model)).setText(qarModel);

		fieldName = (EditText) findViewById(R.id.field_name);
		fieldEmail = (EditText) findViewById(R.id.field_email);
		fieldPhone = (EditText) findViewById(R.id.field_phone);
		fieldMileage = (EditText) findViewById(R.id.field_mileage);
		fieldComments = (EditText) findViewById(R.id.field_comments);

		spinnerService = (Spinner) findViewById(R.id.spinner_service);
		spinnerPrefTime = (Spinner) findViewById(R.id.spinner_preftime);

		checkBoxLoaner = (CheckBox)findViewById(R.id.checkbox_loaner);

		requestButton = (ImageButton) findViewById(R.id.button_request);

		prefMonthIncrement = (ImageButton)findViewById(R.id.prefmonth_increment);
		prefMonth = (Button)findViewById(R.id.field_prefmonth);
		prefMonthDecrement = (ImageButton)findViewById(R.id.prefmonth_decrement);
		prefDayIncrement = (ImageButton)findViewById(R.id.prefday_increment);
		prefDay = (Button)findViewById(R.id.field_prefday);
		prefDayDecrement = (ImageButton)findViewById(R.id.prefday_decrement);
		prefYearIncrement = (ImageButton)findViewById(R.id.prefyear_increment);
		prefYear = (Button)findViewById(R.id.field_prefyear);
		prefYearDecrement = (ImageButton)findViewById(R.id.prefyear_decrement);

		// Run once here so the date buttons show today before any stepper is pressed; it needs
		// prefMonth, prefDay and prefYear, which are assigned just above.
		updateDate();

		prefMonthIncrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each listener passes its own button, and changeDate picks the field to step by
				// comparing that reference.
				changeDate(prefMonthIncrement);			
			}
		});

		prefMonthDecrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeDate(prefMonthDecrement);			
			}
		});

		prefDayIncrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeDate(prefDayIncrement);			
			}
		});

		prefDayDecrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeDate(prefDayDecrement);			
			}
		});

		prefYearIncrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeDate(prefYearIncrement);			
			}
		});

		prefYearDecrement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				changeDate(prefYearDecrement);			
			}
		});

		requestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				request();
			}
		});

		// request reads these same arrays again to turn selected positions into text, so the
		// adapter order and the array order have to stay identical.
		String[] neededArray = getResources().getStringArray(R.array.schedule_service_needed_options);
		ArrayAdapter<String> na = 
			new ArrayAdapter<String>(this, R.layout.cell_spinner_selected, neededArray);
		na.setDropDownViewResource(R.layout.cell_spinner);
		spinnerService.setAdapter(na);
		String[] timeArray = getResources().getStringArray(R.array.schedule_service_preftime_options);
		ArrayAdapter<String> pta = 
			new ArrayAdapter<String>(this, R.layout.cell_spinner_selected, timeArray);
		pta.setDropDownViewResource(R.layout.cell_spinner);
		spinnerPrefTime.setAdapter(pta);
	}

	/**
	 * Calendar.add carries into larger fields: stepping the day up from January 31 gives February
	 * 1, while stepping the month up from January 31 clamps to the last day of February. A view
	 * that matches no button leaves the date alone but still repaints.
	 */
	private void changeDate(View v) {
		if (v == prefMonthIncrement) {
			prefDate.add(Calendar.MONTH, 1);
		} else if (v == prefMonthDecrement) {
			prefDate.add(Calendar.MONTH, -1);
		} else if (v == prefDayIncrement) {
			prefDate.add(Calendar.DAY_OF_MONTH, 1);
		} else if (v == prefDayDecrement) {
			prefDate.add(Calendar.DAY_OF_MONTH, -1);
		} else if (v == prefYearIncrement) {
			prefDate.add(Calendar.YEAR, 1);
		} else if (v == prefYearDecrement) {
			prefDate.add(Calendar.YEAR, -1);
		}
		updateDate();
	}

	private void updateDate() {
		// Each pattern formats in the default locale, so the month abbreviation follows the device
		// language, and "d" shows the day without padding, e.g. 5 rather than 05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM"); // abbreviated month name
		prefMonth.setText(dateFormat.format(prefDate.getTime()));
		dateFormat = new SimpleDateFormat("d"); // the day of the month
		prefDay.setText(dateFormat.format(prefDate.getTime()));
		dateFormat = new SimpleDateFormat("yyyy"); // four-digit year
		prefYear.setText(dateFormat.format(prefDate.getTime()));
	}

	private void request() {

		Util.tl("Request!");

		String currmileage = fieldMileage.getText().toString();
		String loaner;
		if (checkBoxLoaner.isChecked()) {
			loaner = "Yes";
		} else {
			loaner = "No";
		}
		String comment = fieldComments.getText().toString();
		String name = fieldName.getText().toString();
		String email = fieldEmail.getText().toString();
		String phone = fieldPhone.getText().toString();
		// The posted date pads month and day to two digits, so month 3 day 5 is sent as 03/05
		// followed by the four-digit year, unlike the unpadded day on the button.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		String prefday  = df.format(prefDate.getTime());
		String[] services = getResources().getStringArray(R.array.schedule_service_needed_options);
		// Indexing by position relies on the spinner having a selection; a Spinner with a
		// non-empty adapter selects the first entry by default.
		String svcneeded = services[spinnerService.getSelectedItemPosition()];
		String[] times = getResources().getStringArray(R.array.schedule_service_preftime_options);
		String preftime = times[spinnerPrefTime.getSelectedItemPosition()];

		// Each check appends its message instead of returning early, so one dialog lists every
		// problem; an empty name and an empty email give the fnr text followed by the ear text.
		String error = "";

		// An empty name gets only the required message; the character check runs only on a
		// non-empty name.
		if (name.length() < 1) {
			error += getResources().getString(R.string.error_message_scheduleservice_fnr);
		} else if (!Util.ValidateString(Util.StringType.TYPE_ALPHABET_ACCENTED_ONLY, name)) {
			error += getResources().getString(R.string.error_message_scheduleservice_fni);
		}

		if (email.length() < 1) {
			error += getResources().getString(R.string.error_message_scheduleservice_ear);
		}

		// Phone is optional: only a non-empty value is checked for digits and punctuation.
		if (phone.length() > 0 && !Util.ValidateString(Util.StringType.TYPE_NUMBERS_AND_PUNCTUATION_ONLY, phone)) {
			error += getResources().getString(R.string.error_message_scheduleservice_pni);
		}

		// Rejects the date only when Util.compareDateRange returns -3 for now compared with the
		// chosen date; any other result lets it pass.
		if (Util.compareDateRange(new Date(), prefDate.getTime(), null) == -3) {
			error += getResources().getString(R.string.error_message_scheduleservice_sdbt);
		}

		// A selection still equal to the literal "- choose one -" counts as not chosen; this
		// matches only if the array entry has exactly that text.
		if ("- choose one -".equals(svcneeded)) {
			error += getResources().getString(R.string.error_message_scheduleservice_su);
		}

		if ("- choose one -".equals(preftime)) {
			error += getResources().getString(R.string.error_message_scheduleservice_ptu);
		}

		// URL encode values
		currmileage			= URLEncoder.encode(currmileage);
		// Encoding runs after the checks, so validation sees the raw text; only these five
		// user-typed values are encoded, while svcneeded, preftime, prefday and loaner are sent as
		// they are.
		comment				= URLEncoder.encode(comment);
		name				= URLEncoder.encode(name);
		email				= URLEncoder.encode(email);
		phone				= URLEncoder.encode(phone);

		// When any check failed, the dialog is shown and nothing is sent; the user can correct the
		// form and press the request button again.
		if (error != "") {
			// The helper's message, title and button must be set before showDialog displays
			// them.
			helper.setDialogMessage(error);
			helper.setDialogTitle(getResources().getString(R.string.error_title_scheduleservice));
			helper.setDialogDismissButton(getResources().getString(R.string.error_dismiss_scheduleservice));
			showDialog(Helper.DIALOG_ERROR);
		} else {
			// Keys and values are paired by index, so a new field must go at the same position in
			// both arrays; member id, device id and location come from Helper state rather than
			// from the form.
			helperHttpRequest(
					"service",
					new String[]{ 
							"memberid",
							"deviceid", 
							"qarcodeid",
							"lat",
							"lon",
							"currmileage",
							"svcneeded",
							"prefday",
							"preftime",
							"loaner",
							"comment",
							"name",
							"email",
							"phone" },
							new String[]{
							Helper.Member.getMemberID(),
							Helper.Device.getUDID(),
							qarCodeId,
							Helper.Member.getGeoLatString(),
							Helper.Member.getGeoLngString(),
							currmileage,
							svcneeded,
							prefday,
							preftime,
							loaner,
							comment,
							name,
							email,
							phone
							},
							true, HttpRequest.RequestType.UTF_8, HttpRequest.MethodType.METHOD_POST);
		}
	}

	/**
	 * Only a body exactly equal to "true" counts as success, which shows a long toast and closes
	 * the activity; any other body, such as "TRUE" or "true" with trailing whitespace, shows the
	 * error dialog and keeps the form open.
	 */
	@Override
	public void requestTaskFinished(HttpRequest.RequestType TYPE, String result) {

		if (result.equals("true")) {
			Toast toast = Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.toast_servicerequest_success), 
					Toast.LENGTH_LONG);
			toast.show();
			finish();
		} else {
			helper.setDialogMessage(getResources().getString(R.string.error_message_servicerequest_success));
			helper.setDialogTitle(getResources().getString(R.string.error_title_servicerequest_success));
			helper.setDialogDismissButton(getResources().getString(R.string.error_dismiss_servicerequest_success));
			showDialog(Helper.DIALOG_ERROR);
		}
	}

}
