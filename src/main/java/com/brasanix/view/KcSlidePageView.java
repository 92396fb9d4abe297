/*
 * Draws one dot per page of a KcSlidePageViewGroup, centred across its width. After binding, page
 * changes in the group redraw it, and a swipe past the last page posts message 0 to the handler
 * given.
 */
package com.brasanix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The intro's page indicator: one dot a page, the current one filled. Bound to the pages, it
 * sends what=0 to the handler when the user swipes on from the last page.
 */
public class KcSlidePageView extends View {

	private static final int PAGEVIEWEND = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public KcSlidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollLayout(KcSlidePageViewGroup group, final Handler handler) {
		// The page count and current page are read once at bind time, so the group's pages must
		// already be added. Until binding, count is 0 and nothing is drawn.
		count = group.getChildCount();
		current = group.getCurrentScreen();
		// The group keeps a single listener, so binding replaces any listener set before.
		group.setOnPageChangeListener(new KcSlidePageViewGroup.OnPageChangeListener() {
			@Override
			public void onPageChanged(int page) {
				current = page;
				invalidate();
			}

			@Override
			public void onPastLastPage() {
				handler.sendEmptyMessage(PAGEVIEWEND);
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float step = radius * 4;
		// Dot spacing is twice the diameter, and the row is centred. With height 20, width 200 and
		// 3 pages: radius 5, step 20, first x = (200 − 40) / 2 = 80, so the centres are 80, 100
		// and 120.
		float x = (getWidth() - step * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
