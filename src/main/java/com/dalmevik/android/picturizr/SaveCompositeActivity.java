/*
 * Offers a saved composite picture, named by the PHOTOCOMPOSITEPATH extra, to four destinations:
 * the photo album, a system share chooser, a Facebook screen and a Twitter screen. Each button
 * handler reopens the composite with openFileInput and decodes it into the shared image field
 * before it acts. Album and Share copy the bitmap into the MediaStore. The album path also queues
 * the stored file's path for a MediaScannerConnection, and this activity serves as that
 * connection's client. Facebook passes the path to another activity and waits for its result in
 * onActivityResult. Twitter does the same but finishes this screen at once.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.dalmevik.framework.android.util.DebugLog;
import com.dalmevik.framework.android.util.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Save Composite Activity
 */
public class SaveCompositeActivity extends Activity implements MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Looked up in onCreate; a button missing from the layout stays null and gets no listener.
     */
    View btnShare, btnFacebook, btnPhotoAlbum, btnTwitter;
    /**
     * image and inputStream are shared by every handler: each decode overwrites them, and
     * onDestroy clears them.
     */
    Bitmap image = null;
    FileInputStream inputStream = null;
    /**
     * compositePath is a file name in this app's private files directory, since it is opened with
     * openFileInput. tempSaveImagePath holds the content URI string that insertImage returns in
     * the Share handler.
     */
    String tempSaveImagePath, compositePath;
    /**
     * Created on the first album save that yields a file path, then reused until onDestroy
     * disconnects it.
     */
    private MediaScannerConnection mediaScanner;
    /**
     * Paths waiting for the scanner to connect; reset to null when a scan completes.
     */
    private Vector<String> filesToScan;

    private Bundle extras;

    /* Album Picture Listener */
    private View.OnClickListener AlbumButtonListener =
        new View.OnClickListener() {

        public void onClick(final View v) {
            saveToPhotoAlbum();
        }
    };

    /**
     * Share button listener
     */
    private View.OnClickListener ShareButtonListener =
        new View.OnClickListener() {

        public void onClick(final View v) {

            try {
                // The same open, decode and close sequence repeats in each handler, so a change to
                // how the composite is read must be made in all of them.
                inputStream = getBaseContext().openFileInput(compositePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inPurgeable lets the system reclaim the decoded pixel memory under memory
                // pressure.
                options.inPurgeable = true;
                image = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A missing file, or one that isn't an image, leaves no image to share.
            if (image == null) {
                Utility.showDialog(getBaseContext(), "Error", "Error sharing photo.");
                return;
            }

            // insertImage stores a copy of the bitmap in the shared MediaStore and returns its
            // content URI as a string. The send intent uses that URI as EXTRA_STREAM, so the
            // bitmap is no longer needed and is recycled.
            tempSaveImagePath = MediaStore.Images.Media.
                                insertImage(getContentResolver(),
                                            image,
                                            "Picturizr!",
                                            "Check out my Photo."
                                           );
            image.recycle();
            // The chooser offers every app that accepts an image/jpeg ACTION_SEND.
            final Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
            picMessageIntent.setType("image/jpeg");
            picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM,
                                      Uri.parse(tempSaveImagePath)
                                     );
            startActivity(Intent.createChooser(picMessageIntent,
                                               "Send your picture using:"
                                              )
                         );

            // This screen closes as soon as the chooser starts; the share itself reports nothing
            // back here.
            SaveCompositeActivity.this.finish();
            SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    /**
     * save to facebook button listener
     */
    private View.OnClickListener FacebookButtonListener =
        new View.OnClickListener() {

        public void onClick(final View v) {

            try {
                inputStream = getBaseContext().openFileInput(compositePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                image = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(getBaseContext(), FacebookController.class);
            // The Facebook screen receives the file name wrapped in a Uri, not the decoded bitmap.
            intent.putExtra(FacebookController.SHARELOCALPHOTO, Uri.parse(compositePath));

            // PHOTO_SHARE_FACEBOOK is matched in onActivityResult, which reports FACEBOOK_OK to
            // this activity's caller. Unlike Share and Twitter, this screen stays open until that
            // result arrives.
            startActivityForResult(intent, Constants.PHOTO_SHARE_FACEBOOK);

            SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };


    /**
     * save to twitter button listener
     */
    private View.OnClickListener TwitterButtonListener =
        new View.OnClickListener() {

        public void onClick(final View v) {

            try {
                inputStream = getBaseContext().openFileInput(compositePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                image = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent twitterIntent = new Intent(getBaseContext(), TwitterActivity.class);
            // Uses the Twitter screen's own extra key, which TwitterActivity reads in its
            // onCreate.
            twitterIntent.putExtra(TwitterActivity.SHARELOCALPHOTO, Uri.parse(compositePath));

            startActivityForResult(twitterIntent, Constants.PHOTO_SHARE_TWITTER);

            // Finishing right after the launch closes this screen without waiting for the
            // PHOTO_SHARE_TWITTER result, unlike the Facebook path.
            SaveCompositeActivity.this.finish();
            SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    /**
     * Save to photo album
     */
    private void saveToPhotoAlbum() {
        // Copies the composite into the MediaStore, looks up the file path it was written to, and
        // queues that path for a media scan. If the file is missing, cannot be read or is no
        // image, an error dialog is shown and nothing is saved.
        try {
            inputStream = getBaseContext().openFileInput(compositePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            image = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Utility.showDialog(getBaseContext(),
                       "Error",
                       "File not found."
                      );
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Utility.showDialog(getBaseContext(),
                       "Error",
                       "Error saving to photo album."
                      );
            return;
        }

        // A file that isn't an image decodes to null and is not saved.
        if (image == null) {
            Utility.showDialog(getBaseContext(), "Error", "Error saving to photo album.");
            return;
        }

        // insertImage is only attempted with external storage mounted; otherwise the else branch
        // reports that no memory card was found.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(),
                                                                        image,
                                                                        "Picturizr!",
                                                                        "Check out my Photo."
                                                                       );
            image.recycle();

            String filePath = null;
            final ContentResolver cr = getContentResolver();

            Cursor c = null;
            try {
                final String[] columns = { MediaStore.Images.Media.DATA };
                // Querying the returned content URI for the DATA column yields the absolute file
                // path of the stored copy, which is what the media scanner takes.
                c = cr.query(Uri.parse(imageUrl),
                             columns,
                             null,
                             null,
                             null
                            );
                // A null cursor or a missing column throws here. The catch logs it and leaves
                // filePath null, so no scan is queued, and finally closes the cursor in every
                // case.
                final int idxData = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (c.moveToFirst()) {
                    filePath = c.getString(idxData);
                }
            } catch (final Exception ex) {
                DebugLog.w("SaveCompositeActivity", "Error determining file path for " + imageUrl, ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (filePath != null) {
                // The scanner connects asynchronously, and onMediaScannerConnected then scans
                // every queued path. If the scanner already exists, the path is only added to the
                // queue.
                if (filesToScan == null) {
                    filesToScan = new Vector<String > ();
                }
                filesToScan.add(filePath);
                if (mediaScanner == null) {
                    mediaScanner = new MediaScannerConnection(this,
                                                              this
                                                             );
                    mediaScanner.connect();
                }
            }

            // The confirmation appears whether or not a file path was found. It cannot be
            // cancelled, so Ok is the only way out, and it finishes this screen.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Image saved to your Photo Album.")
            .setCancelable(false)
            .setTitle("Information")
            .setPositiveButton("Ok",
            new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog,
                                    final int id
                                   ) {
                    dialog.dismiss();
                    SaveCompositeActivity.this.finish();
                    SaveCompositeActivity.this.overridePendingTransition(R.anim.
                            fade_in,
                            R.
                            anim.
                            fade_out
                                                                        );
                }
            }
                              )
            ;
            final AlertDialog alert = builder.create();
            alert.show();
        } else {
            Utility.showDialog(getBaseContext(),
                       "Error",
                       "No memory card found."
                      );
        }
        return;
    }


    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.save_composite_panel);
        ( (ImageButton) findViewById(R.id.btnClose)).setOnClickListener(Close);

        btnPhotoAlbum = findViewById(R.id.btnSaveAlbum);
        if (btnPhotoAlbum != null) {
            btnPhotoAlbum.setOnClickListener(AlbumButtonListener);
        }


        btnShare = findViewById(R.id.btnShare);
        if (btnShare != null) {
            btnShare.setOnClickListener(ShareButtonListener);
        }

        btnFacebook = findViewById(R.id.btnSaveFacebook);
        if (btnFacebook != null) {
            btnFacebook.setOnClickListener(FacebookButtonListener);
        }

        btnTwitter = findViewById(R.id.btnSaveTwitter);
        if (btnTwitter != null) {
            btnTwitter.setOnClickListener(TwitterButtonListener);
        }
        // Without the PHOTOCOMPOSITEPATH extra, compositePath stays null.
        extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.get("PHOTOCOMPOSITEPATH") != null) {
                compositePath = (String) extras.get("PHOTOCOMPOSITEPATH");
            }
        }
    }


    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back behaves like Close: it finishes with the fade transition and sets no result.
        SaveCompositeActivity.this.finish();
        SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity's references to the views, listeners and bitmap. Disconnecting the
        // scanner ends its connection to the media scanner service.
        btnPhotoAlbum = btnShare = btnFacebook = btnTwitter = null;
        image = null;
        extras = null;
        inputStream = null;
        AlbumButtonListener = ShareButtonListener = FacebookButtonListener = null;

        if (mediaScanner != null) {
            mediaScanner.disconnect();
            mediaScanner = null;
        }
    }


    /**
     * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
     */
    public void onMediaScannerConnected() {
        // Runs once the connection made in saveToPhotoAlbum is ready. A null MIME type lets the
        // scanner infer the type from the file.
        for (final String filePath : filesToScan) {
            mediaScanner.scanFile(filePath, null);
        }
    }


    /**
     * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted(java.lang.String, android.net.Uri)
     */
    public void onScanCompleted(final String path,
                                final Uri uri
                               ) {
        // The whole queue is dropped after the first completed scan, so a later album save starts
        // a fresh queue.
        filesToScan = null;
    }


    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data
                                ) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data
                              );
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Only filled and passed to setResult for a successful Facebook share.
        Intent i = new Intent();

        // Only RESULT_OK closes this screen. PHOTO_SHARE_FACEBOOK also sets FACEBOOK_OK for the
        // caller; other request codes finish without result data.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constants.PHOTO_SHARE_FACEBOOK) {
                i.putExtra("RESULT", "FACEBOOK_OK");
                setResult(Activity.RESULT_OK, i);
            }
            SaveCompositeActivity.this.finish();
            SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Close Listener
     */
    private View.OnClickListener Close = new View.OnClickListener() {

        public void onClick(final View v) {
            // Finishes without setting a result, so the caller sees whatever default result the
            // activity has.
            SaveCompositeActivity.this.finish();
            SaveCompositeActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

}
