/*
 * Callbacks the photo dialog fires for each user choice; displayType carries the DISPLAY_ code of
 * the screen showing.
 */
package com.dalmevik.android.picturizr;

import org.json.JSONObject;

public interface FacebookPhotoDialogListener {
	void onLogout();
	void onMyPhotoAlbum();
	void onAllTaggedPhoto();
	void onMyFriendsPhoto();
	void onNextPhotos(int displayType);
	void onPrevPhotos(int displayType);
	void onAlbumSelected(JSONObject selectedAlbum);
	void onPhotoSelected(JSONObject selectedPhoto, int displayType);
}
