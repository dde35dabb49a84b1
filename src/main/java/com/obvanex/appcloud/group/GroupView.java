/*
 * A two-panel vertical layout in which footView can be dragged down with ViewDragHelper, from the
 * top padding to the height of headView, uncovering headView laid out just above it. Each position
 * change stores the new top as dragOffset, scales and fades headView in proportion, and requests a
 * layout so onLayout can place both children from dragOffset. expand and collapse animate the same
 * slide, and computeScroll keeps that animation running frame by frame.
 */
package com.obvanex.appcloud.group;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obvanex.appcloud.app_imusicapp8045.R;

public class GroupView extends LinearLayout {
	private float scrollRatio;
	public View headView;
	public View footView;
	public int dragOffset;
	public boolean expanded;
	public int maxOffset = 0;
	private final ViewDragHelper dragHelper = ViewDragHelper.create(this,
			new ScrollCallback());
	private float lastX;
	private float lastY;
	public Context context;

	public GroupView(Context context) {
		this(context, null);
	}

	public GroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GroupView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {

		headView = findViewById(R.id.vertu_head);
		// Starts at 0.9, the same cap the drag callback applies to the scale.
		headView.setScaleX(0.9f);

		footView = findViewById(R.id.vertu_foot);

	}

	public final void expand() {

		animateTo(1.0f);
	}

	public final void collapse() {

		animateTo(0.0f);

	}

	private boolean animateTo(float offset) {

		// offset is a fraction of maxOffset. A value of 1.0 targets paddingTop + maxOffset (open),
		// and 0.0 targets paddingTop (closed).
		int top = (int) (getPaddingTop() + maxOffset * offset);

		if (dragHelper.smoothSlideViewTo(footView, footView.getLeft(), top)) {// 将footView平滑移动到目标位置

			ViewCompat.postInvalidateOnAnimation(this);// 对这个viewgroup重绘

			return true;
		}

		return false;

	}

	@Override
	public void computeScroll() {

		// continueSettling moves the view one step. Posting another invalidate keeps this method
		// being called until the slide ends.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		// 非按下事件交给父类处理
		if (action != MotionEvent.ACTION_DOWN) {
			dragHelper.cancel();
			return super.onInterceptTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			dragHelper.cancel();
			return false;
		}

		boolean interceptForDrag;

		final float x = ev.getX();
		final float y = ev.getY();

		boolean interceptForTap = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			lastX = x;
			lastY = y;

			interceptForTap = dragHelper.isViewUnder(footView, (int) x,
					(int) y);
			// 拖动偏移为0或者为maxOffset时，不拦截事件

			if (dragOffset == 0 || dragOffset == maxOffset) {
				// At rest, whether fully closed or fully open, the press is left to the children.
				// Only a press during a partial offset can be intercepted.
				return false;
			}

			break;

		case MotionEvent.ACTION_MOVE:

			final float adx = Math.abs(x - lastX);
			final float ady = Math.abs(y - lastY);
			final int slop = dragHelper.getTouchSlop();
			if (ady > slop && adx > ady) {
				dragHelper.cancel();
				return false;
			}

			break;

		}

		interceptForDrag = dragHelper.shouldInterceptTouchEvent(ev);

		// Intercepts when the drag helper wants the gesture or when the press lands on footView.
		return interceptForDrag || interceptForTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		// Every event goes to the drag helper first, so drags and flings are tracked even when
		// this method returns false.
		dragHelper.processTouchEvent(e);

		final int action = e.getAction();
		final float x = e.getX();
		final float y = e.getY();
		boolean isHeaderViewDragging = dragHelper
				.isViewUnder(footView, (int) x, (int) y);

		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;

			break;
		case MotionEvent.ACTION_UP:
			final float dx = x - lastX;
			final float dy = y - lastY;
			final int slop = dragHelper.getTouchSlop();
			boolean isTap = dx * dx + dy * dy < slop * slop;
			if (isTap && isHeaderViewDragging) {
			}
			if ((dragOffset == 0 && expanded) || dragOffset != 0) {
				break;
			}
			break;

		}

		// Because && binds tighter than ||, the event is consumed when it is inside footView, or
		// inside headView while also over footView.
		return isHeaderViewDragging && isTouchInView(headView, (int) x, (int) y)
				|| isTouchInView(footView, (int) x, (int) y);
	}

	/*
	 * 判断以本view坐标给出的触摸点是否落在指定view的屏幕区域内
	 */
	private boolean isTouchInView(View v, int x, int y) {

		// The two areas are compared in screen coordinates. The local point is shifted by this
		// view's screen position, and the target's right and bottom edges are exclusive.
		int[] headloc = new int[2], gvloc = new int[2];

		v.getLocationOnScreen(headloc);

		this.getLocationOnScreen(gvloc);

		x += gvloc[0];
		y += gvloc[1];

		if (x < headloc[0] || x >= headloc[0] + v.getWidth()) {

			return false;

		} else if (y < headloc[1] || y >= headloc[1] + v.getHeight()) {
			return false;

		} else {

			return true;
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Children are measured against the same specs, and this view takes the spec sizes rather
		// than sizing to its content.
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
				resolveSizeAndState(height, heightMeasureSpec, 0));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// maxOffset follows the head's measured height on each layout. headView sits directly
		// above footView's top: with a 200 px head and dragOffset 50, the head spans -150 to 50
		// and footView starts at 50.
		maxOffset = headView.getMeasuredHeight();
		headView.layout(0, dragOffset - headView.getMeasuredHeight(), r,
				dragOffset);

		footView.layout(0, dragOffset, r - l, dragOffset + b - t);

	}

	private final class ScrollCallback extends ViewDragHelper.Callback {

		@Override
		public final void onViewDragStateChanged(int state) {// 当拖动状态改变，则调用

			super.onViewDragStateChanged(state);

		}

		@Override
		public final void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {

			dragOffset = top;
			// With a maxOffset of 200 px, top 100 gives a ratio of 0.5 (scale X 0.5, scale Y
			// 0.535, alpha 0.5). Top 190 gives 0.95, which is cut to 0.9.
			scrollRatio = (float) top / maxOffset;

			if (scrollRatio > 0.90f) {
				scrollRatio = 0.90f;
			}

			headView.setScaleX(scrollRatio);
			headView.setScaleY(scrollRatio * 1.07f);
			headView.setAlpha(scrollRatio);

			requestLayout();
		}

		@Override
		public final void onViewReleased(View releasedChild, float xvel, float yvel) {

			int top = getPaddingTop();
			// Any downward fling, or a still release past half the range, settles open at
			// paddingTop + maxOffset. Any other release settles closed.
			if (yvel > 0 || (yvel == 0 && scrollRatio > 0.5f)) {
				top += maxOffset;
			}

			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top);

			invalidate();// 刷新当前view

		}

		@Override
		public final boolean tryCaptureView(View child, int pointerId) {

			return child == footView;// 只有footView可以被拖动

		}

		@Override
		// 返回值决定上下移动范围
		public final int clampViewPositionVertical(View child, int top, int dy) {

			final int topBound = GroupView.this.getPaddingTop();
			// The lower limit uses headView's current height, which matches maxOffset once layout
			// has run.
			final int bottomBound = headView.getHeight();
			// 先max取其中大的值，在拿大值与min比较，得其值
			return Math.min(Math.max(top, topBound), bottomBound);

		}

		@Override
		public final int getViewVerticalDragRange(View child) {

			return maxOffset;

		}
	}
}
