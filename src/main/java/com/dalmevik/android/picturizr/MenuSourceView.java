/*
 * Panel with camera, album, Facebook and close buttons, each passing its tap to the listener if
 * one is set. init inflates the layout once, wires the buttons and adds the view, so nothing shows
 * until it runs. reset drops the view and the listener, so the next init inflates a fresh layout.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

public class MenuSourceView extends BaseLayout {
	public interface MenuSourceViewListener {
		void onSourceCloseClick();

		void onSourceCameraClick();

		void onSourceAlbumClick();

		void onSourceFacebookClick();
	}

	private MenuSourceViewListener	listener;
	View							view;

	public void setListener(MenuSourceViewListener listener) {
		this.listener = listener;
	}

	public MenuSourceView(Context context) {
		super(context);
	}

	/**
	 * Reuses the view already inflated and wires its buttons again.
	 */
	public void init(Context context) {
		if (view == null) {
			view = View.inflate(getContext(), R.layout.new_photo_panel, null);
		}

		ImageButton camera = (ImageButton) view.findViewById(R.id.btnNewPhotoCamera);
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while no listener is set, including after reset.
				if (listener != null)
					listener.onSourceCameraClick();
			}
		});

		ImageButton album = (ImageButton) view.findViewById(R.id.btnNewPhotoAlbum);
		album.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onSourceAlbumClick();
			}
		});

		ImageButton facebook = (ImageButton) view.findViewById(R.id.btnNewPhotoFacebook);
		facebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onSourceFacebookClick();
			}
		});

		ImageButton btnClose = (ImageButton) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.onSourceCloseClick();
			}
		});

		addView(view);
	}

	/**
	 * Does not detach the view already added to this layout.
	 */
	public void reset() {
		view = null;
		listener = null;
	}
}
