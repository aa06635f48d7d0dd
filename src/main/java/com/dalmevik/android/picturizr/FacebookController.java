package com.dalmevik.android.picturizr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.dalmevik.framework.android.http.cache.HttpCacheManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in to Facebook, restoring the stored session when it is still valid. Without the
 * SHARELOCALPHOTO extra it shows FacebookPhotoDialog and finishes with the chosen photo's http
 * address as the result's data; with it, it posts that file of the app's storage to the user's
 * photos. Each Graph request runs off the UI thread; a failed one finishes with RESULT_CANCELED.
 */
public class FacebookController extends Activity implements FacebookPhotoDialogListener {

	/**
	 * Intent extra key for the photo to share
	 */
	public static String SHARELOCALPHOTO = "ShareLocalPhoto";

	private static final int PAGE_SIZE = 32;

	private Facebook facebook;
	private String graphUrl;
	private FacebookPhotoDialog dialog;
	// Graph path of the photo list on screen, read again for the next and previous pages.
	private String photoPath;

	private interface GraphAnswer {
		void onAnswer(String json);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		graphUrl = getString(R.string.CMS_HOME) + "graph/";
		facebook = new Facebook();
		facebook.setGraphUrl(graphUrl);

		if (SessionStore.restore(facebook, this)) {
			onSignedIn();
		} else {
			facebook.authorize(this, new String[] { "user_photos", "friends_photos", "publish_stream" },
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							SessionStore.save(facebook, FacebookController.this);
							onSignedIn();
						}

						public void onFacebookError(FacebookError e) {
							finishWith(RESULT_CANCELED, null);
						}

						public void onCancel() {
							finishWith(RESULT_CANCELED, null);
						}
					});
		}
	}

	private void onSignedIn() {
		Uri photo = getIntent().getParcelableExtra(SHARELOCALPHOTO);
		if (photo != null) {
			sharePhoto(photo.toString());
			return;
		}
		dialog = new FacebookPhotoDialog(this);
		dialog.setListener(this);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				finishWith(RESULT_CANCELED, null);
			}
		});
		dialog.show();
		graphRequest("me", null, null, new GraphAnswer() {
			public void onAnswer(String json) {
				dialog.loadMainSelection(json, facebook.getAccessToken());
			}
		});
	}

	private void sharePhoto(final String fileName) {
		new Thread() {
			public void run() {
				Bundle params = new Bundle();
				try {
					InputStream in = openFileInput(fileName);
					params.putByteArray("picture", HttpCacheManager.readFully(in));
					in.close();
				} catch (IOException e) {
					failed(e);
					return;
				}
				graphRequest("me/photos", params, "POST", new GraphAnswer() {
					public void onAnswer(String json) {
						finishWith(RESULT_OK, null);
					}
				});
			}
		}.start();
	}

	/**
	 * Runs the request off the UI thread and hands a Graph answer that isn't an error to the
	 * callback on the UI thread.
	 */
	private void graphRequest(final String path, final Bundle params, final String method,
			final GraphAnswer answer) {
		new Thread() {
			public void run() {
				try {
					final String json = method == null ? facebook.request(path, params == null ? new Bundle() : params)
							: facebook.request(path, params, method);
					Util.parseJson(json);
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) answer.onAnswer(json);
						}
					});
				} catch (Exception e) {
					failed(e);
				}
			}
		}.start();
	}

	private void failed(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), "Facebook request failed.", Toast.LENGTH_LONG).show();
				finishWith(RESULT_CANCELED, null);
			}
		});
	}

	private void finishWith(int resultCode, Intent data) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		setResult(resultCode, data);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void loadPhotos(String path, final int displayType) {
		photoPath = path;
		Bundle params = new Bundle();
		params.putString("limit", String.valueOf(PAGE_SIZE));
		params.putString("offset", String.valueOf((dialog.getPageNumber() - 1) * PAGE_SIZE));
		graphRequest(path, params, null, new GraphAnswer() {
			public void onAnswer(String json) {
				dialog.loadPhotoView(json, facebook.getAccessToken(), displayType);
			}
		});
	}

	public void onLogout() {
		try {
			facebook.logout(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SessionStore.clear(this);
		finishWith(RESULT_CANCELED, null);
	}

	public void onMyPhotoAlbum() {
		graphRequest("me/albums", null, null, new GraphAnswer() {
			public void onAnswer(String json) {
				dialog.loadPhotoAlbums(json, facebook.getAccessToken());
			}
		});
	}

	public void onAllTaggedPhoto() {
		dialog.setPageNumber(1);
		loadPhotos("me/photos", FacebookPhotoDialog.DISPLAY_TAGGED_PHOTO);
	}

	public void onMyFriendsPhoto() {
		dialog.setPageNumber(1);
		loadPhotos("me/friends", FacebookPhotoDialog.DISPLAY_FRIENDS_PHOTO);
	}

	public void onAlbumSelected(JSONObject selectedAlbum) {
		dialog.setPageNumber(1);
		loadPhotos(selectedAlbum.optString("id") + "/photos", FacebookPhotoDialog.DISPLAY_PHOTO);
	}

	public void onNextPhotos(int displayType) {
		loadPhotos(photoPath, displayType);
	}

	public void onPrevPhotos(int displayType) {
		loadPhotos(photoPath, displayType);
	}

	public void onPhotoSelected(JSONObject selectedPhoto, int displayType) {
		try {
			// A friend stands for the friend's picture, served by the same Graph server.
			String address = displayType == FacebookPhotoDialog.DISPLAY_FRIENDS_PHOTO
					? graphUrl + selectedPhoto.getString("id") + "/picture?access_token=" + facebook.getAccessToken()
					: selectedPhoto.getString("source");
			finishWith(RESULT_OK, new Intent().setData(Uri.parse(address)));
		} catch (JSONException e) {
			failed(e);
		}
	}
}
