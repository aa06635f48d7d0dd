/*
 * Callback that reports a delete tap with the item's grid position.
 */
package com.dalmevik.android.picturizr;

public interface ManageDownloadListener {
	public void			onRemove(int index);
}
