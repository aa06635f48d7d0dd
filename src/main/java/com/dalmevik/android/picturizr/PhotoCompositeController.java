/*
 * Photo-editing screen that stacks four layers and routes events among them: a tappable
 * background, the canvas holding the photo and overlays, a frame image, and the control panel. It
 * listens to the canvas, the control panel and the photo-source menu. Edits go to the canvas,
 * while requests it does not handle itself go to the PhotoCompositeControllerListener. The control
 * panel's selected-object list is kept in step with the canvas image list, with entry 0 for the
 * photo. Edits set the updated flag, which getPhotoComposite checks before capturing the screen
 * again into a bitmap.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalmevik.framework.android.util.DebugLog;

import java.util.ArrayList;

public class PhotoCompositeController extends BaseLayout implements
        CanvasViewListener, ControlPanelViewListener, MenuSourceView.MenuSourceViewListener {

    /**
     * Controller states. A canvas tap toggles the control panel only while the state is READY.
     */
    private static final int READY = 0;
    private static final int NEW_PHOTO = 1;

    int controllerState;
    /**
     * Resource id of the current frame, or 0 for none. init applies it again when the layers are
     * rebuilt.
     */
    int frameResID;

    CanvasView canvasLayer;
    ImageView frameLayer;
    View backgroundLayer;
    ControlPanelView controlPanel;
    MenuSourceView newPhoto;

    Bitmap photoComposite;

    Context context;
    PhotoCompositeControllerListener listener;

    /**
     * Dirty flag. Changes to the picture set it, and getPhotoComposite clears it after a capture.
     */
    boolean updated;

    public PhotoCompositeController(Context context,PhotoCompositeControllerListener listener) {
        super(context);
        controllerState = READY;
        frameResID = 0;
        updated = false;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Each layer is created only while it is null, so a layer nulled by reset or by
     * getPhotoComposite is rebuilt here. Layers are added in drawing order, so the frame covers
     * the canvas and the control panel ends up on top.
     */
    @Override
    public void init(Context context) {
        if (backgroundLayer == null) {
            backgroundLayer = View.inflate(this.getContext(), R.layout.canvas,null);
            backgroundLayer.setOnClickListener(BackgroundOnClick);
        }
        if (canvasLayer == null) {
            canvasLayer = new CanvasView(this.getContext());
            canvasLayer.setViewListener(this);
        }
        if (frameLayer == null) {
            frameLayer = new ImageView(context);
            FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
            frameLayer.setLayoutParams(layout);
            frameLayer.setBackgroundColor(Color.TRANSPARENT);
        }
        if (controlPanel == null) {
            controlPanel = new ControlPanelView(this.getContext());
            controlPanel.setListener(this);
        }

        DebugLog.i("PhotoCompositeController","Frame Res ID: " + frameResID);
        if (frameResID > 0) {
            DebugLog.i("PhotoCompositeController", "Frame Res ID: "
                    + frameResID);
            frameLayer.setBackgroundResource(frameResID);
        }

        this.addView(backgroundLayer);
        this.addView(canvasLayer);
        this.addView(frameLayer);
        this.addView(controlPanel);
    }

    @Override
    public void reset() {
        if (controlPanel != null) {
            controlPanel.reset();
            controlPanel.removeAllViews();
            controlPanel.setBackgroundDrawable(null);
            controlPanel = null;
        }
        if (newPhoto != null) {
            newPhoto.reset();
        }
        newPhoto = null;
        backgroundLayer.setBackgroundDrawable(null);
        backgroundLayer = null;
        frameLayer.setBackgroundDrawable(null);
        frameLayer = null;
        if (canvasLayer != null) {
            canvasLayer.reset();
            canvasLayer.setBackgroundDrawable(null);
            canvasLayer = null;
        }
        listener = null;
        if (photoComposite != null) {
            photoComposite = null;
        }
        DebugLog.i("PhotoCompositeController", "Reset()");
        Runtime r = Runtime.getRuntime();
        r.gc();
    }

    public void restore() {
        // Reloads the canvas images using the context given to the constructor.
        canvasLayer.loadImages(context);
    }

    /**
     * Replaces the whole edit list with a single entry at index 0 for the photo, keyed by its
     * path. The Bitmap overload uses an empty string instead. Nothing happens until init has
     * created the canvas.
     */
    public void setPhoto(String path) {
        if (canvasLayer != null) {
            canvasLayer.setSelectedPhoto(path);
            controlPanel.removeAllSelectedObject();
            controlPanel.addSelectedObject(0, path);
            updated = true;
        }
    }

    public void setPhoto(Bitmap image) {
        if (canvasLayer != null) {
            canvasLayer.setSelectedPhoto(image);
            controlPanel.removeAllSelectedObject();
            controlPanel.addSelectedObject(0, "");
            updated = true;
        }
    }

    /**
     * Ids of 0 or below are ignored. Setting resource 0 first clears the old frame drawable before
     * the new one is applied.
     */
    public void setFrame(int resId) {
        if (resId > 0 && frameLayer != null) {
            frameLayer.setBackgroundResource(0);
            frameLayer.setBackgroundResource(resId);
            updated = true;
            frameResID = resId;
        }
    }

    public int getFrameId() {
        return frameResID;
    }

    public void toggleControlPanel() {
        controlPanel.toggleDisplay();
    }

    /**
     * Clears the frame and the canvas overlays, then trims the edit list to the canvas size.
     * Example: with a photo and three overlays, the canvas keeps 1 image, so entries 1 to 3 of the
     * four-entry list are cleared. Math.min keeps the range valid when the list is shorter than
     * the canvas.
     */
    public void removeOverlays() {
        frameResID = 0;
        frameLayer.setBackgroundDrawable(null);
        canvasLayer.removeOverlays();
        // Entry 0 stands for the photo, which the canvas keeps: only the overlays' entries go.
        ArrayList<ObjectModel> chosen = controlPanel.getSelectedOverlays();
        chosen.subList(Math.min(canvasLayer.getImages().size(), chosen.size()), chosen.size()).clear();
        controlPanel.refreshEditView();
        updated = true;
    }

    /**
     * Unlike removeOverlays, this also drops the photo and empties the whole edit list.
     */
    public void removeAll() {
        frameResID = 0;
        frameLayer.setBackgroundDrawable(null);
        canvasLayer.removeAll();
        controlPanel.removeAllSelectedObject();
        updated = true;
    }

    @Override
    public void onCanvasTap() {
        if (controllerState == READY) {
            controlPanel.toggleDisplay();
        }
    }

    @Override
    public void onMaxOverlayReached() {
        if (listener != null) {
            listener.onMaxOverlayReached();
        }
    }

    @Override
    public void onFrameSelected(int resourceId) {
        setFrame(resourceId);
        updated = true;
    }

    @Override
    public void onHelp() {
        if (listener != null) {
            listener.onHelp();
        }
    }

    @Override
    public void onOverlaySelected(int resourceId) {
        int count = canvasLayer.getImages().size();
        canvasLayer.addObjectOverlay(resourceId);
        // An overlay refused by the limits stays out of the edit list, which follows the canvas.
        if (canvasLayer.getImages().size() > count) controlPanel.addSelectedObject(resourceId);
        updated = true;
    }
    
    @Override
	public void onOverlaySelected(String fileName) {
        addOverlay(fileName);
	}

	/**
	 * Undoes the newest image. With more than one image, the last overlay leaves both the canvas
	 * and the edit list, so the two stay aligned. An empty canvas is left alone, and a lone photo
	 * is passed to the listener instead.
	 */
	@Override
    public void onUndo() {
        if (canvasLayer.getImages().size() > 0) {
            if (canvasLayer.getImages().size() == 1) {
                // An overlay alone is undone; otherwise only the photo is left
                if (canvasLayer.getImages().get(0).getImageType() == ImageObject.TYPE_OVERLAY) {
                    canvasLayer.removeLastOverlay();
                    controlPanel.removeLastSelectedObject();
                    updated = true;
                }
                else {
                    if (listener != null) {
                        listener.onUndoPhoto();
                        updated = true;
                    }
                }
            }
            else {
                canvasLayer.removeLastOverlay();
                controlPanel.removeLastSelectedObject();
                updated = true;
            }
        }
    }

    @Override
    public void onUndoAll() {
        if (listener != null) {
            listener.onUndoConfirmation();
        }
    }

    @Override
    public void onNewPhoto() {
        if (listener != null) {
            listener.onNewPhoto();
        }
    }

    @Override
    public void onGetMore() {
        if (listener != null) {
            listener.onGetMore();
        }
    }

    @Override
    public void onFlipImage() {
        if (canvasLayer != null) {
            canvasLayer.flipOverlay();
            updated = true;
        }
    }

    @Override
    public void onFadeImage(int alphaVal) {
        if (canvasLayer != null) {
            canvasLayer.setOpacity(alphaVal);
            updated = true;
        }
    }

    @Override
    public void onSourceAlbumClick() {
        if (listener != null) {
            listener.onAlbumPhoto();
            closeNewPhotoPanel();
        }
    }

    @Override
    public void onSourceCameraClick() {
        if (listener != null) {
            listener.onCameraPhoto();
            closeNewPhotoPanel();
        }
    }

    @Override
    public void onSourceCloseClick() {
        closeNewPhotoPanel();
    }

    @Override
    public void onSourceFacebookClick() {
        if (listener != null) {
            listener.onFacebookPhoto();
            closeNewPhotoPanel();
        }
    }

    /**
     * Toggles the control panel back, then detaches and resets the source menu. newPhoto must be
     * non-null when this runs.
     */
    private void closeNewPhotoPanel() {
        controlPanel.toggleDisplay();
        PhotoCompositeController.this.removeView(newPhoto);
        newPhoto.reset();
        newPhoto = null;
    }

    @Override
    public void onSaveComposite() {
        if (listener != null) {
            listener.onSaveComposite();
        }
    }

    public void addOverlay(String filePath) {
        int count = canvasLayer.getImages().size();
        canvasLayer.addObjectOverlay(filePath);
        // An overlay refused by the limits stays out of the edit list, which follows the canvas.
        if (canvasLayer.getImages().size() > count) controlPanel.addSelectedObject(filePath);
        updated = true;
    }

    /**
     * Returns the cached bitmap unless something changed or none exists. A capture copies the root
     * view's drawing cache, which holds the whole window as drawn. After a capture, controlPanel
     * stays null until init builds a new one. With no root view, the old bitmap is returned but
     * updated is still cleared.
     */
    public Bitmap getPhotoComposite() {
        if (updated || photoComposite == null) {
            // drop the control panel so it is not captured in the composite
            PhotoCompositeController.this.removeView(controlPanel);
            controlPanel.reset();
            controlPanel.setBackgroundDrawable(null);
            controlPanel = null;
            View view = PhotoCompositeController.this.getRootView();
            if (view != null) {
                view.setDrawingCacheEnabled(true);
                if (view.isDrawingCacheEnabled()) {
                    photoComposite = Bitmap.createBitmap(view
                            .getDrawingCache());
                }
                view.setDrawingCacheEnabled(false);
            }
            updated = false;
        }
        return photoComposite;
    }

    /**
     * Forces the next getPhotoComposite call to capture again.
     */
    public void clearPhotoComposite() {
        photoComposite = null;
    }

    /**
     * Tapping the background toggles the control panel whatever controllerState is, unlike
     * onCanvasTap.
     */
    private View.OnClickListener BackgroundOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            controlPanel.toggleDisplay();
        }
    };

    @Override
    public void onOrder(int index) {
        controlPanel.swapOverlays(index);
        canvasLayer.swapOverlays(index);
        updated = true;
    }

    @Override
    public void onRemove(int index) {
        controlPanel.removeSelectedObject(index);
        canvasLayer.removeOverlays(index);
        updated = true;
    }

    @Override
    public void onSetActive(int index) {
        canvasLayer.setActiveOverlay(index);
    }

	@Override
	public void onSettings() {
        if (listener != null) {
            listener.onSettings();
        }		
	}
	
	/**
	 * ArrayList.clone is shallow: the caller gets its own list, but the ImageObject entries are
	 * the canvas's own objects.
	 */
	public ArrayList<ImageObject> getCanvasImages() {
		return (ArrayList<ImageObject>) canvasLayer.getImages().clone();
	}

	/**
	 * loadImages runs after setImages, so it works on the new list.
	 */
	public void setCanvasImages(ArrayList<ImageObject> canvasImages) {
		this.canvasLayer.setImages(canvasImages);
		this.canvasLayer.loadImages(context);
	}

	public ArrayList<ObjectModel> getSelectedOverlays() {
		return controlPanel.getSelectedOverlays();
	}
	
	public void setSelectedOverlays(ArrayList<ObjectModel> selectedOverlays) {
		this.controlPanel.setSelectedOverlays(selectedOverlays);
	}

	public ImageObject getActiveObject() {
		return this.canvasLayer.getActiveObject();
	}
	
	public void setActiveObject(ImageObject activeObject) {
		this.canvasLayer.setActiveObject(activeObject);
	}
	
	public void updateControlPanel() {
		controlPanel.update();
	}

}
