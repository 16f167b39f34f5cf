// A small stand-in for com.takusemba.multisnaprecyclerview.MultiSnapRecyclerView (the
// MultiSnapRecyclerView library), which no registry serves in a usable form for androidx.
package com.takusemba.multisnaprecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView that snaps the nearest item into place when a scroll ends. */
public class MultiSnapRecyclerView extends RecyclerView {

	public MultiSnapRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		new LinearSnapHelper().attachToRecyclerView(this);
	}
}
