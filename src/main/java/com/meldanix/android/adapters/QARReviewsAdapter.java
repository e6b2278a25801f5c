/*
 * Adapts a list of Review objects into rows of the cell_review layout. For each position it fills
 * the author text, the star rating and the review text, and it reuses a recycled row when the list
 * view passes one back.
 */
package com.meldanix.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvolio.library.android.layout.EditableListAdapter;
import com.meldanix.android.R;
import com.meldanix.android.model.Review;

import java.util.List;

/**
 * Adapter used to display reviews (author, rating and text), one per row.
 *
 * @see EditableListAdapter
 *
 */

public class QARReviewsAdapter extends EditableListAdapter<Review> {

	private LayoutInflater li;

	/**
	 * The three zero ids go to EditableListAdapter. The rows themselves come from getView's own
	 * inflation of cell_review.
	 */
	public QARReviewsAdapter(Context context, List<Review> list) {
		super(context, 0, 0, 0, EditableListAdapter.STATE_SELECT, list);
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returning false for every position makes each row non-clickable and non-selectable in the
	 * list.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Review data = getItem(position);
		// A recycled view already holds the cell_review children, so only a fresh row is inflated.
		// All three fields are still refilled on every call.
		if (convertView == null) {
			view = li.inflate(R.layout.cell_review, null);
		}

		String author = data.getAuthor();
		int rating = data.getRating();
		String review = data.getReview();

		TextView tv_author = (TextView)view.findViewById(R.id.review_name);
		RatingBar rb_rating = (RatingBar)view.findViewById(R.id.review_rating);
		TextView tv_review = (TextView)view.findViewById(R.id.review_content);

		tv_author.setText(author);
		rb_rating.setRating(rating);
		tv_review.setText(review);

		return view;
	}

}
