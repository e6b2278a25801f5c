/*
 * Image button that shows an ad thumbnail. When pressed, it tells its host activity that an ad is
 * being displayed and starts QCAdActivity with the full image path and target URL. setActivity and
 * setAdData must both be called before a press can work, and the host activity must implement the
 * nested delegate interface.
 */
package com.meldanix.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.meldanix.android.helper.QARHelper;

public class QCAdButton extends ImageButton {

	private String fullImagePath;
	private String adURL;

	private Activity activity;

	public void setActivity(Activity a) {
		activity = a;
	}

	public QCAdButton(Context context) {
		super(context);
		// Clearing the background leaves only the loaded image visible; each constructor does the
		// same.
		setBackgroundDrawable(null);
	}

	public QCAdButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(null);
	}

	public QCAdButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundDrawable(null);
	}

	/**
	 * Only the thumbnail path is loaded now. The full image path and URL are kept until the press.
	 */
	public void setAdData(String imagePath, String fullImagePath, String adURL) {
		this.fullImagePath = fullImagePath;
		this.adURL = adURL;

		Util.loadImageFromURL(this, imagePath);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adPressed();
			}
		});
	}
	
	private void adPressed() {
		((delegate) activity).setDisplayingAd();

		// Display the full ad in QCAdActivity
		Intent i = new Intent(activity, QCAdActivity.class);
		Bundle b = new Bundle();
		b.putString(QARHelper.BundleKey.QARAD_FULLIMAGE, fullImagePath);
		b.putString(QARHelper.BundleKey.QARAD_URL, adURL);
		i.putExtras(b);
		// Started for a result with the library's standard request code, so the host's
		// onActivityResult runs when the ad screen finishes.
		activity.startActivityForResult(i, Helper.ActivityType.APPLICATION_STANDARD);
	}

	public interface delegate {
		public void setDisplayingAd();
	}

}
