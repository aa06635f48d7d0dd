/*
 * Parses a Graph-style JSON response whose "data" array holds one entry per photo or person, and
 * serves each entry to a grid as a thumbnail layout wrapping an HttpImageView. getView builds the
 * thumbnail for a position on its first request, picks the image URL by displayType, and caches
 * the layout in a SparseArray keyed by position. Later calls return the cached layout and ignore
 * convertView. setDisplayType must be called before the grid draws, because the URL form is fixed
 * when a thumbnail is built. clear empties the cache so that getView builds the thumbnails again.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.dalmevik.framework.android.ui.image.HttpImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPhotoAdapter extends BaseAdapter {
	private Context context;
	private String fbAccessToken;
	float screenWidthRatio;
	float screenHeightRatio;
	int displayWidth;
    int displayHeight;
    /**
     * One of the dialog's DISPLAY_ constants. The default of 0 matches none of the URL branches in
     * getView, which then leaves the URL empty.
     */
    int displayType;  
    // The Graph server is the stand-in's, which the CMS_HOME setting points at.
    String fbDomain;
    /**
     * These are appended after fbDomain and an entry id, then the token: the square form for
     * friends and the thumbnail form for tagged photos.
     */
    String params_square = "/picture?type=square&access_token=";
    String params_thumbnail = "/picture?type=thumbnail&access_token=";
    
    private SparseArray<LinearLayout> thumbnails;
    private JSONArray dataArray;
    private JSONObject json;

    /**
     * A response that fails to parse, or has no "data", leaves dataArray as the empty array, so
     * getCount returns 0.
     */
    public FacebookPhotoAdapter(Context c, String jsonData, String fbAccessToken) {
        context = c;
        fbDomain = c.getString(R.string.CMS_HOME) + "graph/";
        this.fbAccessToken = fbAccessToken;
        
        dataArray = new JSONArray();
        thumbnails = new SparseArray<LinearLayout>();
        
        try {
			json = Util.parseJson(jsonData);
			dataArray = json.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FacebookError e) {
			e.printStackTrace();
		}
    }

    public int getCount() {
        return dataArray.length();
    }
    
    public void setDisplayType(int type){
    	displayType = type;
    }

    /**
     * Returns null for a position outside the data array, because getJSONObject then throws.
     */
    public Object getItem(int position) {
    	JSONObject dataDetail = null;
		try {
			dataDetail = dataArray.getJSONObject(position);
		} catch (JSONException e) {
			Log.w("FB", "JSON Error in response: " + e.toString());
		}
        return dataDetail;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

    	LinearLayout thumbnailLayout = null;
    	HttpImageView photo;
    	RelativeLayout.LayoutParams layout;

    	String thumbnailURL = "";

    	// Thumbnails are built once and cached under their position for later calls, in
    	// whatever order the positions are first requested.
    	if (thumbnails.get(position) == null) {	    	
			try {
				JSONObject data = dataArray.getJSONObject(position);				
				// DISPLAY_PHOTO entries carry their own picture URL. The other two types build one
				// from the id, e.g. fbDomain + "123" + params_square + token. Any other type keeps
				// the empty URL.
				if(displayType == FacebookPhotoDialog.DISPLAY_PHOTO){
					thumbnailURL = data.getString("picture");
				} else if(displayType == FacebookPhotoDialog.DISPLAY_FRIENDS_PHOTO){					
					thumbnailURL = fbDomain + data.getString("id") + params_square + fbAccessToken;
				} else if(displayType == FacebookPhotoDialog.DISPLAY_TAGGED_PHOTO){
					thumbnailURL = fbDomain + data.getString("id") + params_thumbnail + fbAccessToken;
				} 
				
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	
			thumbnailLayout = (LinearLayout) View.inflate(parent.getContext(), R.layout.fb_thumbnail, null);
	
	        getMetrics(context.getResources());
	        
	        // The ratios compare the screen with a 320x480 reference. For a 480x800 portrait
	        // screen the height ratio is 800/480 ≈ 1.67, so the 50-pixel row becomes 83 pixels.
	        screenWidthRatio = displayWidth/320f;
            screenHeightRatio = displayHeight/480f;
            
            try{
            	layout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, (int)(50 * screenHeightRatio));
            	
            	photo = new HttpImageView(context);
            	photo.cancelLoading();
            	photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            	photo.loadImage(thumbnailURL,context);	
            
            	photo.setLayoutParams(layout);
            	thumbnailLayout.addView(photo);
            	// The layout is cached only after the image view has been added. If anything above
            	// throws, nothing is cached and the next call for this position tries again.
            	thumbnails.put(position, thumbnailLayout);
            } catch (RuntimeException err) {
                Log.w("FB Photo Adapter", "Error loading image.");
            }
    	}
    	
    	if (thumbnails.get(position) != null) {
            return thumbnails.get(position);
        }
    	
        // Reached only when the build threw: the bare inflated layout is returned without being
        // cached.
        return thumbnailLayout;
    }
    
    /**
     * Orientation decides which side counts as width. In landscape the longer side is used, so
     * 480x800 metrics give width 800 and height 480.
     */
    private void getMetrics(Resources appResources){
		DisplayMetrics metrics = appResources.getDisplayMetrics();
		if(appResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(metrics.widthPixels,metrics.heightPixels);
		} else {
			displayWidth = Math.min(metrics.widthPixels,metrics.heightPixels);
		}
		
		if(appResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(metrics.widthPixels,metrics.heightPixels);
		} else {
			displayHeight = Math.max(metrics.widthPixels,metrics.heightPixels);
		}
	}
    
    /**
     * Clears each cached layout's background, then empties the cache, so later getView calls build
     * fresh thumbnails.
     */
    public void clear(){
    	for(int i=0; i<thumbnails.size(); i++){
    		thumbnails.valueAt(i).setBackgroundDrawable(null);
    	}
    	thumbnails.clear();
    }
    
	static class ViewHolder {
		LinearLayout thumbnail;
		TextView name; 
		TextView publisher;
	}
}
