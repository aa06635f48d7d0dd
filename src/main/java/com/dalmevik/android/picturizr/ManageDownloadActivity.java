/*
 * Shows every name in the app's private files directory except "cache" as a grid of thumbnails,
 * each with a delete button. The items list is handed to the adapter as the same list object, so a
 * grid position is also an index into items. onRemove deletes the file, removes the name at that
 * index and sets the adapter again so the grid redraws. The close button and back both finish with
 * a fade.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ManageDownloadActivity extends Activity implements
		ManageDownloadListener {
	ManagerDownloadAdapter		downloadManagerAdapter;
	GoogleAnalyticsTracker		tracker;

	ArrayList<String>			items	= new ArrayList<String>();
	GridView					downloadContainer;
	ImageView					btnClose;

	private View.OnClickListener	CloseListener	= new View.OnClickListener() {
													public void onClick(View arg0) {
														finish();
														overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
													}
												};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("/downloadView");

		setContentView(R.layout.manage_download);

		btnClose = (ImageView) this.findViewById(R.id.btnCloseSettings);
		btnClose.setOnClickListener(CloseListener);

		downloadContainer = (GridView) this.findViewById(R.id.downloadGridView);
		downloadManagerAdapter = new ManagerDownloadAdapter(this);

		String[] files = this.getFilesDir().list();
		Collections.addAll(items, files);

		// Removes the first entry named "cache", if there is one.
		items.remove("cache");
		downloadManagerAdapter.addItem(items);
		downloadManagerAdapter.setListener(this);
		downloadContainer.setAdapter(downloadManagerAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected void onDestroy() {
		super.onDestroy();

		Runtime r = Runtime.getRuntime();
		// Only a request; the runtime may ignore it.
		r.gc();
	}

	@Override
	public void onRemove(int index) {
		// need to remove from adapter, and also file from storage
		File dir = this.getFilesDir();
		// The index is the grid position stored in the delete button's tag, which matches items
		// because the adapter shares this list.
		File file = new File(dir, items.get(index));
		// The name is removed below whatever delete returns.
		file.delete();

		items.remove(index);
		downloadManagerAdapter.addItem(items);
		// Setting the adapter again rebuilds every cell, so each delete button's tag matches its
		// shifted position.
		downloadContainer.setAdapter(downloadManagerAdapter);
		downloadContainer.invalidate();

	}
}
