// A small stand-in for com.azoft.carousellayoutmanager.CenterScrollListener (the Azoft
// CarouselLayoutManager library), which no registry serves in a usable form.
package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/** When a scroll ends, moves the nearest item to the centre. */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
			int offset = ((CarouselLayoutManager) layoutManager).getOffsetCenterView();
			if (offset != 0) {
				recyclerView.smoothScrollBy(offset, 0);
			}
		}
	}
}
