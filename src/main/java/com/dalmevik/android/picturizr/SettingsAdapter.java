package com.dalmevik.android.picturizr;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;

/**
 * The four rows of SettingsActivity, in the order its onItemClick reads them. The logout row is
 * drawn from the Facebook session stored when the adapter is made.
 */
public class SettingsAdapter extends BaseAdapter {
	private Context context;
	private String[] rows = { "Manage Downloads", "Help", "Clear Cache", "Facebook Logout" };
	private boolean loggedIn;

	public SettingsAdapter(Context context) {
		this.context = context;
		loggedIn = SessionStore.restore(new Facebook(), context);
		if (!loggedIn) {
			rows[3] = "Facebook Logout (not logged in)";
		}
	}

	public int getCount() {
		return rows.length;
	}

	public Object getItem(int position) {
		return rows[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = View.inflate(context, R.layout.settings_listview, null);
		TextView name = (TextView) row.findViewById(R.id.name);
		name.setText(rows[position]);
		if (position == 3 && !loggedIn) {
			name.setTextColor(Color.GRAY);
		}
		return row;
	}
}
