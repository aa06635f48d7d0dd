/*
 * Keeps a stack of ImageObject layers, with a photo at the bottom and overlays above it, draws
 * them in list order, and lets touch gestures and button calls move, scale, rotate, flip, fade and
 * reorder them. Each touch event first updates the tap and drag bookkeeping here and then goes to
 * a MultiTouchController, which calls back getDraggableObjectAtPoint, getPositionAndScale,
 * selectObject and setPositionAndScale on this view. activeImageObject is the target of touch
 * dragging and of the rotate, scale, flip and opacity calls, and it is reassigned whenever layers
 * are added or removed. A CanvasViewListener, if one is set, hears about taps and about refused
 * overlays.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.dalmevik.android.picturizr.MultiTouchController.MultiTouchObjectCanvas;
import com.dalmevik.android.picturizr.MultiTouchController.PointInfo;
import com.dalmevik.android.picturizr.MultiTouchController.PositionAndScale;

import java.util.ArrayList;
import java.util.Collections;

public class CanvasView extends BaseLayout implements
		MultiTouchObjectCanvas<ImageObject> {

	static final int NONE = 0;
	static final int DRAG = 1;
	/**
	 * mode, isDragging and moveCount are per-gesture state reset on ACTION_DOWN; only isDragging
	 * decides whether a finished gesture counts as a tap.
	 */
	int mode = NONE;
	boolean isDragging = false;
	int moveCount = 0;

	/**
	 * Target of touch dragging and of the button edits; null when no image is loaded or selected.
	 */
	private ImageObject activeImageObject = null;

	/**
	 * Draw order is list order: index 0 is painted first and so lies at the bottom, and the last
	 * element lies on top. The list becomes null after reset.
	 */
	private ArrayList<ImageObject> mImages = new ArrayList<ImageObject>();

	/**
	 * Built with this view as its canvas, so the controller drives the MultiTouchObjectCanvas
	 * callbacks below.
	 */
	private MultiTouchController<ImageObject> multiTouchController = new MultiTouchController<ImageObject>(
            this);

	/**
	 * Last touch state passed in by the controller; read by the debug marks and by setOpacity.
	 */
	private PointInfo currTouchPoint = new PointInfo();

	private boolean mShowDebugInfo = false;

	/**
	 * Bit flags read by getPositionAndScale: bit 1 enables rotation, and bit 2 switches to
	 * separate X and Y scaling. trackballClicked cycles the value through 1, 2 and 0, so both bits
	 * are never set together.
	 */
	private int mUIMode = UI_MODE_ROTATE;
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private Paint mLinePaintTouchPointCircle = new Paint();
	
	private CanvasViewListener canvasViewListener;
	/**
	 * The listener is optional; every place that calls it checks for null first.
	 */
	public void setViewListener(CanvasViewListener listener){
		canvasViewListener = listener;
	}

	public CanvasView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CanvasView(Context context) {
		this(context, null);
	}

	public CanvasView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds the yellow, 5 px, anti-aliased outline paint that only drawMultitouchDebugMarks uses.
	 */
	@Override
	public void init(Context context) {

		mLinePaintTouchPointCircle = new Paint();
		mLinePaintTouchPointCircle.setColor(Color.YELLOW);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Paint.Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);
		
		//set to transparent background
		this.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Drops the controller, unloads every image and nulls the list; onDraw checks for the null
	 * list.
	 */
	public void reset() {
		multiTouchController = null;

		if (activeImageObject != null) {
			activeImageObject.unload();
			activeImageObject = null;
		}
		
		unloadImages();
		mImages.clear();
		mImages = null;
	}
	
	/**
	 * Loads each image's data with the context's resources; it is the counterpart of unloadImages,
	 * which frees the data but keeps the ImageObjects in the list.
	 */
	public void loadImages(Context context) {
		Resources res = context.getResources();

		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			mImages.get(i).load(res);
		}

	}

	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			mImages.get(i).unload();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The list is null after reset, so nothing is drawn then. Unloaded images are skipped
		// rather than removed.
		if (mImages != null) {

			int n = mImages.size();
			for (int i = 0; i < n; i++) {
				if (!mImages.get(i).isUnloaded())
					mImages.get(i).draw(canvas);
			}

			if (mShowDebugInfo)
				drawMultitouchDebugMarks(canvas);

		}

	}

	/**
	 * Starting from UI_MODE_ROTATE (1), clicks give 2 (anisotropic scale), then 0 (uniform scale
	 * without rotation), then 1 again.
	 */
	public void trackballClicked() {
		// cycle through the UI modes
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void drawMultitouchDebugMarks(Canvas canvas) {

		if (currTouchPoint.isDown()) {

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();

			// Only the first two touch points are marked. A pressure of 0.5 gives a circle of
			// radius 50 + 0.5 × 80 = 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++) {
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80,
						mLinePaintTouchPointCircle);
			}

			if (numPoints == 2) {
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1],
						mLinePaintTouchPointCircle);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer index bits, so a second finger's ACTION_POINTER_UP is matched
		// as its plain action.
		int action = (event.getAction() & MotionEvent.ACTION_MASK);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.d("canvasView", "action_down");
			mode = DRAG;
			isDragging = false;
			moveCount = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			moveCount ++;
			Log.d("canvasView", "action_move = " + moveCount);
			// More than two MOVE events since the down make the gesture a drag. A gesture whose
			// last finger lifts before that is reported as a tap.
			if (moveCount > 2)
				isDragging = true;

			break;

		case MotionEvent.ACTION_UP:
		// Lifting a finger that is not the last one ends drag mode, but only the final ACTION_UP
		// can fire onCanvasTap.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			Log.d("canvasView", "action_up");
			if (action == MotionEvent.ACTION_UP && !isDragging && canvasViewListener != null)
				canvasViewListener.onCanvasTap();
			break;
		}

		// pass touch event to MultiTouchController
		return multiTouchController.onTouchEvent(event);
	}

	/**
	 * Ignores the touch position: a touch anywhere picks the active image, so gestures always act
	 * on it.
	 */
	public ImageObject getDraggableObjectAtPoint(PointInfo touchPoint) {
		return activeImageObject;
	}

	/**
	 * Only records the touch point and redraws; activeImageObject does not change here.
	 */
	public void selectObject(ImageObject imageObject, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);

		invalidate();
	}

	/**
	 * Uniform scale is the mean of the two axis scales, e.g. scaleX 1.0 and scaleY 2.0 give 1.5.
	 * With mUIMode 1 the controller gets uniform scale plus rotation, with 2 separate X and Y
	 * scales and no rotation, and with 0 uniform scale only.
	 */
	public void getPositionAndScale(ImageObject imageObject,
			PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut
				.set(imageObject.getCenterX(),
						imageObject.getCenterY(),
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
						(imageObject.getScaleX() + imageObject.getScaleY()) / 2,
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
						imageObject.getScaleX(), imageObject.getScaleY(),
						(mUIMode & UI_MODE_ROTATE) != 0, imageObject.getAngle());
	}

	/**
	 * Stores the touch point for the debug marks, then redraws only when the ImageObject accepts
	 * the new placement; the controller receives the same boolean.
	 */
	public boolean setPositionAndScale(ImageObject imageObject,
			PositionAndScale newImageObjectPosAndScale, PointInfo touchPoint) {

		currTouchPoint.set(touchPoint);

		boolean ok = imageObject.setPos(newImageObjectPosAndScale);

		if (ok) {
			invalidate();
		}

		return ok;
	}

	// This sets the photo on the bottom
	public void setSelectedPhoto(String filePath) {

		// Clears every image first, so the new photo is the only and bottom layer.
		removeAll();

		Resources res = this.getContext().getResources();
		// Inserted at index 0 and loaded right away. The photo becomes the active image, so
		// gestures move it until an overlay is added.
		mImages.add(0, new ImageObject(filePath, res));
		mImages.get(0).setImageType(ImageObject.TYPE_PHOTO);
		mImages.get(0).load(res);
		activeImageObject = mImages.get(0);

		invalidate();
	}
	
	/**
	 * Same flow as the file-path version, with the photo built from an in-memory Bitmap.
	 */
	public void setSelectedPhoto(Bitmap image) {

		removeAll();

		Resources res = this.getContext().getResources();
		mImages.add(0, new ImageObject(image, res));
		mImages.get(0).setImageType(ImageObject.TYPE_PHOTO);
		mImages.get(0).load(res);
		activeImageObject = mImages.get(0);

		invalidate();
	}	


	// add image overlay
	public void addObjectOverlay(String filePath) {

		// Refuses the overlay, and tells the listener, when the list is null or already holds ten
		// images, or when the pixels of the images already present add up to 7,000,000 or more.
		// The new overlay's own size is not part of that sum: a 2000×1500 photo (3,000,000 px)
		// plus a 2000×2000 overlay (4,000,000 px) makes 7,000,000, so the next request is refused.
		if (mImages != null && mImages.size() < 10) {
			
			int totalSize = 0;
			
			for (int i = 0; i < mImages.size(); i++){
				int width = mImages.get(i).getWidth();
				int size = width * mImages.get(i).getHeight();
				totalSize += size;
			}
			
			Log.d("CanvasView", "overlay total size = " + totalSize);
			
			if (totalSize < 7000000){
				Resources res = this.getContext().getResources();
				mImages.add(new ImageObject(filePath, res));
				// It is appended, so it draws on top and becomes the active image.
				mImages.get(mImages.size() - 1).setImageType(ImageObject.TYPE_OVERLAY);
				mImages.get(mImages.size() - 1).load(res);
				activeImageObject = mImages.get(mImages.size() - 1);
				invalidate();
			}
			else if (canvasViewListener != null){
				canvasViewListener.onMaxOverlayReached();
			}

		}
		else if (canvasViewListener !=null)
			canvasViewListener.onMaxOverlayReached();
	}
	
	/**
	 * Same limits and flow as the file-path version, with the overlay built from a resource id.
	 */
	public void addObjectOverlay(int resId) {

		if (mImages != null && mImages.size() < 10) {
			
			int totalSize = 0;
			
			for (int i = 0; i < mImages.size(); i++){
				int width = mImages.get(i).getWidth();
				int size = width * mImages.get(i).getHeight();
				totalSize += size;
			}
			
			Log.d("CanvasView", "overlay total size = " + totalSize);
			
			if (totalSize < 7000000){
				Resources res = this.getContext().getResources();
				mImages.add(new ImageObject(resId, res));
				mImages.get(mImages.size() - 1).setImageType(ImageObject.TYPE_OVERLAY);
				mImages.get(mImages.size() - 1).load(res);
				activeImageObject = mImages.get(mImages.size() - 1);
				invalidate();
			}
			else if (canvasViewListener !=null)
				canvasViewListener.onMaxOverlayReached();
			

		}
		else if (canvasViewListener !=null)
			canvasViewListener.onMaxOverlayReached();
	}	

	// remove last overlay
	public void removeLastOverlay() {

		if (mImages != null) {

			// finds last overlay and selects for removal
			if (mImages.size() > 0) {
				// Unloads and removes the topmost image, which is the photo when no overlays remain.
				// The new top image then becomes active.
				mImages.remove(mImages.size() - 1).unload();
				// selection still thinks the removed overlay is active
				 
				if (mImages.size() > 0)
					activeImageObject = mImages.get(mImages.size() - 1);
				else
					activeImageObject = null;

				invalidate();
			}
		}
	}

	/**
	 * Walks backwards, so removing index i never shifts the indices still to be visited.
	 */
	public void removeAll() {

		// unload and remove every image
		for (int i = mImages.size() - 1; i >= 0; i--) {
				mImages.get(i).unload();
				mImages.remove(i);
		}

		activeImageObject = null;		
	}	
	
	/**
	 * Keeps only non-overlay images. Going from the end, every overlay above the photo is gone by
	 * the time the photo is reached, and the last element left at that point becomes active. With
	 * no photo, activeImageObject stays null.
	 */
	public void removeOverlays() {

		activeImageObject = null;
		// unload and remove overlays, keep the photo
		for (int i = mImages.size() - 1; i >= 0; i--) {
			if (mImages.get(i).getImageType() == ImageObject.TYPE_OVERLAY) {
				mImages.get(i).unload();
				mImages.remove(i);
			}
			else if (mImages.get(i).getImageType() == ImageObject.TYPE_PHOTO)
				activeImageObject = mImages.get(mImages.size() - 1);
		}
	}
	
	// remove any overlay
	public void removeOverlays(int index) {

		// Removes the image at index, the photo included, then activates whatever is now on top.
		// An index at or past the end removes nothing but still resets the selection.
		if (index < mImages.size()) {
			mImages.get(index).unload();
			mImages.remove(index);
			invalidate();
		}

		// selects the last remaining image
		if (mImages.size() > 0)
			activeImageObject = mImages.get(mImages.size() - 1);
		else
			activeImageObject = null;
	}

	// sets active overlay
	public void setActiveOverlay(int index) {
		// finds matching overlay and selects active index
		if (mImages.size() > index)
			activeImageObject = mImages.get(index);
	}

	/**
	 * Moves the image at index one layer up by swapping it with its successor; on the last index
	 * nothing changes. The selection is left as it is.
	 */
	public void swapOverlays(int index){
		
		if (index + 1 < mImages.size()){
			Collections.swap(mImages, index, index+1);
			invalidate();
		}
	}
	
	/** Image Editing Settings */

	// sets opacity of selected image
	public void setOpacity(int alpha) {
		
		
				// getDraggableObjectAtPoint returns activeImageObject, so the opacity goes to the
				// active image whatever currTouchPoint holds.
				ImageObject selectedImageObject = getDraggableObjectAtPoint(currTouchPoint);
				
				if (selectedImageObject !=null){
					
					Log.d("canvasView", "setting opacity = " + alpha);
					selectedImageObject.setOpacity(alpha);
				}
							
		invalidate();
	}

	// rotates angle of selected image
	public void rotateOverlayLeft() {

		if (activeImageObject != null) {
			float X = activeImageObject.getCenterX();
			float Y = activeImageObject.getCenterY();
			float scaleX = activeImageObject.getScaleX();
			float scaleY = activeImageObject.getScaleY();
			float angle = activeImageObject.getAngle();

			// Each press turns the active image by 0.05 in ImageObject's angle units; left
			// subtracts and right adds.
			activeImageObject.setPos(X, Y, scaleX, scaleY, angle + -.05f);
			invalidate();
		}
	}

	public void rotateOverlayRight() {
		if (activeImageObject != null) {
			float X = activeImageObject.getCenterX();
			float Y = activeImageObject.getCenterY();
			float scaleX = activeImageObject.getScaleX();
			float scaleY = activeImageObject.getScaleY();
			float angle = activeImageObject.getAngle();

			activeImageObject.setPos(X, Y, scaleX, scaleY, angle + .05f);
			invalidate();
		}
	}

	// Scales overlay size
	public void ZoomInOverlay() {
		if (activeImageObject != null) {
			float X = activeImageObject.getCenterX();
			float Y = activeImageObject.getCenterY();
			float scaleX = activeImageObject.getScaleX();
			float scaleY = activeImageObject.getScaleY();
			float angle = activeImageObject.getAngle();

			// Lowers both scale factors by 0.05, e.g. from 1.0 to 0.95; ZoomOutOverlay raises them
			// by the same step.
			activeImageObject.setPos(X, Y, scaleX + -.05f, scaleY + -.05f,
					angle);
			invalidate();
		}
	}

	public void ZoomOutOverlay() {
		if (activeImageObject != null) {
			float X = activeImageObject.getCenterX();
			float Y = activeImageObject.getCenterY();
			float scaleX = activeImageObject.getScaleX();
			float scaleY = activeImageObject.getScaleY();
			float angle = activeImageObject.getAngle();

			activeImageObject.setPos(X, Y, scaleX + .05f, scaleY + .05f, angle);
			invalidate();
		}
	}

	// flip image
	public void flipOverlay() {

		if (activeImageObject != null) {
			Resources res = this.getContext().getResources();
			// Center, scales and angle are read before the flip and reload and written back
			// afterwards, so the flipped image ends up with that same placement.
			float X = activeImageObject.getCenterX();
			float Y = activeImageObject.getCenterY();
			float scaleX = activeImageObject.getScaleX();
			float scaleY = activeImageObject.getScaleY();
			float angle = activeImageObject.getAngle();

			activeImageObject.flipImage();
			activeImageObject.load(res);
			activeImageObject.setPos(X, Y, scaleX, scaleY, angle);
			invalidate();
		}

	}

	/**
	 * Returns the live list, so changes made by callers alter what this view draws.
	 */
	public ArrayList<ImageObject> getImages() {
		return mImages;
	}

	/**
	 * Replaces the list without unloading the images of the old one.
	 */
	public void setImages(ArrayList<ImageObject> images) {
		this.mImages = images;
	}

	public ImageObject getActiveObject() {
		return activeImageObject;
	}

	public void setActiveObject(ImageObject activeImageObject) {
		this.activeImageObject = activeImageObject;
	}

}
