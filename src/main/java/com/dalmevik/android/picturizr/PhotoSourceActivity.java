/*
 * Shows three buttons, each starting a child activity for a photo source: camera capture, gallery
 * pick or FacebookController, each with its own request code. The click listeners share the
 * optionSelected flag so that only one child launch is active at a time, and onActivityResult
 * clears it. The camera's target uri is a MediaStore row inserted before launch and kept in
 * cameraImageUri, which survives recreation through onSaveInstanceState. Album and Facebook
 * results carry their uri in the returned intent's data instead. On RESULT_OK the activity sets
 * the uri as its result and finishes; any other result leaves it open for another choice.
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

/**
 * Lets the user choose a photo source and returns the pick to the caller as a KEYNAME_SOURCE_PHOTO
 * extra.
 */
public class PhotoSourceActivity extends Activity {

    // Tracks whether an option was selected, prevents the user from launching an option twice.
    private boolean optionSelected = false;

    // For camera output.
    private Uri cameraImageUri;

    /**
     * Kept as fields so that onDestroy can detach their listeners and backgrounds.
     */
    View btnCamera;
    View btnPhotoAlbum;
    View btnFacebook;

    /**
     * Responsible for responding to touch events from the CAMERA button.
     */
    private View.OnClickListener CameraButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (!optionSelected) {

                // Set before launching so a second tap during the transition is ignored.
                // onActivityResult clears it for every result, and the no-card error below at once,
                // so a cancelled pick or a missing card re-enables the buttons.
                optionSelected = true;

                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();

                // These become the title and description of the new MediaStore row that the camera
                // fills.
                values.put(MediaStore.Images.Media.TITLE, Constants.PHOTO_SOURCE_FILENAME);
                values.put(MediaStore.Images.Media.DESCRIPTION, "Picturizr image capture by camera");

                String state = Environment.getExternalStorageState();

                // The row is inserted into external images, so capture is offered only while
                // external storage is mounted.
                if (Environment.MEDIA_MOUNTED.equals(state)) {

                    // insert returns the content uri of the new, still empty row. The camera
                    // writes its picture there through EXTRA_OUTPUT, and onActivityResult later
                    // returns this stored uri rather than anything in the camera's data.
                    cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(cameraIntent, Constants.PHOTO_SOURCE_CAMERA);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                } else {

                    // The flag is cleared here because no child activity started, so no result
                    // will arrive to clear it.
                    Utility.showDialog(getBaseContext(), "Error", "No memory card found.");
                    optionSelected = false;
                }

            }
        }
    };

    /**
     * Responsible for responding to touch events from the Pick From Photo Album button.
     */
    private View.OnClickListener AlbumButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (!optionSelected) {

                optionSelected = true;

                // The picker's result intent carries the chosen image's content uri in getData,
                // which onActivityResult forwards.
                Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(albumIntent, Constants.PHOTO_SOURCE_ALBUM);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

  
    /**
     * Responsible for responding to touch events from the GET FACEBOOK PHOTOS button.
     */
    private View.OnClickListener FacebookButtonListener = new View.OnClickListener() {

        public void onClick(View v) {

            if (!optionSelected) {

                optionSelected = true;

                // Its result is read like the album's, through getData on the returned intent.
                Intent facebookIntent = new Intent(getBaseContext(), FacebookController .class);
                startActivityForResult(facebookIntent, Constants.PHOTO_SOURCE_FACEBOOK);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

       setContentView(R.layout.photo_source);

        btnCamera = findViewById(R.id.btnCamera);
        if (btnCamera != null) {
            btnCamera.setOnClickListener(CameraButtonListener);
        }

        btnPhotoAlbum = findViewById(R.id.btnPhotoAlbum);
        if (btnPhotoAlbum != null) {
            btnPhotoAlbum.setOnClickListener(AlbumButtonListener);
        }

        btnFacebook = findViewById(R.id.btnFacebook);
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(FacebookButtonListener);
        }

        // A screen recreated while the camera was open takes the capture's uri back.
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or a capture finished
            // after recreation returns a null uri.
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Applies the fade again when control returns from the child screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        Intent intentData = new Intent();

        // A cancelled or failed child skips the finish, so this screen stays up and only the flag
        // reset below runs.
        if (resultCode == RESULT_OK) {

            if (requestCode == Constants.PHOTO_SOURCE_CAMERA) {

                // This is the uri made at launch, or the one restored in onCreate if the screen
                // was recreated meanwhile.
                intentData.putExtra(Constants.KEYNAME_SOURCE_PHOTO, cameraImageUri);
                setResult(RESULT_OK, intentData);
              
                
            }

            else if (requestCode == Constants.PHOTO_SOURCE_ALBUM) {

                intentData.putExtra(Constants.KEYNAME_SOURCE_PHOTO, data.getData());
                setResult(RESULT_OK, intentData);
              
            }

         
            
            else if (requestCode == Constants.PHOTO_SOURCE_FACEBOOK) {

                intentData.putExtra(Constants.KEYNAME_SOURCE_PHOTO, data.getData());
                setResult(RESULT_OK, intentData);
                
            }
            
            // Finishing delivers intentData to the caller, which reads KEYNAME_SOURCE_PHOTO from
            // it.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }

        optionSelected = false;

    }

    @Override
    public void onBackPressed() {

        // No result is set, so the caller gets RESULT_CANCELED, which PicturizrActivity treats as
        // leaving the canvas unchanged.
        this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Drops listener and drawable references so the destroyed activity's views stop holding
        // them.
        btnCamera.setOnClickListener(null);
        btnPhotoAlbum.setOnClickListener(null);
        btnFacebook.setOnClickListener(null);
        
        btnCamera.setBackgroundDrawable(null);
        btnPhotoAlbum.setBackgroundDrawable(null);
        btnFacebook.setBackgroundDrawable(null);

        CameraButtonListener = null;
        AlbumButtonListener = null;
        btnFacebook = null;

    }



}
