/*
 * Shows a dialog that moves between three screens: a menu, an album list and a photo grid, each
 * built by replacing everything in one vertical content column. currentDisplay records which
 * screen is showing, and onItemClick and onBackPressed use it to decide what a click or Back
 * means. Each choice goes to the listener along with the display type, so the listener can fetch
 * data and show the next screen through the public load methods. pageNumber persists across photo
 * loads and controls the Prev button; Next and Prev only clear the grid and notify the listener.
 * reset, run from onStop, removes the views, drops the listener and discards the parsed data.
 */
package com.dalmevik.android.picturizr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.dalmevik.framework.android.ui.image.HttpImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookPhotoDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * Screen codes stored in currentDisplay. The three photo codes also choose the adapter's
	 * thumbnail URL form.
	 */
	static final int DISPLAY_MENU = 0;
	static final int DISPLAY_ALBUM = 1;
	static final int DISPLAY_PHOTO = 2;
	static final int DISPLAY_TAGGED_PHOTO = 3;
	static final int DISPLAY_FRIENDS_PHOTO = 4;
	
    /**
     * Content size in dp as width, height. onCreate multiplies by density and adds 0.5 to round,
     * so 280x420 at density 1.5 becomes 420x630 pixels.
     */
    private static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    private static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    private static final int FB_BLUE = 0xFF6D84B4;
    
    private static final int MARGIN = 4;
    private static final int PADDING = 2;
	
    private String accessToken = "";
    private String albumJsonData = "";
    private String userJsonData = "";
    private boolean isAlbumView = true;
    /**
     * Photo result page, counted from 1. It is kept across loadPhotoView calls and changed by
     * Next, Prev or setPageNumber.
     */
    private int pageNumber = 1;
    
	private FacebookPhotoDialogListener listener;
	private ProgressDialog pdlgSpinner;
 
    private TextView tvTitle;
	private LinearLayout layContent;	
	
	GridView gridView;
 	ListView listView;
 	private ImageView btnNextPhotos;
 	private ImageView btnPrevPhotos;

 	int displayWidth;
 	int displayHeight;
 	float screenWidthRatio;
 	float screenHeightRatio;
 	int currentDisplay;
 	
 	FacebookMenuAdapter listMenuAdapter;
 	FacebookAlbumAdapter listAlbumAdapter;
 	FacebookPhotoAdapter listPhotoadapter;
 	
	/**
	 * Parsed "data" arrays that turn a clicked position back into the JSON object passed to the
	 * listener.
	 */
	private JSONArray albumArray; 
	private JSONArray photoArray;
	
	public FacebookPhotoDialog(Context context) {
		super(context);
	}
	
	public void setListener(FacebookPhotoDialogListener listener){
		this.listener = listener;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner cannot be cancelled. It stays up from the end of onCreate until a load
		// method dismisses it, and onBackPressed does nothing while it shows.
		pdlgSpinner = new ProgressDialog(getContext());
		pdlgSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdlgSpinner.setMessage("Loading...");
		pdlgSpinner.setCancelable(false);      
		pdlgSpinner.setCanceledOnTouchOutside(false);
		layContent = new LinearLayout(getContext());
		layContent.setOrientation(LinearLayout.VERTICAL);
		layContent.setBackgroundColor(Color.WHITE);
		
		// Must come before addContentView below, because Android rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(metrics.widthPixels,metrics.heightPixels);
		} else {
			displayWidth = Math.min(metrics.widthPixels,metrics.heightPixels);
		}
		
		if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(metrics.widthPixels,metrics.heightPixels);
		} else {
			displayHeight = Math.max(metrics.widthPixels,metrics.heightPixels);
		}	
		
		// Ratios against a 320x480 reference screen. The menu's profile picture and the grid rows
		// scale by the height ratio.
		screenWidthRatio = displayWidth/320f;
        screenHeightRatio = displayHeight/480f;
        
		setUpTitle("Facebook Albums");
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();		
		float density = getContext().getResources().getDisplayMetrics().density;
		// Orientation here is taken from the display's current width and height, not from the
		// configuration checked above.
		float [] dimensions = (display.getWidth() < display.getHeight()) ?
	                DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;

		addContentView(layContent, new FrameLayout.LayoutParams((int) (dimensions[0] * density + 0.5f), 
				(int) (dimensions[1] * density + 0.5f)));
		
		if (pdlgSpinner != null) {
			pdlgSpinner.show();
        }
	}
	
	protected void onStop() {
		super.onStop();
		reset();
	}
	
	/**
	 * Each call appends a new title view, so the load methods clear layContent first to avoid
	 * stacked titles.
	 */
	private void setUpTitle(String label){
		Drawable icon = getContext().getResources().getDrawable(R.drawable.facebook_icon);	    
	    tvTitle = new TextView(getContext());
	    tvTitle.setText(label);	        
	    tvTitle.setTextColor(Color.WHITE);
	    tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
	    tvTitle.setBackgroundColor(FB_BLUE);
	    tvTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
	    tvTitle.setCompoundDrawablePadding(MARGIN + PADDING);
	    tvTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	    layContent.addView(tvTitle);
	}
	
	/**
	 * Rebuilds the content as the menu screen. userJsonData and accessToken are kept so that Back
	 * from the album list or from tagged or friends photos can call this again.
	 */
	public void loadMainSelection(String mainSelectionJSONdata, String fbAccessToken){
		currentDisplay = DISPLAY_MENU;
		accessToken = fbAccessToken;
		
		layContent.removeAllViews();	
		setUpTitle("Photos on Facebook");
		
		userJsonData = mainSelectionJSONdata;
		String userName = "";
		
		try {
			// If the answer does not parse, the name stays empty and the screen is still built.
			userName = Util.parseJson(mainSelectionJSONdata).getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		
		View dataContainer = View.inflate(getContext(), R.layout.fb_user_info, null);
		LinearLayout imgContainer = (LinearLayout) dataContainer.findViewById(R.id.imageContainer);
		TextView lblUserName = (TextView) dataContainer.findViewById(R.id.name);
		lblUserName.setText(userName);	   
		ImageButton btnFBLogout = (ImageButton) dataContainer.findViewById(R.id.btnFBLogout);
		btnFBLogout.setOnClickListener(OnLogoutListener);	    
	    layContent.addView(dataContainer);
				
	    RelativeLayout.LayoutParams layout;
	    HttpImageView photo;
	    String thumbnailURL;
	    
	    // The Graph server is the stand-in's, which the CMS_HOME setting points at.
	    thumbnailURL = getContext().getString(R.string.CMS_HOME) + "graph/me/picture?access_token="+fbAccessToken;
	    
    	// The profile picture row is 69 pixels tall on the 480-pixel reference screen, scaled by
    	// the height ratio.
    	layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, (int)(69 * screenHeightRatio));
    	
    	photo = new HttpImageView(getContext());    	
    	photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	photo.loadImage(thumbnailURL,getContext());	   
    	photo.setLayoutParams(layout);
    	imgContainer.addView(photo);
                
		// In onItemClick, menu rows 0, 1 and 2 map to the listener's album, tagged and friends
		// calls.
		listView = new ListView(getContext());
		listMenuAdapter = new FacebookMenuAdapter(getContext());
		listView.setAdapter(listMenuAdapter);
		listView.setBackgroundResource(R.drawable.border_top_bottom);
		listView.setOnItemClickListener(this);
		layContent.addView(listView);
		if (pdlgSpinner != null) {
			pdlgSpinner.dismiss();
        }
	}
	
	/**
	 * albumJsonData is kept so that Back from an album's photos can rebuild this list.
	 */
	public void loadPhotoAlbums(String jsonData, String fbAccessToken){
		currentDisplay = DISPLAY_ALBUM;
		accessToken = fbAccessToken;
		albumJsonData = jsonData;
		isAlbumView = true;

		try {
			albumArray = Util.parseJson(jsonData).getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		layContent.removeAllViews();
		
		setUpTitle("Facebook Albums");
		
		listView = new ListView(getContext());
		listAlbumAdapter = new FacebookAlbumAdapter(getContext(), jsonData, fbAccessToken);
		listView.setAdapter(listAlbumAdapter);
		listView.setBackgroundResource(R.drawable.border_top_bottom);
		listView.setOnItemClickListener(this);

		layContent.addView(listView);
		if (pdlgSpinner != null) {
			pdlgSpinner.dismiss();
        }
	}
	
	/**
	 * displayType becomes currentDisplay, so it should be DISPLAY_PHOTO, DISPLAY_TAGGED_PHOTO or
	 * DISPLAY_FRIENDS_PHOTO. This decides the thumbnail URL form and where Back leads.
	 */
	public void loadPhotoView(String jsonData, String fbAccessToken, int displayType){
		currentDisplay = displayType;
		isAlbumView = false;
		layContent.removeAllViews();
		
		setUpTitle("Facebook Photos");
		
		if (pdlgSpinner != null) {
			pdlgSpinner.show();
        }
		
		// An answer that doesn't parse shows an empty grid, as the adapter does, and no clicks
		// reach the photos of an earlier answer.
		photoArray = new JSONArray();
		try {
			photoArray = Util.parseJson(jsonData).getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
		
		View dataContainer = View.inflate(getContext(), R.layout.fb_photo, null);
	    LinearLayout photosContainer = (LinearLayout) dataContainer.findViewById(R.id.gridViewContainer);
	    
		// Sizes the grid to hold every row: ceil(n/4) rows, each 50×ratio pixels plus 5 pixels of
		// spacing. For example, 10 photos at ratio 1 give 3 rows and a height of 165 pixels.
		int optimum_height_view = (int) Math.ceil(photoArray.length()/4f);
		int calculated_height_view  = ((int)(50 * screenHeightRatio) * optimum_height_view) + (optimum_height_view * 5);

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, calculated_height_view);
    	gridView = new GridView(getContext());
		gridView.setLayoutParams(layout);
		gridView.setHorizontalSpacing(5);
		gridView.setVerticalSpacing(5);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setPadding(5, 5, 5,5);
		gridView.setNumColumns(4);
		
		photosContainer.addView(gridView);
		
		btnNextPhotos = (ImageView) dataContainer.findViewById(R.id.btnNextPhotos);
		// Next is shown only when there are 32 or more entries, and Prev only after page 1.
		if(photoArray.length() < 32){
			btnNextPhotos.setVisibility(View.GONE);
		} else {
			btnNextPhotos.setOnClickListener(OnNextPhotosListener);	
		}
		
		btnPrevPhotos = (ImageView) dataContainer.findViewById(R.id.btnPrevPhotos);
		if(pageNumber == 1){
			btnPrevPhotos.setVisibility(View.GONE);
		} else {
			btnPrevPhotos.setOnClickListener(OnPrevPhotosListener);
		}
		
		// The previous adapter's cached thumbnails are released before the new adapter replaces
		// it.
		if (listPhotoadapter != null) {
			listPhotoadapter.clear();
		}
		
		// The adapter parses the same jsonData, so grid positions match the photoArray indices
		// used in onItemClick.
		listPhotoadapter = new FacebookPhotoAdapter(getContext(), jsonData, fbAccessToken);
		listPhotoadapter.setDisplayType(currentDisplay);
		gridView.setAdapter(listPhotoadapter);
		
		gridView.setOnItemClickListener(this);
		layContent.removeView(dataContainer);
		layContent.addView(dataContainer);
		if (pdlgSpinner != null) {
			pdlgSpinner.dismiss();
        }
	}
	
    private View.OnClickListener OnNextPhotosListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		// The page number advances before the listener is asked for the new page, and the
    		// grid's cache is cleared so its old thumbnails are not shown again.
    		pageNumber++;
    		if(listener != null){
    			if(listPhotoadapter != null){
    				listPhotoadapter.clear();
    			}
    			
    			listener.onNextPhotos(currentDisplay);
			}
    	}
    };
    
    private View.OnClickListener OnPrevPhotosListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		// The page never drops below 1; on page 1 a click does nothing.
    		if(pageNumber>1){
    			pageNumber--;
    			if(listener != null){
    				if(listPhotoadapter != null){
        				listPhotoadapter.clear();
        			}
    				
    				listener.onPrevPhotos(currentDisplay);
    			}
    		}
    	}
    };
    
    private View.OnClickListener OnLogoutListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		if(listener != null){
    			listener.onLogout();
			}
    	}
    };
	
	/**
	 * A ListView sender is either the menu or the album list, told apart by currentDisplay. Any
	 * other sender is the photo grid.
	 */
	public void onItemClick(AdapterView<?> sender, View listItem, int position, long id) {
		if(listener != null){
			if(sender instanceof ListView){
				if(currentDisplay == DISPLAY_MENU){				
					if(position ==0){						
						listener.onMyPhotoAlbum();
					} else if(position == 1){						
						listener.onAllTaggedPhoto();
					} else if(position == 2){
						listener.onMyFriendsPhoto();
					}
				} else {					
					// The position indexes albumArray from the last loadPhotoAlbums call, which is
					// null after reset.
					if(albumArray != null){
						try {
							listener.onAlbumSelected(albumArray.getJSONObject(position));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if(photoArray != null){
					try {
						listener.onPhotoSelected(photoArray.getJSONObject(position), currentDisplay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void onBackPressed() {
		// Does nothing while the spinner shows. The menu closes the dialog, the album list returns
		// to the menu, an album's photos return to the album list, and tagged or friends photos
		// return to the menu.
		if(pdlgSpinner == null || !pdlgSpinner.isShowing()){
			if(currentDisplay == DISPLAY_MENU){
				this.cancel();
			} else if(currentDisplay == DISPLAY_ALBUM){
				loadMainSelection(userJsonData, accessToken);
			} else if(currentDisplay == DISPLAY_PHOTO){
				loadPhotoAlbums(albumJsonData, accessToken);
			} else {
				loadMainSelection(userJsonData, accessToken);
			}
        }
	}
	
	public void setPageNumber(int pageNum){
		pageNumber = pageNum;
	}
	
	public int getPageNumber(){
		return pageNumber;
	}
	
	/**
	 * After this, the null spinner and listener make the load methods' spinner calls and all click
	 * handlers skip their work, and the photo adapter's cache is emptied.
	 */
	public void reset() {
		if (pdlgSpinner != null) {
			pdlgSpinner.dismiss();
		}
		pdlgSpinner = null;
		if (layContent != null) {
			layContent.removeAllViews();
			layContent.setBackgroundDrawable(null);
		}
		listener = null;
		albumArray = null;
		photoArray = null;
		
		
		if(btnNextPhotos != null){
			btnNextPhotos.setOnClickListener(null);
		}
		if(btnPrevPhotos != null){
			btnPrevPhotos.setOnClickListener(null);
		}
		
		if(listView != null){
			listView.removeAllViewsInLayout();
			listView.setAdapter(null);
			listView.setOnItemClickListener(null);
			listView.setBackgroundDrawable(null);
		}
		listMenuAdapter = null;
		listAlbumAdapter = null;
        if (listPhotoadapter != null) {
        	listPhotoadapter.clear();
		}
		if(gridView != null){
			gridView.removeAllViewsInLayout();
			gridView.setAdapter(null);
			gridView.setOnItemClickListener(null);
		}
	}
}
