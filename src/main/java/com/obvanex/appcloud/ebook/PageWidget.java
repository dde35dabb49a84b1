package com.obvanex.appcloud.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * The reader's page view: it shows the front page and turns it to the back page. A touch on the
 * left half turns back (the back page slides in from the left), one on the right half turns
 * forward (the front page slides out to the left); the page follows the finger and completes the
 * turn when it is lifted.
 */
public class PageWidget extends View {
	private static final int TURN_DURATION = 800;

	private int width;
	private Bitmap front;
	private Bitmap back;
	private float downX;
	/** How far the turn has gone, 0 (front page shows) to width (back page shows). */
	private int progress;
	private boolean turningBack;
	private final Scroller scroller;

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	/**
	 * Only the width is kept; it sets the left/right split and the length of a full turn.
	 */
	public void setScreen(int w, int h) {
		width = w;
	}

	public void setBitmaps(Bitmap front, Bitmap back) {
		this.front = front;
		this.back = back;
	}

	/** Starts a turn at the touch-down point; its half of the page decides the direction. */
	public void setTouchPoint(float x, float y) {
		downX = x;
		// Integer half: with width 1080, a touch at x 539 turns back and one at 540 turns forward.
		turningBack = x < width / 2;
		progress = 0;
	}

	public boolean isTurningBack() {
		return turningBack;
	}

	/** Plays the rest of the turn in durationMs. */
	public void startTurnAnimation(int durationMs) {
		// Runs progress from its current value up to width; with width 1080 and progress 300, the
		// scroller covers the remaining 780 px.
		scroller.startScroll(progress, 0, width - progress, 0, durationMs);
		postInvalidate();
	}

	/** Ends a running turn at once, with the back page showing. */
	public void abortAnimation() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
			// After abortAnimation the scroller reports its final x, so progress becomes width and
			// the back page shows.
			progress = scroller.getCurrX();
			postInvalidate();
		}
	}

	public boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Distance is measured in the turn's direction, so dragging the wrong way gives a
			// negative value.
			float moved = turningBack ? event.getX() - downX : downX - event.getX();
			// Clamped to 0..width: a backward drag leaves the front page in place and an overshoot
			// stops at a full turn.
			progress = (int) Math.max(0, Math.min(width, moved));
			postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger always completes the turn; there is no snap back.
			startTurnAnimation(TURN_DURATION);
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs on each draw pass; invalidating again keeps the animation going until the scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			progress = scroller.getCurrX();
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setBitmaps has given both pages.
		if (front == null || back == null) {
			return;
		}
		if (turningBack) {
			canvas.drawBitmap(front, 0, 0, null);
			// The back page starts at x = -width and reaches 0 when progress equals width.
			canvas.drawBitmap(back, progress - width, 0, null);
		} else {
			canvas.drawBitmap(back, 0, 0, null);
			// The front page slides left by progress, uncovering the back page beneath it.
			canvas.drawBitmap(front, -progress, 0, null);
		}
	}
}
