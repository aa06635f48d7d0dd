/*
 * Shows a settings menu whose rows come from SettingsAdapter. onItemClick dispatches taps by row
 * position: 0 opens download management, 1 opens help, 2 clears the HTTP cache and 3 logs out of
 * Facebook. For logout, the saved Facebook session is restored and logout runs on a background
 * thread while a progress dialog shows. Back on the UI thread, the session is saved again, the
 * adapter is rebuilt and the dialog is dismissed.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {

    private RelativeLayout mainView;
    private ListView lstMenu;
    private SettingsAdapter settingsAdapter;
    private ProgressDialog pdlgSpinner;
    private ImageView btnClose;


    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The layout is inflated into mainView so the list can be found through it.
        mainView = (RelativeLayout) View.inflate(this,
                                                 R.layout.settings,
                                                 null
                                                );
        setContentView(mainView);
        btnClose=(ImageView)findViewById(R.id.btnCloseSettings);
        btnClose.setOnClickListener(CloseListener);
       
        lstMenu = (ListView) mainView.findViewById(R.id.lstMenu);
        settingsAdapter = new SettingsAdapter(this);
        lstMenu.setAdapter(settingsAdapter);
        lstMenu.setOnItemClickListener(this);
        // Built once here and reused by every logout.
        pdlgSpinner = new ProgressDialog(this);
        pdlgSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdlgSpinner.setMessage("Logging out...");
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
        this.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Only requests a garbage collection; the runtime may ignore it.
        final Runtime r = Runtime.getRuntime();
        r.gc();
    }


	private View.OnClickListener CloseListener = new View.OnClickListener(){

		public void onClick(View v) {
				// Close reports RESULT_OK to the caller, while Back finishes with no result set.
				SettingsActivity.this.setResult(RESULT_OK);
				SettingsActivity.this.finish();
				SettingsActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
		}
    };


    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(final AdapterView<?> sender,
                            final View view,
                            final int position,
                            final long id
                           ) {
        // Positions must match the row order SettingsAdapter produces; a position not handled here
        // does nothing.
        if (position == 0) {
        	Intent manageDownload = new Intent(getBaseContext(), ManageDownloadActivity.class);
    		startActivity(manageDownload);
    		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        	
        } else if (position == 1) {
            // Help replaces this screen. Because finish runs before the help activity starts, this
            // activity is already off the back stack.
            this.finish();
            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            final Intent help = new Intent(getBaseContext(),
                                           HelpActivity.class
                                          );

            startActivity(help);

            this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            
        } else if (position == 2) {
            final HttpCacheManager cacheManager = HttpCacheManager.getInstance(getBaseContext());
            // HttpCacheManager is obtained as a shared instance, so clearing it affects every user
            // of that cache.
            cacheManager.clearCache();
            Toast.makeText(getBaseContext(),"Cache Cleared.",Toast.LENGTH_LONG).show();
        } else if(position==3){
        	pdlgSpinner.show();
            final Facebook faceBook=new Facebook();
            // Loads the stored session into a fresh Facebook object so that logout acts on that
            // session.
            SessionStore.restore(faceBook, SettingsActivity.this);
            // The logout request runs off the UI thread, so the spinner shows while it waits.
            new Thread() {
                public void run() {
                    try {
                        faceBook.logout(SettingsActivity.this);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Posted to the main thread because it touches views. It also runs after
                    // either caught exception, so the spinner is dismissed and the session is
                    // saved even when logout fails.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            SessionStore.save(faceBook, SettingsActivity.this);
                            settingsAdapter = new SettingsAdapter(SettingsActivity.this);
                            lstMenu.setAdapter(settingsAdapter);
                            lstMenu.setOnItemClickListener(SettingsActivity.this);
                            pdlgSpinner.dismiss();
                        }
                    });
                }
            }.start();
        }
    }
}
