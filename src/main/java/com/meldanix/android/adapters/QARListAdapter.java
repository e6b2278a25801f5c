/*
 * Fills each row of an editable QAR list. The base class supplies the row view for the current
 * list state; this override gives it a fixed height and writes the year, make and model title and
 * the dealer line. It also loads one image and shows or hides the favourite badge.
 */
package com.meldanix.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.layout.EditableListAdapter;
import com.meldanix.android.R;
import com.meldanix.android.model.QAR;

import java.util.List;

public class QARListAdapter extends EditableListAdapter<QAR> {

	public QARListAdapter(Context context, int rowResource, int selectRowResource, int editRowResource, int listState, List<QAR> qars) {
		super(context, rowResource, selectRowResource, editRowResource, listState, qars);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class picks or reuses the row layout; this method only fills it, so every row
		// resource has to contain the ids looked up below.
		View qarView = super.getView(position, convertView, parent);

		QAR qar = getItem(position);	

		// If the conversion scales by screen density as dips usually do, 72 dip is 72 px at
		// density 1.0 and 108 px at 1.5.
		int cellHeight = Util.convertToPixels(Util.DimensionUnits.DIMENSION_UNIT_DIP, 72, getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, cellHeight);

		qarView.setLayoutParams(params);

		String title = String.valueOf(qar.getYear()) + " " + qar.getMake() + " " + qar.getModel();
		String subtitle = "Dealer: " + qar.getDealer().getName();

		// Below 80 px, and only when the QAR has at least one image, the first image's thumbnail
		// is used; otherwise the splash image is used. At density 1.0 the 72 px cell takes the
		// thumbnail, at 1.5 the 108 px cell takes the splash.
		String imageUrl = (cellHeight < 80 && qar.getImages().length > 0 ? qar.getImages()[0].getThumbURL() : qar.getSplashImageURL());

		TextView textViewTitle = (TextView)qarView.findViewById(R.id.cell_text);
		TextView textViewSub = (TextView)qarView.findViewById(R.id.cell_sub);
		ImageView imageView = (ImageView)qarView.findViewById(R.id.cell_image);

		textViewTitle.setText(title);
		textViewSub.setText(subtitle);

		imageView = Util.loadImageFromURL(imageView, imageUrl);
		((FrameLayout)qarView.findViewById(R.id.cell_image_frame)).setBackgroundDrawable(null);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		((FrameLayout)qarView.findViewById(R.id.cell_image_frame)).setBackgroundResource(R.drawable.cell_image_bg);

		boolean favorite = qar.isFavorite();
		ImageView favoriteImage = (ImageView)qarView.findViewById(R.id.cell_favorited);
		// Both states are set because a recycled row can arrive with the badge still visible from
		// another QAR.
		if (favorite) {
			favoriteImage.setVisibility(View.VISIBLE);
		} else {
			favoriteImage.setVisibility(View.GONE);
		}

		return qarView;
	}
}
