/*
 * Holds one picture placed on a display-sized canvas: its source (a resource id, a file path or a
 * bitmap), the drawable built from that source, and its centre, scale and rotation. load and
 * reload build the drawable from the first source that is set, in that order, mirroring it while
 * the flip flag is on, and then place it through setPos. setPos accepts a placement only if the
 * scaled box still reaches at least SCREEN_MARGIN pixels into the display. The cached box
 * minX..maxY is shared by setPos, containsPoint and draw, and draw needs the drawable that a load
 * creates. After unload, the next load rebuilds the drawable but keeps the current size and
 * placement.
 */
package com.dalmevik.android.picturizr;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

public class ImageObject{
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	static final int TYPE_OVERLAY = 0;
	static final int TYPE_PHOTO = 1;
	static final int TYPE_DOWNLOADED = 2;
	/**
	 * Bit set read in setPos(PositionAndScale); with only the rotate bit, which is the default,
	 * the anisotropic bit is clear and both axes take the single uniform scale.
	 */
	private int mUIMode = UI_MODE_ROTATE;
	
	/**
	 * Pixels of the image box that must stay inside each display edge for setPos to accept a
	 * placement.
	 */
	private static final float SCREEN_MARGIN = 100;
	
	private int resId;
	private String resFilePath;
	private Drawable drawable;
	// The unmirrored pixels of an image built from a bitmap, which has no source to load again.
	private Bitmap bitmap;
	/**
	 * width and height are the drawable's intrinsic size; displayWidth and displayHeight come from
	 * getMetrics on each load.
	 */
	private int width, height, displayWidth, displayHeight;
	private float centerX, centerY, scaleX, scaleY, angle;
	/**
	 * Axis-aligned box of the scaled image, ignoring rotation, written only by an accepted setPos.
	 */
	private float minX, maxX, minY, maxY;
	private int alpha = 255;
	private boolean bFlipped = false;
	private boolean unloaded = false;
	
	private int imageType = TYPE_OVERLAY;	// default is overlay
	
	/**
	 * While set, the next load or reload centres the image and resets its scale; setFirstLoad can
	 * set it again.
	 */
	private boolean firstLoad;
	
	public ImageObject(int resId, Resources resources) {
		this.resId = resId;
		
		firstLoad = true;
	}
	
	public ImageObject(Bitmap drawable, Resources resources) {
		this.resId = 0;
		
		this.drawable = new BitmapDrawable(resources, drawable);
		this.bitmap = drawable;
		
		firstLoad = true;
	}
	
	public ImageObject(String resFilePath, Resources resources) {
		this.resId = 0;
		
		this.resFilePath = resFilePath;
		
		firstLoad = true;
	}
	
	/**
	 * Orders the two metric dimensions by the configured orientation, so width is the long side in
	 * landscape and the short side otherwise; 480 and 800 give 800x480 in landscape and 480x800 in
	 * portrait.
	 */
	private void getMetrics(Resources res) {
		DisplayMetrics dm = res.getDisplayMetrics();
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
	}
	
	public void load(Resources resources) {
		getMetrics(resources);
		if(resId != 0) {
			if(bFlipped) {
				// A flipped resource must be a BitmapDrawable, because its pixels are taken from
				// it to build the mirrored copy.
				Drawable rawDrawable = resources.getDrawable(resId);
				Bitmap rawBitmap = ((BitmapDrawable)rawDrawable).getBitmap();
	
				drawable = new BitmapDrawable(resources, createFlippedBitmap(resources, rawBitmap));
			}
			else {
				drawable = resources.getDrawable(resId);
			}
		} else if(resFilePath !=null){
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight and allocates no pixels, so the sample
            // size is chosen before the real decode.
            bmpOpt.inJustDecodeBounds = true;
            bmpOpt.inPurgeable = true;
          
            
            BitmapFactory.decodeFile(resFilePath,bmpOpt);
            int bmpHeight = bmpOpt.outHeight;
            int bmpWidth = bmpOpt.outWidth;
            int inSampleSize = 1;
            // An image that fits the display in both dimensions keeps a sample size of 1.
            if (bmpHeight > displayHeight || bmpWidth > displayWidth) {
                if (bmpWidth > bmpHeight) {
                    // The long side is compared with the display's long side, in either
                    // orientation, and the exponent is rounded. Example: display 480x800, long
                    // side 2000 gives 800/2000 = 0.4, log2(1/0.4) ≈ 1.32, rounded to 1, so the
                    // sample size is 2 and the long side becomes 1000.
                    inSampleSize = (int)Math.pow(2.0d, (int)Math.round(Math.log(Math.max(displayWidth, displayHeight) / (double)Math.max(bmpHeight,bmpWidth)) /Math.log(0.5d)));
                } else {
                    // Same formula as the branch above, based on the image's long side whichever
                    // side that is.
                    inSampleSize = (int)Math.pow(2.0d, (int)Math.round(Math.log(Math.max(displayWidth, displayHeight) / (double)Math.max(bmpHeight,bmpWidth)) /Math.log(0.5d)));

                }
                
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmpOpt = new BitmapFactory.Options();
            bmpOpt.inSampleSize = inSampleSize;
            bmpOpt.inPurgeable = true;
            // Second decode at the reduced size; bmp is null when the file cannot be decoded, and
            // then no mirrored copy is made.
            Bitmap bmp = BitmapFactory.decodeFile(resFilePath,bmpOpt);
            Bitmap bmpFlipped = null;
            if(bmp!=null) bmpFlipped = createFlippedBitmap(resources, bmp);
            
			Log.d("ImageObject", "loading drawable from file path = " + resFilePath);
			
			// Falls back to the unmirrored bitmap when no mirrored copy exists.
			drawable = new BitmapDrawable(resources,(bFlipped && bmpFlipped!=null)?bmpFlipped:bmp);

		} else if(bitmap != null) {
			// Drawn from its own pixels each time, mirrored only while bFlipped is set.
			drawable = new BitmapDrawable(resources, bFlipped ? createFlippedBitmap(resources, bitmap) : bitmap);
		}
		
		// With no drawable, size and placement stay as they were.
		if(drawable == null) return;
		
		// After unload the size and placement are kept; the flag is cleared once the drawable is
		// back.
		if (!unloaded)
		{
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		
			float startX = centerX;
			float startY = centerY;
			float startScaleX = scaleX;
			float startScaleY = scaleY;
			
			if(firstLoad) {
				startX = displayWidth / 2;
				startY = displayHeight / 2;
				startScaleY = startScaleX = 1;
				if(imageType == TYPE_PHOTO) {
					// A photo is scaled by the larger ratio so it covers the display: a 1000x1000
					// photo on 480x800 gives max(0.48, 0.8) = 0.8, so 800x800, filling the height
					// and overflowing the width.
					double tempScale = Math.max(displayWidth / (double)width, displayHeight / (double)height);
					
					startScaleY = startScaleX = (float)tempScale;
				}
				firstLoad = false;
			} else {
				// Uses the previous box: if it lay wholly outside the margin band on one side, the
				// centre is moved onto the band so the image can be reached again.
				if(maxX < SCREEN_MARGIN) startX = SCREEN_MARGIN; 
				else if(minX > displayWidth - SCREEN_MARGIN) startX = displayWidth - SCREEN_MARGIN; 
				if(maxY < SCREEN_MARGIN) startY = SCREEN_MARGIN; 
				else if(minY > displayHeight - SCREEN_MARGIN) startY  = displayHeight - SCREEN_MARGIN; 
				
			}
			// Every placement sets the angle to 0, so any rotation is cleared; if setPos rejects
			// the placement, all geometry stays unchanged.
			setPos(startX, startY, startScaleX, startScaleY, 0.0f);
		}
		unloaded = false;
	}
	
	/**
	 * Same rebuild as load, but it always recomputes size and placement, ignores and keeps the
	 * unloaded flag, and never applies the photo cover scale.
	 */
	public void reload(Resources resources) {
		getMetrics(resources);
		if(resId != 0) {
			if(bFlipped) {
				Drawable rawDrawable = resources.getDrawable(resId);
				Bitmap rawBitmap = ((BitmapDrawable)rawDrawable).getBitmap();
	
				if(rawBitmap != null) {
					drawable = new BitmapDrawable(resources, createFlippedBitmap(resources, rawBitmap));
				}
			}
			else {
				drawable = resources.getDrawable(resId);
			}
		} else if(resFilePath !=null){
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
            bmpOpt.inJustDecodeBounds = true;
            bmpOpt.inPurgeable = true;
          
            
            BitmapFactory.decodeFile(resFilePath,bmpOpt);
            int bmpHeight = bmpOpt.outHeight;
            int bmpWidth = bmpOpt.outWidth;
            int inSampleSize = 1;
            if (bmpHeight > displayHeight || bmpWidth > displayWidth) {
                if (bmpWidth > bmpHeight) {
                    inSampleSize = (int)Math.pow(2.0d, (int)Math.round(Math.log(Math.max(displayWidth, displayHeight) / (double)Math.max(bmpHeight,bmpWidth)) /Math.log(0.5d)));
                } else {
                    inSampleSize = (int)Math.pow(2.0d, (int)Math.round(Math.log(Math.max(displayWidth, displayHeight) / (double)Math.max(bmpHeight,bmpWidth)) /Math.log(0.5d)));

                }
                
            }

            // Decode the image file into a Bitmap sized to fill the view
            bmpOpt = new BitmapFactory.Options();
            bmpOpt.inSampleSize = inSampleSize;
            bmpOpt.inPurgeable = true;
            Bitmap bmp = BitmapFactory.decodeFile(resFilePath,bmpOpt);
            Bitmap bmpFlipped = null;
            if(bmp!=null) bmpFlipped = createFlippedBitmap(resources, bmp);
            
			Log.d("ImageObject", "loading drawable from file path = " + resFilePath);
			
			drawable = new BitmapDrawable(resources,(bFlipped && bmpFlipped!=null)?bmpFlipped:bmp);

            
		} else if(bitmap != null) {
			drawable = new BitmapDrawable(resources, bFlipped ? createFlippedBitmap(resources, bitmap) : bitmap);
		}
		
		if(drawable == null) return;
		
		width = drawable.getIntrinsicWidth();
		height = drawable.getIntrinsicHeight();
		
		float startX = centerX;
		float startY = centerY;
		float startScaleX = scaleX;
		float startScaleY = scaleY;
		
		if(firstLoad) {
			startX = displayWidth / 2;
			startY = displayHeight / 2;
			startScaleY = startScaleX = 1;
			firstLoad = false;
		} else {
			if(maxX < SCREEN_MARGIN) startX = SCREEN_MARGIN; 
			else if(minX > displayWidth - SCREEN_MARGIN) startX = displayWidth - SCREEN_MARGIN; 
			if(maxY < SCREEN_MARGIN) startY = SCREEN_MARGIN; 
			else if(minY > displayHeight - SCREEN_MARGIN) startY  = displayHeight - SCREEN_MARGIN; 
			
		}
		setPos(startX, startY, startScaleX, startScaleY, 0.0f);
	}
	
	/**
	 * The next load rebuilds the drawable from its source and keeps the current geometry.
	 */
	public void unload() {
		drawable = null;
		unloaded = true;
	}
	
	/**
	 * Takes offsets, scale and angle from the controller's value; each axis uses its own scale
	 * only when the anisotropic bit is set.
	 */
	public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
		return setPos(newImgPosAndScale.getXOff(),
				newImgPosAndScale.getYOff(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
				newImgPosAndScale.getAngle());
	}
	
	// Sets and range-checks the position / scale / rotation of the entity's center.
	public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		// width / 2 is integer division, so a 101-pixel-wide image at scale 1 centred at 200 spans
		// 150..250.
		float newMinX = centerX - width / 2 * scaleX;
		float newMinY = centerY - height / 2 * scaleY;
		float newMaxX = centerX + width / 2 * scaleX;
		float newMaxY = centerY + height / 2 * scaleY;
		// The box must reach the band inset by SCREEN_MARGIN: on a 480-wide display, minX must be
		// at most 380 and maxX at least 100, with the same rule applied vertically.
		boolean bOK = newMinX <= displayWidth - SCREEN_MARGIN && newMaxX >= SCREEN_MARGIN && newMinY <= displayHeight - SCREEN_MARGIN && newMaxY >= SCREEN_MARGIN;
	
		if(bOK) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;
					
			minX = newMinX;
			minY = newMinY;
			maxX = newMaxX;
			maxY = newMaxY;
		}
		return bOK;
	}

	/**
	 * Tests the unrotated box, so on a rotated image a touch near a corner can hit or miss
	 * differently from what is drawn.
	 */
	public boolean containsPoint(float touchX, float touchY) {
		return touchX >= minX && touchX <= maxX && touchY >= minY && touchY <= maxY;
	}
	
	/**
	 * Rotates the canvas about the box centre, converting the angle from radians to degrees; save
	 * and restore keep that transform from reaching later draws, and the bounds are truncated to
	 * whole pixels.
	 */
	public void draw(Canvas canvas) {
		canvas.save();
		float cx = (maxX + minX) / 2;
		float cy = (maxY + minY) / 2;
		drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY);
		canvas.translate(cx, cy);
		canvas.rotate(angle * 180.0f / (float)Math.PI);
		canvas.translate(-cx, -cy);
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
		canvas.restore();
	}

	public Drawable getDrawable() {
		return drawable;
	}
	
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	
	public float getCenterX() { return centerX; }
	public float getCenterY() { return centerY; }
	public float getScaleX() { return scaleX; }
	public float getScaleY() { return scaleY; }
	public float getAngle() { return angle; }
	
	public float getMinX() { return minX; }
	public float getMaxX() { return maxX; }
	public float getMinY() { return minY; }
	public float getMaxY() { return maxY; }
	
	/**
	 * Alpha, 0 to 255, is applied at the next draw.
	 */
	public void setOpacity(int value){
		alpha = value;
	}
	
	/**
	 * Takes effect only when load or reload rebuilds the drawable.
	 */
	public void flipImage(){		
		bFlipped = !bFlipped;		
	}
	
	/**
	 * Mirrors horizontally into a new bitmap of the same size without filtering.
	 */
	private Bitmap createFlippedBitmap(Resources resources, Bitmap srcbitmap) {
		Matrix mirror = new Matrix();
		mirror.preScale(-1.0f, 1.0f);
		Bitmap bmpFlipped = Bitmap.createBitmap(srcbitmap, 0, 0, srcbitmap.getWidth(), srcbitmap.getHeight(), mirror, false);
		
		return bmpFlipped;
	}
	
	public void setDrawable(Drawable drawable) {
		// Only images with neither a resource id nor a file path accept a drawable. It shows until
		// the next load, which builds a bitmap-built image from its own pixels again.
		if(resId==0 && resFilePath==null)
			this.drawable = drawable;
	}
	
	public boolean isUnloaded() {
		return unloaded;
	}
	
	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}
	
	public void setImageType(int imageType) {
		this.imageType = imageType;	
	}
	
	public int getImageType() {
		return imageType;
	}
}
