/*
 * Edits the note text and attached pictures of a record passed in, serialized, as the "qar" extra.
 * onCreate rebuilds the record, from saved state after a restart, and setupView shows the text and
 * one thumbnail per stored picture URI. The add button raises a two-choice dialog whose answer
 * reaches dialogAction, which either opens the image library or starts the camera; onResume
 * reopens the library after the camera. Back either returns the record at once or asks whether to
 * save, and dialogAction writes it to the database when told to. The flags addPressed, backPressed
 * and takingPicture tell dialogAction which dialog answered and are kept across restarts.
 */
package com.meldanix.android;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvolio.library.android.Helper.Helper;
import com.zenvolio.library.android.Util;
import com.meldanix.android.adapters.QARDatabaseAdapter;
import com.meldanix.android.helper.QARHelperActivity;
import com.meldanix.android.model.QAR;

public class DetailsNotesActivity extends QARHelperActivity {
	
	// Primary interface elements
	private ImageButton buttonAdd;
	private EditText noteField;
	private LinearLayout pictureArea;

	// Data containers
	private QARDatabaseAdapter qarDBAdapter;
	private QAR qar = new QAR();
	private String note;
	/**
	 * The note text and the picture list as they were when the screen first opened; onBackPressed
	 * compares against them to decide whether to ask before leaving.
	 */
	private String[] images;
	
	private CharSequence[] menuItems;
	private String MENU_ITEM_DELETE_IMAGE;
	
	// Survival data
	private boolean takingPicture = false;
	private boolean addPressed = false;
	/**
	 * Set by onBackPressed so that the next dialogAction call is handled as the answer to the
	 * leave dialog.
	 */
	private boolean backPressed = false;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("takingPicture", takingPicture);
		outState.putBoolean("addPressed", addPressed);
		outState.putBoolean("backPressed", backPressed);

		if (note != null) {
			outState.putString("note", note);
		}
		if (images != null) {
			outState.putStringArray("images", images);
		}
		// The record with the pictures added or deleted since the screen opened
		outState.putString("qar", QAR.ImplodeQAR(qar, false));

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onCreate, so these reads repeat the ones onCreate already made
		// from the same bundle.
		if (savedInstanceState != null) {
			takingPicture = savedInstanceState.getBoolean("takingPicture");
			addPressed = savedInstanceState.getBoolean("addPressed");
			backPressed = savedInstanceState.getBoolean("backPressed");

			note = savedInstanceState.getString("note");
			images = savedInstanceState.getStringArray("images");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_notes);
		
		MENU_ITEM_DELETE_IMAGE = getResources().getString(R.string.MENU_ITEM_DELETE_IMAGE);
		menuItems = new CharSequence[] {MENU_ITEM_DELETE_IMAGE};
		
		//get bundle
		Bundle b = getIntent().getExtras();

		//Attempt to explode passed QAR
		QAR.ExplodeQAR(qar, b.getString("qar"), false);

		// After a restart, the saved record replaces the one from the intent, so pictures added or
		// deleted before the restart are kept.
		if (savedInstanceState != null) {
			takingPicture = savedInstanceState.getBoolean("takingPicture");
			addPressed = savedInstanceState.getBoolean("addPressed");
			backPressed = savedInstanceState.getBoolean("backPressed");

			note = savedInstanceState.getString("note");
			images = savedInstanceState.getStringArray("images");
			QAR.ExplodeQAR(qar, savedInstanceState.getString("qar"), false);
		} else {
			note = qar.getNote();
			// First open: the baseline is taken from the record as delivered.
			images = qar.getNoteImages();
		}

		qarDBAdapter = new QARDatabaseAdapter(this);
		// Opened here and closed in onDestroy; dialogAction uses it to save.
		qarDBAdapter.open();

		setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// takingPicture was set when the camera was started; on return the add flag is raised and
		// choice 1 is replayed so the library picker opens.
		if (takingPicture) {
			takingPicture = false;
			addPressed = true;

			dialogAction(1);
		}
	}

	private void setupView() {
		helperSetupActions();

		noteField = (EditText) findViewById(R.id.note_field);
		buttonAdd = (ImageButton) findViewById(R.id.button_add_image);
		pictureArea = (LinearLayout) findViewById(R.id.picture_area);

		// Set saved data
		noteField.setText(note);
		
		// Draws from the live record rather than the images baseline, so pictures added before a
		// restart appear again.
		if (qar.getNoteImages().length > 0) {
			for (String image : qar.getNoteImages()) {
				addImageToView(image);
			}
		}

		// Set click listeners
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addPressed = true;

				helper.setDialogActionButton(getResources().getString(R.string.error_action_addimage));
				helper.setDialogAction2Button(getResources().getString(R.string.error_action2_addimage));
				helper.setDialogMessage(getResources().getString(R.string.error_message_addimage));
				helper.setDialogTitle(getResources().getString(R.string.error_title_addimage));

				// The user's choice comes back through dialogAction as 1 (library) or 2 (camera).
				showDialog(Helper.DIALOG_ERROR);
			}
		});
	}

	@Override
	public void dialogAction(int actionNum) {
		// The leave dialog is checked first, so it wins if both flags are set.
		if (backPressed) {
			Intent result = new Intent();
			Bundle b = new Bundle();

			// Choice 1 stores the typed note and updates the database row looked up by the
			// record's code id. Any other choice returns the record without saving the text,
			// though picture changes made in memory still go back in the result.
			if (actionNum == 1) {
				qar.setNote(noteField.getText().toString());
				if (qarDBAdapter.updateQAR(qarDBAdapter.getDBIdFromId(qar
						.getQarCodeId()), qar)) {
					Util.tl("YES");
				}
			}

			b.putString("qar", QAR.ImplodeQAR(qar, false));

			result.putExtras(b);

			setResult(RESULT_OK, result);
			finish();

			backPressed = false;
		} else if (addPressed) {
			switch (actionNum) {
				case 1:
					Intent libraryIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);

					startActivityForResult(libraryIntent, Helper.ActivityType.APPLICATION_LOAD_LIBRARY_IMAGE);
					break;
				case 2:
					takingPicture = true;
					// The camera keeps its picture in the library, which opens on return (onResume)
					Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
					startActivity(cameraIntent);
					break;
			}

			// Cleared whichever option was chosen, so a later dialog is not mistaken for an add
			// request.
			addPressed = false;
		}
	}

	private void addImageToView(String imageUri) {
		////////////////////////////////////////
		//  Add new image to visible scroller //
		////////////////////////////////////////
		ImageView picturesView = new ImageView(this);
		Uri selectedImage = Uri.parse(imageUri);
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		// Asks the content provider for the DATA column, the file path behind the content URI;
		// with no row the path stays null.
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		cursor.close();

		// The strip background is decoded only to learn its size, and every picture is scaled to
		// that size.
		Bitmap yourBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.picture_strip_bg);
		Bitmap yourSelectedImage = BitmapFactory.decodeFile(picturePath);

		picturesView.setBackgroundResource(R.drawable.picture_strip_bg);
		picturesView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		picturesView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));

		int w = yourBackgroundImage.getWidth();
		int h = yourBackgroundImage.getHeight();

		int top = picturesView.getPaddingTop();
		int left = picturesView.getPaddingLeft();
		int bottom = picturesView.getPaddingBottom();
		int right = picturesView.getPaddingRight();

		// Example: a 120x90 background with 5 px padding on each side gives a 110x80 target.
		// createScaledBitmap stretches to exactly that, whatever the source's aspect ratio.
		h = h - top - bottom;
		w = w - left - right;

		// A picture with no row, path or readable file keeps the empty frame, so it can be deleted
		if (yourSelectedImage != null) {
			Bitmap newImage = Bitmap.createScaledBitmap(yourSelectedImage, w, h,
					true);
			picturesView.setImageBitmap(newImage);
		}
		// The URI travels on the view so the long-press menu removes exactly the string stored in
		// the record.
		picturesView.setTag(imageUri);
		picturesView.setLongClickable(true);
		picturesView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showImageMenu(v, ((String) v.getTag()));

				return true;
			}
		});

		// Index 0 puts the newest picture at the front of the strip.
		pictureArea.addView(picturesView, 0);
	}

	private void showImageMenu(final View v, final String imagePath) {
		helper.setDialogTitle("Image Options");
		
		helper.setDialogOptionsList(menuItems, new Helper.OnListItemSelected() {
			@Override
			public void onListItemSelected(int position) {
				// Option 0 is the only entry, delete: it takes the picture off screen and out of
				// the record.
				switch (position) {
				case 0:
					pictureArea.removeView(v);
					qar.removeNoteImage(imagePath);
					
					break;
				}
			}
		});
		
		showDialog(Helper.DIALOG_LIST);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		if (resultCode == RESULT_OK) {
			// This is where we handle image choices
			switch (requestCode) {
			case Helper.ActivityType.APPLICATION_LOAD_LIBRARY_IMAGE:
				// The picker returns the chosen image's content URI; it is shown only when
				// addNoteImage accepts it.
				String newImageUri = intent.getDataString();

				if (qar.addNoteImage(newImageUri)) {
					addImageToView(newImageUri);
				}

				break;
			}
		}

		// The superclass sees every result, including cancelled and other request codes.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// Unchanged means the same text as the stored note and the same number of pictures as at
		// open. In that case the record is returned without a dialog.
		if (noteField.getText().toString().equals(qar.getNote()) && qar.getNoteImages().length == images.length) {
			Bundle bundle = new Bundle();
			bundle.putString("qar", QAR.ImplodeQAR(qar, false));
			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			setResult(RESULT_OK, mIntent);
			finish();
		} else {
			// Otherwise the leave dialog is shown, and its answer reaches dialogAction with
			// backPressed set.
			backPressed = true;
			
			helper.setDialogActionButton(getResources().getString(R.string.error_action_leavenotes));
			helper.setDialogAction2Button(getResources().getString(R.string.error_action2_leavenotes));
			helper.setDialogMessage(getResources().getString(R.string.error_message_leavenotes));
			helper.setDialogTitle(getResources().getString(R.string.error_title_leavenotes));
			
			showDialog(Helper.DIALOG_ERROR);
		}
	}

	@Override
	public void onDestroy() {
		qarDBAdapter.close();

		super.onDestroy();
	}
}
