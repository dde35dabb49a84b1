/*
 * Works as a slide-out side menu. A menu view of a given width sits to the left of a page as wide
 * as the screen. The drawer is open when scrolled to x 0 and closed when scrolled to that width.
 * Touch events are watched both while intercepting and while handling, and a fast horizontal swipe
 * opens or closes the drawer. Opening also pads the activity's parent layout by the menu width and
 * closing removes that padding. opened records the state last requested.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.layoutstyle.DisplayUtils;

public class MineHorizontalScrollView extends HorizontalScrollView {
	private AppcloudActivity activity;
	private boolean opened = false;
	private float downX = 0.0F;
	private float downY = 0.0F;
	/**
	 * Menu width in pixels, which is also the scroll x of the closed position.
	 */
	private int offset = 0;
	private View pageView;
	private int minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
	private int maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
	private VelocityTracker velocityTracker;
	private LinearLayout container;

	public MineHorizontalScrollView(Context context) {
		super(context);
		// setPages makes it visible.
		setVisibility(View.INVISIBLE);
		setBackgroundDrawable(null);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The context must be an AppcloudActivity; any other context throws ClassCastException
		// here.
		this.activity = ((AppcloudActivity) context);
		// setPages fills this single child, since a HorizontalScrollView takes only one direct
		// child.
		this.container = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(this.container, params);
		setHorizontalScrollBarEnabled(false);
		setFadingEdgeLength(0);
	}

	/**
	 * views needs at least two entries: views[0] is the menu at menuWidth and views[1] is the page
	 * at full screen width. Further entries are ignored.
	 */
	public final void setPages(View[] views, View pageView, int menuWidth) {
		this.pageView = pageView;
		this.offset = menuWidth;
		ViewGroup content = (ViewGroup) getChildAt(0);
		content.removeAllViews();
		content.addView(views[0], menuWidth, LayoutParams.MATCH_PARENT);
		content.addView(views[1], DisplayUtils.screenWidth, LayoutParams.MATCH_PARENT);
		setVisibility(View.VISIBLE);

		// Two toggles half a second apart. If opened is false, the first opens the menu at 500 ms
		// and the second closes it at 1000 ms, so the menu is shown briefly.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				MineHorizontalScrollView.this.toggle();
			}
		}, 500L);
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				MineHorizontalScrollView.this.toggle();
			}
		}, 1000L);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Passing each intercepted event to onTouchEvent lets swipes over children be tracked,
		// while returning false leaves the events with those children.
		onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		float x = event.getX();
		// The tracker is obtained on first use and recycled on ACTION_UP, so each completed
		// gesture starts with a fresh one.
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
		this.velocityTracker.addMovement(event);
		switch (action) {
		// Other actions only feed the velocity tracker.
		case MotionEvent.ACTION_DOWN:
			this.downX = x;
			this.downY = y;
			break;
		case MotionEvent.ACTION_UP:
			// deltaX is positive when the finger moved left and negative when it moved right.
			float deltaX = this.downX - x;
			float deltaY = this.downY - y;
			VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity in pixels per second, capped at the maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
			// For example, a fast rightward swipe of more than 88 dp with under 36 px of vertical
			// drift opens the menu. A fast leftward swipe of more than 48 dp closes it. Slower
			// swipes change nothing.
			if (Math.abs(velocityTracker.getXVelocity()) > this.minFlingVelocity) {
				if ((deltaX < -DisplayUtils.dpToPx(88))
						&& (Math.abs(deltaY) < 36.0F)) {
					slideOpen();
				} else if (deltaX > DisplayUtils.dpToPx(48)) {
					slideClose();
				}
			}

			this.velocityTracker.recycle();
			this.velocityTracker = null;
			break;
		}
		// super.onTouchEvent is never called, so dragging a finger does not scroll the view; only
		// slideOpen and slideClose move it.
		return true;
	}

	public final void toggle() {
		if (!this.opened) {
			slideOpen();
		} else {
			slideClose();
		}
	}

	public final boolean isOpen() {
		return this.opened;
	}

	/** 停止滚动: a zero-speed fling takes over from a running open or close animation. */
	public final void stop() {
		fling(0);
	}

	/** true while the drawer is away from its open (0) or closed (offset) position. */
	public final boolean isScrolling() {
		return getScrollX() != (this.opened ? 0 : this.offset);
	}

	private void slideOpen() {
		this.activity.layout.parentLayout.setPadding(this.offset, 0, 0, 0);
		smoothScrollTo(0, 0);
		// opened flips at once, before the smooth scroll finishes, and isScrolling compares the
		// scroll position against it.
		this.opened = true;
	}

	private void slideClose() {
		this.activity.layout.parentLayout.setPadding(0, 0, 0, 0);
		smoothScrollTo(this.offset, 0);
		this.opened = false;
	}
}
