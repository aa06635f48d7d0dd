/*
 * Requests the photo composite controller passes up to its owner: photo sources, undoing the
 * photo, undo-all confirmation, help, saving, settings and the overlay limit.
 */
package com.dalmevik.android.picturizr;

public interface PhotoCompositeControllerListener {

    public void onMaxOverlayReached();

    public void onNewPhoto();

    public void onCameraPhoto();

    public void onAlbumPhoto();

    public void onFacebookPhoto();

    public void onGetMore();

    public void onUndoPhoto();

    public void onUndoConfirmation();

    public void onHelp();

    public void onSaveComposite();

    public void onSettings();
}
