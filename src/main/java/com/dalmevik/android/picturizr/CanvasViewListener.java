/*
 * Callbacks that CanvasView sends on a non-drag tap and on a refused overlay.
 */
package com.dalmevik.android.picturizr;

public interface CanvasViewListener {
	public void onCanvasTap();
	public void onMaxOverlayReached();
}
