/*
 * Shows the help layout, with the close button wired up once the layout is set.
 */
package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the instructions until the close button is tapped.
 */
public class HelpActivity extends Activity {

	private View.OnClickListener CloseListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			// Placed after finish, so the closing uses a fade in place of the default transition.
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.btnCloseHelp).setOnClickListener(CloseListener);
	}
}
