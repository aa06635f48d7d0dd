package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dalmevik.framework.android.http.cache.HttpCacheManager;
import com.dalmevik.framework.android.ui.image.ContentImageLoader;
import com.dalmevik.framework.android.ui.image.HttpContentImageLoader;
import com.dalmevik.framework.android.ui.image.ImageLoaderDelegate;
import com.dalmevik.framework.android.util.DebugLog;
import com.dalmevik.framework.android.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Main editing screen hosting PhotoCompositeController. Whenever the screen leaves the foreground
 * with a photo loaded, the controller is torn down, its state cached, and a snapshot shown as the
 * background. onResume rebuilds the controller from that cache.
 */
public class PicturizrActivity extends Activity implements PhotoCompositeControllerListener{

    /**
     * Static, so it survives across instances in the same process. It holds the canvas images
     * between saveControllerState and the rebuild in onResume, and is null when nothing is
     * pending.
     */
    static ArrayList<ImageObject> images = null;
    private PhotoCompositeController photoComposite;
    FrameLayout mainView;
    Uri cameraImageUri;
    private ProgressDialog dialog;
    
    // For tracking app state and transition.
    private int appState = Constants.APP_STATE_LAUNCHING;
    
    private ArrayList<ObjectModel> selectedOverlays;
    private ImageObject activeObject;
    private ArrayList<BitmapDrawable> drawables;
    
   GoogleAnalyticsTracker tracker;
    
   // Bitmap result containing snapshot of photo composable canvas.
   Bitmap photoCompositeSnapshot;
    
   // Copy of the canvas images taken when the controller state is saved.
   private ArrayList<ImageObject> imagesClone;
   
   // Stores the current frame being used.  Will be 0 if no frame is applied.
   int frameId = 0;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
		HttpCacheManager.initialize(this);
      
    	tracker = GoogleAnalyticsTracker.getInstance();
        
    	// The second argument is the dispatch period, in seconds, used by the analytics library.
    	tracker.start("UA-00000000-0", 20, this);
    	dialog = new ProgressDialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setCancelable(false);
    	dialog.setCanceledOnTouchOutside(false);
    	tracker.trackPageView("/startScreen");
 
        
    	mainView = (FrameLayout) View.inflate(this, R.layout.main, null);
    	if (photoComposite == null) {
    		photoComposite = new PhotoCompositeController(getBaseContext(),this);
    		
    	}
  
    	mainView.addView(photoComposite);

    	this.setContentView(mainView);

    	// Launch photo selection interface.
    	Intent intentPhotoSource = new Intent(getApplicationContext(), PhotoSourceActivity.class);
    	// PHOTO_SOURCE has no branch of its own in onActivityResult. Its result reaches the
    	// final else, which reads the KEYNAME_SOURCE_PHOTO extra.
    	startActivityForResult(intentPhotoSource, Constants.PHOTO_SOURCE);
    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // APP_STATE_PHOTO_SOURCE means the source screen has been launched, APP_STATE_READY means
        // a photo is loaded and onPause may tear the controller down.
        appState = Constants.APP_STATE_PHOTO_SOURCE;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Restore the controller if we need to.
        if (photoComposite == null) {
            // The controller is null only after onPause, onSaveComposite or onNewPhoto released
            // it, so the cached fields hold what saveControllerState stored.
            photoComposite = new PhotoCompositeController(getBaseContext(), this);
            if (images != null) {
            	// The controller gets a clone, so clearing the static list next does not empty the
            	// controller's list. The ImageObjects themselves are shared.
            	photoComposite.setCanvasImages((ArrayList<ImageObject>) images.clone());
            	images.clear();
            	images = null;

            }
          
            // selectedOverlays is assigned only in saveControllerState, which runs before any
            // teardown that leads here.
            if (selectedOverlays.size() > 0) photoComposite.setSelectedOverlays(selectedOverlays);
            if (activeObject != null) {
            	photoComposite.setActiveObject(activeObject);
                activeObject = null;
            }
            if (frameId > 0) {
            	photoComposite.setFrame(frameId);
            	frameId = 0;
            }
            mainView.removeAllViews();
            mainView.addView(photoComposite);
        }
        
        if (appState == Constants.APP_STATE_LAUNCHING) {
            
        	DebugLog.i("Picturizr", "Resuming Picturizr Activity.");
            Intent intentPhotoSource = new Intent(getBaseContext(), PhotoSourceActivity.class);
            startActivityForResult(intentPhotoSource, Constants.PHOTO_SOURCE);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            appState = Constants.APP_STATE_PHOTO_SOURCE;

        }
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Uri uri = null;
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        
        // When coming back from SaveCompositeActivity, delete the temporary composite file
        // that was written for it.
        if (requestCode == Constants.SAVE_COMPOSITE) {
        	
            // Deleted whatever the result code, since the file exists only for the save screen.
            File file = getFileStreamPath("tmp_photo_composite.jpg");

            if (file != null) file.delete();
            
        }
        


        // A cancelled pick leaves the canvas unchanged. For SAVE_COMPOSITE the temporary file is
        // already gone by this point.
        if (resultCode == RESULT_CANCELED) return; // Nothing to do, no data.

     
        
        if (requestCode == Constants.SAVE_COMPOSITE) {
            
            // An OK result from the save screen must carry a "RESULT" extra. Any value other than
            // FACEBOOK_OK is treated as an album save.
            String result = data.getExtras().getString("RESULT");
            
            if (result.equalsIgnoreCase("FACEBOOK_OK")) {
                Utility.showDialog(this, "Photo Saved", "Photo shared to Facebook.");
            }
            else {
                Utility.showDialog(this, "Information", "Image saved to Photo Album.");
                
            }
            // Marks a photo as loaded again, so the next onPause releases the controller.
            appState = Constants.APP_STATE_READY;
            return;
        }
        
        else if (requestCode == Constants.NEW_PHOTO_ALBUM) {

            // Data contains the uri of the picked image.
            uri = data.getData();

        }

        else if (requestCode == Constants.NEW_PHOTO_CAMERA){

            // The camera wrote the image to the uri created before launching it.
            uri = cameraImageUri;

        }

        else if (requestCode == Constants.SETTINGS) {

            if (photoComposite != null) {
                photoComposite.updateControlPanel();
            }

            return;
        }
        
        else if (requestCode == Constants.MORE_DOWNLOADS) {

            // The value is a file name in this app's private files directory, resolved with
            // getFileStreamPath. An empty string adds nothing, but appState still becomes
            // APP_STATE_READY.
            String url_str = (String) data.getExtras().get(Constants.DOWNLOAD_URL);

            if (url_str.length() > 0) {

                String path = this.getFileStreamPath(url_str).getAbsolutePath();

                if (photoComposite != null) {
                    photoComposite.addOverlay(path);
                    photoComposite.updateControlPanel();
                }

                else {

                    // The controller is torn down while the store is shown. The overlay is
                    // appended to the cached static list and made the active object so onResume
                    // restores it. This relies on saveControllerState having created images and
                    // selectedOverlays.
                    Resources r = getResources();

                    images.add(new ImageObject(path, r));
                    images.get(images.size() - 1).load(r);
                    images.get(images.size() - 1).setFirstLoad(true);

                    activeObject = images.get(images.size() - 1);
                    selectedOverlays.add(new ObjectModel(0, path));   
                    
                }  
                
            }
           
            appState = Constants.APP_STATE_READY;
            return;

        }
        

        else if (requestCode == Constants.NEW_PHOTO_FACEBOOK) {

            uri = data.getData();

        }
        
        else {

             // Covers PHOTO_SOURCE from both PhotoSourceActivity and EditPhotoSourceActivity.
             uri = (Uri) data.getExtras().get(Constants.KEYNAME_SOURCE_PHOTO);
        }
 
        if (uri != null) {

            // The uri might be a web location.  If it starts with "http" we will
            // have to download it.
            if (uri.toString().startsWith("http")) {

                // Process this in a separate thread so that the UI can show a busy indicator.
                final HttpContentImageLoader loader = new HttpContentImageLoader(this);
                // Decoding is capped to the screen size in pixels, e.g. 480x800 on a 480x800
                // display, to bound bitmap memory.
                loader.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
                loader.setMaxHeight(getResources().getDisplayMetrics().heightPixels);

                loader.setDelegate(new ImageLoaderDelegate() {

                    @Override
                    public void loaderStarted(Object loader) {

                        DebugLog.i("activity", "load image: ");

                        // Notify user.
                        dialog.setMessage("Loading Photo...");
                        dialog.show();

                    }


                    @Override
                    public void loaderImageReady(Object sender, Bitmap image, boolean fromCache) {

                        DebugLog.i("activity", "image loaded: ");
         
                        photoComposite.setPhoto(image);
                        dialog.dismiss();
                        // appState becomes APP_STATE_READY only after a successful load. Errors and
                        // cancels leave it unchanged, so onPause does not tear down a controller
                        // without a photo.
                        appState = Constants.APP_STATE_READY;

                    }


                    @Override
                    public void loaderCancelled(Object loader) {

                        dialog.dismiss();

                    }


                    @Override
                    public void loaderError(Object loader, Throwable error) {

                        DebugLog.w("activity", "error loading image", error);

                        dialog.dismiss();

                    }

                });


                loader.execute(uri);

            }
            else {

                // Process this in a separate thread so that the UI can show a busy indicator.
                final ContentImageLoader loader = new ContentImageLoader(this);
                loader.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
                loader.setMaxHeight(getResources().getDisplayMetrics().heightPixels);

                loader.setDelegate(new ImageLoaderDelegate() {

                    @Override
                    public void loaderStarted(Object loader) {

                        DebugLog.i("activity", "load image: ");

                        // Notify user.
                        dialog.setMessage("Loading Photo...");
                        dialog.show();

                    }


                    @Override
                    public void loaderImageReady(Object sender, Bitmap image, boolean fromCache) {

                        DebugLog.i("activity", "image loaded: ");
                        
                         photoComposite.setPhoto(image);
                        dialog.dismiss(); 
                        appState = Constants.APP_STATE_READY;

                    }


                    @Override
                    public void loaderCancelled(Object loader) {

                        dialog.dismiss();

                    }


                    @Override
                    public void loaderError(Object loader, Throwable error) {

                        DebugLog.w("activity", "error loading image", error);

                        dialog.dismiss();

                    }

                });


                loader.execute(uri);
                
            }
            
        }
        
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        tracker.stop();
        
        cameraImageUri = null;
        mainView = null;

        // Ends the whole process, which also discards the static images list.
        System.exit(0);

    }
    
    /**
     * Launches the help screen.
     */
    @Override
    public void onHelp() {

    	tracker.trackPageView("/helpView");
        Intent help = new Intent(getBaseContext(), HelpActivity.class);
        startActivity(help);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
    
    @Override
    public void onUndoConfirmation() {        

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Are you sure you want to continue?")
				.setCancelable(false)
				.setTitle("Start Over")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    // Start over removes only the overlays; the photo stays.
					    photoComposite.removeOverlays();		

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		
    }
    
    @Override
    public void onUndoPhoto() {        

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Delete your photo?")
				.setCancelable(false)
				.setTitle("Confirmation")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					    photoComposite.removeAll();		

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		
    }

    @Override
    public void onGetMore() {

    	tracker.trackPageView("/picturizrStoreView");
        Intent moreOverlay = new Intent(getBaseContext(), MoreDownloadCategoryActivity.class);
        startActivityForResult(moreOverlay, Constants.MORE_DOWNLOADS);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
    
    
    /**
     * Gets the file system path of the image behind a content uri.
     * @param uri content uri of the image
     * @return File system path, the uri string if it can't be queried, or an empty string for a null uri
     */
    public String getPath(Uri uri) {

        String path = "";

        if (uri == null) {
            return path;
        }

        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);

        }

        else path = uri.toString();

        return path;

    }

    @Override
    public void onAlbumPhoto() {

        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        startActivityForResult(albumIntent, Constants.NEW_PHOTO_ALBUM);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    @Override
    public void onCameraPhoto() {

        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.TITLE, Constants.PHOTO_SOURCE_FILENAME);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Picturizr image capture by camera");

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // Stored so the NEW_PHOTO_CAMERA result can read it, since the camera returns no uri in
            // its data.
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(cameraIntent, Constants.NEW_PHOTO_CAMERA);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else {

            Utility.showDialog(getBaseContext(), "Error", "No memory card found.");

        }

    }
    
    @Override
    public void onFacebookPhoto() {

        tracker.trackPageView("/facebookPhotos");  
        Intent facebookIntent = new Intent(getBaseContext(), FacebookController .class);
        startActivityForResult(facebookIntent, Constants.NEW_PHOTO_FACEBOOK);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
    
    // Caches the states of the PhotoCompositeController so that we can start over, or 
    // destroy and restore the states when related to user interface changes.
    public void saveControllerState() {

        if (photoComposite != null) {

            selectedOverlays = (ArrayList<ObjectModel>) photoComposite.getSelectedOverlays().clone();
            activeObject = photoComposite.getActiveObject();
            frameId = photoComposite.getFrameId();

            // Clone the selected images so we can put them back in the controller when
            // we reinvoke it.  Need to cache the images' drawables so we can reapply.
            imagesClone = (ArrayList<ImageObject>) photoComposite.getCanvasImages().clone();
            // images and drawables are filled in the same order. The restore loops pair them by
            // index, so both must keep the same length.
            images = new ArrayList<ImageObject>();
            drawables = new ArrayList<BitmapDrawable>();
            
            for (ImageObject i : imagesClone) {
                drawables.add((BitmapDrawable) i.getDrawable());
                images.add(i);
            }
            
            this.photoCompositeSnapshot = photoComposite.getPhotoComposite();

        }
    }
    
    @Override
    public void onSaveComposite() {

    	saveControllerState();

        if (photoCompositeSnapshot != null) {
        	String tempSaveImagePath = "";
        	
        	try {
    			// This name must match the file onActivityResult deletes for SAVE_COMPOSITE.
    			tempSaveImagePath = "tmp_photo_composite.jpg";
    			FileOutputStream output = openFileOutput(tempSaveImagePath, Context.
    					MODE_PRIVATE);
    			// Quality 100 is the highest JPEG quality, which keeps compression loss small for
    			// the save screen.
    			photoCompositeSnapshot.compress(Bitmap.CompressFormat.JPEG, 100, output);
    			output.close();
    			
    		} catch (FileNotFoundException e) {			
    			e.printStackTrace();
    			
    		} catch (IOException e) {
    			Toast.makeText(this, "Error writing temporary image.",
    				Toast.LENGTH_LONG).show();
    			e.printStackTrace();
    					
      		}
        
    	// Now we can release stuff.
        mainView.removeAllViews();
        photoComposite.reset();
        photoComposite.removeAllViews();
        photoComposite = null;
      
        // Restore the drawables to the original ImageObject.
        for(int i=0; i<drawables.size();i++) {
        	images.get(i).setDrawable(drawables.get(i));
        }
        
        drawables.clear();
        drawables = null;
         
        if (photoCompositeSnapshot != null) {
        	// The RGB_565 copy uses 2 bytes per pixel instead of 4. For example, 480x800 takes
        	// 768,000 bytes instead of 1,536,000. It stands in for the canvas while the controller
        	// is gone.
        	mainView.setBackgroundDrawable(new BitmapDrawable(photoCompositeSnapshot.copy(Bitmap.Config.RGB_565, true)));
        }
  
        Intent saveComposite = new Intent(getBaseContext(), SaveCompositeActivity.class);
        saveComposite.putExtra("PHOTOCOMPOSITEPATH", tempSaveImagePath);
        startActivityForResult(saveComposite, Constants.SAVE_COMPOSITE);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        
        }
    }

    @Override
    public void onSettings() {
        tracker.trackPageView("/settingsView");
        Intent settings = new Intent(getBaseContext(), SettingsActivity.class);
        startActivityForResult(settings, Constants.SETTINGS);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        
    }

    @Override
    protected void onPause() {

        super.onPause();
        
        // Only tears down once a photo is loaded. While the first source screen is up
        // (APP_STATE_PHOTO_SOURCE), the controller is kept.
        if (appState == Constants.APP_STATE_READY) {
            
            saveControllerState();
            
            // Now we can release stuff.
            if (photoComposite != null) {
                mainView.removeAllViews();            
                photoComposite.reset();
                photoComposite.removeAllViews();
                photoComposite = null;

                if (photoCompositeSnapshot != null) {
                    mainView.setBackgroundDrawable(new BitmapDrawable(photoCompositeSnapshot.copy(Bitmap.Config.RGB_565, true)));
                }
                
                // Restore the drawables to the original ImageObject.
                if (drawables != null) {
                    for(int i=0; i<drawables.size();i++) {
                        images.get(i).setDrawable(drawables.get(i));
                    }
                    
                    drawables.clear();
                    drawables = null;
                }
                
            }
            
        }
      
    }
    
    @Override
    public void onMaxOverlayReached() {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Due to the device memory limitation you've reached the maximum number of overlays you can add. To add more overlays, press the undo button.")
                   .setCancelable(false)
                   .setTitle("Overlay Limit")
                   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();     

                       }
                   });
            
            AlertDialog alert = builder.create();
            alert.show();
 
    }
    
    @Override
    public void onBackPressed() {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Your data will be lost.  Are you sure you want to continue?")
                   .setCancelable(false)
                   .setTitle("Quit Picturizr")
                   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            PicturizrActivity.this.finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);       

                       }
                   })
                   .setNegativeButton("No", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                       }
                   });
            
            AlertDialog alert = builder.create();
            alert.show();
 
    }
    
    //--------------------------------------------------------------------
    //  Handle device's menu button
    //--------------------------------------------------------------------

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (photoComposite != null) {
                photoComposite.toggleControlPanel();
                photoComposite.invalidate();
            }
        }    

    // Every key is reported as handled, whatever super.onKeyDown returned.
    return true;
    
    }
    
    @Override
    public void onNewPhoto() {
        
        saveControllerState();
          
        // The snapshot is used as the test that saveControllerState found a controller to cache.
        if (photoCompositeSnapshot != null) {
 
            mainView.removeAllViews();
            photoComposite.reset();
            photoComposite.removeAllViews();
            photoComposite = null;
          
            // Restore the drawables to the original ImageObject.
            for(int i=0; i<drawables.size();i++) {
                images.get(i).setDrawable(drawables.get(i));
            }
            
            drawables.clear();
            drawables = null;
             
            if (photoCompositeSnapshot != null) {
                mainView.setBackgroundDrawable(new BitmapDrawable(photoCompositeSnapshot.copy(Bitmap.Config.RGB_565, true)));
            }
            
            Intent editPhotoSource = new Intent(getBaseContext(), EditPhotoSourceActivity.class);
            // Uses PHOTO_SOURCE, so the new photo is handled by the same branch as the initial
            // source screen.
            startActivityForResult(editPhotoSource, Constants.PHOTO_SOURCE);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
           
        }
        
    }
    
}
