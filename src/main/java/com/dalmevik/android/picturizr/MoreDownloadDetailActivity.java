/*
 * Shows one overlay from the CMS_HOME server. onCreate reads the TITLE, THUMBNAIL and OVERLAY
 * extras, then loadImage shows the title and loads the image on a background thread through
 * HttpContentImageLoader, capped at 320x480. The download button runs saveFile, which fetches the
 * image again and writes it as a PNG. One ProgressDialog covers both loads. The back button stays
 * disabled while a download runs.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevik.framework.android.ui.image.HttpContentImageLoader;
import com.dalmevik.framework.android.ui.image.ImageLoaderDelegate;
import com.dalmevik.framework.android.util.DebugLog;
import com.dalmevik.framework.android.util.Utility;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows one overlay's title and image. Download saves the image under its file name in the app's
 * files directory; a second tap returns that name to the caller as DOWNLOAD_URL.
 */
public class MoreDownloadDetailActivity extends Activity {
	/**
	 * Each stays empty when its extra is missing; overlay is a path appended to CMS_HOME for both
	 * image requests.
	 */
	private String title			= "";
	private String thumbnail		= "";
	private String overlay			= "";
	/**
	 * Shared by the image load and the download; every delegate callback dismisses it.
	 */
	private ProgressDialog pdlgSpinner;
	private RelativeLayout mainView;

	/**
	 * Created in loadImage, which onCreate runs, so onDestroy can clear its background.
	 */
	ImageView 	imageView;
	private ImageView btnClose;
	private ImageView btnBack;
	
    /**
     * Close answers RESULT_OK with an empty DOWNLOAD_URL; the list activity forwards any
     * RESULT_OK to its own caller, so both screens close.
     */
    private View.OnClickListener CloseListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intentData = new Intent();
	 		intentData.putExtra(Constants.DOWNLOAD_URL, "");
	 		MoreDownloadDetailActivity.this.setResult(RESULT_OK, intentData);
			finish();
		}
	};
   
    private View.OnClickListener BackListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
	
    private View.OnClickListener DownloadListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Back stays disabled until the download delegate reports success, error or cancel; in
			// the selected branch the activity finishes anyway.
			btnBack.setEnabled(false);
			String CMS_HOME = v.getContext().getResources().getString(R.string.CMS_HOME);
			String url = CMS_HOME + overlay;
			// The file name is whatever follows the last slash, for example hat.png from a path
			// ending in /overlays/hat.png.
			int startPos = url.lastIndexOf("/");
			String filename = url.substring( startPos+1);
			// Selected is set only after saveFile has written the file, so this branch returns the
			// saved name instead of downloading again.
			if(v.isSelected()){
				Intent intentData = new Intent();
		 		intentData.putExtra(Constants.DOWNLOAD_URL, filename);
		 		MoreDownloadDetailActivity.this.setResult(RESULT_OK, intentData);
				finish();
			}else{
				pdlgSpinner.show();
				pdlgSpinner.setMessage("Downloading...");
				// Disabling the button blocks a second download while this one runs; the delegate
				// enables it again.
				v.setEnabled(false);
				saveFile(url, filename, v);
			}
		}
	};
	
    /** Called when the activity is first created. */	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated into a field so views can be found before setContentView and so onDestroy can
		// reach the layout.
		this.mainView 	= (RelativeLayout) View.inflate(this, R.layout.more_download_detail, null);
		
		this.btnClose	= (ImageView)this.mainView.findViewById(R.id.btnCloseSettings);
		this.btnClose.setOnClickListener(this.CloseListener);
		
		this.btnBack	= (ImageView)this.mainView.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this.BackListener);
		

		this.pdlgSpinner = new ProgressDialog(this);
		this.pdlgSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.pdlgSpinner.setMessage("Loading...");
		
		Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("TITLE")!=null) {
            this.title = (String) extras.get("TITLE");
        }
        if (extras != null && extras.get("THUMBNAIL")!=null) {
            this.thumbnail = (String) extras.get("THUMBNAIL");
        }
        if (extras != null && extras.get("OVERLAY")!=null) {
            this.overlay = (String) extras.get("OVERLAY");
        }
        extras.clear();
        
        setContentView(this.mainView);
		// Runs last, once the title, the overlay path and the layout are in place.
		this.loadImage();
    }
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void onBackPressed() {
		finish();
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog may still be showing if a load is running, so it is dismissed as the activity
		// goes.
		pdlgSpinner.dismiss();
		imageView.setBackgroundDrawable(null);
		mainView.setBackgroundDrawable(null);
		
		Runtime r = Runtime.getRuntime();
		r.gc();		
	}

	private void loadImage() {
		this.pdlgSpinner.setMessage("Loading Image.");
		this.pdlgSpinner.show();
		
		TextView txtTitle			= (TextView)this.mainView.findViewById(R.id.overlayTitle);
		txtTitle.setText(this.title);
		
		RelativeLayout imageContainer	= (RelativeLayout)this.mainView.findViewById(R.id.imageContainer);
		// Final so the loader delegate can show it once the image is ready; its listener runs
		// saveFile.
		final ImageButton btnDownload	= (ImageButton)this.mainView.findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(this.DownloadListener);
		
		// Both centering rules keep the image in the middle of imageContainer at its own size.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addRule(RelativeLayout.CENTER_VERTICAL);
		imageView 			= new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setLayoutParams(layout);
		imageContainer.addView(imageView);
		  
		// The same URI serves the bounds request and the loader; only the bounds request encodes
		// spaces.
		final Uri path	= Uri.parse(getResources().getString(R.string.CMS_HOME) + this.overlay);
	        
		// The size request runs off the UI thread; the loader reports back on it.
		new Thread() {
			public void run() {
			// Read only the image bounds to cap the loader's size at 320x480
			InputStream is = null;
			// These defaults stay in force when the bounds cannot be read.
			int maxWidth = 320;
			int maxHeight = 480;
			try {
    			HttpClient client = new DefaultHttpClient();
    			// Spaces become %20 so a name like my hat.png is requested as my%20hat.png; no
    			// other character is encoded.
    			HttpGet headRequest = new HttpGet(path.toString().replaceAll(" ", "%20"));
				HttpResponse res = client.execute(headRequest);

    			HttpEntity entity = res.getEntity();

    			is = entity.getContent();
    			
    			BitmapFactory.Options opt = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled, and no bitmap is
                // kept.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, opt);
                
    			// An image narrower than 320 keeps its own size, so a 200x300 image is capped at
    			// 200x300, while a 640x960 one stays capped at 320x480; only the width decides.
    			if (maxWidth > opt.outWidth) { maxWidth = opt.outWidth; maxHeight = opt.outHeight; }
	        } catch (Exception e) {
	            Log.w("Picturizr", "Error calculating sample size",e);
	        } finally {
	            if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	        }
	        
			// The loader is set up after the bounds request finishes, so the caps it gets are
			// final.
			HttpContentImageLoader loader = new HttpContentImageLoader(MoreDownloadDetailActivity.this);	
		    loader.setMaxWidth(maxWidth);
		    loader.setMaxHeight(maxHeight);
		    loader.setDelegate(new ImageLoaderDelegate() {
				
				public void loaderStarted(Object loader) {
		        	DebugLog.i("Picturizr", "Loading overlay image");
				}
				
				public void loaderImageReady(Object sender, Bitmap image, boolean fromCache) {
		        	DebugLog.i("Picturizr", "Overlay image loaded");

		        	imageView.setImageBitmap(image);
		            imageView.invalidate();
					btnDownload.setVisibility(View.VISIBLE);
					btnDownload.invalidate();
					pdlgSpinner.dismiss();
				}
				
				public void loaderCancelled(Object loader) {
					pdlgSpinner.dismiss();
				}
				
				// Errors only log and dismiss the dialog, so the screen keeps its title with no
				// image and the download button unchanged.
				public void loaderError(Object loader, Throwable error) {
					DebugLog.w("Picturizr", "error loading overlay image", error);
					pdlgSpinner.dismiss();
				}
			});
		    
	        loader.execute(path);
			}
		}.start();
	}
	
	/**
	 * Runs the same bounds request and capped load as loadImage on its own thread, but writes the
	 * bitmap instead of showing it; view is the download button, whose selected and enabled states
	 * the delegate sets.
	 */
	private void saveFile(String url, final String filename, final View view){
		final Context activity = this;
		final Uri path 	= Uri.parse(url);
		
		new Thread() {
			public void run() {
     InputStream is = null;
		// The same cap applies here, so the saved file is at most 320 wide, or the source size
		// when narrower.
		int maxWidth = 320;
		int maxHeight = 480;
		try {
  			HttpClient client = new DefaultHttpClient();
  			HttpGet headRequest = new HttpGet(path.toString().replaceAll(" ", "%20"));
			HttpResponse res = client.execute(headRequest);

  			HttpEntity entity = res.getEntity();

  			is = entity.getContent();
  			
  			BitmapFactory.Options opt = new BitmapFactory.Options();
              opt.inJustDecodeBounds = true;
              BitmapFactory.decodeStream(is, null, opt);
              
  			if (maxWidth > opt.outWidth) { maxWidth = opt.outWidth; maxHeight = opt.outHeight; }
      } catch (Exception e) {
          Log.w("Picturizr", "Error calculating sample size",e);
      } finally {
          if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
      }
      
		HttpContentImageLoader loader = new HttpContentImageLoader(MoreDownloadDetailActivity.this);	
	    loader.setMaxWidth(maxWidth);
	    loader.setMaxHeight(maxHeight);
	    loader.setDelegate(new ImageLoaderDelegate() {
	    	public void loaderImageReady(Object sender, Bitmap image, boolean fromCache) {
	    		FileOutputStream fos = null; 
				try {
					// The file is written by name into the app's files directory, replacing any
					// file with that name.
					fos = activity.openFileOutput(filename, Context.MODE_WORLD_READABLE);
					// PNG ignores the quality argument, so the saved file is lossless whatever the
					// 100 says.
					image.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
					// Recycled once written; this bitmap is not the one shown on screen.
					image.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					loaderError(sender, e);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					loaderError(sender, e);
					return;
				}
				
	    		// Reached only after the file is closed; selecting the button switches its next
	    		// tap to returning the file name.
	    		Utility.showDialog(activity, "Download Complete!", "Image saved to the downloads tab.");
				view.setSelected(true);
				view.setEnabled(true);
	    		pdlgSpinner.dismiss();
	    		btnBack.setEnabled(true);
	    	}
			
			public void loaderStarted(Object loader) {}
			// The button is re-enabled but stays unselected, so a tap retries the download; a file
			// that could not be written ends here too.
			public void loaderError(Object loader, Throwable error) {
				view.setEnabled(true);
	    		pdlgSpinner.dismiss();
	    		btnBack.setEnabled(true);
			}
			// A cancelled load leaves the button unselected, as an error does, so the download can
			// be tried again.
			public void loaderCancelled(Object loader) {
				view.setEnabled(true);
				pdlgSpinner.dismiss();
				btnBack.setEnabled(true);
			}
		});
	    
        loader.execute(path);
			}
		}.start();
	}

}
