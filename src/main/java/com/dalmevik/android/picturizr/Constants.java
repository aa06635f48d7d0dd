/*
 * Shared string keys, a file name and integer codes: preference and intent-extra keys, app states
 * 0–2, and action codes 0–11. Of these codes, PHOTO_SOURCE_ALBUM, PHOTO_SOURCE_CAMERA and
 * PHOTO_SOURCE_FACEBOOK serve as startActivityForResult request codes in EditPhotoSourceActivity.
 */
package com.dalmevik.android.picturizr;

public class Constants {
	public static final String TAG = "Picturizr";

	public static final String PREFERENCE_NAME = "PicturizrPreference";
	public static final String PREFERENCE_LEVEL_INDEX = "sourcePhotoURI";
	public static final String PREFERENCE_STATE = "appState";
	public static final String KEYNAME_SOURCE_PHOTO = "sourcePhoto";
	public static final String KEYNAME_FACEBOOK_PHOTO = "facebookPhoto";
	public static final String DOWNLOAD_URL = "download_url";
	/**
	 * Used as the title of the MediaStore entry created for a camera capture.
	 */
	public static final String PHOTO_SOURCE_FILENAME = "photo_source.jpg";

	public final static int APP_STATE_LAUNCHING = 0;
	public final static int APP_STATE_PHOTO_SOURCE = 1;
	public final static int APP_STATE_READY = 2;

	/**
	 * The twelve codes from here down run 0–11 without repeats, so a result handler can tell any
	 * two of them apart.
	 */
	public static final int PHOTO_SOURCE = 0;
	public static final int PHOTO_SOURCE_ALBUM = 1;
	public static final int PHOTO_SOURCE_CAMERA = 2;

	public final static int NEW_PHOTO_ALBUM = 3;
	public final static int NEW_PHOTO_CAMERA = 4;
	public final static int NEW_PHOTO_FACEBOOK = 5;
	public final static int SAVE_COMPOSITE = 6;
	public final static int PHOTO_SOURCE_FACEBOOK = 7;
	public final static int MORE_DOWNLOADS = 8;
	public final static int PHOTO_SHARE_FACEBOOK = 9;
	public final static int PHOTO_SHARE_TWITTER = 10;
	public final static int SETTINGS = 11;

}
