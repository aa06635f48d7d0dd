/*
 * Shows a screen of photo sources (camera, gallery, Facebook), launches the chosen one for a
 * result, and passes the picked image's Uri back to its caller under KEYNAME_SOURCE_PHOTO before
 * finishing. optionSelected allows only one launch until onActivityResult clears it. For the
 * camera, a MediaStore entry is created first and its Uri is kept in a field and in the saved
 * instance state, because that Uri, not the result Intent, is what gets returned. Close and Back
 * finish without a result.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.dalmevik.framework.android.util.Utility;

public class EditPhotoSourceActivity extends Activity {

	View btnCamera;
	View btnPhotoAlbum;
	View btnFacebook;
	View btnClose;

	private Uri cameraImageUri;

	/**
	 * Set when a source is launched and cleared in onActivityResult or after a failed camera
	 * start, so a second tap cannot launch another picker in the meantime.
	 */
	private boolean optionSelected = false;

	private View.OnClickListener Close = new View.OnClickListener() {
		public void onClick(View v) {

			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};

	private View.OnClickListener CameraButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!optionSelected) {
				optionSelected = true;

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE,
						Constants.PHOTO_SOURCE_FILENAME);
				values.put(MediaStore.Images.Media.DESCRIPTION,
						"Picturizr image capture by camera");

				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// Creates an empty MediaStore entry and hands its Uri to the camera as
					// EXTRA_OUTPUT, so the capture is written there; this stored Uri is what the
					// caller gets back.
					cameraImageUri = getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

					startActivityForResult(intent, Constants.PHOTO_SOURCE_CAMERA);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

				} else {
					// Without mounted external storage no entry can be made; the flag is cleared
					// so another source can be chosen.
					Utility.showDialog(getBaseContext(), "Error",
							"No memory card found.");
					optionSelected = false;

				}

			}
		}
	};

	private View.OnClickListener AlbumButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (!optionSelected) {
				optionSelected = true;

				// Picks from the user's gallery on external storage.
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// start the Gallery intent
				startActivityForResult(intent, Constants.PHOTO_SOURCE_ALBUM);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	};

	private View.OnClickListener FacebookButtonListener = new View.OnClickListener() {
		public void onClick(View v) {

			if (!optionSelected) {
				optionSelected = true;

				// onActivityResult reads the chosen picture's Uri from this activity's result
				// data.
				Intent i = new Intent(getBaseContext(), FacebookController.class);
				startActivityForResult(i, Constants.PHOTO_SOURCE_FACEBOOK);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}

		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_photo_panel);

		btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(Close);

		btnCamera = findViewById(R.id.btnNewPhotoCamera);
		// The source buttons may be absent from the layout; a missing one simply gets no listener.
		if (btnCamera != null) {
			btnCamera.setOnClickListener(CameraButtonListener);
		}

		btnPhotoAlbum = findViewById(R.id.btnNewPhotoAlbum);

		if (btnPhotoAlbum != null) {
			btnPhotoAlbum.setOnClickListener(AlbumButtonListener);
		}

		btnFacebook = findViewById(R.id.btnNewPhotoFacebook);

		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(FacebookButtonListener);
		}

		// A screen recreated while the camera was open takes the capture's Uri back.
		if (savedInstanceState != null) {
			cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the camera branch of onActivityResult can still return the capture's Uri
		// after the activity is recreated.
		outState.putParcelable("cameraImageUri", cameraImageUri);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	// This method is called after a sub-activity call returns
	// User should select an image and it's URL is returned
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// Only RESULT_OK from the sub-activity sets a result and finishes; on cancel this screen
		// stays open for another choice.
		Intent intent = new Intent();

		// verify that we succeeded
		if (resultCode == RESULT_OK) {

			if (requestCode == Constants.PHOTO_SOURCE_CAMERA) {

				intent.putExtra(Constants.KEYNAME_SOURCE_PHOTO, cameraImageUri);
				setResult(RESULT_OK, intent);

			} else if (requestCode == Constants.PHOTO_SOURCE_ALBUM) {
				// grab the URI from the Intent and return it

				Uri uri = data.getData();
				intent.putExtra(Constants.KEYNAME_SOURCE_PHOTO, uri);
				setResult(RESULT_OK, intent);

			} else if (requestCode == Constants.PHOTO_SOURCE_FACEBOOK) {
				// grab the URI from the Intent and return it

				Uri uri = data.getData();
				intent.putExtra(Constants.KEYNAME_SOURCE_PHOTO, uri);
				setResult(RESULT_OK, intent);

			}

			// Finishes even when the request code matches none of the three branches, in which
			// case no result was set.
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		// Cleared in every case, so after a cancel the buttons work again.
		optionSelected = false;
	}

	/**
	 * Finishing without setResult leaves the caller with a cancelled result.
	 */
	public void onBackPressed() {

		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Detaches the listeners and background drawables from the buttons as the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// resets listeners
		btnCamera.setOnClickListener(null);
		btnPhotoAlbum.setOnClickListener(null);
		btnFacebook.setOnClickListener(null);

		// clear background drawable
		btnCamera.setBackgroundDrawable(null);
		btnPhotoAlbum.setBackgroundDrawable(null);
		btnFacebook.setBackgroundDrawable(null);
		btnClose.setBackgroundDrawable(null);

		btnClose.setOnClickListener(null);
		CameraButtonListener = null;
		AlbumButtonListener = null;
		btnFacebook = null;
	}
}
