/*
 * Shows the reviews of one entity and lets the member post a new rating with comments. setupView
 * wires the two buttons and binds an adapter over the reviews list. It then requests
 * "ratingcomments"; the array response arrives in requestTaskFinished(JSONArray) and fills the
 * list. writeReview and finishWritingReview swap between the list and the editor, with
 * writingReview recording which one is showing. Submitting posts to "rating", and the object
 * response closes the editor. Back while writing asks for confirmation, answered through
 * dialogAction.
 */
package com.meldanix.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.zenvolio.library.android.Util;
import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.http.HttpRequest;
import com.zenvolio.library.android.layout.EditableListView;
import com.meldanix.android.adapters.QARReviewsAdapter;
import com.meldanix.android.helper.QARHelper;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.Review;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsRatingActivity extends QARHelperActivity {
	
	// Primary interface elements
	private RatingBar ratingBar;
	private EditText reviewField;
	private ImageButton buttonSubmit, buttonWrite;
	private LinearLayout reviewsWrapper;
	private EditableListView reviewsList;
	
	// Data containers
	private ArrayList<Review> reviews;
	private QARReviewsAdapter reviewsAdapter;
	private String entityType;
	/**
	 * Taken from the intent extras on first open and from saved state after a restart; together
	 * they name the entity whose reviews are shown.
	 */
	private String entityID;
	
	// Survival data
	private boolean writingReview = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("writingReview", writingReview);
		
		if (entityType != null) {
			outState.putString("entityType", entityType);
		}
		
		if (entityID != null) {
			outState.putString("entityID", entityID);
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			// Runs after onCreate, so it restores the same values onCreate already read.
			writingReview = savedInstanceState.getBoolean("writingReview", false);
			entityType = savedInstanceState.getString("entityType");
			entityID = savedInstanceState.getString("entityID");
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_rating);

		if (savedInstanceState != null) {
			writingReview = savedInstanceState.getBoolean("writingReview", false);
			entityType = savedInstanceState.getString("entityType");
			entityID = savedInstanceState.getString("entityID");
		} else {
			//get bundle
			Bundle b = getIntent().getExtras();

			//get entity type and id
			entityType = b.getString("entityType");
			entityID = b.getString("entityID");
		}
		
		setupView();
	}

	private void setupView() {
		helperSetupActions();
		
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_review);
		reviewField = (EditText) findViewById(R.id.field_review);
		buttonSubmit = (ImageButton) findViewById(R.id.button_submit_review);
		buttonWrite = (ImageButton) findViewById(R.id.button_write_review);
		reviewsWrapper = (LinearLayout) findViewById(R.id.list_reviews_wrapper);
		reviewsList = (EditableListView) findViewById(R.id.list_reviews);

		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitReview();
			}
		});
		
		buttonWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				writeReview();
			}
		});

		////////////////////////////////////
		//  Setup list of existing reviews:
		////////////////////////////////////
		reviews = new ArrayList<Review>();
		// The adapter shares the reviews list, so entries added later appear once refreshList is
		// called.
		reviewsAdapter = new QARReviewsAdapter(this, reviews);
		reviewsList.setAdapter(reviewsAdapter);

		// The entity type is sent under "entityid" and the ID under "entityvalue", as a GET
		// request with a loading message; the reply goes to requestTaskFinished(JSONArray).
		helperHttpRequest("ratingcomments", new String[] { "entityid",
						"entityvalue" }, new String[] { entityType, entityID },
						getResources()
								.getString(R.string.loading_reviews),
						HttpRequest.RequestType.JSON_ARRAY,
						HttpRequest.MethodType.METHOD_GET);
		// A review being written before a rotation is shown again
		if (writingReview) writeReview();
	}

	private void writeReview() {
		writingReview = true;

		// Offers only Cancel in the helper's action bar; actionPressed turns it into
		// finishWritingReview.
		helperDisplayActions(new QARHelper.Action[] { QARHelper.Action.CANCEL });
		
		reviewField.setVisibility(View.VISIBLE);
		buttonSubmit.setVisibility(View.VISIBLE);
		buttonWrite.setVisibility(View.GONE);
		reviewsWrapper.setVisibility(View.GONE);
	}

	private void submitReview() {
		// The rating is sent as the bar's float text, e.g. 3.5 stars becomes "3.5".
		String rating = String.valueOf(ratingBar.getRating());
		String comments = reviewField.getText().toString();

		// Posts the entity, rating, comment text and current member id; the object response lands
		// in requestTaskFinished(JSONObject).
		helperHttpRequest("rating",
				new String[] { "entityid", "entityvalue", "rating",
						"ratingcomments", "memberid" }, new String[] {
						entityType, entityID, rating, comments, Helper.Member.getMemberID() }, false,
				getResources().getString(R.string.loading_submitreview),
				HttpRequest.RequestType.JSON_OBJECT,
				HttpRequest.MethodType.METHOD_POST);
	}

	@Override
	public void actionPressed(QARHelper.Action action) {
		switch (action) {
			case CANCEL:
				finishWritingReview();
				break;
			default:
				break;
		}
	}

	private void finishWritingReview() {
		writingReview = false;
		
		// Null removes the Cancel action shown by writeReview.
		helperDisplayActions(null);
		
		reviewField.setText("");
		reviewField.setVisibility(View.GONE);
		buttonSubmit.setVisibility(View.GONE);
		buttonWrite.setVisibility(View.VISIBLE);
		reviewsWrapper.setVisibility(View.VISIBLE);

		// Hides the soft keyboard that the review field may have left open.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(reviewField.getWindowToken(), 0);
	}

	@Override
	public void requestTaskFinished(JSONObject result) {
		// Any object reply, null included, closes the editor; the review list is not reloaded.
		finishWritingReview();
	}

	@Override
	public void requestTaskFinished(JSONArray result) {
		// A null reply leaves the list as it was.
		if (result != null) {
			int reviewLength = result.length();

			for (int i = 0; i < reviewLength; i++) {
				try {
					JSONObject jsonReview = result.getJSONObject(i);
					String author = jsonReview.getString("MemberName");
					// The rating is rounded to whole stars: 3.5 becomes 4 and 2.4 becomes 2.
					int rating = (int) Math.round(jsonReview
							.getDouble("Rating"));
					String review = jsonReview.getString("Comments");
					Review newReview = new Review(author, review, rating);

					reviews.add(newReview);
				} catch (JSONException e) {
					// A malformed entry is skipped, and the entries after it are still read.
					e.printStackTrace();
				}
			}

			// One refresh after the loop shows all new entries at once.
			reviewsList.refreshList();
		}
	}

	public void dialogAction(int actionNum) {
		// Answers only count while the editor is open. Choice 1 closes the whole activity and
		// drops the draft, and choice 2 keeps editing.
		if (writingReview) {
			switch (actionNum) {
			case 1:
				Util.l(Util.Type.i, "TEST", "Yes, Cancel!");
				finish();
				break;
			case 2:
				Util.l(Util.Type.i, "TEST", "Don't Cancel!");
				break;
			}
		}
	}

	public void onBackPressed() {
		if (writingReview) {
			helper.setDialogActionButton(getResources().getString(R.string.error_action_cancelreview));
			helper.setDialogAction2Button(getResources().getString(R.string.error_action2_cancelreview));
			helper.setDialogMessage(getResources().getString(R.string.error_message_cancelreview));
			helper.setDialogTitle(getResources().getString(R.string.error_title_cancelreview));
			// Dismissing the dialog counts as choice 1, so the activity closes.
			helper.setDialogCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialogAction(1);
				}
			});

			showDialog(Helper.DIALOG_ERROR);
		} else {
			// Without an open editor, back behaves as usual.
			super.onBackPressed();
		}
	}
}
