/*
 * Lists category items as one-line rows of the form value(count), holding them in an ArrayList
 * that callers fill with addItem and empty with clear; the count, items and ids all come from that
 * list.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmevik.framework.android.xml.generic.GenericItem;

import java.util.ArrayList;

public class MoreDownloadCategoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GenericItem> overlayData;
	
	public MoreDownloadCategoryAdapter(Context context){
		this.context	= context;
		this.overlayData	= new ArrayList<GenericItem>();
	}
	
	@Override
	public int getCount() {
		return this.overlayData.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.overlayData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Ids start at 1, so position 0 gets id 1.
		return pos + 1;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View row	= View.inflate(this.context, R.layout.listview_category, null);
		
		// An item with value Hats and count 12 shows as Hats(12).
		String genre_value	= this.overlayData.get(pos).get("value") + "(" + this.overlayData.get(pos).get("count") + ")";
		((TextView)row.findViewById(R.id.name)).setText(genre_value);
		return row;
	}

	public void addItem(GenericItem dataItem){
		this.overlayData.add(dataItem);
	}
	
	public Object getOverlay(int pos) {
		return overlayData.get(pos);
	}

	public void clear(){
		this.overlayData.clear();
	}
	
}
