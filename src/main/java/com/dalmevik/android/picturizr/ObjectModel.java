/*
 * Holds a resource id and a file path, both set by the constructor.
 */
package com.dalmevik.android.picturizr;

public class ObjectModel {
	public int resId;
	public String resFilePath;
	
	ObjectModel(int resId, String resFilePath){
		this.resId		= resId;
		this.resFilePath		= resFilePath;
	}
		
}
