/*
 * Lists the overlays found for one search keyword and hands a chosen one to the detail screen.
 * onCreate sets up the list and title, then Load starts a GenericItemLoader on CMS_HOME +
 * CMS_SEARCH + "/" + keyword. This activity is the loader's delegate: loaderStarted empties the
 * adapter and each loaderItemReady adds a row. A tap records a page view and opens
 * MoreDownloadDetailActivity for a result, which onActivityResult passes up to this screen's
 * caller.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dalmevik.framework.android.xml.generic.GenericItem;
import com.dalmevik.framework.android.xml.generic.GenericItemLoader;
import com.dalmevik.framework.android.xml.generic.GenericItemLoaderDelegate;

public class MoreDownloadOverlayActivity extends Activity 
		implements AdapterView.OnItemClickListener, GenericItemLoaderDelegate{
	private RelativeLayout mainView;
	/**
	 * Default search keyword and title when the KEYWORD extra is missing.
	 */
	private String keyword	= "eyes";
	private ListView lstOverlays;
	/**
	 * Nulled in onDestroy; loaderItemReady checks for that, so items arriving later are dropped.
	 */
	private MoreDownloadOverlayAdapter moreDownloadAdapter;
	private ImageView btnClose;
	private ImageView btnBack;

	Bundle extras;
	GoogleAnalyticsTracker tracker;
    private View.OnClickListener CloseListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intentData = new Intent();
	 		intentData.putExtra(Constants.DOWNLOAD_URL, "");
	 		MoreDownloadOverlayActivity.this.setResult(RESULT_OK, intentData);
			finish();
		}
	};
	
    private View.OnClickListener BackListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = GoogleAnalyticsTracker.getInstance();
        
		this.mainView	= (RelativeLayout) View.inflate(this, R.layout.more_download_overlay, null);
		setContentView(this.mainView);
		
		this.btnClose	= (ImageView)this.findViewById(R.id.btnCloseSettings);
		this.btnClose.setOnClickListener(this.CloseListener);
		
		this.btnBack	= (ImageView)this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this.BackListener);
		this.btnBack.setVisibility(View.VISIBLE);
		
		this.lstOverlays	= (ListView)this.mainView.findViewById(R.id.lstCategories);
		this.moreDownloadAdapter = new MoreDownloadOverlayAdapter(this);
		this.lstOverlays.setAdapter( this.moreDownloadAdapter );
		this.lstOverlays.setOnItemClickListener(this);
		
		
		this.extras = getIntent().getExtras();
        if (extras != null && this.extras.get("KEYWORD")!=null) {
            this.keyword = (String) this.extras.get("KEYWORD");
        }
        TextView txtTitle = (TextView)this.mainView.findViewById(R.id.title);
        txtTitle.setText( this.keyword );
        this.Load();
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
		// Detaches the listeners and the adapter and clears the cached rows so the views and
		// images they hold can be released.
		this.lstOverlays.setBackgroundDrawable(null);
		this.lstOverlays.setAdapter(null);
		
		this.btnClose.setOnClickListener(null);
		this.btnBack.setOnClickListener(null);
		
		this.moreDownloadAdapter.clear();
		this.moreDownloadAdapter = null;
		this.mainView.setBackgroundDrawable(null);
		this.mainView.removeAllViews();
	}

	public void onItemClick(AdapterView<?> aview, View view, int pos, long arg3) {
		GenericItem overlay = (GenericItem)this.moreDownloadAdapter.getItem(pos);

		// substring keeps the last slash, so an overlay path ending in /hat.png gives /hat.png,
		// which joins the page path without an extra separator.
		String filename = overlay.get("overlay").substring( overlay.get("overlay").lastIndexOf("/") );
		
		// Frames and Your-Face-Here, matched ignoring case, are tracked under frame; every other
		// keyword goes under overlay, for example /picturizrStoreView/overlay/eyes/hat.png.
		if(this.keyword.equalsIgnoreCase("Frames")){
			this.tracker.trackPageView("/picturizrStoreView/frame/" + this.keyword + filename);
		}
		else if(this.keyword.equalsIgnoreCase("Your-Face-Here")){
			this.tracker.trackPageView("/picturizrStoreView/frame/" + this.keyword + filename);
		}
		else{
			this.tracker.trackPageView("/picturizrStoreView/overlay/" + this.keyword + filename);
		}
		
		// The detail screen reads these three extras by the same names.
		Intent moreOverlay = new Intent(this.getBaseContext(), MoreDownloadDetailActivity.class);
	    moreOverlay.putExtra("TITLE", overlay.get("title"));
	    moreOverlay.putExtra("THUMBNAIL",overlay.get("thumbnail"));
	    moreOverlay.putExtra("OVERLAY",overlay.get("overlay"));
	    
		// MORE_DOWNLOADS is the request code checked in onActivityResult.
		startActivityForResult(moreOverlay, Constants.MORE_DOWNLOADS);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the detail screen is forwarded, including the empty DOWNLOAD_URL
        // from Close. Back yields RESULT_CANCELED and leaves this list open.
        if(resultCode == Activity.RESULT_OK 
        		&& requestCode == Constants.MORE_DOWNLOADS ){
        	// The value is the saved file name, or empty when the detail screen was closed.
        	String url	= (String)data.getExtras().get(Constants.DOWNLOAD_URL);
        	Intent intentData = new Intent();
	 		intentData.putExtra(Constants.DOWNLOAD_URL, url);
	 		this.setResult(RESULT_OK, intentData);
			finish();
        }
    }
    
    public void Load(){		
		GenericItemLoader loader = new GenericItemLoader(this);
        loader.setListener(this);
        String CMS_HOME = this.getResources().getString(R.string.CMS_HOME);
		String CMS_MORE = this.getResources().getString(R.string.CMS_SEARCH);
        // With keyword eyes the request goes to CMS_HOME, then CMS_SEARCH, then /eyes; spaces in
        // the keyword are not encoded here.
        loader.execute(CMS_HOME + CMS_MORE + "/" + this.keyword);
	 }
	
	/**
	 * Finish, cancel and error leave the list as loaded so far, which after an error may be empty
	 * or partial.
	 */
	public void loaderFinished(Object sender, int loadedCount) {	
		
	}

	public void loaderCancelled(Object sender) {
		
	}

	public void loaderError(Object sender, Throwable error) {
		
	}

	public void loaderItemReady(Object sender, GenericItem dataItem, boolean fromCache) {
		if( this.moreDownloadAdapter!=null ){
			this.moreDownloadAdapter.addItem(dataItem);
			// Setting the adapter again makes the list re-read the count, since no change is
			// notified.
			this.lstOverlays.setAdapter(this.moreDownloadAdapter);
			this.lstOverlays.invalidate();

		}
	}

	public void loaderStarted(Object loader) {
		// Empties the list before a load so that a repeated Load does not duplicate rows.
		this.moreDownloadAdapter.clear();
	}
}
