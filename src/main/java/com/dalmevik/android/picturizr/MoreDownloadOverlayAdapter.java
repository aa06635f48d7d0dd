/*
 * Adapts overlay items to rows that show the title, "published by" and the author, and a thumbnail
 * loaded over HTTP from CMS_HOME. getView builds each row once, keeps it in rows and returns the
 * cached view on later calls. clear drops both the items and the cached rows. The owning activity
 * adds items one at a time and clears the adapter before each load.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevik.framework.android.ui.image.HttpImageView;
import com.dalmevik.framework.android.xml.generic.GenericItem;

import java.util.ArrayList;

public class MoreDownloadOverlayAdapter extends BaseAdapter {
	private ArrayList<GenericItem> overlayData;
	
	/**
	 * The context is not kept; rows use the parent's context.
	 */
	public MoreDownloadOverlayAdapter(Context context){
		this.overlayData	= new ArrayList<GenericItem>();
		this.rows	= new ArrayList<View>();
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
		// Ids start at 1: position 0 has id 1.
		return pos + 1;
	}
	
	public View getViewX(int pos, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		if( convertView == null ){
			convertView	= View.inflate(parent.getContext(), R.layout.listview_overlay, null);
			vholder					= new ViewHolder();
			vholder.thumbnail		= ((LinearLayout)convertView.findViewById(R.id.imageContainer));
			vholder.name			= ((TextView)convertView.findViewById(R.id.name));
			vholder.publisher		= ((TextView)convertView.findViewById(R.id.publisher));
			convertView.setTag(vholder);
		}
		else{
			vholder		= (ViewHolder)convertView.getTag();
		}
		
		vholder.name.setText( overlayData.get(pos).get("title") );
		vholder.publisher.setText( "published by " + overlayData.get(pos).get("author") );
		
		HttpImageView imageView = (HttpImageView)vholder.thumbnail.getTag();
		if( imageView==null ){
			imageView = new HttpImageView(parent.getContext());
			vholder.thumbnail.addView(imageView);
			vholder.thumbnail.setTag(imageView);
		}
		
		imageView.cancelLoading();
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.loadImage(parent.getContext().getResources().getString(R.string.CMS_HOME) + overlayData.get(pos).get("thumbnail"), parent.getContext());
		
		return convertView;
	}

	/**
	 * Row cache indexed by position; each entry is built from the item at that index.
	 */
	private ArrayList<View> rows;
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A row is built when pos is past the cache; because it is appended, pos matches its index
		// only when rows are requested in order, for example pos 3 with three cached rows.
		if(rows.size()<=pos || rows.get(pos)==null){
			View row			= View.inflate(parent.getContext(), R.layout.listview_overlay, null);
			((TextView)row.findViewById(R.id.name)).setText( overlayData.get(pos).get("title") );
			((TextView)row.findViewById(R.id.publisher)).setText( "published by " + overlayData.get(pos).get("author") );
			
			LinearLayout imageContainer					= ((LinearLayout)row.findViewById(R.id.imageContainer));
			// The container's tag holds its HttpImageView, so one image view is added per
			// container.
			HttpImageView imageView = (HttpImageView)imageContainer.getTag();
			if( imageView==null ){
				imageView = new HttpImageView(parent.getContext());
				imageContainer.addView(imageView);
				imageContainer.setTag(imageView);
			}
			// Stops any load already running on this view before the thumbnail request starts.
			imageView.cancelLoading();
			
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.loadImage(row.getContext().getResources().getString(R.string.CMS_HOME) + overlayData.get(pos).get("thumbnail"), parent.getContext());
			rows.add(row);
		}
		View row		= rows.get(pos);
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
		// Backgrounds are dropped before the cached rows are released.
		for(int i=0;i<this.rows.size();i++){
			this.rows.get(i).setBackgroundDrawable(null);
		}
		this.rows.clear();
	}
	
	static class ViewHolder{
		TextView name;
		TextView publisher;
		LinearLayout thumbnail;
	}
	
}
