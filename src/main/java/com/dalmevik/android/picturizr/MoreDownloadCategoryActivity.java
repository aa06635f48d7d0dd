/*
 * Lists download categories fetched by GenericItemLoader from a URL built from two string
 * resources, and opens MoreDownloadOverlayActivity for the chosen one. Categories load on each
 * resume and are cleared on pause, so the adapter holds items only while the screen is shown. The
 * chosen category's "value" goes to the next screen as KEYWORD. When that screen returns OK with a
 * download URL, this activity passes the URL back as its own result and finishes. Each pick
 * records a page view with the tracker.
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

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dalmevik.framework.android.xml.generic.GenericItem;
import com.dalmevik.framework.android.xml.generic.GenericItemLoader;
import com.dalmevik.framework.android.xml.generic.GenericItemLoaderDelegate;

public class MoreDownloadCategoryActivity extends Activity implements
		AdapterView.OnItemClickListener, GenericItemLoaderDelegate {
	private RelativeLayout				mainView;
	private ListView					lstCategories;
	private ImageView					btnClose;
	private MoreDownloadCategoryAdapter	moreDownloadAdapter;
	GoogleAnalyticsTracker				tracker;

	private View.OnClickListener		CloseListener	= new View.OnClickListener() {
															public void onClick(View arg0) {
																finish();
																overridePendingTransition(R.anim.fade_in,
																		R.anim.fade_out);
															}
														};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		mainView = (RelativeLayout) View.inflate(this, R.layout.more_download, null);
		setContentView(mainView);
		btnClose = (ImageView) this.findViewById(R.id.btnCloseSettings);

		btnClose.setOnClickListener(CloseListener);
		lstCategories = (ListView) mainView.findViewById(R.id.lstCategories);

		moreDownloadAdapter = new MoreDownloadCategoryAdapter(this);
		lstCategories.setAdapter(moreDownloadAdapter);
		lstCategories.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The close listener is set again because onPause clears it; the adapter returns only once
		// items arrive in loaderItemReady.
		tracker = GoogleAnalyticsTracker.getInstance();
		btnClose.setOnClickListener(CloseListener);
		// Fetches the categories again on each resume, since onPause emptied the adapter.
		Load();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Detaches the list and button while paused; onResume restores them.
		lstCategories.setBackgroundDrawable(null);
		lstCategories.setAdapter(null);
		btnClose.setOnClickListener(null);
		moreDownloadAdapter.clear();
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}

	protected void onDestroy() {
		super.onDestroy();
		lstCategories.setBackgroundDrawable(null);
		lstCategories.setAdapter(null);
		btnClose.setOnClickListener(null);
		moreDownloadAdapter.clear();
		mainView.setBackgroundDrawable(null);

		Runtime r = Runtime.getRuntime();
		r.gc();
	}

	public void onItemClick(AdapterView<?> sender, View view, int position,
			long id) {
		GenericItem category = (GenericItem) moreDownloadAdapter.getItem(position);
		// Set tracking for moreDownload category print
		if (category.get("value").equalsIgnoreCase("Frames"))
			tracker.trackPageView("/picturizrStoreView/frame/" + category.get("value"));
		else if (category.get("value").equalsIgnoreCase("Your-Face-Here"))
			tracker.trackPageView("/picturizrStoreView/frame/" + category.get("value"));
		else
			tracker.trackPageView("/picturizrStoreView/overlay/" + category.get("value"));
		// The list is emptied before the next screen starts; returning resumes this activity and
		// loads it again.
		lstCategories.setBackgroundDrawable(null);
		lstCategories.setAdapter(null);
		btnClose.setOnClickListener(null);
		moreDownloadAdapter.clear();
		// show the overlays of the chosen category
		Intent moreOverlay = new Intent(getBaseContext(), MoreDownloadOverlayActivity.class);
		moreOverlay.putExtra("KEYWORD", category.get("value"));

		// The request code must match the check in onActivityResult.
		startActivityForResult(moreOverlay, Constants.MORE_DOWNLOADS);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and other request codes leave this screen open; an OK result must
		// carry extras with DOWNLOAD_URL.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.MORE_DOWNLOADS) {
				String url = (String) data.getExtras().get(Constants.DOWNLOAD_URL);
				Intent intentData = new Intent();
				intentData.putExtra(Constants.DOWNLOAD_URL, url);
				setResult(RESULT_OK, intentData);
				finish();
			}
		}
	}

	/**
	 * Each call starts a new loader on the URL formed by joining CMS_HOME and CMS_CATEGORIES.
	 */
	public void Load() {
		GenericItemLoader loader = new GenericItemLoader(this);
		loader.setListener(this);
		loader.execute(getResources().getString(R.string.CMS_HOME)
				+ getResources().getString(R.string.CMS_CATEGORIES));
	}

	@Override
	public void loaderFinished(Object loader, int itemCount) {
	}

	@Override
	public void loaderItemReady(Object loader, GenericItem item, boolean fromCache) {

		// Every arriving item sets the adapter again and invalidates the list so it shows at once.
		moreDownloadAdapter.addItem(item);
		lstCategories.setAdapter(moreDownloadAdapter);
		lstCategories.invalidate();
	}

	@Override
	public void loaderCancelled(Object loader) {
	}

	@Override
	public void loaderError(Object loader, Throwable error) {
	}

	@Override
	public void loaderStarted(Object loader) {
		// Clears items from an earlier load so a reload does not list them twice.
		moreDownloadAdapter.clear();
	}
}
