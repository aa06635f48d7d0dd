/*
 * Shows a list of strings as rows, each inflated from fb_album_list with its text in album_name;
 * the public constructor gives the three menu rows, and subclasses pass their own names.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows of FacebookPhotoDialog's menu, in the order its onItemClick maps them: my albums,
 * photos of me, friends' photos.
 */
public class FacebookMenuAdapter extends BaseAdapter {
	private Context context;
	private List<String> names;

	public FacebookMenuAdapter(Context context) {
		this(context, Arrays.asList("My Photo Albums", "Photos of Me", "My Friends' Photos"));
	}

	protected FacebookMenuAdapter(Context context, List<String> names) {
		this.context = context;
		// The names are copied into the adapter's own ArrayList, so later changes to the caller's
		// list do not reach the rows.
		this.names = new ArrayList<String>(names);
	}

	public int getCount() {
		return names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every call, and convertView is never reused.
		View row = View.inflate(context, R.layout.fb_album_list, null);
		((TextView) row.findViewById(R.id.album_name)).setText(names.get(position));
		return row;
	}
}
