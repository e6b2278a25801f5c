/*
 * Shows an entity's photos as a strip of thumbnails with one enlarged picture above it. onCreate
 * parses each string of the "photos" extra into an Image. For each one it also records a full-size
 * URL chosen by screen size. The adapter draws the thumbnails from images, sized to the height of
 * the gallery frame. Selecting an item loads the fullImageURLs entry with the same position into
 * the large view, so both lists must stay in the same order and the same length.
 */
package com.meldanix.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvolio.library.android.Util;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.Image;

import java.util.ArrayList;
import java.util.List;

public class DetailsGalleryActivity extends QARHelperActivity {

	// Primary interface elements
	private Gallery imageGallery;
	private ImageView fullImage;

	// Data containers
	private List<Image> images;
	/**
	 * One URL per entry of images, in the same order, so a gallery position indexes both lists.
	 */
	private List<String> fullImageURLs;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_gallery);
		helperSetupActions();

		images = new ArrayList<Image>();
		fullImageURLs = new ArrayList<String>();
		// The intent must carry extras with a "photos" string array; each string is one serialized
		// image that Image.ExplodeImage fills into a fresh Image.
		final String[] imageStrings = getIntent().getExtras().getStringArray(
				"photos");

		for (String imageString : imageStrings) {
			Image image = new Image();
			Image.ExplodeImage(image, imageString);
			images.add(image);
			int screenDimens;
			Display display = getWindowManager().getDefaultDisplay();

			// Height is read in landscape and width otherwise, so the test always looks at the
			// side the picture must fit across in the current orientation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				screenDimens = display.getHeight();
			else
				screenDimens = display.getWidth();

			// Raw pixels, not dip: a 320 px side picks the normal URL, a 480 px side the super
			// URL.
			if (screenDimens < 360)
				fullImageURLs.add(image.getNormalURL());
			else
				fullImageURLs.add(image.getSuperURL());
		}

		fullImage = (ImageView) findViewById(R.id.full_picture);
		imageGallery = (Gallery) findViewById(R.id.picture_gallery);
		imageGallery.setAdapter(new GalleryImageAdapter(this));
		imageGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Each full picture is read off the UI thread when it is selected, the
						// first one when the gallery selects it at its first layout
						Util.loadImageFromURL(fullImage, fullImageURLs.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	// Adapter class for the gallery
	public class GalleryImageAdapter extends BaseAdapter {
		private Context cont;

		public GalleryImageAdapter(Context c) {
			cont = c;
		}

		public int getCount() {
			return images.size();
		}

		/**
		 * Returns the position itself, not the Image; callers needing the data index into images.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView;

			// A view is built only when no recycled one is offered; a recycled convertView is
			// returned unchanged, keeping the picture it already shows.
			if (convertView == null) {
				imgView = new ImageView(cont);
				Gallery.LayoutParams galParams;
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.gallery_frame);
				// Before the first layout the frame reports 0, which selects the thumbnail URL and
				// the FILL_PARENT branch below.
				int imageHeight = frameLayout.getHeight();

				// Pick the image resolution that matches the available height
				if (imageHeight <= 100) {
					Util.loadImageFromURL(imgView, images.get(position)
							.getThumbURL());
				} else if (imageHeight <= 200) {
					Util.loadImageFromURL(imgView, images.get(position)
							.getNormalURL());
				} else {
					Util.loadImageFromURL(imgView, images.get(position)
							.getSuperURL());
				}

				int margin = Util.convertToPixels(Util.DimensionUnits.DIMENSION_UNIT_DIP, 20, cont);

				if (imageHeight > 0) {
					// Example: a 240 px frame with a margin of m px picks the super URL and gives
					// a row height of 240 - m.
					galParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
							(imageHeight - margin));
				} else {
					galParams = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
							Gallery.LayoutParams.FILL_PARENT);
				}

				imgView.setLayoutParams(galParams);
				imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				return convertView;
			}

			return imgView;
		}
	}
}
