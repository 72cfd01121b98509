// A small working replacement for the castorflex VerticalViewPager library (not served): a support
// ViewPager whose touches have their axes swapped and whose pages are moved by a page transformer
// so that they stack and scroll vertically. A transformer set by the app runs first, on the same
// positions, and its vertical translation is kept on top of the paging offset.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

	private PageTransformer appTransformer;

	private final PageTransformer verticalTransformer = new PageTransformer() {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationY(0);
			if (appTransformer != null)
				appTransformer.transformPage(page, position);
			// ViewPager lays the pages out side by side; this moves each one back into the
			// pager's column and then down by its page position.
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getTranslationY() + position * page.getHeight());
		}
	};

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		super.setPageTransformer(false, verticalTransformer);
	}

	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		appTransformer = transformer;
		super.setPageTransformer(reverseDrawingOrder, verticalTransformer);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(swapAxes(event));
		// The children get the event with its own axes back.
		swapAxes(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(swapAxes(event));
	}

	/**
	 * A vertical drag becomes the horizontal drag that ViewPager pages by, scaled to its size.
	 */
	private MotionEvent swapAxes(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0)
			return event;

		float x = event.getY() / height * width;
		float y = event.getX() / width * height;
		event.setLocation(x, y);
		return event;
	}
}
