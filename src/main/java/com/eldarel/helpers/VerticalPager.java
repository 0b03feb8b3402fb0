/*
 * Lays each child a full page-height below the last and moves between them by scrolling the whole
 * group. onInterceptTouchEvent and onTouchEvent share lastY, startPage and dragging; on release a
 * Scroller animates to the chosen page and the settle runnable steps it each frame, reporting the
 * final page to listeners.
 */
package com.eldarel.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Shows its children as full-size pages stacked vertically. A drag moves them with the finger;
 * on release the pager settles on the page it was dragged to (a quarter of a page is enough).
 * Listeners hear every scroll step and the page it settles on.
 */
public class VerticalPager extends ViewGroup {

	public interface OnScrollListener {
		void onScroll(int scrollX);

		void onViewScrollFinished(int currentPage);
	}

	private final ArrayList<OnScrollListener> listeners = new ArrayList<OnScrollListener>();
	private final Scroller scroller;
	private final int touchSlop;
	private float lastY;
	private int startPage;
	private boolean dragging;

	/**
	 * Applies the Scroller's current y and reposts itself every frame; once the animation ends it
	 * tells every listener the page, once.
	 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				postOnAnimation(this);
			} else {
				for (OnScrollListener listener : listeners)
					listener.onViewScrollFinished(getCurrentPage());
			}
		}
	};

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentPage() {
		// Rounds the scroll to the nearest page, e.g. height 800 and scrollY 1300 give
		// round(1.625) = 2; before layout the height is 0 and page 0 is returned.
		return getHeight() == 0 ? 0 : Math.round(getScrollY() / (float) getHeight());
	}

	public void addOnScrollListener(OnScrollListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child is measured to exactly the pager's own size, which makes it one full page.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		// Child i spans i*height to (i+1)*height; e.g. height 800 puts child 2 at 1600 to 2400.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// A down always resets the drag; the gesture is claimed only once the finger has moved
		// more than touch slop vertically from where it went down, so taps still reach the
		// children.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			startDrag(event.getY());
		else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop)
			dragging = true;
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Scroll stays between 0 and the top of the last page, e.g. three children at 800 give
			// 1600; a finger moving up scrolls toward later pages.
			int bottom = Math.max(0, (getChildCount() - 1) * getHeight());
			scrollTo(0, Math.max(0, Math.min(bottom, getScrollY() + (int) (lastY - event.getY()))));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Measured from the page where the drag began, and past a quarter page moves one page:
			// with height 800 and start page 0, scrollY 250 > 200 gives page 1, while 150 stays on
			// 0.
			int offset = getScrollY() - startPage * getHeight();
			int page = startPage;
			if (offset > getHeight() / 4)
				page++;
			else if (offset < -getHeight() / 4)
				page--;
			page = Math.max(0, Math.min(getChildCount() - 1, page));
			// Animates the remaining distance, then post starts settle on a later pass of the
			// loop.
			scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY());
			post(settle);
			break;
		}
		return true;
	}

	private void startDrag(float y) {
		lastY = y;
		dragging = false;
		// Stops any running settle so a new touch holds the pages where they are, then records the
		// page the drag starts from.
		scroller.forceFinished(true);
		removeCallbacks(settle);
		startPage = getCurrentPage();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Listeners hear the new vertical offset on every change, whether from a drag or an
		// animation step.
		for (OnScrollListener listener : listeners)
			listener.onScroll(t);
	}
}
