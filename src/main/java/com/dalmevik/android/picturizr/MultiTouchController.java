package com.dalmevik.android.picturizr;

import android.view.MotionEvent;

/**
 * Turns touch events into new positions of one object of a canvas. One finger drags the object;
 * two fingers also scale it (uniformly or per axis) and turn it, as the flags of the object's
 * PositionAndScale allow. Each time a finger goes down or up, the gesture starts again from the
 * object's current position, so the object does not jump.
 */
public class MultiTouchController<T> {

	/**
	 * The canvas that holds the objects: it names the object under a touch, reads and sets its
	 * position, and is told which object a gesture selects (null when the gesture ends).
	 */
	public interface MultiTouchObjectCanvas<T> {
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);
	}

	/** Finger spans below this many pixels are too small to measure a scale from. */
	private static final float MIN_SPAN = 20;

	private MultiTouchObjectCanvas<T> canvas;
	private T dragged;
	private PointInfo current = new PointInfo();
	private PositionAndScale start = new PositionAndScale();
	private PositionAndScale next = new PositionAndScale();
	private int startPoints;
	private float startX, startY, startSpan, startSpanX, startSpanY, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
		this.canvas = canvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A lifting finger is left out, so the gesture goes on with the fingers that stay.
		current.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1,
				action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragged = canvas.getDraggableObjectAtPoint(current);
			if (dragged != null) {
				canvas.selectObject(dragged, current);
				anchor();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			anchor();
			break;
		case MotionEvent.ACTION_MOVE:
			move();
			break;
		default:
			if (dragged != null) {
				canvas.selectObject(null, current);
				dragged = null;
			}
			break;
		}
		return true;
	}

	private void anchor() {
		if (dragged == null) {
			return;
		}
		canvas.getPositionAndScale(dragged, start);
		startPoints = current.numPoints;
		startX = current.getX();
		startY = current.getY();
		startSpan = current.getSpan();
		startSpanX = current.getSpanX();
		startSpanY = current.getSpanY();
		startAngle = current.getAngle();
	}

	private void move() {
		if (dragged == null) {
			return;
		}
		if (current.numPoints != startPoints) {
			anchor();
		}
		float scale = start.scale, scaleX = start.scaleX, scaleY = start.scaleY, angle = start.angle;
		if (startPoints > 1) {
			if (start.updateScale && startSpan >= MIN_SPAN) {
				scale = start.scale * current.getSpan() / startSpan;
			}
			if (start.updateScaleXY) {
				if (startSpanX >= MIN_SPAN) scaleX = start.scaleX * current.getSpanX() / startSpanX;
				if (startSpanY >= MIN_SPAN) scaleY = start.scaleY * current.getSpanY() / startSpanY;
			}
			if (start.updateAngle) {
				angle = start.angle + current.getAngle() - startAngle;
			}
		}
		next.set(start.xOff + current.getX() - startX, start.yOff + current.getY() - startY,
				start.updateScale, scale, start.updateScaleXY, scaleX, scaleY, start.updateAngle, angle);
		canvas.setPositionAndScale(dragged, next, current);
	}

	/**
	 * The fingers of one touch event, at most two of them.
	 */
	public static class PointInfo {
		private int numPoints;
		private float[] xs = new float[2];
		private float[] ys = new float[2];
		private float[] pressures = new float[2];
		private boolean down;

		void set(MotionEvent event, int skipIndex, boolean down) {
			this.down = down;
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
				if (i != skipIndex) {
					xs[numPoints] = event.getX(i);
					ys[numPoints] = event.getY(i);
					pressures[numPoints] = event.getPressure(i);
					numPoints++;
				}
			}
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			down = other.down;
			System.arraycopy(other.xs, 0, xs, 0, 2);
			System.arraycopy(other.ys, 0, ys, 0, 2);
			System.arraycopy(other.pressures, 0, pressures, 0, 2);
		}

		public boolean isDown() {
			return down;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		/** The midpoint of the fingers. */
		public float getX() {
			return numPoints > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		float getSpanX() {
			return numPoints > 1 ? Math.abs(xs[1] - xs[0]) : 0;
		}

		float getSpanY() {
			return numPoints > 1 ? Math.abs(ys[1] - ys[0]) : 0;
		}

		float getSpan() {
			return (float) Math.hypot(getSpanX(), getSpanY());
		}

		/** The angle of the line from the first finger to the second, in radians. */
		float getAngle() {
			return numPoints > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
		}
	}

	/**
	 * An object's centre, scale (uniform and per axis) and angle in radians, with the flags that
	 * say which of them a two-finger gesture may change.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}
