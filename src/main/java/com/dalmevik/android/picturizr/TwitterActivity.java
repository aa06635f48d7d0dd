/*
 * Posts one photo through TwitterDroid and finishes with a result for its caller. onCreate reads
 * the photo Uri from the SHARELOCALPHOTO extra, and onStart starts the post. The listener's
 * onDone, onFailed or onCancel then sets the result and calls cancelActivity, which releases the
 * client and closes the screen.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.twitter.android.TwitDroidListener;
import com.twitter.android.TwitterDroid;

public class TwitterActivity extends Activity {
	
	/**
	 * Intent extra key for the photo to share
	 */
    public static String SHARELOCALPHOTO="ShareLocalPhoto";
    private Uri uriSelectedPhoto = null;
    private boolean posted = false;

	private TwitDroidListener listenerTwitDroid=new TwitDroidListener(){

		@Override
		public void 	onCancel(){
			setResult(RESULT_CANCELED, null);
			cancelActivity();
	    }; 	 

	    @Override
		public void 	onDone(){
	    	Toast.makeText(getApplicationContext(),"Twit pic posted.",Toast.LENGTH_LONG).show();
	    	// Only a completed post returns RESULT_OK; cancel, failure and Back each return
	    	// RESULT_CANCELED.
	    	setResult(RESULT_OK, null);
			cancelActivity();
	    }; 	

	    @Override
		public void 	onFailed(){
			Toast.makeText(getApplicationContext(),"Failed to post Twit pic.",Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED, null);
			cancelActivity();
	    }; 	    	  
	};

	private TwitterDroid mTwitter=null;
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// The listener is passed in here, so every outcome of the later twitpic call arrives
		// through its three callbacks.
		mTwitter=new TwitterDroid(this, listenerTwitDroid);
        Intent intent = getIntent();
        if(intent!=null){
        	uriSelectedPhoto=(Uri)intent.getExtras().get(SHARELOCALPHOTO);
        }        
	}
	
	
	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed(){
	    setResult(RESULT_CANCELED, null);
		cancelActivity();
	}


	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart(){
		super.onStart();
        // Posts on the first start only, so returning to this activity starts no second post.
        if (!posted) {
            posted = true;
            mTwitter.twitpic(uriSelectedPhoto);
        }
	}


	/**
	 * Free allocated resources and cancel activity
	 */
	private void cancelActivity(){
		
        // The client is released and cleared only once, so a later call just finishes the
        // activity.
        if(null!=mTwitter){
        	mTwitter.release();
        	mTwitter=null;
        }
        
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	};
	
}
