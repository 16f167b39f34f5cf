// A small stand-in for android.lib.widget.verticalmarqueetextview.VerticalMarqueeTextView (the
// VerticalMarqueeTextView library), which no registry serves in a usable form.
package android.lib.widget.verticalmarqueetextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text, when taller than the view, scrolls slowly upwards and starts over. */
public class VerticalMarqueeTextView extends TextView {

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			int max = getLayout() == null ? 0 : getLayout().getHeight() - getHeight() + getPaddingTop() + getPaddingBottom();
			scrollTo(0, getScrollY() < max ? getScrollY() + 1 : 0);
			postDelayed(this, 50);
		}
	};

	public VerticalMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(step, 50);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(step);
		super.onDetachedFromWindow();
	}
}
