// A small stand-in for com.azoft.carousellayoutmanager.CarouselLayoutManager (the Azoft
// CarouselLayoutManager library), which no registry serves in a usable form.
package com.azoft.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Lays the items in one horizontal row and keeps the scrolled-to item in the centre. */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

	public static final int HORIZONTAL = 0;

	public interface OnCenterItemSelectionListener {
		void onCenterItemChanged(int adapterPosition);
	}

	/** Called for every laid-out child with its distance from the centre, in items. */
	public interface PostLayoutListener {
		void transformChild(View child, float itemPositionToCenterDiff, int orientation);
	}

	private final int orientation;
	private final List<OnCenterItemSelectionListener> listeners = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PostLayoutListener postLayoutListener;
	private int itemWidth;
	private int scrollOffset;
	private int pendingPosition = -1;
	private int centerItem = -1;

	/**
	 * circleLayout is ignored, so the row of items never wraps round; in the Azoft library, true
	 * makes the carousel loop. orientation only reaches the PostLayoutListener, and layout and
	 * scrolling are always horizontal, whereas the library also lays items out vertically.
	 */
	public CarouselLayoutManager(int orientation, boolean circleLayout) {
		this.orientation = orientation;
	}

	public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
		this.postLayoutListener = postLayoutListener;
		requestLayout();
	}

	public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
		listeners.add(listener);
	}

	/** Pixels to scroll so that the nearest item sits in the centre. */
	public int getOffsetCenterView() {
		return itemWidth == 0 ? 0 : Math.round(scrollOffset / (float) itemWidth) * itemWidth - scrollOffset;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollHorizontally() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (state.getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}
		if (itemWidth == 0) {
			View first = recycler.getViewForPosition(0);
			addView(first);
			measureChildWithMargins(first, 0, 0);
			itemWidth = getDecoratedMeasuredWidth(first);
		}
		if (pendingPosition >= 0) {
			scrollOffset = pendingPosition * itemWidth;
			pendingPosition = -1;
		}
		scrollOffset = Math.min(scrollOffset, (state.getItemCount() - 1) * itemWidth);
		fill(recycler, state);
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int max = Math.max(0, (state.getItemCount() - 1) * itemWidth);
		int target = Math.max(0, Math.min(max, scrollOffset + dx));
		int consumed = target - scrollOffset;
		scrollOffset = target;
		fill(recycler, state);
		return consumed;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		if (itemWidth == 0) {
			pendingPosition = position;
			requestLayout();
		} else {
			recyclerView.smoothScrollBy(position * itemWidth - scrollOffset, 0);
		}
	}

	private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		int count = state.getItemCount();
		int centreX = getWidth() / 2;
		for (int i = 0; i < count; i++) {
			int left = centreX - itemWidth / 2 + i * itemWidth - scrollOffset;
			if (left + itemWidth < 0 || left > getWidth()) continue;
			View child = recycler.getViewForPosition(i);
			addView(child);
			measureChildWithMargins(child, 0, 0);
			int height = getDecoratedMeasuredHeight(child);
			int top = (getHeight() - height) / 2;
			layoutDecoratedWithMargins(child, left, top, left + itemWidth, top + height);
			if (postLayoutListener != null) {
				postLayoutListener.transformChild(child, i - scrollOffset / (float) itemWidth, orientation);
			}
		}
		for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
			recycler.recycleView(holder.itemView);
		}
		final int centre = itemWidth == 0 ? 0 : Math.min(count - 1, Math.round(scrollOffset / (float) itemWidth));
		if (centre != centerItem) {
			centerItem = centre;
			// Reported after the layout pass, since listeners may notify the adapter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (OnCenterItemSelectionListener listener : new ArrayList<>(listeners)) {
						listener.onCenterItemChanged(centre);
					}
				}
			});
		}
	}
}
