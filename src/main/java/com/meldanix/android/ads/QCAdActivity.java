/*
 * Shows a full-screen ad from the launching intent's image address and target URL. It loads the
 * image into a button, opens the URL in a viewer when the image is pressed, and closes itself on
 * cancel.
 */
package com.meldanix.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenvolio.library.android.Util;
import com.meldanix.android.R;
import com.meldanix.android.helper.QARHelper;

public class QCAdActivity extends Activity {

	private String adURL;
	private String imagePath;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.ad);

		// Both extras are put in by QCAdButton under the QARHelper.BundleKey keys. An intent
		// without extras makes getExtras return null here.
		imagePath = getIntent().getExtras().getString(QARHelper.BundleKey.QARAD_FULLIMAGE);
		adURL = getIntent().getExtras().getString(QARHelper.BundleKey.QARAD_URL);

		setupView();
	}

	private void setupView() {
		Util.loadImageFromURL((ImageButton) findViewById(R.id.ad_image), imagePath);
		((ImageButton) findViewById(R.id.ad_image)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adPressed();
			}
		});

		((Button) findViewById(R.id.ad_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelPressed();
			}
		});

	}

	private void adPressed() {
		// ACTION_VIEW lets the system pick an app that can show the parsed URL.
		Uri uri = Uri.parse(adURL);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void cancelPressed() {
		finish();
	}

}
