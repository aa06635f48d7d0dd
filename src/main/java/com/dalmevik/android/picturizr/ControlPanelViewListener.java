/*
 * Callbacks for control panel actions: choosing photos, overlays and frames, flipping and fading,
 * undo, reordering, activating and removing layers by index, saving, settings and help.
 */
package com.dalmevik.android.picturizr;

public interface ControlPanelViewListener {
	public void onNewPhoto();
	public void onFlipImage();
	public void onUndo();
	public void onUndoAll();
	public void onGetMore();
	public void onHelp();
	public void onSaveComposite();
	public void onOverlaySelected(int resourceId);
	public void onOverlaySelected(String filePath);
	public void onSettings();
	public void onOrder(int index);
	public void onSetActive(int index);
	public void onRemove(int index);
	public void onFrameSelected(int resourceId);
	public void onFadeImage(int alpha);
	
}
