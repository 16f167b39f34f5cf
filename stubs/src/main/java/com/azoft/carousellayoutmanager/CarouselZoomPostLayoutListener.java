// A small stand-in for com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener (the Azoft
// CarouselLayoutManager library), which no registry serves in a usable form.
package com.azoft.carousellayoutmanager;

import android.view.View;

/** Shrinks the items by their distance from the centre; the centred one keeps its full size. */
public class CarouselZoomPostLayoutListener implements CarouselLayoutManager.PostLayoutListener {

	@Override
	public void transformChild(View child, float itemPositionToCenterDiff, int orientation) {
		float scale = 1f / (1f + 0.3f * Math.abs(itemPositionToCenterDiff));
		child.setScaleX(scale);
		child.setScaleY(scale);
	}
}
