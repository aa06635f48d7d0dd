/*
 * Receives the value an opacity gauge computes while its scrubber is dragged.
 */
package com.dalmevik.android.picturizr;

public interface OpacityGaugeViewListener {

	public void onOpacityChange(int opacityValue);
}
