/*
 * Lays its children out side by side, each as wide as the group, and shows one page by scrolling
 * to page × width. A touch becomes a drag once horizontal movement passes the touch slop. When the
 * finger lifts, a move of more than a quarter of the width snaps one page, and snapToScreen
 * reports the new page, or the attempt to go past the last page, to its single listener.
 */
package com.brasanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The intro's pages side by side, one screen wide each; a swipe moves one page. Swiping on from
 * the last page is reported to the listener.
 */
public class KcSlidePageViewGroup extends ViewGroup {

	public interface OnPageChangeListener {
		void onPageChanged(int page);

		void onPastLastPage();
	}

	private int currentScreen;
	private float downX;
	private final int touchSlop;
	private OnPageChangeListener listener;

	public KcSlidePageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the group's own measure specs, so every page can be as large as the
			// group.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i × width to (i + 1) × width. At width 480, page 1 sits at 480 to 960.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolls back to the current page after every layout, so a size change keeps the same
		// page in view.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// downX is recorded here as well as in onTouchEvent, because a DOWN that a child
			// handles never reaches onTouchEvent.
			downX = ev.getX();
		}
		// Only a move beyond the slop is taken from the children, so taps still reach the pages.
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			// A left drag goes to the next page and a right drag to the previous one. At width 480
			// the threshold is 120, so a dx of −150 snaps forward and −100 stays on the same page.
			if (dx < -getWidth() / 4f) {
				snapToScreen(currentScreen + 1);
			} else if (dx > getWidth() / 4f) {
				snapToScreen(currentScreen - 1);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Shows the given page; a page past the last one goes to the listener instead. */
	public void snapToScreen(int page) {
		// A page past the last one leaves currentScreen and the scroll position unchanged.
		if (page >= getChildCount()) {
			if (listener != null) {
				listener.onPastLastPage();
			}
			return;
		}
		// A negative page is clamped to 0, and the listener is still told page 0.
		currentScreen = Math.max(page, 0);
		scrollTo(currentScreen * getWidth(), 0);
		if (listener != null) {
			listener.onPageChanged(currentScreen);
		}
	}
}
