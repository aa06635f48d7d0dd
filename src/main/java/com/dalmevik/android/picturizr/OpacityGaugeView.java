/*
 * Draggable opacity slider: a ruler background with a scrubber image that the user drags along one
 * axis, horizontal or vertical. The constructors set bounds for a 320×480 reference screen.
 * Initialize sizes the view, builds the ruler and scrubber, and scales those bounds by the visible
 * display size. onTouch is the scrubber's own touch listener: it moves the scrubber through a
 * shared translation matrix, clamps it to the scaled bounds, and maps its position to a 0–255
 * value that it sends to the registered listener on every drag step.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class OpacityGaugeView extends FrameLayout implements View.OnTouchListener {
	/**
	 * Drag states for onTouch. A move shifts the scrubber only after ACTION_DOWN has set DRAG, and
	 * any finger lifting sets NONE again.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	enum SliderMode { HORIZONTAL, VERTICAL };    

	/**
	 * Reference screen size for the default bounds. Initialize multiplies the bounds by the actual
	 * visible size divided by these values.
	 */
	static final int baseScreenHeight = 480;
	static final int baseScreenWidth = 320;

	/**
	 * Last value sent to the listener: 0 at the left or bottom bound and 255 at the right or top
	 * bound. It is recomputed only while a listener is set.
	 */
	int opacityValue;
	
	/**
	 * savedMatrix holds the transform as it was at ACTION_DOWN. Each move applies the total offset
	 * from the down point to that snapshot instead of adding up per-event offsets.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int mode = NONE, scrubberPos;
	float screenWidthRatio, screenHeightRatio;
	PointF start = new PointF();
	ImageView scrubberView;
	/**
	 * Slider bounds on the active axis, in pixels. Only the pair that matches sliderMode is scaled
	 * in Initialize.
	 */
	int minX, maxX, minY, maxY;
	SliderMode sliderMode;
	private OpacityGaugeViewListener opacityGaugeViewListener;
	
	public void setOpacityGaugeViewListener(OpacityGaugeViewListener opacityGaugeViewListener) {
		this.opacityGaugeViewListener = opacityGaugeViewListener;
	}

	public OpacityGaugeView(Context context) {
		super(context);
		scrubberPos = 84;
		minX = 84;
		maxX = 160;
		minY = 2;
		maxY = 75;
		sliderMode = SliderMode.HORIZONTAL;
		Initialize(context, sliderMode);
	}

	public OpacityGaugeView(Context context, SliderMode sliderMode) {
		super(context);
		scrubberPos = 84;
		minX = 84;
		maxX = 160;
		minY = 2;
		maxY = 75;
		this.sliderMode = sliderMode;
		Initialize(context, sliderMode);
	}
	

	/**
	 * Horizontal example: a visible width of 480 gives a ratio of 1.5, so minX becomes 126, maxX
	 * becomes 240, and the scrubber starts 126 px in. The scrubber is added after the ruler, so it
	 * is drawn over it.
	 */
	private void Initialize(Context context, SliderMode mode) {
		if(mode == SliderMode.HORIZONTAL) {
			// Size the gauge to the ruler image
			Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.bg_opacity_menu);
			LayoutParams layout = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
			setLayoutParams(layout);
			// Initialize opacity ruler
			setBackgroundColor(Color.TRANSPARENT);
			setBackgroundResource(R.drawable.bg_opacity_menu);
			// Intialize scrubber 
			scrubberView = new ImageView(context);	 
			scrubberView.setImageResource(R.drawable.btn_opacity_toggle);
			// The MATRIX scale type makes the scrubber draw through its image matrix, which is how
			// onTouch moves it.
			scrubberView.setScaleType(ImageView.ScaleType.MATRIX);
			scrubberView.setOnTouchListener(this);		
	 	 	addView(scrubberView);
	 	 	
	 	 	// Scale the slider range to the visible screen width
	 	 	Rect rect = new Rect();
	 	 	super.getWindowVisibleDisplayFrame(rect);
	 	 	int screenWidth = rect.width();
			scrubberPos = 84;
			screenWidthRatio = (float)screenWidth / (float)baseScreenWidth;
			minX = Math.round(minX * screenWidthRatio);
			maxX = Math.round(maxX * screenWidthRatio);
			matrix.postTranslate(Math.round(scrubberPos * screenWidthRatio), 0);
		}
		else {		
			// Size the gauge to the scrubber width and ruler height
			Bitmap imageRuler = BitmapFactory.decodeResource(getResources(), R.drawable.bg_opacity_menu);
			Bitmap imageScrubber = BitmapFactory.decodeResource(getResources(), R.drawable.btn_opacity_toggle);
						
			LayoutParams layout = new FrameLayout.LayoutParams(imageScrubber.getWidth(), imageRuler.getHeight() + 10);
			setLayoutParams(layout);
	 	    
	 	 	setBackgroundColor(Color.TRANSPARENT);
	 	 	
	 	 	// Initialize opacity ruler
	 	 	ImageView rulerView = new ImageView(context);
	 	 	rulerView.setImageResource(R.drawable.bg_opacity_menu);
	 	 	rulerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	 	 	addView(rulerView);
	 	      	 	
	 	 	// Intialize scrubber 
	 	 	scrubberView = new ImageView(context);
	 	 	scrubberView.setImageResource(R.drawable.btn_opacity_toggle);
	 	 	scrubberView.setScaleType(ImageView.ScaleType.MATRIX);
	 	 	scrubberView.setOnTouchListener(this);
			addView(scrubberView);
	 	      	   
	 	 	// Scale the slider range to the visible screen height
	 	 	Rect rect = new Rect();
	 	 	super.getWindowVisibleDisplayFrame(rect);
	 	 	int parentHeight = rect.height();
			// Vertical mode starts the scrubber at offset 0, not at minY. Example: a visible
			// height of 800 gives a ratio of about 1.667, so minY becomes 3 and maxY becomes 125.
			scrubberPos = 0;
			screenHeightRatio = (float)parentHeight / (float)baseScreenHeight;
			minY = Math.round(minY * screenHeightRatio);
			maxY = Math.round(maxY * screenHeightRatio);
			matrix.postTranslate(0, Math.round(scrubberPos * screenHeightRatio));
		}	
		// apply initial scrubber position
		scrubberView.setImageMatrix(matrix);	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		
		// handle touch events here
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			scrubberPos = sliderMode == SliderMode.HORIZONTAL ? Math.round(event.getX()) :  Math.round(event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {				
				if (sliderMode == SliderMode.HORIZONTAL) {
					// Inside the bounds the scrubber follows the finger. Outside them,
					// setTranslate replaces the whole matrix with a translation to the bound
					// itself.
					if(event.getX() >= minX && event.getX() <= maxX) {
						matrix.set(savedMatrix);
						scrubberPos = Math.round(event.getX());
						matrix.postTranslate(event.getX() - start.x, 0); // create the transformation in the matrix
					}
					else if(event.getX() < minX){
						matrix.set(savedMatrix);
						matrix.setTranslate(minX, 0);
						scrubberPos = minX;
					}
					else if(event.getX() > maxX){
						matrix.set(savedMatrix);
						matrix.setTranslate(maxX, 0);
						scrubberPos = maxX;
					}
				}
				else {
					if(event.getY() >= minY && event.getY() <= maxY) {
						matrix.set(savedMatrix);
						scrubberPos = Math.round(event.getY());
						float moveValue = event.getY() - start.y; 
						matrix.postTranslate(0, moveValue); // create the transformation in the matrix
					}
					else if(event.getY() < minY){
						matrix.set(savedMatrix);
						matrix.setTranslate(0, minY);
						scrubberPos = minY;
					}
					else if(event.getY() > maxY){
						matrix.set(savedMatrix);
						matrix.setTranslate(0, maxY);
						scrubberPos = maxY;
					}
				}
				
				if(opacityGaugeViewListener != null) { 
					if (sliderMode == SliderMode.HORIZONTAL) {
						// Linear map onto 0–255. With minX 126 and maxX 240, position 183 gives
						// 57/114 = 0.5, and 0.5 × 255 = 127.5, which rounds to 128.
						opacityValue = Math.round(((float)(scrubberPos - minX) / (float)(maxX - minX)) * 255);
						}
					else { 
						// The vertical value is inverted: minY gives 255 and maxY gives 0.
						opacityValue = 255 - Math.round(((float)(scrubberPos - minY) / (float)(maxY - minY )) * 255);
					}
					opacityGaugeViewListener.onOpacityChange(opacityValue); 
					}
			}
			break;
		case MotionEvent.ACTION_UP:
			// first finger lifted
		case MotionEvent.ACTION_POINTER_UP:
			// another finger lifted
			mode = NONE;
			break;
		}
		
		// perform the transformation
		view.setImageMatrix(matrix);		
		
		// Returning true for ACTION_DOWN is what keeps the later move and up events coming to this
		// listener.
		return true; // indicate event was handled
	}	
}
