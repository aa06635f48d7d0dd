package com.dalmevik.android.picturizr;

import android.content.Context;
import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One row per album of a Graph answer's "data" array, by its name, in the answer's order, so a
 * position indexes the dialog's albumArray.
 */
public class FacebookAlbumAdapter extends FacebookMenuAdapter {

	public FacebookAlbumAdapter(Context context, String jsonData, String accessToken) {
		super(context, albumNames(jsonData));
	}

	private static List<String> albumNames(String jsonData) {
		List<String> names = new ArrayList<String>();
		try {
			JSONArray albums = Util.parseJson(jsonData).getJSONArray("data");
			for (int i = 0; i < albums.length(); i++) {
				names.add(albums.getJSONObject(i).optString("name"));
			}
		} catch (JSONException e) {
			Log.w("FB", "JSON Error in response: " + e.toString());
		} catch (FacebookError e) {
			Log.w("FB", "Facebook Error in response: " + e.getMessage());
		}
		return names;
	}
}
